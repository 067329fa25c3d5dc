package com.tencent.jsutil;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import org.json.JSONObject;

/**
 * Token listener whose do* callbacks run on the thread that created it, whichever thread reports
 * the result (codes as TokenHandler reads them: 0 complete, 1 error, 2 cancel).
 */
public abstract class JsTokenListener implements IUiListener {
    /**
     * Handler made with the listener, so the listener must be created on a thread with a Looper,
     * and the callbacks are delivered there.
     */
    private final TokenHandler handler = new TokenHandler(this);

    abstract void doComplete(JSONObject response);

    abstract void doError(UiError error);

    abstract void doCancel();

    @Override
    public void onComplete(JSONObject response) {
        handler.obtainMessage(0, response).sendToTarget();
    }

    @Override
    public void onError(UiError error) {
        handler.obtainMessage(1, error).sendToTarget();
    }

    @Override
    public void onCancel() {
        // These codes must match TokenHandler's; cancel and error are in the opposite order from
        // PackIUiListener.
        handler.sendEmptyMessage(2);
    }
}
