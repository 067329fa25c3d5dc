/*
 * Handles message 1000 by showing the decoded paperData, polling once a second until pageLoaded is
 * true.
 */
package com.obdera.med.mobileClass.phone.player.ui;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.obdera.lib.crypto.Decoder;

/**
 * 讲义handler
 * 
 */
class PaperHandler extends Handler {
	final PaperUI owner;

	PaperHandler(PaperUI paperUI, Looper looper) {
		super(looper);
		owner = paperUI;
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 1000:
			// While the page is not loaded, 1000 is re-posted through owner.handler after 1000 ms
			// and nothing is shown.
			if (!owner.pageLoaded) {
				owner.handler.sendEmptyMessageDelayed(1000, 1000);
				break;
			}
			owner.showPaper(Decoder.decode(owner.paperData, ""));
		}
		super.handleMessage(msg);
	}
}
