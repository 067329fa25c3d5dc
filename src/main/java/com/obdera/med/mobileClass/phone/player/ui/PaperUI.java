/*
 * A WebView that shows lecture pages inside a fixed template page and reports page clicks. load
 * cancels earlier requests and then either reads the paper and timepoint files from a download
 * directory or requests both from the server. Paper text is kept in paperData and followed by
 * message 1000 to the handler, while timepoint data fills the list of page times. showPaper builds
 * one clickable div per page and passes the HTML to the template's show function. Clicks return
 * through the JavaScript bridge and are posted to the main thread.
 */
package com.obdera.med.mobileClass.phone.player.ui;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings.TextSize;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.android.volley.VolleyError;
import com.obdera.frame.activity.BaseApplication;
import com.obdera.frame.log.Logger;
import com.obdera.frame.player.paper.PaperUtil;
import com.obdera.lib.crypto.Decoder;
import com.obdera.lib.crypto.Encryptor;
import com.obdera.lib.utils.TimeUtils;
import com.obdera.lib.util.IoUtil;
import com.obdera.lib.util.StringUtil;
import com.obdera.lib.widget.CdelWebView;
import com.obdera.med.mobileClass.phone.app.data.AppPreferences;
import com.obdera.med.mobileClass.phone.player.request.PaperRequest;

import org.json.JSONObject;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * 讲义：模板页载入后显示当前视频的讲义（paper.xml 的各页），点击一页时把页的时间交给
 * OnPageSelectListener；时间点（timepoint.xml）给出各页的时间。文字大小按设置，由两个按钮调整
 */
public class PaperUI extends CdelWebView implements com.obdera.frame.player.paper.PaperUI {

	private static final String TAG = "PaperUI";
	/** 模板页，show(html) 把讲义放入页面 */
	private static final String TEMPLATE = "<html><head><meta charset=\"utf-8\"/></head><body>"
			+ "<div id=\"paper\"></div><script>function show(html) {"
			+ " document.getElementById('paper').innerHTML = html; }</script></body></html>";
	/** 保存的字体大小 0..3 */
	private static final TextSize[] TEXT_SIZES = { TextSize.SMALLER, TextSize.NORMAL,
			TextSize.LARGER, TextSize.LARGEST };

	Context context;
	/**
	 * Set once the template has finished loading, because show() exists only after that.
	 */
	boolean pageLoaded;
	/**
	 * Bound to the main looper, so work posted from the JavaScript bridge thread runs on the UI
	 * thread.
	 */
	Handler handler = new PaperHandler(this, Looper.getMainLooper());
	/**
	 * Paper text waiting to be shown. For downloaded files it is the output of Encryptor.encrypt
	 * over the decoded file.
	 */
	String paperData;
	/** 在线讲义的地址，讲义中相对的图片地址以它为准 */
	private String docUrl;
	private final List<String> pages = new ArrayList<String>();
	private OnPageSelectListener pageSelectListener;

	public PaperUI(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		getSettings().setTextSize(TEXT_SIZES[AppPreferences.getInstance().getFontSize()]);
		setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				pageLoaded = true;
			}
		});
		// Exposes this object to page scripts as "paper", which the onclick handlers built in
		// showPaper call.
		addJavascriptInterface(this, "paper");
		loadDataWithBaseURL("file:///", TEMPLATE, "text/html", "utf-8", null);
	}

	public void setTextSizeButtons(View largerButton, View smallerButton) {
		largerButton.setOnClickListener(new TextSizeIncreaseListener(this));
		smallerButton.setOnClickListener(new TextSizeDecreaseListener(this));
	}

	/**
	 * 载入一个视频的讲义：已下载的读下载目录（paper.xml 以该视频保存的密钥 key 加密，timepoint.xml 为明文），
	 * 否则从 docUrl 取得 paper.xml 和 timepoint.xml
	 */
	public void load(String docUrl, String localPath, String key) {
		// Cancelling the previous requests and the pending message 1000 keeps an earlier video's
		// paper from being shown for this one.
		BaseApplication.getInstance().cancelPendingRequests(TAG);
		this.docUrl = docUrl;
		handler.removeMessages(1000);
		// pages is cleared because setPages only appends to it.
		pages.clear();
		File paper = new File(localPath, "paper.xml");
		// The local branch needs a non-empty path and an existing paper.xml. timepoint.xml has no
		// existence check, so if it is missing the read fails into the catch below.
		if (StringUtil.isNotEmpty(localPath) && paper.exists()) {
			try {
				setPages(IoUtil.readString(new FileInputStream(new File(localPath, "timepoint.xml"))));
				paperData = Encryptor.encrypt("",
						Decoder.decode(IoUtil.readString(new FileInputStream(paper)), key));
				handler.sendEmptyMessage(1000);
			} catch (IOException e) {
				// A local read failure is reported through the same error listener as a failed
				// paper download.
				new OldPaperErrorListener(this).onErrorResponse(new VolleyError(e));
			}
			return;
		}
		// Both files are requested at once under the same tag, so either reply may arrive first.
		// The timepoint reply fills pages and the paper reply sets paperData.
		BaseApplication.getInstance().addToRequestQueue(new PaperRequest(docUrl + "/timepoint.xml",
				new NewPaperSuccessListener(this), new NewPaperErrorListener(this)), TAG);
		BaseApplication.getInstance().addToRequestQueue(new PaperRequest(docUrl + "/paper.xml",
				new OldPaperSuccessListener(this), new OldPaperErrorListener(this)), TAG);
	}

	void getOldPaperResponseSuccess(InputStream response) {
		try {
			paperData = IoUtil.readString(response);
			handler.sendEmptyMessage(1000);
		} catch (IOException e) {
			new OldPaperErrorListener(this).onErrorResponse(new VolleyError(e));
		}
	}

	void getNewPaperResponseSuccess(InputStream response) {
		try {
			setPages(Decoder.decode(IoUtil.readString(response), ""));
		} catch (IOException e) {
			new NewPaperErrorListener(this).onErrorResponse(new VolleyError(e));
		}
	}

	/** 时间点：每个 point 的 time（mm:ss） */
	private void setPages(String timepointXml) {
		try {
			// Each point's time attribute is appended in document order. A parse failure is only
			// logged and leaves pages as it was.
			NodeList points = IoUtil.parseXml(timepointXml).getElementsByTagName("point");
			for (int i = 0; i < points.getLength(); i++) {
				pages.add(((Element) points.item(i)).getAttribute("time"));
			}
		} catch (Exception e) {
			Logger.error(TAG, "时间点解析失败: " + e);
		}
	}

	/** 把讲义的各页放入已载入的模板页，每页点击时报告它的时间 */
	void showPaper(String paper) {
		try {
			StringBuilder html = new StringBuilder();
			NodeList list = IoUtil.parseXml(PaperUtil.absolute(paper, docUrl)).getElementsByTagName("page");
			for (int i = 0; i < list.getLength(); i++) {
				Element page = (Element) list.item(i);
				// Each page becomes a div whose click calls paper.onPageClick with that page's
				// time; for example, time 01:30 gives onclick="paper.onPageClick('01:30')".
				html.append("<div onclick=\"paper.onPageClick('").append(page.getAttribute("time"))
						.append("')\">").append(page.getTextContent()).append("</div>");
			}
			// JSONObject.quote turns the HTML into a JavaScript string literal, escaping quotes
			// and newlines, so the javascript: URL stays a single show(...) call.
			loadUrl("javascript:show(" + JSONObject.quote(html.toString()) + ")");
		} catch (Exception e) {
			new OldPaperErrorListener(this).onErrorResponse(new VolleyError(e));
		}
	}

	/** 讲义中点击一页时由页面脚本调用（在脚本线程上） */
	@JavascriptInterface
	public void onPageClick(final String time) {
		// Bridge calls arrive off the UI thread, so the listener call is posted to the main-looper
		// handler.
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (pageSelectListener != null) {
					pageSelectListener.onPageSelected(time);
				}
			}
		});
	}

	public void setOnPageSelectListener(OnPageSelectListener listener) {
		pageSelectListener = listener;
	}

	@Override
	public List<String> getPages() {
		return pages;
	}

	/** 页的时间（mm:ss）换为秒 */
	@Override
	public int getPageTime(String time) {
		return TimeUtils.parseSeconds(time);
	}

	@Override
	public void release() {
		// Outstanding requests and handler work are cleared before destroy. The listener is
		// dropped so that no later page click reaches it.
		BaseApplication.getInstance().cancelPendingRequests(TAG);
		handler.removeCallbacksAndMessages(null);
		pageSelectListener = null;
		destroy();
	}

	public interface OnPageSelectListener {
		void onPageSelected(String time);
	}
}
