/*
 * Builds the Volley request for the subject list. create signs the query with the current time and
 * an MD5 key and captures the current uid. SubjectRequest parses the JSON reply into CourseInfo
 * objects on Volley's worker thread and stores them through VideoChapterDao under that captured
 * uid. Only then does it deliver the list to the listener on the main thread. Because the uid is
 * fixed when the request is built, a later change in PageExtra does not move where the rows are
 * saved.
 */
package com.obdera.med.mobileClass.phone.app.service;

import android.content.Context;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.obdera.frame.config.AppConfig;
import com.obdera.lib.crypto.DigestUtil;
import com.obdera.lib.util.DateUtil;
import com.obdera.lib.util.StringUtil;
import com.obdera.med.mobileClass.phone.app.dao.VideoChapterDao;
import com.obdera.med.mobileClass.phone.app.data.AppConstants;
import com.obdera.med.mobileClass.phone.app.entity.CourseInfo;
import com.obdera.med.mobileClass.phone.app.entity.PageExtra;
import com.obdera.med.mobileClass.phone.app.util.RequestTypes.CourseType;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

/**
 * 创建后台请求
 */
public class RequestFactory {

	/**
	 * Created eagerly when the class loads, so getInstance needs no locking.
	 */
	private static final RequestFactory instance = new RequestFactory();

	public static RequestFactory getInstance() {
		return instance;
	}

	/**
	 * Subject：当前用户的课程列表（未登录时为全部课程），解析后保存到本地再交给 listener
	 */
	public Request<List<CourseInfo>> create(Context context, CourseType type,
			Response.Listener<List<CourseInfo>> listener, Response.ErrorListener errorListener,
			Map<String, String> extraParams) {
		Properties properties = AppConfig.getInstance().getProperties();
		// The same ptime string is sent as a parameter and used in the digest, so both come from
		// one moment.
		String ptime = DateUtil.format(new Date());
		Map<String, String> params = new HashMap<String, String>();
		params.put("uid", PageExtra.getUid());
		params.put("sid", PageExtra.getSid());
		params.put("ptime", ptime);
		// pkey is the MD5 hex of the PERSONAL_KEY1 value followed by ptime. With key K and time T,
		// the digest is taken over "KT".
		params.put("pkey", DigestUtil.digest(properties.getProperty("PERSONAL_KEY1") + ptime));
		params.put("platformSource", AppConstants.SOURCE);
		// buildUrl URL-encodes the values, so the space and colons in ptime are escaped.
		String url = StringUtil.buildUrl(properties.getProperty("courseapi")
				+ properties.getProperty("COURSE_SUBJECT_INTERFACE"), params);
		return new SubjectRequest(context, url, PageExtra.getUid(), listener, errorListener);
	}

	static class SubjectRequest extends Request<List<CourseInfo>> {

		private final Context context;
		/**
		 * Owner of the saved rows, fixed when the request was built.
		 */
		private final String uid;
		private final Response.Listener<List<CourseInfo>> listener;

		SubjectRequest(Context context, String url, String uid,
				Response.Listener<List<CourseInfo>> listener, Response.ErrorListener errorListener) {
			super(Method.GET, url, errorListener);
			this.context = context;
			this.uid = uid;
			this.listener = listener;
		}

		@Override
		protected Response<List<CourseInfo>> parseNetworkResponse(NetworkResponse response) {
			try {
				JSONObject json = new JSONObject(new String(response.data, StandardCharsets.UTF_8));
				// Any code other than "1", including a missing code, becomes a ParseError that
				// carries the response.
				if (!"1".equals(json.optString("code"))) {
					return Response.error(new ParseError(response));
				}
				JSONArray subjects = json.getJSONArray("subjects");
				List<CourseInfo> courses = new ArrayList<CourseInfo>();
				for (int i = 0; i < subjects.length(); i++) {
					JSONObject s = subjects.getJSONObject(i);
					CourseInfo course = new CourseInfo();
					// Every field is required. A missing key, or a subjectID that is not an
					// integer, throws JSONException and fails the whole list.
					course.subjectId = s.getInt("subjectID");
					course.courseId = s.getString("courseID");
					course.courseName = s.getString("courseName");
					course.cwareId = s.getString("cwareID");
					course.cwareName = s.getString("cwareName");
					course.cwareUrl = s.getString("cwareUrl");
					// getString turns a numeric 1 into "1" as well, so both forms count as bought.
					course.purchased = "1".equals(s.getString("buy"));
					courses.add(course);
				}
				// Saved before delivery, which replaces every subject row stored for this uid.
				new VideoChapterDao(context).saveCourses(uid, courses);
				// Cache entries follow the reply's HTTP headers.
				return Response.success(courses, HttpHeaderParser.parseCacheHeaders(response));
			} catch (JSONException e) {
				return Response.error(new ParseError(e));
			}
		}

		@Override
		protected void deliverResponse(List<CourseInfo> courses) {
			// A null listener is allowed, and the courses are still saved.
			if (listener != null) {
				listener.onResponse(courses);
			}
		}
	}
}
