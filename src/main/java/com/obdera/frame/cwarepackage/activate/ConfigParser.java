/*
 * Reads a course-package ZIP and turns each config.xml found one folder deep into a CwareInfo.
 * parseZip walks the entries, decodes each matching file with Decoder, parses it as XML through
 * IoUtil, and hands the document to parseConfig, which copies the text of known tags into the
 * object. Any exception ends the walk and is logged, and the entries parsed so far are still
 * returned.
 */
package com.obdera.frame.cwarepackage.activate;

import com.obdera.frame.log.Logger;
import com.obdera.lib.crypto.Decoder;
import com.obdera.lib.util.IoUtil;
import com.obdera.lib.util.StringUtil;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class ConfigParser {
	/**
	 * 通过路径解析ZIP包
	 * 
	 * @param path
	 */
	public static List<CwareInfo> parseZip(String path) {
		List<CwareInfo> list = null;
		if (StringUtil.isEmpty(path))
			return null;
		list = new ArrayList<CwareInfo>();
		ZipFile zipFile = null;
		try {
			zipFile = new ZipFile(path);
			Enumeration<?> zipEnum = zipFile.entries();
			while (zipEnum.hasMoreElements()) {
				ZipEntry entry = (ZipEntry) zipEnum.nextElement();
				if (!entry.isDirectory()) {
					String entryName = entry.getName();
					InputStream stream = zipFile.getInputStream(entry);
					String[] entrys = entryName.split("/");
					if (entrys.length > 1) {
						if ("config.xml".equals(entrys[1])) {
							String xmlString = Decoder.decode(
									IoUtil.readString(stream), "");
							list.add(parseConfig(IoUtil.parseXml(xmlString)));
						}
					}
					stream.close();
				}
			}
		} catch (Exception e) {
			Logger.info("ConfigParser", e.toString() + "");
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * For each tag, only the first matching element under the root is read, and only its first
	 * child's value. A missing tag or an empty element leaves that field unset.
	 */
	private static CwareInfo parseConfig(Document doc) {
		CwareInfo cwareInfo = new CwareInfo();
		Element root = doc.getDocumentElement();
		Node cwareidNode = root.getElementsByTagName("CwareID").item(0);
		if (cwareidNode != null) {
			if (cwareidNode.getFirstChild() != null) {
				String cwareID = cwareidNode.getFirstChild().getNodeValue();
				cwareInfo.setCwareId(cwareID);
			}
		}

		Node cwidNode = root.getElementsByTagName("cwid").item(0);
		if (cwidNode != null) {
			if (cwidNode.getFirstChild() != null) {
				String cwidValue = cwidNode.getFirstChild().getNodeValue();
				cwareInfo.setCwid(cwidValue);
			}
		}

		Node cNName = root.getElementsByTagName("CwareName").item(0);
		if (cNName != null) {
			if (cNName.getFirstChild() != null) {
				String name = cNName.getFirstChild().getNodeValue();
				cwareInfo.setCwareName(name);
			}
		}

		Node pathurl = root.getElementsByTagName("pathurl").item(0);
		if (pathurl != null) {
			if (pathurl.getFirstChild() != null) {
				String ppathurl = pathurl.getFirstChild().getNodeValue();
				cwareInfo.setPathUrl(ppathurl);
			}
		}

		Node videoID = root.getElementsByTagName("VideoID").item(0);
		if (videoID != null) {
			if (videoID.getFirstChild() != null) {
				String id = videoID.getFirstChild().getNodeValue();
				cwareInfo.setVideoId(id);
			}
		}

		Node videoName = root.getElementsByTagName("VideoName").item(0);
		if (videoName != null) {
			if (videoName.getFirstChild() != null) {
				String vname = videoName.getFirstChild().getNodeValue();
				cwareInfo.setVideoName(vname);
			}
		}

		Node pType = root.getElementsByTagName("PlayType").item(0);
		if (pType != null) {
			if (pType.getFirstChild() != null) {
				String type = pType.getFirstChild().getNodeValue();
				// A non-numeric PlayType throws NumberFormatException, which parseZip catches, so
				// the remaining entries are not read.
				cwareInfo.setPlayType(Integer.parseInt(type));
			}
		}

		Node videoUrl = root.getElementsByTagName("VideoUrl").item(0);
		if (videoUrl != null) {
			if (videoUrl.getFirstChild() != null) {
				String url = videoUrl.getFirstChild().getNodeValue();
				cwareInfo.setVideoUrl(url);
			}
		}
		return cwareInfo;
	}
}
