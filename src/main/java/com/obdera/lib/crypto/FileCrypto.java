/*
 * Derives a DES key from text and uses it to encrypt streams into files. Encryptor and Decoder
 * take their ciphers from cipher, so all of them share one key derivation and mode.
 */
package com.obdera.lib.crypto;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.CipherOutputStream;
import javax.crypto.spec.SecretKeySpec;

/**
 * 文件加密：DES/ECB/PKCS5，密钥取 key 的前 8 个 UTF-8 字节，不足补 0
 */
public class FileCrypto {

	public static Cipher cipher(int mode, String key) throws GeneralSecurityException {
		byte[] source = key.getBytes(StandardCharsets.UTF_8);
		byte[] keyBytes = new byte[8];
		// Example: key "abc" gives the bytes a, b, c and five zero bytes. A longer key is cut, so
		// keys that agree in their first 8 UTF-8 bytes give the same cipher.
		System.arraycopy(source, 0, keyBytes, 0, Math.min(source.length, 8));
		Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
		cipher.init(mode, new SecretKeySpec(keyBytes, "DES"));
		return cipher;
	}

	/** 把流加密写入 dest */
	public static boolean encrypt(InputStream in, File dest, String key) throws Exception {
		Cipher cipher = cipher(Cipher.ENCRYPT_MODE, key);
		// Closing the CipherOutputStream writes the final padded block. The input stream is not
		// closed here, and the method either returns true or throws.
		try (OutputStream out = new CipherOutputStream(new FileOutputStream(dest), cipher)) {
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
			}
		}
		return true;
	}
}
