/*
 * A lazy singleton that owns the shared WeChat API object and the single pending result callback.
 * registerApp2 must run first to create the API. login and shareWithCallback then replace the
 * callback, so the next result reaches the given IntergrationInterface as a JSON string; when
 * WeChat is not installed they report code -10 directly instead.
 */
package com.obtarix.qinghuai.wechat;

import com.obtarix.qinghuai.OverrideUnityActivity;
import com.obtarix.qinghuai.player.IntergrationInterface;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.json.JSONException;
import org.json.JSONObject;

public class WeChatManager {

	private static WeChatManager instance;

	private IWXAPI api;

	/**
	 * Only the most recent login or share callback is kept, so an earlier request's reply goes to
	 * the later caller.
	 */
	private ShareCallback callback;

	private WeChatManager() {}
	
	public static WeChatManager getInstance(){
		if(instance == null){
			instance = new WeChatManager();
		}
		
		return instance;
	}

	
	public IWXAPI getApi() {
		return api;
	}


	public ShareCallback getCallback() {
		return callback;
	}

	public void login(IntergrationInterface intergrationInterface) {
		// Installed before the request is sent so that the reply arriving in WXEntryActivity finds
		// it.
		callback = result->{
			intergrationInterface.CallBack(result.toString());
		};
		
		
		if (api.isWXAppInstalled()) {
			SendAuth.Req req = new SendAuth.Req();
			req.scope = "snsapi_userinfo";
			// 用于保持请求和回调的状态，授权请求后原样带回给第三方。
			req.state = "情怀";
			api.sendReq(req);
		}else {
			callbackNotInstalled(intergrationInterface);
		}
	}

	// 填上在微信开放平台申请的appid
	public boolean registerApp2() {
		// Uses the Unity activity as context, so this must be called while OverrideUnityActivity
		// is alive.
		api = WXAPIFactory.createWXAPI(OverrideUnityActivity.instance, null, false);

		// 将应用的appId注册到微信
		return api.registerApp("YOUR_WECHAT_APP_ID");
	}

	public void callbackNotInstalled(IntergrationInterface intergrationInterface) {
		// Always non-null on the login and share paths, which assign the callback first; the
		// result goes straight to the given interface rather than through the callback.
		if(callback!=null){
			JSONObject object = new JSONObject();
			try {
				object.put("code", -10);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			intergrationInterface.CallBack(object.toString());
		}

	}

	public void shareWithCallback(JSONObject content, IntergrationInterface intergrationInterface) {
		callback = result->{
			intergrationInterface.CallBack(result.toString());
		};
		if (api.isWXAppInstalled()) {
			WeChatShare.getInstance(api).share(content);
		}else {
			callbackNotInstalled(intergrationInterface);
		}
	}
}
