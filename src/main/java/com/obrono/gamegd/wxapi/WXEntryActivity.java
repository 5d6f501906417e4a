/*
 * Receives WeChat's replies and turns each one into a JSON result for WeChatManager's stored
 * callback. Both launch paths pass the intent to the shared IWXAPI, which calls onResp, and onResp
 * then hands the result on and closes the activity. WeChatManager.registerApp2, and then a login
 * or share call, must have run first so that the API and the callback are set.
 */
package com.obrono.gamegd.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.obtarix.qinghuai.wechat.WeChatManager;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

import org.json.JSONException;
import org.json.JSONObject;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// handleIntent parses the reply and calls back onReq or onResp on this activity.
		WeChatManager.getInstance().getApi().handleIntent(getIntent(), this);
	}
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Stores the new intent so later getIntent calls see this reply rather than the one that
		// first started the activity.
		setIntent(intent);
		WeChatManager.getInstance().getApi().handleIntent(intent, this);
	}
	@Override
	public void onReq(BaseReq baseReq) {}

	@Override
	public void onResp(BaseResp resp) {
		int code = resp.errCode;
		
		JSONObject result = new JSONObject();
		// The command type only matters on success; any failure yields just {code}.
		if (code == BaseResp.ErrCode.ERR_OK) {
			
			switch (resp.getType()) {
			case ConstantsAPI.COMMAND_SENDAUTH:
				// The cast holds because the type was checked as COMMAND_SENDAUTH.
				String wcCode = ((SendAuth.Resp)resp).code;
				try {
					result.put("code", code);
					result.put("wechatCode",wcCode);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			case ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX:
				try {
					result.put("code", code);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			// Other successful command types leave the result as an empty object with no code.
			default:
				break;
			}
		}else {
			try {
				result.put("code", code);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		WeChatManager.getInstance().getCallback().onResult(result);
		finish();
	}

}
