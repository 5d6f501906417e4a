/*
 * Runs a file of request lines against a started OverrideUnityActivity. For each line it prints
 * the request, the returned int, the callbacks, every started intent and any new dialog, answering
 * permission and WeChat prompts along the way.
 */
package com.obtarix.qinghuai;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.obtarix.qinghuai.player.Function4Unity;

import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The start: plays the game's C# side and no more. Android (Robolectric) starts OverrideUnityActivity,
 * then each line of the file named by -Drequests goes to Function4Unity.CalledByUnity3d, and what
 * comes back is printed. Android's permission prompt is answered as the app's grants stand:
 * -DgrantPhoneState=true grants READ_PHONE_STATE first. -DwechatErrCode=N
 * installs the WeChat stand-in, which answers each request that it receives with errCode N; without
 * it WeChat is missing.
 * Not a surefire test by its name: run it with -Dtest=UnityGameExample (see README.md).
 */
@RunWith(RobolectricTestRunner.class)
public class UnityGameExample {

	@Test
	public void run() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// Boolean.getBoolean is true only when the property is set to "true", ignoring case.
		if (Boolean.getBoolean("grantPhoneState")) {
			shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		}
		String wechatErrCode = System.getProperty("wechatErrCode");
		if (wechatErrCode != null) {
			// The install reports the SDK's own level, so WeChat looks current. It is done before
			// the activity starts.
			WeChatAppStandIn.install(com.tencent.mm.opensdk.constants.Build.SDK_INT);
		}
		Robolectric.buildActivity(OverrideUnityActivity.class).create().start().resume();

		AlertDialog shown = null;
		for (String line : Files.readAllLines(Paths.get(System.getProperty("requests")))) {
			if (line.isBlank()) {
				continue;
			}
			System.out.println("request:  " + line);
			// Callbacks print as they arrive. Any that are posted to the main looper print after
			// "returned", once idle runs.
			int result = new Function4Unity().CalledByUnity3d(line, reply -> System.out.println("callback: " + reply));
			System.out.println("returned: " + result);
			shadowOf(Looper.getMainLooper()).idle();

			Intent intent;
			// Each started intent is offered to both answerers, and each ignores intents that are
			// not its own. WeChatAppStandIn.answer takes the intent it starts for its answer off
			// the queue itself, so this loop never sees that one.
			while ((intent = shadowOf(app).getNextStartedActivity()) != null) {
				System.out.println("started:  " + (intent.getComponent() != null
						? intent.getComponent().flattenToShortString() : intent.toUri(0)));
				PluginTestBase.answerPermissionPrompt(intent);
				if (wechatErrCode != null) {
					// A value that is not a number makes parseInt throw NumberFormatException,
					// which ends the run.
					WeChatAppStandIn.answer(intent, Integer.parseInt(wechatErrCode));
				}
			}
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			// getLatestAlertDialog keeps returning the last dialog shown. Comparing it with shown
			// prints each dialog only once.
			if (dialog != null && dialog != shown) {
				shown = dialog;
				System.out.println("dialog:   " + shadowOf(dialog).getTitle() + " / " + shadowOf(dialog).getMessage());
			}
		}
	}
}
