package com.b.a.a.a.b;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

/**
 * Stand-in for an obfuscated file-name generator from an outside image-loading library:
 * the MD5 of the UTF-8 text, written in base 36.
 */
public class c_2 {

	public String a(String text) {
		try {
			byte[] md5 = MessageDigest.getInstance("MD5").digest(
					text.getBytes(StandardCharsets.UTF_8));
			return new BigInteger(1, md5).toString(36);
		} catch (java.security.NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}
