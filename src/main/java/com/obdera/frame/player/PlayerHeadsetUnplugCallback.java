/*
 * Adapts the headset-unplug listener interface to a player by forwarding each unplug event to that
 * player's onHeadsetUnplugged.
 */
package com.obdera.frame.player;

import com.obdera.frame.player.listener.HeadsetUnplugListener;

class PlayerHeadsetUnplugCallback implements HeadsetUnplugListener {

    private final BasePlayer player;

    PlayerHeadsetUnplugCallback(BasePlayer player) {
        this.player = player;
    }

    @Override
    public void onHeadsetUnplugged() { this.player.onHeadsetUnplugged(); }
}
