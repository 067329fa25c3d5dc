package com.obdera.frame.player.paper;

import android.content.Context;

import com.obdera.frame.log.Logger;
import com.obdera.lib.crypto.Decoder;
import com.obdera.lib.crypto.Encryptor;
import com.obdera.lib.util.IoUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;

/**
 * 下载视频时在后台取得讲义（{tag}/timepoint.xml 和 {tag}/paper.xml），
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
			write("timepoint.xml", Decoder.decode(fetch("timepoint.xml"), ""));
			String paper = Decoder.decode(fetch("paper.xml"), "");
			write("paper.xml", Encryptor.encrypt(sessionId,
					PaperUtil.convert(paper, path)));
		} catch (Exception e) {
			Logger.error("PaperPlayer", "讲义下载失败: " + tag + " " + e);
		}
	}

	private String fetch(String name) throws IOException {
		URLConnection con = new URL(tag + "/" + name).openConnection();
		con.setConnectTimeout(5000);
		return IoUtil.readString(con.getInputStream());
	}

	private void write(String name, String text) throws IOException {
		try (FileOutputStream out = new FileOutputStream(new File(path, name))) {
			out.write(text.getBytes(StandardCharsets.UTF_8));
		}
	}
}
