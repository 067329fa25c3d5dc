/*
 * Tracks a playing position, as a chapter index and a video index within that chapter, over a list
 * of chapters whose videos play one after another. The constructor splits a flat index into that
 * pair. moveToNext, moveToPrevious and select change the pair, and each of them saves the previous
 * pair first. restoreIndex can then undo one step, as the button listener does when the new video
 * won't play.
 */
package com.obdera.med.mobileClass.phone.player.ui;

import com.obdera.med.mobileClass.phone.app.entity.Video;
import com.obdera.med.mobileClass.phone.app.entity.VideoChapter;
import com.obdera.med.mobileClass.phone.course.entity.Subject;

import java.util.List;

/**
 * 课件的播放列表：各章的视频依次播放
 */
public class PlayList {

	private final String cwareId;
	private final Subject subject;
	private final List<VideoChapter> chapters;
	private int chapterIndex;
	private int videoIndex;
	/**
	 * Position before the latest select call, which restoreIndex returns to; only one step is
	 * kept, so a second move overwrites it.
	 */
	private int savedChapterIndex;
	private int savedVideoIndex;

	/**
	 * @param index 从 0 起按章节顺序数的第几个视频
	 */
	public PlayList(String cwareId, Subject subject, List<VideoChapter> chapters, int index) {
		this.cwareId = cwareId;
		this.subject = subject;
		this.chapters = chapters;
		// Subtracts each chapter's video count until the index falls inside a chapter, stopping at
		// the last chapter. Example: with counts 3, 0, 4, index 5 becomes 2 in chapter 1, stays 2
		// past the empty chapter, and ends as video 2 of chapter 2. An index beyond the total is
		// left as an offset into the last chapter.
		while (chapterIndex < chapters.size() - 1
				&& index >= chapters.get(chapterIndex).getVideos().size()) {
			index -= chapters.get(chapterIndex).getVideos().size();
			chapterIndex++;
		}
		videoIndex = index;
	}

	public String getCwareId() {
		return cwareId;
	}

	public Subject getSubject() {
		return subject;
	}

	public List<VideoChapter> getChapters() {
		return chapters;
	}

	public Video getCurrentVideo() {
		return chapters.get(chapterIndex).getVideos().get(videoIndex);
	}

	public int getChapterIndex() {
		return chapterIndex;
	}

	public int getVideoIndex() {
		return videoIndex;
	}

	public boolean isLast() {
		// Any later chapter holding at least one video means a next video exists; empty chapters
		// don't count.
		for (int c = chapterIndex + 1; c < chapters.size(); c++) {
			if (!chapters.get(c).getVideos().isEmpty()) {
				return false;
			}
		}
		return videoIndex >= chapters.get(chapterIndex).getVideos().size() - 1;
	}

	/** 下一个视频（不是最后一个时） */
	public Video getNextVideo() {
		// next() only stays within the list when a later video exists, so callers check isLast
		// first.
		int[] next = next();
		return chapters.get(next[0]).getVideos().get(next[1]);
	}

	/** 记下当前位置后移到下一个视频 */
	public boolean moveToNext() {
		if (isLast()) {
			return false;
		}
		int[] next = next();
		select(next[0], next[1]);
		return true;
	}

	/** 下一个视频的章节与序号：本章的下一个，或后面一章的第一个 */
	private int[] next() {
		int c = chapterIndex;
		int v = videoIndex + 1;
		// Skips empty chapters. Example: at video 2 of 3 in chapter 0, with chapter 1 empty, v=3
		// moves on to chapter 1 at v=0, then to chapter 2 at v=0.
		while (v >= chapters.get(c).getVideos().size()) {
			c++;
			v = 0;
		}
		return new int[] { c, v };
	}

	/** 记下当前位置后移到上一个视频 */
	public boolean moveToPrevious() {
		int c = chapterIndex;
		int v = videoIndex - 1;
		// Walks back over empty chapters to the last video of the nearest earlier non-empty one; v
		// stays negative only when no earlier video exists.
		while (v < 0 && c > 0) {
			c--;
			v = chapters.get(c).getVideos().size() - 1;
		}
		if (v < 0) {
			return false;
		}
		select(c, v);
		return true;
	}

	/** 记下当前位置后移到指定的视频 */
	public void select(int chapter, int video) {
		savedChapterIndex = chapterIndex;
		savedVideoIndex = videoIndex;
		chapterIndex = chapter;
		videoIndex = video;
	}

	/** 回到移动之前的视频 */
	public void restoreIndex() {
		chapterIndex = savedChapterIndex;
		videoIndex = savedVideoIndex;
	}
}
