/*
 * Turns an encrypted request string back into plain text: restores the standard Base64 characters,
 * decodes, then DES-decrypts with a default-key DesCipher; empty input or any failure yields an
 * empty string.
 */
package com.obdera.frame.crypto;

import com.obdera.frame.log.Logger;
import com.obdera.lib.util.StringUtil;

/**
 * 解密请求获取的加密数据
 */
public class RequestDecryptor {
	public static String decryptRequestData(String requestData) {
		String returnValue = "";
		try {
			if (StringUtil.isNotEmpty(requestData)) {
				DesCipher desCipher = new DesCipher();
				String temp = requestData.replace(".", "+");
				temp = temp.replace("-", "/");
				temp = temp.replace("_", "=");
				returnValue = new String(desCipher.decrypt(Base64Util
						.decode(temp)));
			}
		} catch (Exception e) {
			Logger.error("getRequestData", e.toString());
		}
		return returnValue;
	}
}
