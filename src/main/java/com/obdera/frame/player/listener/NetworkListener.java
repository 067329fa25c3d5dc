/*
 * Two callbacks, one for connectivity becoming available, one for it being lost.
 */
package com.obdera.frame.player.listener;

/**
 * 网络连接与断开
 */
public interface NetworkListener {
	void onNetworkAvailable();

	void onNetworkLost();
}
