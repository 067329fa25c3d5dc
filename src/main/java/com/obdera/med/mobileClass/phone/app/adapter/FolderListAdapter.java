/*
 * Adapter that binds each map in the list to a folder_item row. Each row's "img" is an image
 * resource and "title" its text, and a select button shows only when "tag" is Boolean.TRUE.
 * Tapping the button passes the row's title to PathActivity.selectFolder. Rows reuse convertView,
 * so visibility and listener are set again on every bind.
 */
package com.obdera.med.mobileClass.phone.app.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obdera.med.mobileClass.phone.R;
import com.obdera.med.mobileClass.phone.app.ui.PathActivity;

import java.util.List;
import java.util.Map;

/**
 * 目录列表：每行显示图标 "img" 和名称 "title"；"tag" 为 true 的行另有“选择”按钮，点击即选中该目录
 */
public class FolderListAdapter extends BaseAdapter {

	private final PathActivity activity;
	/**
	 * The list is kept by reference, so changes to it show after notifyDataSetChanged.
	 */
	private final List<Map<String, Object>> folders;

	public FolderListAdapter(PathActivity activity, List<Map<String, Object>> folders) {
		this.activity = activity;
		this.folders = folders;
	}

	@Override
	public int getCount() {
		return folders.size();
	}

	@Override
	public Object getItem(int position) {
		return folders.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids change when rows are inserted or removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(activity).inflate(R.layout.folder_item, parent, false);
		}
		// The map is final so the click listener captures this row. "img" must hold an Integer and
		// "title" a String, or the casts throw.
		final Map<String, Object> folder = folders.get(position);
		((ImageView) convertView.findViewById(R.id.folder_icon)).setImageResource((Integer) folder.get("img"));
		((TextView) convertView.findViewById(R.id.folder_title)).setText((String) folder.get("title"));
		View select = convertView.findViewById(R.id.folder_select);
		// Anything but Boolean.TRUE, including null or the string "true", hides the button.
		select.setVisibility(Boolean.TRUE.equals(folder.get("tag")) ? View.VISIBLE : View.GONE);
		// A new listener on every bind keeps a recycled row from acting on the folder it showed
		// before.
		select.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				activity.selectFolder((String) folder.get("title"));
			}
		});
		return convertView;
	}
}
