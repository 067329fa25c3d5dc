package com.tencent.tauth;

import org.json.JSONObject;

/**
 * Stand-in for the QQ sign-in SDK's result listener (the SDK is not served by a registry). Only
 * the three callbacks com.tencent.jsutil calls.
 */
public interface IUiListener {
	void onComplete(JSONObject response);

	void onError(UiError error);

	void onCancel();
}
