/*
 * Decodes a Base64 string with Android's DEFAULT flags into raw bytes.
 */
package com.obdera.frame.crypto;

import android.util.Base64;

/**
 * Base64 解码
 */
public class Base64Util {

	public static byte[] decode(String data) {
		return Base64.decode(data, Base64.DEFAULT);
	}
}
