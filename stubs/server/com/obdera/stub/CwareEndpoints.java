package com.obdera.stub;

import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stand-in for the backend's courseware endpoints (under the cwareapi path), computed from
 * data/cware/cwares.txt and the media and handout files beside it:
 * - /cware/media/NAME: a media file, with Content-Length and byte ranges (206);
 * - /cware/package/CWAREID/VIDEOID.zip: the courseware package, built on request (videofile.key
 *   = the media sealed with the courseware key; version.xml; CWAREID/config.xml, timepoint.xml
 *   and paper.xml sealed with the empty key and Base64-encoded; CWAREID/img/*), served like a
 *   media file;
 * - /cware/package/CWAREID/VIDEOID/{paper,timepoint}.xml and img/NAME: the item's handout files,
 *   the two xml files encoded like the package's; 404 for an unknown item;
 * - /cware/Course/getCwareKey?cwareID=&Mkey=: {@code <key>K</key>}; 403 for an unknown
 *   cwareID, an Mkey other than md5(cwareID), or a courseware that is not open.
 * Seal = DES/ECB/PKCS5 with the key's first 8 UTF-8 bytes, zero-padded (the app's file format).
 * File bodies go out at a slow link's pace (1 KB per 15 ms), so a client can stop a transfer.
 */
class CwareEndpoints {

	private static final String DIR = "cware/";

	static void register(StubServer stub) {
		stub.handle("/cware/media/", ex -> sendFile(ex, StubServer.data(DIR + "media/" + last(ex))));
		stub.handle("/cware/package/", CwareEndpoints::sendPackage);
		stub.handle("/cware/Course/getCwareKey", CwareEndpoints::sendKey);
	}

	private static void sendKey(HttpExchange ex) throws IOException {
		Map<String, String> q = query(ex);
		String id = String.valueOf(q.get("cwareID"));
		String[] c = find(id, null);
		if (c == null || !md5(id).equals(q.get("Mkey")) || !"1".equals(c[7])) {
			StubServer.send(ex, 403, "<error>no key for " + id + "</error>");
		} else {
			StubServer.send(ex, 200, "<key>" + c[6] + "</key>");
		}
	}

	private static void sendPackage(HttpExchange ex) throws IOException {
		String[] p = parts(ex);
		String[] c = find(p[3], p[4].replaceAll("\\.zip$", ""));
		if (c == null) {
			StubServer.send(ex, 404, "");
			return;
		}
		if (p.length > 5) {
			byte[] file = StubServer.data(DIR + "paper/" + c[5] + "/" + String.join("/", Arrays.copyOfRange(p, 5, p.length)));
			StubServer.send(ex, 200, "img".equals(p[5]) ? file : encode(file));
			return;
		}
		String base = "http://" + ex.getRequestHeaders().getFirst("Host") + "/cware/";
		String config = "<config><CwareID>" + c[0] + "</CwareID><cwid>" + c[0] + "</cwid><CwareName>"
				+ c[1] + "</CwareName><pathurl>" + base + "package/" + c[0] + "/</pathurl><VideoID>"
				+ c[2] + "</VideoID><VideoName>" + c[3] + "</VideoName><PlayType>1</PlayType><VideoUrl>"
				+ base + "media/" + c[4] + "</VideoUrl></config>";
		String paper = DIR + "paper/" + c[5] + "/";
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
			put(zip, "videofile.key", seal(c[6], StubServer.data(DIR + "media/" + c[4])));
			put(zip, "version.xml", "<version>1</version>".getBytes(StandardCharsets.UTF_8));
			put(zip, c[0] + "/", null);
			put(zip, c[0] + "/img/", null);
			put(zip, c[0] + "/config.xml", encode(config.getBytes(StandardCharsets.UTF_8)));
			put(zip, c[0] + "/timepoint.xml", encode(StubServer.data(paper + "timepoint.xml")));
			put(zip, c[0] + "/paper.xml", encode(StubServer.data(paper + "paper.xml")));
			String[] images = new File(StubServer.DATA, paper + "img").list();
			Arrays.sort(images);
			for (String image : images) {
				put(zip, c[0] + "/img/" + image, StubServer.data(paper + "img/" + image));
			}
		}
		sendFile(ex, bytes.toByteArray());
	}

	/** A fixed entry time keeps every build of a package byte-identical across range requests. */
	private static void put(ZipOutputStream zip, String name, byte[] data) throws IOException {
		ZipEntry entry = new ZipEntry(name);
		entry.setTime(1600000000000L);
		zip.putNextEntry(entry);
		if (data != null) {
			zip.write(data);
		}
		zip.closeEntry();
	}

	private static void sendFile(HttpExchange ex, byte[] body) throws IOException {
		int start = 0;
		int end = body.length - 1;
		int status = 200;
		String range = ex.getRequestHeaders().getFirst("Range");
		if (range != null && range.startsWith("bytes=")) {
			String[] se = range.substring(6).split("-", -1);
			start = Integer.parseInt(se[0]);
			end = se[1].isEmpty() ? end : Math.min(end, Integer.parseInt(se[1]));
			if (start > end) {
				StubServer.send(ex, 416, "");
				return;
			}
			ex.getResponseHeaders().set("Content-Range", "bytes " + start + "-" + end + "/" + body.length);
			status = 206;
		}
		ex.getResponseHeaders().set("Accept-Ranges", "bytes");
		ex.sendResponseHeaders(status, end - start + 1);
		try (OutputStream out = ex.getResponseBody()) {
			for (int i = start; i <= end; i += 1024) {
				out.write(body, i, Math.min(1024, end + 1 - i));
				out.flush();
				Thread.sleep(15);
			}
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	/** The row of cwares.txt with this cwareID (and videoID, unless null). */
	private static String[] find(String cwareId, String videoId) throws IOException {
		for (String line : new String(StubServer.data(DIR + "cwares.txt"), StandardCharsets.UTF_8).split("\n")) {
			String[] c = line.trim().split("\\|");
			if (c.length == 8 && c[0].equals(cwareId) && (videoId == null || c[2].equals(videoId))) {
				return c;
			}
		}
		return null;
	}

	private static String[] parts(HttpExchange ex) {
		return ex.getRequestURI().getPath().split("/");
	}

	private static String last(HttpExchange ex) {
		String[] p = parts(ex);
		return p[p.length - 1];
	}

	static Map<String, String> query(HttpExchange ex) {
		return params(ex.getRequestURI().getRawQuery());
	}

	/** The pairs of a query string or form body. */
	static Map<String, String> params(String raw) {
		Map<String, String> q = new HashMap<>();
		for (String pair : raw == null ? new String[0] : raw.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				q.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		}
		return q;
	}

	static byte[] seal(String key, byte[] data) throws IOException {
		try {
			Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
			cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(
					Arrays.copyOf(key.getBytes(StandardCharsets.UTF_8), 8), "DES"));
			return cipher.doFinal(data);
		} catch (GeneralSecurityException e) {
			throw new IOException(e);
		}
	}

	private static byte[] encode(byte[] xml) throws IOException {
		return Base64.getEncoder().encode(seal("", xml));
	}

	static String md5(String text) throws IOException {
		try {
			byte[] md5 = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
			return String.format("%032x", new java.math.BigInteger(1, md5));
		} catch (GeneralSecurityException e) {
			throw new IOException(e);
		}
	}
}
