package com.tencent.jsutil;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import org.json.JSONObject;

/**
 * Wraps a listener so that callbacks made on any thread reach it on the thread that created this
 * wrapper (codes as IUiHandler reads them: 0 complete, 1 cancel, 2 error).
 */
public class PackIUiListener implements IUiListener {
    final IUiListener mIUiListener;
    private final IUiHandler handler;

    public PackIUiListener(IUiListener listener) {
        mIUiListener = listener;
        // Made in the constructor, so the wrapper must be built on the Looper thread that should
        // receive the callbacks.
        handler = new IUiHandler(this);
    }

    @Override
    public void onComplete(JSONObject response) {
        handler.obtainMessage(0, response).sendToTarget();
    }

    @Override
    public void onCancel() {
        // Cancel is 1 and error 2 here, the reverse of JsTokenListener's codes.
        handler.sendEmptyMessage(1);
    }

    @Override
    public void onError(UiError error) {
        handler.obtainMessage(2, error).sendToTarget();
    }
}
