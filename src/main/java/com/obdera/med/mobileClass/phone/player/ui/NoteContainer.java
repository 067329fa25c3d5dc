/*
 * A vertical panel with a text field, one button and a progress bar; it loads a note when a video
 * is set and saves it on request. load resets the editing state, builds a Note from the ids and
 * the current text, and sends a GET. saveNote posts that same Note object, so prepareNote must run
 * before saving to pick up edited text. Request results go to listener classes that are given this
 * panel.
 */
package com.obdera.med.mobileClass.phone.player.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.android.volley.Request;
import com.android.volley.Response;
import com.obdera.frame.activity.BaseApplication;
import com.obdera.frame.config.AppConfig;
import com.obdera.lib.util.StringUtil;
import com.obdera.med.mobileClass.phone.note.bean.Note;
import com.obdera.med.mobileClass.phone.player.request.NoteRequest;

import java.util.Properties;

/**
 * 笔记面板：当前视频的笔记，一个按钮开始编辑和保存到服务器。面板的显示和隐藏报告给
 * OnNoteStateListener
 */
public class NoteContainer extends LinearLayout {

	private static final String TAG = "NoteContainer";

	Context context;
	/**
	 * True between startEdit and finishEdit; the button label changes with it.
	 */
	boolean editing;
	/**
	 * The note last built by prepareNote. send uses it as the request's parameters.
	 */
	Note note;
	EditText noteText;
	OnNoteEditListener noteListener;
	private final Button noteButton;
	private final ProgressBar progressBar;
	private OnNoteStateListener stateListener;
	private String uid, cwareId, videoId;

	public NoteContainer(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		setOrientation(VERTICAL);
		noteText = new EditText(context);
		noteText.setGravity(Gravity.TOP);
		noteText.setMinLines(6);
		noteText.setOnFocusChangeListener(new NoteFocusChangeListener(this));
		noteButton = new Button(context);
		noteButton.setOnClickListener(new NoteButtonClickListener(this));
		progressBar = new ProgressBar(context);
		addView(noteText);
		addView(noteButton);
		addView(progressBar);
		finishEdit();
		dismissProgress();
	}

	/** 载入一个视频的笔记；没有登录用户时没有笔记 */
	public void load(String uid, String cwareId, String videoId) {
		this.uid = uid;
		this.cwareId = cwareId;
		this.videoId = videoId;
		// Clearing first means the previous video's text neither stays on screen nor ends up in
		// the new Note.
		noteText.setText("");
		finishEdit();
		prepareNote();
		// Without a user id no request is sent and the panel stays empty.
		if (StringUtil.isNotEmpty(uid)) {
			send(Request.Method.GET, "NOTE_GET_INTERFACE", new NoteLoadSuccessListener(this),
					new NoteLoadErrorListener(this));
		}
	}

	/** 由当前视频和输入的文字得出要保存的笔记 */
	void prepareNote() {
		note = new Note();
		note.setUid(uid);
		note.setCwareId(cwareId);
		note.setVideoId(videoId);
		note.setContent(noteText.getText().toString());
	}

	void saveNote() {
		send(Request.Method.POST, "NOTE_SAVE_INTERFACE", new NoteSaveSuccessListener(this),
				new NoteSaveErrorListener(this));
	}

	private void send(int method, String key, Response.Listener<Note> listener,
			Response.ErrorListener errorListener) {
		// The URL is the "courseapi" base followed by the entry named by key, both read from the
		// app configuration properties.
		Properties properties = AppConfig.getInstance().getProperties();
		progressBar.setVisibility(VISIBLE);
		// The request is tagged with TAG so it can be cancelled by tag. The progress bar shown
		// above stays visible until dismissProgress is called.
		BaseApplication.getInstance().addToRequestQueue(new NoteRequest(method,
				properties.getProperty("courseapi") + properties.getProperty(key), note, listener,
				errorListener), TAG);
	}

	void dismissProgress() {
		progressBar.setVisibility(GONE);
	}

	void showInput() {
		noteText.requestFocus();
		((InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE))
				.showSoftInput(noteText, 0);
	}

	void startEdit() {
		editing = true;
		noteButton.setText("保存笔记");
	}

	void finishEdit() {
		editing = false;
		noteButton.setText("编辑笔记");
		noteText.clearFocus();
		((InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE))
				.hideSoftInputFromWindow(noteText.getWindowToken(), 0);
	}

	/** 显示或隐藏面板 */
	public void toggle() {
		// Flips between VISIBLE and GONE; an INVISIBLE panel becomes VISIBLE.
		setVisibility(getVisibility() == VISIBLE ? GONE : VISIBLE);
		// The listener is told the state after the flip; with no listener, nothing is reported.
		if (stateListener != null && getVisibility() == VISIBLE) {
			stateListener.onNoteShow();
		} else if (stateListener != null) {
			stateListener.onNoteHide();
		}
	}

	public void setOnNoteStateListener(OnNoteStateListener listener) {
		stateListener = listener;
	}

	public interface OnNoteStateListener {
		void onNoteShow();

		void onNoteHide();
	}

	public interface OnNoteEditListener {
		void onNoteEditing();

		void onNoteSaved();
	}
}
