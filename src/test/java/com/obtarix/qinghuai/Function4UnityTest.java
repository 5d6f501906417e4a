/*
 * Tests for Function4Unity.CalledByUnity3d, driven through PluginTestBase.call with JSON request
 * strings. Each test checks both the int the call returns and the JSON strings it hands to the
 * reply callback. Every test starts from a freshly resumed OverrideUnityActivity with the
 * plug-in's singletons cleared. The requests covered are app_init, app_info, device_id with the
 * phone-state permission granted or denied, open_url with and without an installed market app, and
 * unknown or malformed input.
 */
package com.obtarix.qinghuai;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.unity3d.player.UnityPlayer;

import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowTelephonyManager;
import org.robolectric.util.ReflectionHelpers;

public class Function4UnityTest extends PluginTestBase {

	@Test
	public void startSetsTheActivityAndDestroyClearsIt() {
		assertSame(activity, OverrideUnityActivity.instance);
		assertSame(activity, UnityPlayer.currentActivity);
		// The activity is walked down its lifecycle to destroy, and the next assertion expects
		// that teardown to null the static instance.
		controller.pause().stop().destroy();
		assertNull(OverrideUnityActivity.instance);
	}

	@Test
	public void appInitRegistersWithWeChat() {
		// The list comparison pins the reply count as well as the text: exactly one callback for
		// one app_init.
		assertEquals(1, call("{\"type\":\"app_init\"}"));
		assertEquals(List.of("{\"code\":1}"), replies);
	}

	@Test
	public void appInfoAnswersEveryKeyFromTheManifest() throws Exception {
		call("{\"type\":\"app_info\"}");
		JSONObject info = new JSONObject(replies.get(0));
		// With Robolectric's default device, no notch and a height of 0 are expected; the
		// remaining values must match the test manifest.
		assertEquals(false, info.get("hasNotch"));
		assertEquals(0, info.get("notchHeight"));
		assertEquals("com.obrono.gamegd", info.get("packageName"));
		assertEquals("情怀", info.get("appName"));
		assertEquals("1.0", info.get("appVersionName"));
		assertEquals(1, info.get("appVersionCode"));
		assertEquals("yingyongbao", info.get("channelName"));
		assertEquals(-1, info.get("appAreaId"));
		assertEquals(false, info.get("hideXinHuaWang"));
		assertEquals(false, info.get("isHarmonyOS"));
		// Checking the count of 10 catches any key added to the reply beyond those checked above.
		assertEquals(10, info.length());
	}

	@Test
	public void deviceIdGrantedAnswersTheSameUid() throws Exception {
		// The grant comes first so device_id takes the granted path rather than the permission
		// prompt tested below.
		shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		call("{\"type\":\"device_id\"}");
		call("{\"type\":\"device_id\"}");
		JSONObject reply = new JSONObject(replies.get(0));
		// The uid must be 16 upper-case hex digits, and the second call's reply must equal the
		// first, so the id stays the same across calls.
		assertTrue(reply.getString("uid").matches("[0-9A-F]{16}"));
		assertEquals(1, reply.getInt("code"));
		assertEquals(2, reply.length());
		assertEquals(replies.get(0), replies.get(1));
	}

	@Test
	public void deviceIdOnAnApi28PhoneWithoutImeiHashesItsDeviceId() {
		shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		ShadowTelephonyManager phone = shadowOf(activity.getSystemService(TelephonyManager.class));
		// The SDK level is forced to 28 through reflection so the code runs as on that Android
		// release.
		ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 28);
		// A CDMA phone: a device id (its MEID) and no IMEI.
		phone.setDeviceId("A0000012345678");
		call("{\"type\":\"device_id\"}");
		phone.setDeviceId("A0000087654321");
		// A different device id must give a different reply, so the uid has to follow the device
		// id rather than stay fixed.
		call("{\"type\":\"device_id\"}");
		assertEquals(2, replies.size());
		assertNotEquals(replies.get(0), replies.get(1));
	}

	@Test
	public void deviceIdDeniedShowsTheSettingsDialog() {
		// Without the grant the call still returns 1, but no reply arrives.
		assertEquals(1, call("{\"type\":\"device_id\"}"));
		Intent prompt;
		// getNextStartedActivity removes each intent it returns, so this loop drains the queue. It
		// answers the permission activity as denied, because nothing was granted.
		while ((prompt = shadowOf(activity).getNextStartedActivity()) != null) {
			answerPermissionPrompt(prompt);
		}
		assertTrue(replies.isEmpty());
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("权限申请失败", shadowOf(dialog).getTitle());
		assertEquals("需相机基本权限,否则您将无法正常使用，请在设置中授权", shadowOf(dialog).getMessage());
		assertEquals("好，去设置", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText());

		// The click's handling is posted to the main looper, so idle has to run before the
		// settings intent appears.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent settings = shadowOf(activity).getNextStartedActivity();
		assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
		assertEquals("package:com.obrono.gamegd", settings.getDataString());
		// Even after the dialog leads to settings, the game gets no callback.
		assertTrue(replies.isEmpty());
	}

	@Test
	public void openUrlViewsTheUrlOrTheInstalledMarketsUrl() {
		String withMarket = "{\"type\":\"open_url\",\"content\":{\"url\":\"https://example.com/a\","
				+ "\"marketPackageName\":\"com.example.market\",\"marketUrl\":\"market://details?id=x\"}}";
		// With the market app not installed, the plain url is viewed and no package is set on the
		// intent.
		call(withMarket);
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals("https://example.com/a", intent.getDataString());
		assertNull(intent.getPackage());

		PackageInfo market = new PackageInfo();
		market.packageName = "com.example.market";
		shadowOf(activity.getPackageManager()).installPackage(market);
		// With the market installed, the same request views marketUrl and targets the market's
		// package.
		call(withMarket);
		intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals("market://details?id=x", intent.getDataString());
		assertEquals("com.example.market", intent.getPackage());

		// Here the market is installed but no marketUrl is given, and the test expects no activity
		// to start at all.
		call("{\"type\":\"open_url\",\"content\":{\"url\":\"https://example.com/a\","
				+ "\"marketPackageName\":\"com.example.market\"}}");
		assertNull(shadowOf(activity).getNextStartedActivity());
		// open_url never answers through the callback, in any of the three cases.
		assertTrue(replies.isEmpty());
	}

	@Test
	public void unknownTypeReturnsZeroAndBadJsonOne() {
		// An unknown type returns 0 and malformed JSON returns 1; neither one replies.
		assertEquals(0, call("{\"type\":\"no_such_type\"}"));
		assertEquals(1, call("{not json"));
		assertTrue(replies.isEmpty());
	}
}
