/*
 * Streams the encrypted file through FileCrypto's decrypting Cipher into the mp4, overwriting any
 * earlier output.
 */
package com.obdera.frame.player.core;

import android.content.Context;

import com.obdera.lib.crypto.FileCrypto;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import javax.crypto.Cipher;

/**
 * 解密下载的视频：dir/videofile.dat（FileCrypto 的 DES 密码）解为 dir/videofile.mp4
 */
public class VideoDecryptor {

	/**
	 * 密钥不对时抛出 BadPaddingException，文件不存在时抛出 IOException
	 */
	public static boolean decrypt(Context context, String dir, String key) throws Exception {
		Cipher cipher = FileCrypto.cipher(Cipher.DECRYPT_MODE, key);
		try (InputStream in = new FileInputStream(new File(dir, "videofile.dat"));
				OutputStream out = new FileOutputStream(new File(dir, "videofile.mp4"))) {
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) != -1) {
				// Partial blocks wait inside the cipher for more input; doFinal flushes the rest
				// and removes padding.
				out.write(cipher.update(buffer, 0, n));
			}
			out.write(cipher.doFinal());
		}
		// Returns true or throws; it never returns false.
		return true;
	}
}
