/*
 * A callback that receives the JSON result of a WeChat login or share, from WXEntryActivity or
 * from WeChatShare.
 */
package com.obtarix.qinghuai.wechat;

import org.json.JSONObject;

public interface ShareCallback {
	void onResult(JSONObject result);
}
