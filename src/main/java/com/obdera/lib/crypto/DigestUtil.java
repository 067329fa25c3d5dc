/*
 * Returns the MD5 of the text's UTF-8 bytes as exactly 32 lowercase hex characters.
 */
package com.obdera.lib.crypto;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 摘要，小写十六进制
 */
public class DigestUtil {

	public static String digest(String text) {
		try {
			byte[] md5 = MessageDigest.getInstance("MD5").digest(
					text.getBytes(StandardCharsets.UTF_8));
			// Signum 1 reads the digest as unsigned, and %032x restores the leading zeros the
			// number drops; a digest starting with byte 0x0f still begins "0f".
			return String.format("%032x", new BigInteger(1, md5));
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}
