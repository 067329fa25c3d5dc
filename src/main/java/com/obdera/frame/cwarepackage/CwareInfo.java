/*
 * Gives the play, document and alternate base URLs and paths of a courseware, plus the isAlt flag.
 */
package com.obdera.frame.cwarepackage;

/**
 * 课件地址信息，供下载地址拼接使用
 */
public interface CwareInfo {

	String getPlayUrl();

	String getPlayPath();

	String getDocUrl();

	String getDocPath();

	String getAltUrl();

	String getAltPath();

	boolean isAlt();
}
