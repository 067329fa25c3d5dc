/*
 * Adapter that hands headset-plug events from the receiver and the call listener straight to the
 * owning BasePlayer's onHeadsetPlugged hook.
 */
package com.obdera.frame.player;

import com.obdera.frame.player.listener.HeadsetPlugListener;

class PlayerHeadsetCallback implements HeadsetPlugListener {

    private final BasePlayer player;

    PlayerHeadsetCallback(BasePlayer player) {
        this.player = player;
    }

    @Override
    public void onHeadsetPlugged() { this.player.onHeadsetPlugged(); }
}
