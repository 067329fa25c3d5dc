/*
 * Posts feedback through the shared Volley queue, this object being both listeners of its own
 * request, and reports the outcome by toast. pkey is a digest of the PERSONAL_KEY1 property
 * followed directly by the same ptime string sent in the ptime field.
 */
package com.obdera.frame.feedback;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.obdera.frame.activity.BaseApplication;
import com.obdera.frame.config.AppConfig;
import com.obdera.lib.crypto.DigestUtil;
import com.obdera.lib.util.DateUtil;
import com.obdera.lib.util.DeviceUtil;
import com.obdera.lib.widget.MyToast;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/**
 * 提交意见反馈：POST 到 courseapi + FEEDBACK_INTERFACE，返回 code 为 "1" 时提示成功
 */
public class FeedbackSender implements Response.Listener<String>, Response.ErrorListener {

	private final Context context;

	public FeedbackSender(Context context) {
		this.context = context;
	}

	public void send(String phone, String content) {
		Properties properties = AppConfig.getInstance().getProperties();
		String ptime = DateUtil.format(new Date());
		String deviceId = DeviceUtil.getDeviceId(context);
		final Map<String, String> params = new HashMap<String, String>();
		params.put("content", content);
		params.put("phone", phone);
		params.put("deviceid", deviceId == null ? "" : deviceId);
		params.put("platformSource", "1");
		params.put("ptime", ptime);
		params.put("pkey", DigestUtil.digest(properties.getProperty("PERSONAL_KEY1") + ptime));
		String url = properties.getProperty("courseapi") + properties.getProperty("FEEDBACK_INTERFACE");
		// getParams is overridden to supply the form fields of the POST body; the map is final so
		// the anonymous class can capture it.
		StringRequest request = new StringRequest(Request.Method.POST, url, this, this) {
			@Override
			protected Map<String, String> getParams() {
				return params;
			}
		};
		BaseApplication.getInstance().addToRequestQueue(request);
	}

	@Override
	public void onResponse(String response) {
		try {
			// Any other code, a missing code, or a body that is not JSON falls through to the
			// failure toast.
			if ("1".equals(new JSONObject(response).optString("code"))) {
				MyToast.showToast(context, "提交成功");
				return;
			}
		} catch (JSONException e) {
			// 非 JSON 的回复按失败处理
		}
		MyToast.showToast(context, "提交失败");
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		MyToast.showToast(context, "提交失败");
	}
}
