package com.obdera.frame.player.paper;

import android.content.Context;

import com.obdera.frame.log.Logger;
import com.obdera.lib.crypto.Decoder;
import com.obdera.lib.crypto.Encryptor;
import com.obdera.lib.util.IoUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 下载视频时在后台取得讲义（{tag}/timepoint.xml、{tag}/paper.xml 和其中的 img/ 图片），
 * 按课件包激活的方式保存到视频目录
 */
public class PaperPlayer implements Runnable {

	private final String tag;
	private final String path;
	private final String sessionId;

	public PaperPlayer(Context context, String cwareId, String tag,
			String videoId, String path, String sessionId) {
		this.tag = tag;
		this.path = path;
		this.sessionId = sessionId;
	}

	public void start() {
		new Thread(this).start();
	}

	@Override
	public void run() {
		try {
			// All steps share one try block, so a failure skips every later file while files
			// already written stay.
			write("timepoint.xml", Decoder.decode(fetch("timepoint.xml"), ""));
			String paper = Decoder.decode(fetch("paper.xml"), "");
			write("paper.xml", Encryptor.encrypt(sessionId,
					PaperUtil.convert(paper, path)));
			new File(path, "img").mkdirs();
			// Searches the unrewritten text, anchored on the same quote or > that
			// PaperUtil.absolute uses; src="img/p1.png" yields img/p1.png.
			Matcher image = Pattern.compile("[\"'>](img/[^\"'<\\s]+)").matcher(paper);
			while (image.find()) {
				write(image.group(1), IoUtil.readBytes(open(image.group(1))));
			}
		} catch (Exception e) {
			Logger.error("PaperPlayer", "讲义下载失败: " + tag + " " + e);
		}
	}

	private InputStream open(String name) throws IOException {
		URLConnection con = new URL(tag + "/" + name).openConnection();
		con.setConnectTimeout(5000);
		return con.getInputStream();
	}

	private String fetch(String name) throws IOException {
		return IoUtil.readString(open(name));
	}

	private void write(String name, String text) throws IOException {
		write(name, text.getBytes(StandardCharsets.UTF_8));
	}

	/**
	 * Names like img/p1.png land in the img folder created before the image loop.
	 */
	private void write(String name, byte[] data) throws IOException {
		try (FileOutputStream out = new FileOutputStream(new File(path, name))) {
			out.write(data);
		}
	}
}
