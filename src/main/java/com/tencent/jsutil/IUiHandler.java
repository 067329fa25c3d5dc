/*
 * Forwards result messages to the wrapped listener's mIUiListener, so each callback runs on the
 * looper thread of whichever thread constructed this handler.
 */
package com.tencent.jsutil;

import android.os.Handler;
import android.os.Message;

import com.tencent.tauth.UiError;

import org.json.JSONObject;

class IUiHandler extends Handler {
    final PackIUiListener packIUiListener;

    IUiHandler(PackIUiListener packIUiListener) {
        this.packIUiListener = packIUiListener;
    }

    @Override
    public void handleMessage(Message msg) {
        // Code 0 completes with a JSONObject, 1 cancels, and 2 reports a UiError; msg.obj must
        // match that type or the cast throws, and other codes are ignored.
        switch (msg.what) {
            case 0:
                JSONObject response = (JSONObject) msg.obj;
                packIUiListener.mIUiListener.onComplete(response);
                break;
            case 1:
                packIUiListener.mIUiListener.onCancel();
                break;
            case 2:
                UiError error = (UiError) msg.obj;
                packIUiListener.mIUiListener.onError(error);
                break;
        }
    }
}
