/*
 * Lets the user browse folders and pick one as a save location. When external storage is mounted,
 * fillViews records the primary storage root and its parent, builds the first listing with
 * listFolders and hands it to FolderListAdapter. Only that first listing replaces the contents of
 * "/" with mount points parsed from the `mount` command; later listings read currentPath directly.
 * Row clicks and the back button are handled by listener classes that receive this activity.
 * selectFolder validates a chosen folder and finishWithPath stores it for downloads and closes the
 * screen.
 */
package com.obdera.med.mobileClass.phone.app.ui;

import android.content.Intent;
import android.os.Environment;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.obdera.frame.cwarepackage.download.data.DownloadPrefs;
import com.obdera.lib.util.StorageUtil;
import com.obdera.lib.widget.MyToast;
import com.obdera.med.mobileClass.phone.R;
import com.obdera.med.mobileClass.phone.app.adapter.FolderListAdapter;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PathActivity extends BaseUiActivity {
	private TextView titleBarView;
	TextView pathView;
	TextView storageView;
	ListView folderListView;

	/**
	 * Starts at the root, which also hides the up row. selectFolder refuses "/", so the user must
	 * first move into a folder.
	 */
	String currentPath = "/";
	private String extraPath;
	private String storageRoot;
	/**
	 * Parent of the primary storage directory. Once currentPath equals it, the up row is hidden,
	 * so browsing stops there.
	 */
	private String storageParent;
	private Button headLeftButton;
	private TextView headTitleView;
	PathActivity activity;

	@Override
	protected void initView() {
		setContentView(R.layout.path_layout);
		bindViews();
	}

	private void bindViews() {
		titleBarView = (TextView) findViewById(R.id.titlebarTextView);
		pathView = (TextView) findViewById(R.id.pathTextView);
		storageView = (TextView) findViewById(R.id.storageTextView);
		headLeftButton = (Button) findViewById(R.id.head_left);
		headTitleView = (TextView) findViewById(R.id.head_title);
		folderListView = (ListView) findViewById(R.id.folderListView);

	}

	@Override
	protected void initData() {
		this.activity = this;

	}

	@Override
	protected void bindListeners() {
		initLeftButton(headLeftButton);
		headLeftButton.setOnClickListener(new BackClickListener(this));
		folderListView
				.setOnItemClickListener(new FolderItemClickListener(this));
	}

	@Override
	protected void fillViews() {
		headTitleView.setText("选择路径");
		// Only the value "download" makes finishWithPath save the chosen path to DownloadPrefs.
		extraPath = getIntent().getStringExtra("path");
		pathView.setText("保存路径 " + currentPath);
		storageView.setText("剩余空间 " + 0 + "MB");
		String status = Environment.getExternalStorageState();
		if (status.equals(Environment.MEDIA_MOUNTED)) {
			storageRoot = Environment.getExternalStorageDirectory().getPath();  //sdcard路径
			fileList = listFolders();
			// Computed after listFolders, so storageParent is still null during the first listing.
			// There the up row is suppressed only because currentPath is "/".
			storageParent=new File(storageRoot).getParent();  
			folderListView.setAdapter(new FolderListAdapter(this, fileList));
		}
	}

	/**
	 * Each row map carries the keys title, info (a path), img (a drawable id) and tag, which
	 * FolderListAdapter reads.
	 */
	List<Map<String, Object>> fileList;
	/**
	 * Makes only the first listFolders call swap the directory contents for detected mount points.
	 */
	boolean firstLoad = true;

	/**
	 * Builds the rows for currentPath. An up row (tag false, info = parent path) comes first
	 * unless currentPath is "/" or storageParent. Then each readable and writable directory is
	 * added; the primary storage root and names in SD_CARD_NAMES get the storage icon and tag
	 * false, and other folders get tag true.
	 */
	final List<Map<String, Object>> listFolders() {
		List<Map<String, Object>> folders = new ArrayList<Map<String, Object>>();
		File currentFolder = new File(currentPath);
		File[] files = currentFolder.listFiles();
		if (firstLoad) {
			firstLoad = false;
			String[] pathList = detectStorageMounts();
			// If detection yields nothing, the plain listing of currentPath is kept.
			if (pathList != null) {
				files = new File[pathList.length];
				for (int i = 0;i < pathList.length;i++) {
					files[i] = new File(pathList[i]);
				}
			}
		}

		if (!(currentPath.equals("/") || currentPath.equals(storageParent))) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("title", "向上");
			map.put("info", currentFolder.getParent());
			map.put("img", R.drawable.folder_up);
			map.put("tag", false);
			folders.add(map);
		}
		if (files == null) {
			return folders;
		}
		for (File file : files) {
			// Any name containing a dot is skipped, so "Music" is listed but ".thumbnails" and
			// "a.b" are not.
			if (!file.isDirectory() || file.getName().contains(".")
					|| !file.canRead() || !file.canWrite()) {
				continue;
			}
			Map<String, Object> map = new HashMap<String, Object>();
			String fileName = file.getName();
			String filePath = file.getPath();
			int fileImg = R.drawable.folder;
			boolean tag = true;
			// The primary root is matched by its full path, while external cards are matched by
			// the last name segment only. For example, "/mnt/extsd" is labelled as an external
			// card.
			if (storageRoot.equals(filePath)) {
				fileName = "内置存储卡";
				fileImg = R.drawable.pathicon;
				tag = false;
			} else if (isExternalStorage(fileName)) {
				fileName = "外置存储卡";
				fileImg = R.drawable.pathicon;
				tag = false;
			}
			map.put("tag", tag);
			map.put("title", fileName);
			map.put("info", filePath);
			map.put("img", fileImg);
			folders.add(map);
		}
		return folders;

	}

	/**
	 * Exact name match that ignores case: "EXTSDCARD" matches "extSdCard", but "extsdcard1"
	 * matches nothing.
	 */
	private boolean isExternalStorage(String fileName) {
		boolean result = false;
		for (int i = 0;i < SD_CARD_NAMES.length;i++) {
			if (SD_CARD_NAMES[i].equalsIgnoreCase(fileName)) {
				result = true;
				break;
			}
		}
		return result;
	}

	public static String[] SD_CARD_NAMES = new String[] { "removable_sdcard",
			"extr_sd", "external_sd", "extSdCard", "extsd", "extern_sd",
			"sdcard2", "sdcard-ext", "ext_sdcard", "SD_CARD", "extra_sd",
			"extrasd_bind", "ext_sd", "external_SD", "EXTSD", "sdcard1" };

	// 解析 mount 命令输出，返回可能的存储挂载点
	private String[] detectStorageMounts() {
		// Collects mount points, each followed by '&'.
		String nodes = new String();
		Process proc = null;
		try {
			Runtime runtime = Runtime.getRuntime();
			proc = runtime.exec("mount");
			InputStream is = proc.getInputStream();
			InputStreamReader isr = new InputStreamReader(is);
			String line;
			BufferedReader br = new BufferedReader(isr);
			while ((line = br.readLine()) != null) {
				// These are substring tests over the whole line, including device names and
				// options, so any line mentioning one of these words is dropped.
				if (line.contains("secure"))
					continue;
				if (line.contains("asec"))
					continue;
				if (line.contains("vendor"))
					continue;
				if (line.contains("htcfs"))
					continue;
				if (line.contains("system"))
					continue;
				if (line.contains("cache"))
					continue;
				if (line.contains("efs"))
					continue;
				if (line.contains("obb"))
					continue;
				if (line.contains("legacy"))
					continue;
				// Lines are split on single spaces. In the form "dev /mnt/sd vfat rw", field 1 is
				// taken. When the line contains "on", as in "dev on /mnt/sd type vfat", field 2 is
				// taken instead.
				if (line.contains("fat") && !line.contains("on")) {
					String[] fields = line.split(" ");
					if ((fields != null) && (fields.length > 1))
						nodes = nodes.concat(fields[1] + "&");
				} else if (line.contains("fat") && line.contains("on")) {
					String[] fields = line.split(" ");
					if (fields != null && fields.length > 1)
						nodes = nodes.concat(fields[2] + "&");
				} else if (line.contains("fuse")) {
					String[] fields = line.split(" ");
					if (fields != null && fields.length > 1)
						nodes = nodes.concat(fields[1] + "&");
				} else if (line.contains("data")) {
					String[] fields = line.split(" ");
					if (fields != null && fields.length > 1)
						nodes = nodes.concat(fields[1] + "&");
				}
			}
		} catch (Exception e) {
			// Any failure returns null, so listFolders falls back to the real listing of
			// currentPath.
			e.printStackTrace();
			return null;
		} finally {
			// Destroying the process also closes its output stream, which the reader wraps.
			if (proc != null)
				proc.destroy();
		}
		// Entries are joined with '&' and split here.
		return nodes.length() == 0 ? null : nodes.split("&");
	}

	/**
	 * For download callers, persists the path and sets a result before closing. Any other caller
	 * just closes.
	 */
	private void finishWithPath(String path) {
		if (extraPath.equals("download")) {
			DownloadPrefs.getInstance().setDownloadPath(path);
			setResult(RESULT_CANCELED, new Intent());
		}
		finish();
	}

	public void selectFolder(String fileName) {
		// The bare root "/" is rejected, and the chosen folder must be a readable, writable
		// directory with at least 50 in the unit of StorageUtil.getAvailableSize free.
		if (!currentPath.equals("/")) {
			// The chosen name is appended to currentPath with a "/" separator.
			String path = currentPath + "/" + fileName;
			File file = new File(path);
			if (file.canRead() && file.canWrite() && file.exists()
					&& file.isDirectory()) {
				// The size query runs only after the permission, existence and directory checks
				// pass.
				if (StorageUtil.getAvailableSize(path) < 50L) {
					MyToast.showToast(activity, "目录空间不足！");
					return;
				}
				finishWithPath(path);
			} else {
				MyToast.showToast(activity, "请选择其它目录");
			}
		} else {
			MyToast.showToast(activity, "请选择路径");
		}
	}
}
