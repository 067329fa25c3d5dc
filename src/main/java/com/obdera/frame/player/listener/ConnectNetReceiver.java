/*
 * Checks current connectivity with NetUtil rather than the intent's contents, so each broadcast
 * yields one callback, possibly repeating the last state; with no listener set it does nothing.
 */
package com.obdera.frame.player.listener;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.obdera.lib.util.NetUtil;

/**
 * 网络变化广播
 */
public class ConnectNetReceiver extends BroadcastReceiver {

	private NetworkListener networkListener;

	public void setNetworkListener(NetworkListener networkListener) {
		this.networkListener = networkListener;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (networkListener == null) {
			return;
		}
		if (NetUtil.isNetworkAvailable(context)) {
			networkListener.onNetworkAvailable();
		} else {
			networkListener.onNetworkLost();
		}
	}
}
