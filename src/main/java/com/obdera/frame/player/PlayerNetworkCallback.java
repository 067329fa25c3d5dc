package com.obdera.frame.player;

import com.obdera.frame.player.listener.HeadsetUnplugListener;

/**
 * Forwards headset-unplugged events to the player's onHeadsetUnplugged hook.
 */
class PlayerNetworkCallback implements HeadsetUnplugListener {

    private final BasePlayer player;

    PlayerNetworkCallback(BasePlayer player) {
        this.player = player;
    }

    @Override
    public void onHeadsetUnplugged() { this.player.onHeadsetUnplugged(); }
}
