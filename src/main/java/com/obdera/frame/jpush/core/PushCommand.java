package com.obdera.frame.jpush.core;

import android.content.Context;

import java.io.Serializable;

/**
 * 推送命令
 * 
 */
public abstract class PushCommand implements Serializable {

	/** 消息通知标题 */
	public String title;
	/** 消息通知内容 */
	public String message;
	/** 消息通知类型 */
	public String type;
	/** 推送action标识 */
	public String action;
	/** 推送的data */
	public String data;
	/** 消息id */
	public String msgId;

	/**
	 * 执行推送命令
	 */
	public abstract void execute(Context context);

}
