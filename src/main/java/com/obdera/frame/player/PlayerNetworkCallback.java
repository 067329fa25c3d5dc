/*
 * Adapter that passes connectivity receiver events unchanged to the owning BasePlayer's
 * onNetworkAvailable and onNetworkLost hooks.
 */
package com.obdera.frame.player;

import com.obdera.frame.player.listener.NetworkListener;

class PlayerNetworkCallback implements NetworkListener {

    private final BasePlayer player;

    PlayerNetworkCallback(BasePlayer player) {
        this.player = player;
    }

    @Override
    public void onNetworkAvailable() { this.player.onNetworkAvailable(); }

    @Override
    public void onNetworkLost() { this.player.onNetworkLost(); }
}
