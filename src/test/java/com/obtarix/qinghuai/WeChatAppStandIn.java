// Plain stand-in for the WeChat app (a host program and sign-in service, not rebuilt here), for the
// tests and the start: it installs com.tencent.mm in Robolectric's package manager, reads the request
// that the SDK sent it, and answers at the app's WXEntryActivity as WeChat does.
package com.obtarix.qinghuai;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Bundle;

import com.obrono.gamegd.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class WeChatAppStandIn {

	/**
	 * answer compares this name with the package of the started intent's component.
	 */
	public static final String PACKAGE = "com.tencent.mm";

	/** Installs WeChat, reporting openSdkVersion as its level to the SDK. */
	public static void install(int openSdkVersion) {
		PackageInfo info = new PackageInfo();
		info.packageName = PACKAGE;
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = PACKAGE;
		info.applicationInfo.metaData = new Bundle();
		// The install puts the level into the package's metadata under this key; a test passes one
		// level below timeline support to get shares rejected.
		info.applicationInfo.metaData.putInt("com.tencent.mm.BuildInfo.OPEN_SDK_VERSION", openSdkVersion);
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
	}

	/**
	 * When the started intent carries a request for WeChat, answers it with errCode at WXEntryActivity,
	 * built with the answer as Android would, and returns the request; else returns null.
	 */
	public static BaseReq answer(Intent started, int errCode) {
		// Intents without a component, or for another package, are left unanswered.
		if (started.getComponent() == null || !PACKAGE.equals(started.getComponent().getPackageName())) {
			return null;
		}
		Bundle extras = started.getExtras();
		BaseReq req;
		BaseResp resp;
		// The command type picks the request class rebuilt from the extras. Any other type returns
		// null without an answer.
		switch (extras.getInt("_wxapi_command_type")) {
			case ConstantsAPI.COMMAND_SENDAUTH:
				SendAuth.Req authReq = new SendAuth.Req(extras);
				SendAuth.Resp authResp = new SendAuth.Resp();
				// The state is echoed back unchanged.
				authResp.state = authReq.state;
				if (errCode == BaseResp.ErrCode.ERR_OK) {
					// The code is set only on success, and it is derived the same way each time:
					// "code-" plus the hex of the hashCode of scope followed by state. On any
					// other errCode, code stays null.
					authResp.code = "code-" + Integer.toHexString((authReq.scope + authReq.state).hashCode());
				}
				req = authReq;
				resp = authResp;
				break;
			case ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX:
				req = new SendMessageToWX.Req(extras);
				resp = new SendMessageToWX.Resp();
				break;
			default:
				return null;
		}
		// Both kinds of response take the caller's errCode, and the request's transaction goes
		// back with it.
		resp.errCode = errCode;
		resp.transaction = req.transaction;
		Bundle bundle = new Bundle();
		resp.toBundle(bundle);

		Application app = RuntimeEnvironment.getApplication();
		// MMessageActV2.send starts an activity at the app's WXEntryActivity with the response
		// bundle as its extras.
		MMessageActV2.Args args = new MMessageActV2.Args();
		args.targetPkgName = app.getPackageName();
		args.targetClassName = app.getPackageName() + ".wxapi.WXEntryActivity";
		args.bundle = bundle;
		MMessageActV2.send(app, args);
		// Taking the intent off the queue here keeps it out of callers' getNextStartedActivity
		// loops.
		Intent answer = shadowOf(app).getNextStartedActivity();
		// Puts the message token on the intent, so it carries the same token an intent from WeChat
		// carries.
		answer.putExtra(ConstantsAPI.Token.WX_TOKEN_KEY, ConstantsAPI.Token.WX_TOKEN_VALUE_MSG);
		// The activity is only created and never resumed, so any reply the tests read must come
		// from creating WXEntryActivity.
		Robolectric.buildActivity(WXEntryActivity.class, answer).create();
		return req;
	}
}
