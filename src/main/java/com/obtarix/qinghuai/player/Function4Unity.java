/*
 * Routes JSON requests from the Unity side by their "type" field to the handlers for app
 * registration, app info, device id, login, share and URL opening. The handlers report back
 * through the given callback. CalledByUnity3d returns 0 only for an unknown type. A request that
 * throws, including malformed JSON, is printed and still returns 1.
 */
package com.obtarix.qinghuai.player;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.obtarix.qinghuai.OverrideUnityActivity;
import com.obtarix.qinghuai.image.AppUtils;
import com.obtarix.qinghuai.image.DeviceInfo;
import com.obtarix.qinghuai.wechat.WeChatManager;

import org.json.JSONException;
import org.json.JSONObject;

public class Function4Unity{

	public Function4Unity(){}

	/**
	 * Registration runs even when the callback is null; only the reply is skipped. The reply is
	 * {"code":1} on success and {"code":0} otherwise.
	 */
	private void initApp(IntergrationInterface callback){
		boolean isSuccess = WeChatManager.getInstance().registerApp2();
		if (callback != null){
			JSONObject json = new JSONObject();
			try{
				json.put("code", isSuccess ? 1 : 0);
			}catch (JSONException e) {
				e.printStackTrace();
			}
			callback.CallBack(json.toString());
		}
	}

	private void openUrl(JSONObject content, IntergrationInterface callback){
		try{
			String url = content.getString("url");
			String marketPackageName = null;

			// Prefer the market app's URL when that app is installed
			if (content.has("marketPackageName")){
				String packageName = content.getString("marketPackageName");
				// marketUrl is required whenever marketPackageName is present. If it is absent, a
				// JSONException is caught below and nothing is opened.
				String marketUrl = content.getString("marketUrl");
				if (AppUtils.isPackageInstalled(OverrideUnityActivity.instance, packageName)){
					url = marketUrl;
					marketPackageName = packageName;
				}
			}
			Logger.logInfo("openUrl:" + url);

			Uri uri = Uri.parse(url);
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			// Setting the package restricts the intent to the installed market app. Otherwise any
			// app that handles the URI may open it.
			if (!TextUtils.isEmpty(marketPackageName)){
				intent.setPackage(marketPackageName);
			}
			// No reply is sent to the callback for open_url.
			OverrideUnityActivity.instance.startActivity(intent);
		}catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * The "content" object is read only for wechat_share and open_url; the other types need
	 * nothing beyond "type".
	 */
	public int CalledByUnity3d(String json, IntergrationInterface callback) {
		int result = 1;

		try {
			JSONObject content = new JSONObject(json);
			String type = content.getString("type");
			Logger.logInfo("CalledByUnity3d type:"+type);

			switch (type) {
				case "app_init":
					initApp(callback);
					break;
				case "app_info":
					DeviceInfo.getAppInfo(callback);
					break;
				case "device_id":
					DeviceInfo.requestPhoneStatePermission(callback);
					break;
				case "wechat_login":
					WeChatManager.getInstance().login(callback);
					break;
				case "wechat_share":
					JSONObject shareData = content.getJSONObject("content");

					WeChatManager.getInstance().shareWithCallback(shareData, callback);
					break;
				case "open_url":
					JSONObject urlData = content.getJSONObject("content");
					openUrl(urlData, callback);
					break;
				default:
					result = 0;
					break;
				}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;
	}
}
