package com.obdera.frame.player.core;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * 解密下载的视频：dir/videofile.dat（DES/ECB/PKCS5，密钥取 key 的前 8 个字节）解为 dir/videofile.mp4
 */
public class VideoDecryptor {

	/**
	 * 密钥不对时抛出 BadPaddingException，文件不存在时抛出 IOException
	 */
	public static boolean decrypt(Context context, String dir, String key) throws Exception {
		Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
		cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(
				Arrays.copyOf(key.getBytes(StandardCharsets.UTF_8), 8), "DES"));
		File mp4 = new File(dir, "videofile.mp4");
		try (InputStream in = new FileInputStream(new File(dir, "videofile.dat"));
				OutputStream out = new FileOutputStream(mp4)) {
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) != -1) {
				out.write(cipher.update(buffer, 0, n));
			}
			out.write(cipher.doFinal());
		} catch (javax.crypto.BadPaddingException e) {
			mp4.delete();
			throw e;
		}
		return true;
	}
}
