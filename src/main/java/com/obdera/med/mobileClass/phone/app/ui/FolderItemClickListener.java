/*
 * Moves PathActivity's folder browser into the tapped folder: the entry's info value becomes
 * currentPath, the folder list is rebuilt and shown through a new adapter, and the path and
 * free-space labels are refreshed.
 */
package com.obdera.med.mobileClass.phone.app.ui;

import android.view.View;
import android.widget.AdapterView;

import com.obdera.lib.util.StorageUtil;
import com.obdera.med.mobileClass.phone.app.adapter.FolderListAdapter;

class FolderItemClickListener implements AdapterView.OnItemClickListener {

    final PathActivity activity;

    FolderItemClickListener(PathActivity activity) {
	this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
	    long id) {
	// position indexes the old fileList, so the path is read before that list is replaced on the
	// next line.
	activity.currentPath = (String) activity.fileList.get(position).get(
		"info");
	activity.fileList = activity.listFolders();
	activity.folderListView.setAdapter(new FolderListAdapter(activity.activity,
		activity.fileList));
	activity.pathView
		.setText("保存路径  " + activity.currentPath);
	activity.storageView.setText("剩余空间  "
		+ StorageUtil.getAvailableSize(activity.currentPath) + "MB");
    }

}
