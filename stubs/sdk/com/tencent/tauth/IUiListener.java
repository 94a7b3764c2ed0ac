// Stand-in for the Tencent Open SDK's IUiListener, written for this project; talks to no network.
package com.tencent.tauth;

import org.json.JSONObject;

/**
 * Answer of a login or share.
 */
public interface IUiListener {

	void onComplete(JSONObject response);

	void onError(UiError e);

	void onCancel();
}
