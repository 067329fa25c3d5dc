/*
 * Installs and activates a course-package ZIP. activate parses its configs through ConfigParser,
 * picks the one whose CwareID matches, and passes the folder two levels above the ZIP to
 * installCware. installCware unzips the package and rewrites its XML files. It then asks the
 * remote cwareapi service for a key. The course key is saved and the working files are removed
 * only after that succeeds. File-step failures are logged and the flow carries on, so the remote
 * check decides the result.
 */
package com.obdera.frame.cwarepackage.activate;

import com.obdera.frame.config.AppConfig;
import com.obdera.frame.log.Logger;
import com.obdera.frame.player.paper.PaperUtil;
import com.obdera.lib.crypto.Decoder;
import com.obdera.lib.crypto.DigestUtil;
import com.obdera.lib.crypto.Encryptor;
import com.obdera.lib.util.FileUtil;
import com.obdera.lib.util.IoUtil;
import com.obdera.lib.util.StringUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.List;
import java.util.Properties;
import java.util.Random;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class ZipActivateUtil {

	/**
	 * Static, so each activate call overwrites the value for every caller.
	 */
	private static boolean mobilePackage;

	/**
	 * 激活课件包
	 * 
	 * @param zipPath
	 * @param cwareId
	 * @param cwareKey
	 * @return 是否激活成功
	 */
	public static boolean activate(String zipPath, String cwareId,
			String cwareKey) {
		// Stays false for an empty path, a package with no config.xml, or no config whose CwareID
		// matches; otherwise it takes installCware's result.
		boolean isActivate = false;
		if (StringUtil.isEmpty(zipPath)) {
			Logger.error("ZipActivateUtil", "压缩包路径为空!");
		} else {
			// 解析config.xml后
			List<CwareInfo> list = ConfigParser.parseZip(zipPath);
			if (list != null) {
				int size = list.size();
				if (size > 0) {
					Logger.info("ZipActivateUtil", size + "");

					// 记录压缩包路径是否包含移动端目录标记
					if (zipPath.contains("chinaaccmobile")) {
						mobilePackage = true;
					} else {
						mobilePackage = false;
					}

					CwareInfo info = findCware(list, cwareId);
					if (info != null) {
						// Drops the file name and then one more folder: /sd/courses/pkg/a.zip
						// gives /sd/courses/pkg, then /sd/courses.
						String videoDir = zipPath.substring(0,
								zipPath.lastIndexOf("/"));
						videoDir = videoDir.substring(0,
								videoDir.lastIndexOf("/"));
						isActivate = installCware(info, videoDir, zipPath,
								cwareKey);
					}
				}
				Logger.info("ZipActivateUtil", "解压课件包的结果为" + isActivate);
			}
		}
		return isActivate;
	}

	/**
	 * 安装课件包：解压、生成所需文件并激活
	 */
	public static boolean installCware(CwareInfo info, String dir,
			String zipPath, String cwareKey) {
		boolean isSuccess = false;
		// 文件解压的路径
		String videoDir = dir + File.separator
				+ StringUtil.normalize(info.getVideoId());
		// path is where the package's own cwareId folder lands after unzipping into videoDir.
		// Source XML files are read from there, and the outputs are written one level up, in
		// videoDir.
		String path = videoDir + File.separator + info.getCwareId();
		FileUtil.mkdirs(videoDir);
		try {
			unzip(videoDir, zipPath);
		} catch (Exception e) {
			e.printStackTrace();
			Logger.error("ZipActivateUtil", path + zipPath
					+ e.toString());
		}

		copyImages(videoDir, info.getCwareId());

		try {

			// 读取原timepoint.xml文件
			FileInputStream oldTimeFis = new FileInputStream(new File(path,
					"timepoint.xml"));
			String oldTimeXml = IoUtil.readString(oldTimeFis);
			oldTimeXml = Decoder.decode(oldTimeXml, "");
			// 输出新的timepoint.xml文件
			FileOutputStream output = new FileOutputStream(videoDir
					+ File.separator + "timepoint.xml");
			output.write(oldTimeXml.getBytes());
			output.close();
		} catch (Exception e) {
			e.printStackTrace();
			Logger.error("ZipActivateUtil", path + zipPath
					+ e.toString());
		}

		try {

			// 读取原paper.xml文件
			FileInputStream oldPaperFis = new FileInputStream(new File(path,
					"paper.xml"));
			String oldPaperXml = IoUtil.readString(oldPaperFis);
			oldPaperXml = Decoder.decode(oldPaperXml, "");
			oldPaperXml = PaperUtil.convert(oldPaperXml, videoDir);

			// 文件加密
			String newPaperXml = Encryptor.encrypt(cwareKey, oldPaperXml);
			// 文件输出
			FileOutputStream fos = new FileOutputStream(videoDir
					+ File.separator + "paper.xml");
			fos.write(newPaperXml.getBytes());
			fos.close();
		} catch (Exception e) {
			e.printStackTrace();
			Logger.error("ZipActivateUtil", path + zipPath
					+ e.toString());
		}

		// 激活逻辑
		if (verifyVideoKey(info.getCwareId(), videoDir, cwareKey)) {
			// 缓存课件密钥
			CwareManager manager = CwareManager.getInstance();
			String activateKey = info.getCwid()
					+ StringUtil.normalize(info.getVideoId());
			manager.save(activateKey, cwareKey);
			// Cleanup runs only after the check, because verifyVideoKey uses videofile.key in
			// videoDir and clearOldFiles deletes it; on failure every file stays.
			isSuccess = true;

			// 删除过程文件
			clearOldFiles(zipPath, videoDir);
		} else {
			Logger.error("ZipActivateUtil", path + zipPath);
		}
		return isSuccess;
	}

	/**
	 * 清除无用文件
	 */
	private static void clearOldFiles(String zipPath, String videoDir) {
		// Besides the ZIP, the key file and version.xml, this removes every subfolder of videoDir
		// except img, including the unzipped cwareId folder. Top-level files stay.
		FileUtil.delete(zipPath);
		FileUtil.delete(videoDir + File.separator + "videofile.key");
		FileUtil.delete(videoDir + File.separator + "version.xml");
		// 删除课程资源下面不是img的文件夹
		File videoFile = new File(videoDir);
		for (File f : videoFile.listFiles()) {
			if (f.isDirectory()) {
				if (!f.getName().equals("img")) {
					FileUtil.delete(f.getAbsolutePath());
				}
			}
		}

	}

	/**
	 * 解压ZIP包
	 * 
	 * @param unzipPath
	 * @param srcZipPath
	 * @throws IOException
	 * @throws FileNotFoundException
	 */
	public static void unzip(String unzipPath, String srcZipPath)
			throws IOException, FileNotFoundException {
		// Writes each entry under unzipPath at its relative path; an entry that resolves outside
		// unzipPath is logged and skipped. A file's parent folder must already exist, or
		// createNewFile throws IOException and the unzip stops.
		ZipInputStream is = new ZipInputStream(new FileInputStream(srcZipPath));
		ZipEntry entry = null;
		File baseDir = new File(unzipPath + File.separator);
		while ((entry = is.getNextEntry()) != null) {
			String name = entry.getName();
			if (entry.isDirectory()) {
				name = name.substring(0, name.length() - 1);// 去除文件夹后面的'/'符号
				File dirFile = new File(unzipPath + File.separator + name);
				if (!isInsideDir(baseDir, dirFile)) {
					Logger.error("ZipActivateUtil", "跳过无效的压缩条目:" + name);
					continue;
				}
				dirFile.mkdir();
			} else {
				// 创建文件
				File file = new File(unzipPath + File.separator + name);
				if (!isInsideDir(baseDir, file)) {
					Logger.error("ZipActivateUtil", "跳过无效的压缩条目:" + name);
					continue;
				}
				file.createNewFile();

				// 拷贝文件
				FileOutputStream fos = new FileOutputStream(file);
				int readLen = 0;
				byte read[] = new byte[1024];
				// read returns -1 at the end of the current entry, not of the archive, so this
				// loop copies exactly one entry.
				while ((readLen = is.read(read)) != -1) {
					fos.write(read, 0, readLen);
					fos.flush();
				}
				fos.close();
			}
		}
		is.close();
	}

	/**
	 * 判断目标文件是否位于指定目录之内
	 */
	private static boolean isInsideDir(File baseDir, File target)
			throws IOException {
		// Compares canonical paths, so .. segments are resolved first: base /data/v1 with entry
		// ../v2/x becomes /data/v2/x and is rejected.
		String basePath = baseDir.getCanonicalPath();
		String targetPath = target.getCanonicalPath();
		if (targetPath.equals(basePath)) {
			return true;
		}
		// The trailing separator keeps a sibling with the same prefix out: /data/v10/x starts with
		// /data/v1 but not with /data/v1/.
		if (!basePath.endsWith(File.separator)) {
			basePath += File.separator;
		}
		return targetPath.startsWith(basePath);
	}

	/**
	 * 拷贝视频课件中的图片
	 */
	private static void copyImages(String videoDir, String cwid) {
		// Copies each file in videoDir/cwid/img into videoDir/img. If the source folder is
		// missing, listFiles returns null; that exception, or any copy error, is logged and ends
		// the copying.
		FileOutputStream fos = null;
		try {
			// 课件资源文件夹
			File videoFile = new File(videoDir + File.separator + cwid);
			String parent = videoDir;
			for (File f : videoFile.listFiles()) {
				if (f.isDirectory() && f.getName().equals("img")) {
					parent += File.separator + f.getName();
					// 创建文件夹
					new File(parent).mkdir();
					for (File file : f.listFiles()) {
						File newFile = new File(parent + File.separator
								+ file.getName());
						newFile.createNewFile();
						fos = new FileOutputStream(newFile);
						FileInputStream fis = new FileInputStream(file);
						int readLen = 0;
						byte read[] = new byte[1024];
						while ((readLen = fis.read(read)) != -1) {
							fos.write(read, 0, readLen);
							fos.flush();
						}
						fos.close();
					}
				}
			}
		} catch (Exception e) {
			Logger.error("ZipActivateUtil", e.toString() + "");
			e.printStackTrace();
		} finally {
			try {
				if (null != fos) {
					fos.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	// 寻找出与当前客户端课件中相符的课件信息
	private static CwareInfo findCware(List<CwareInfo> list, String cwareId) {
		// Returns the first entry whose CwareID equals cwareId after both are trimmed, or null
		// when cwareId is empty or nothing matches.
		CwareInfo info = null;
		if (list != null) {
			if (!StringUtil.isNotEmpty(cwareId)) {
				return info;
			}

			if (StringUtil.isNotEmpty(cwareId)) {
				int size = list.size();
				for (int i = 0; i < size; i++) {
					CwareInfo mInfo = list.get(i);
					if (cwareId.trim().equals(mInfo.getCwareId().trim())) {
						info = mInfo;
						break;
					}
				}
			}
		}
		return info;
	}

	private static boolean verifyVideoKey(String cwareId, String videoDir,
			String cwid) {
		// Requests a key from the cwareapi address in AppConfig, sending cwareId, its digest as
		// Mkey and a random long. A non-empty reply goes to Encryptor.encryptKeyFile with
		// videofile.key, videofile.dat and the third argument, which installCware fills with the
		// course key. That call's result is returned; an empty id or folder, a request error or an
		// empty reply gives false.
		boolean isSucc = false;
		if (StringUtil.isEmpty(cwareId) || StringUtil.isEmpty(videoDir)) {
			Logger.error("ZipActivateUtil", cwareId + "videoDir=" + videoDir);
		} else {
			AppConfig cfg = AppConfig.getInstance();
			Properties ps = cfg.getProperties();
			String url = ps.getProperty("cwareapi");
			String mkey = DigestUtil.digest(cwareId + "");
			Random random = new Random();
			String randomID = random.nextLong() + "";
			String initAddr = url + "/Course/getCwareKey?cwareID=" + cwareId
					+ "&Mkey=" + mkey + "&random=" + randomID;
			Logger.info("ZipActivateUtil", initAddr + "");

			InputStream is = null;
			String keyXml = null;
			try {
				URL urlConnect = new URL(initAddr);
				URLConnection con = urlConnect.openConnection();
				// Connecting gives up after 5000 ms with an exception, which makes the method
				// return false below.
				con.setConnectTimeout(5000);
				is = con.getInputStream();
				if (is == null) {
					Logger.error("ZipActivateUtil", "");
					return false;
				}
				keyXml = IoUtil.readString(is);
			} catch (Exception e) {
				Logger.error("ZipActivateUtil", e.toString() + "");
				e.printStackTrace();
				return false;
			}
			// 请求结束
			if (StringUtil.isNotEmpty(keyXml)) {
				Logger.info("ZipActivateUtil", cwareId + "");
				isSucc = Encryptor.encryptKeyFile(new File(videoDir, "videofile.key"),
						new File(videoDir, "videofile.dat"), keyXml, cwid);
				if (isSucc) {
					return true;
				}
			} else {
				Logger.error("ZipActivateUtil", "");
			}
		}
		return false;
	}

}
