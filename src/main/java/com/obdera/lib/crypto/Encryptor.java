/*
 * Encrypts text with the DES setup shared through FileCrypto.cipher and Base64-encodes it, so
 * Decoder.decode with the same key undoes encrypt. encryptKeyFile moves a key file from the
 * server's key to a local key: it decrypts the file with the key taken from the XML, re-encrypts
 * it with key, and writes datFile.
 */
package com.obdera.lib.crypto;

import android.util.Base64;

import com.obdera.lib.util.IoUtil;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;

/**
 * 文本加密（DES 后 Base64）与密钥文件转换
 */
public class Encryptor {

	public static String encrypt(String key, String text) {
		try {
			byte[] data = FileCrypto.cipher(Cipher.ENCRYPT_MODE, key).doFinal(
					text.getBytes(StandardCharsets.UTF_8));
			return Base64.encodeToString(data, Base64.NO_WRAP);
		} catch (Exception e) {
			// The text is not Base64 or a user value here, so a failure is wrapped as unchecked
			// instead of returning a marker.
			throw new IllegalStateException(e);
		}
	}

	/**
	 * 用服务器返回的密钥（keyXml 根元素的文本）解开 keyFile，再以 key 加密写入 datFile
	 */
	public static boolean encryptKeyFile(File keyFile, File datFile, String keyXml,
			String key) {
		try {
			// The server key is the trimmed text of the root element; an XML parse error lands in
			// the catch and gives false.
			String serverKey = IoUtil.parseXml(keyXml).getDocumentElement()
					.getTextContent().trim();
			// The whole file is read into memory; readFully throws if the file has fewer bytes
			// than its length reported.
			byte[] sealed = new byte[(int) keyFile.length()];
			try (DataInputStream in = new DataInputStream(new FileInputStream(keyFile))) {
				in.readFully(sealed);
			}
			byte[] plain = FileCrypto.cipher(Cipher.DECRYPT_MODE, serverKey).doFinal(sealed);
			// The decrypted bytes stay in memory only; datFile receives just the re-encrypted
			// form.
			byte[] data = FileCrypto.cipher(Cipher.ENCRYPT_MODE, key).doFinal(plain);
			try (FileOutputStream out = new FileOutputStream(datFile)) {
				out.write(data);
			}
			return true;
		} catch (Exception e) {
			return false;
		}
	}
}
