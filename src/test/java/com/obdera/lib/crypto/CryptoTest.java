/*
 * Round-trips three ciphers. RequestDecryptor reverses Encryptor output made with the default key
 * after character swaps. Decoder opens text only with the key it was sealed with and returns an
 * empty string on failure. FileCrypto seals a file with a server key, and Encryptor.encryptKeyFile
 * re-keys it to the session; a local DES/ECB/PKCS5 helper checks both.
 */
package com.obdera.lib.crypto;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.obdera.frame.crypto.RequestDecryptor;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

@RunWith(RobolectricTestRunner.class)
public class CryptoTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void registrationDataIsDecryptedWithTheDefaultKey() {
		String plain = "pass-word+=/?中文";
		// Swaps +, / and = for ., - and _, which the decryptor has to undo before decoding.
		String sent = Encryptor.encrypt("CHANGE_ME", plain).replace("+", ".")
				.replace("/", "-").replace("=", "_");
		assertEquals(plain, RequestDecryptor.decryptRequestData(sent));
		// Empty, null and non-base64 input each give an empty string instead of an exception.
		assertEquals("", RequestDecryptor.decryptRequestData(""));
		assertEquals("", RequestDecryptor.decryptRequestData(null));
		assertEquals("", RequestDecryptor.decryptRequestData("not*base64!"));
	}

	@Test
	public void textRoundTripsOnlyWithTheSameKey() {
		String sealed = Encryptor.encrypt("sess-123", "<paper>讲义</paper>");
		assertNotEquals("<paper>讲义</paper>", sealed);
		assertEquals("<paper>讲义</paper>", Decoder.decode(sealed, "sess-123"));
		// A wrong key yields an empty string, not garbled text.
		assertEquals("", Decoder.decode(sealed, "other-key"));
		assertEquals("", Decoder.decode("%%%", "sess-123"));
	}

	@Test
	public void fileIsEncryptedAndRekeyedWithTheServerKey() throws Exception {
		// 20000 bytes is 2500 DES blocks, so PKCS5 appends one whole padding block.
		byte[] video = new byte[20000];
		for (int i = 0; i < video.length; i++) {
			video[i] = (byte) (i * 31);
		}
		File keyFile = tmp.newFile("videofile.key");
		assertTrue(FileCrypto.encrypt(new ByteArrayInputStream(video), keyFile, "server-k"));
		assertArrayEquals(video, des(Cipher.DECRYPT_MODE, "server-k", Files.readAllBytes(keyFile.toPath())));

		File dat = tmp.newFile("videofile.dat");
		// The key named in the XML must match the key the file was sealed with; the output is then
		// re-encrypted under sess-123.
		assertTrue(Encryptor.encryptKeyFile(keyFile, dat, "<key>server-k</key>", "sess-123"));
		assertArrayEquals(video, des(Cipher.DECRYPT_MODE, "sess-123", Files.readAllBytes(dat.toPath())));

		// wrong-kk is a different 8-byte key and refused has no key element, so both calls return
		// false.
		assertFalse("wrong server key", Encryptor.encryptKeyFile(keyFile,
				tmp.newFile("other.dat"), "<key>wrong-kk</key>", "sess-123"));
		assertFalse("no key xml", Encryptor.encryptKeyFile(keyFile,
				tmp.newFile("third.dat"), "refused", "sess-123"));
	}

	private static byte[] des(int mode, String key, byte[] data) throws Exception {
		// A zero-filled 8-byte buffer pads short keys and keeps only the first 8 bytes of long
		// ones; server-k and sess-123 fill it exactly.
		byte[] k = new byte[8];
		byte[] src = key.getBytes(StandardCharsets.UTF_8);
		System.arraycopy(src, 0, k, 0, Math.min(8, src.length));
		Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
		cipher.init(mode, new SecretKeySpec(k, "DES"));
		return cipher.doFinal(data);
	}
}
