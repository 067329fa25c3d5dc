/*
 * Relays token results to a JsTokenListener on the looper thread of whichever thread constructed
 * this handler, choosing the callback by message code.
 */
package com.tencent.jsutil;

import android.os.Handler;
import android.os.Message;

import com.tencent.tauth.UiError;

import org.json.JSONObject;

class TokenHandler extends Handler {
    final JsTokenListener tokenListener;

    TokenHandler(JsTokenListener tokenListener) {
        this.tokenListener = tokenListener;
    }

    @Override
    public void handleMessage(Message msg) {
        // Here 0 completes with a JSONObject, 1 reports a UiError and 2 cancels; unmatched codes
        // do nothing.
        switch (msg.what) {
            case 0:
                JSONObject response = (JSONObject) msg.obj;
                tokenListener.doComplete(response);
                break;
            case 1:
                UiError error = (UiError) msg.obj;
                tokenListener.doError(error);
                break;
            case 2:
                tokenListener.doCancel();
                break;
        }
    }
}
