/*
 * Reads a whole stream into memory as bytes or as UTF-8 text, and parses XML text into a DOM
 * Document.
 */
package com.obdera.lib.util;

import org.w3c.dom.Document;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * 流与 XML 工具
 */
public class IoUtil {

	public static String readString(InputStream in) throws IOException {
		return new String(readBytes(in), StandardCharsets.UTF_8);
	}

	/**
	 * Reads in 8 KB chunks until end of stream. The finally closes the stream in every case,
	 * including when a read throws, so callers must not reuse it.
	 */
	public static byte[] readBytes(InputStream in) throws IOException {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
			}
			return out.toByteArray();
		} finally {
			in.close();
		}
	}

	/**
	 * Uses the default factory settings. The text is encoded to UTF-8 before parsing, and parse
	 * errors propagate to the caller.
	 */
	public static Document parseXml(String xml) throws Exception {
		return DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
	}
}
