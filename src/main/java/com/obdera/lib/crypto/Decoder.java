/*
 * Reverses Encryptor.encrypt with the same key: it trims the text, decodes Base64, decrypts with
 * the DES cipher from FileCrypto.cipher and reads the bytes as UTF-8.
 */
package com.obdera.lib.crypto;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;

/**
 * 文本解密：Base64 后 DES 解密；失败时返回 ""
 */
public class Decoder {

	public static String decode(String data, String key) {
		try {
			byte[] plain = FileCrypto.cipher(Cipher.DECRYPT_MODE, key).doFinal(
					Base64.decode(data.trim(), Base64.NO_WRAP));
			return new String(plain, StandardCharsets.UTF_8);
		} catch (Exception e) {
			return "";
		}
	}
}
