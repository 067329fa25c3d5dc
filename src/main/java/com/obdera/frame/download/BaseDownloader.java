/*
 * Ranged multi-threaded HTTP download: download probes the URL for its length, preallocates the
 * file, and starts one RangeThread per byte range, each writing at its own offset. The calling
 * thread then loops every 900 ms, recomputing percent from the shared downloadSize and calling
 * onProgress, until running becomes false, as cancel does.
 */
package com.obdera.frame.download;

import android.content.Context;

import com.obdera.frame.log.Logger;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 多线程分段下载：download() 阻塞到下载完成或被停止，期间约每 900 毫秒回调一次 onProgress
 */
public abstract class BaseDownloader {

	protected Context context;
	protected String url;
	protected String saveDir;
	protected String fileName;
	protected String sessionId;
	protected int threadCount;
	protected int fileLength;
	protected volatile int downloadSize;
	protected int percent;
	protected volatile boolean stopped;
	protected volatile boolean running;
	protected File saveFile;
	protected HttpURLConnection connection;

	public abstract void onConnected();

	public abstract void onProgress() throws Exception;

	/** 连接成功（200/206）时保留 connection 并取得文件长度 */
	protected boolean connect(String url) throws IOException {
		// Kept in the field so cancel can disconnect it; download disconnects it as soon as the
		// length is read.
		connection = open(url);
		int code = connection.getResponseCode();
		if (code != HttpURLConnection.HTTP_OK
				&& code != HttpURLConnection.HTTP_PARTIAL) {
			connection.disconnect();
			return false;
		}
		fileLength = connection.getContentLength();
		return true;
	}

	private static HttpURLConnection open(String url) throws IOException {
		HttpURLConnection con = (HttpURLConnection) new URL(url)
				.openConnection();
		con.setConnectTimeout(10000);
		con.setReadTimeout(20000);
		return con;
	}

	public void download() throws Exception {
		if (!connect(url)) {
			throw new IOException("连接失败: " + url);
		}
		connection.disconnect();
		saveFile = new File(saveDir, fileName);
		onConnected();
		RandomAccessFile file = new RandomAccessFile(saveFile, "rw");
		file.setLength(fileLength);
		file.close();
		// Ceiling division: 1000 bytes over 3 threads gives block 334 and ranges 0-333, 334-667,
		// 668-999, the last clipped by Math.min; small files may start fewer than threadCount
		// threads.
		int block = (fileLength + threadCount - 1) / threadCount;
		for (int start = 0; start < fileLength; start += block) {
			new RangeThread(start, Math.min(fileLength, start + block) - 1)
					.start();
		}
		running = true;
		while (running) {
			Thread.sleep(900);
			// Long arithmetic keeps downloadSize*100 from overflowing int above about 21 MB; a
			// zero-length file reports 100.
			percent = fileLength > 0 ? (int) (downloadSize * 100L / fileLength)
					: 100;
			onProgress();
		}
	}

	/**
	 * Synchronized because every RangeThread adds to the shared count, and volatile alone would
	 * lose concurrent increments.
	 */
	private synchronized void addDownloadSize(int size) {
		downloadSize += size;
	}

	/**
	 * stopped ends the range threads' read loops; running false lets download's loop exit after
	 * its current sleep and onProgress call.
	 */
	public void cancel() {
		stopped = true;
		running = false;
		if (connection != null) {
			connection.disconnect();
		}
	}

	public void setStopped(boolean stopped) {
		this.stopped = stopped;
	}

	public int getFileSize() {
		return fileLength;
	}

	/** 下载 start 到 end（含）的一段并写入文件的对应位置 */
	private class RangeThread extends Thread {
		private final int start;
		private final int end;

		RangeThread(int start, int end) {
			this.start = start;
			this.end = end;
		}

		@Override
		public void run() {
			HttpURLConnection con = null;
			try {
				con = open(url);
				con.setRequestProperty("Range", "bytes=" + start + "-" + end);
				try (InputStream in = con.getInputStream();
						RandomAccessFile out = new RandomAccessFile(saveFile, "rw")) {
					// Each thread opens its own RandomAccessFile and seeks to its range start, so
					// no file pointer is shared.
					out.seek(start);
					byte[] buffer = new byte[8192];
					int n;
					while (!stopped && (n = in.read(buffer)) != -1) {
						out.write(buffer, 0, n);
						addDownloadSize(n);
					}
				}
			} catch (IOException e) {
				// A failed range is only logged, and its missing bytes never reach downloadSize.
				Logger.error("BaseDownloader", "分段下载失败: " + e);
			} finally {
				if (con != null) {
					con.disconnect();
				}
			}
		}
	}
}
