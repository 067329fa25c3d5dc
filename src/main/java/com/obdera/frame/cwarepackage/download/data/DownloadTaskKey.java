/*
 * Value key for a download task, equal when category, position, name and path all match, with a
 * hashCode built from the same fields so it works as a map or set key.
 */
package com.obdera.frame.cwarepackage.download.data;

import java.io.Serializable;
import java.util.Objects;

/**
 * 下载任务标识
 */
public class DownloadTaskKey implements Serializable {

	public DownloadTaskKey(int category, int chapterId) {
		super();
		this.category = category;
		// The chapterId argument is stored as position.
		this.position = chapterId;
	}

	private int category = 0;
	private int position = 0;
	// 文件名称
	private String name = "";
	// 文件或者文件夹路径
	private String path = "";

	public String getName() {
		return name;
	}

	public String getPath() {
		return path;
	}

	public int getCategory() {
		return category;
	}

	public int getPosition() {
		return position;
	}

	@Override
	public boolean equals(Object object) {
		boolean isEqual = false;

		if (object != null && object instanceof DownloadTaskKey) {
			DownloadTaskKey downloadKey = (DownloadTaskKey) object;
			// name and path start as empty strings and have no setters here, so these equals calls
			// cannot meet null.
			if (this.category == downloadKey.getCategory()
					&& this.position == downloadKey.getPosition()
					&& this.name.equals(downloadKey.getName())
					&& this.path.equals(downloadKey.getPath())) {
				isEqual = true;
			}
		}

		return isEqual;
	}

	@Override
	public int hashCode() {
		return Objects.hash(category, position, name, path);
	}
}
