/*
 * Before each test, clears the plug-in's static singletons and brings OverrideUnityActivity up to
 * resumed. Subclasses then send requests with call and read the callbacks in replies.
 * answerPermissionPrompt stands in for Android when the permission library starts its activity.
 */
package com.obtarix.qinghuai;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.obtarix.qinghuai.notch.NotchFactory;
import com.obtarix.qinghuai.player.Function4Unity;
import com.obtarix.qinghuai.wechat.WeChatManager;
import com.obtarix.qinghuai.wechat.WeChatShare;
import com.yanzhenjie.permission.PermissionActivity;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;

/** Starts the plug-in as Android does and calls it as the game does, collecting the callback's replies. */
@RunWith(RobolectricTestRunner.class)
public abstract class PluginTestBase {

	/**
	 * Kept so tests can drive later lifecycle steps, such as pause, stop and destroy.
	 */
	protected ActivityController<OverrideUnityActivity> controller;

	protected OverrideUnityActivity activity;

	/**
	 * Holds every callback string in the order it arrived. JUnit builds a new instance for each
	 * test, so this list starts empty each time.
	 */
	protected final List<String> replies = new ArrayList<>();

	@Before
	public void startPlugin() throws Exception {
		// The plug-in's singletons would outlive a test in Robolectric's shared class loader; a new
		// game process starts with none.
		for (Class<?> type : new Class<?>[] {WeChatManager.class, WeChatShare.class, NotchFactory.class}) {
			// Each class is looked up by the field name "instance". If that field is missing, the
			// test fails at setup with NoSuchFieldException. The clearing runs before the activity
			// is built, so whatever the activity sets up starts from null.
			Field instance = type.getDeclaredField("instance");
			instance.setAccessible(true);
			instance.set(null, null);
		}
		controller = Robolectric.buildActivity(OverrideUnityActivity.class).create().start().resume();
		activity = controller.get();
	}

	protected int call(String json) {
		// A new Function4Unity is made for each call. idle then runs the tasks queued on the main
		// looper, so callbacks posted there are in replies before call returns.
		int result = new Function4Unity().CalledByUnity3d(json, replies::add);
		shadowOf(Looper.getMainLooper()).idle();
		return result;
	}

	/**
	 * When the started intent is for the permission library's PermissionActivity, plays Android there:
	 * the activity is created from the intent, and a permission prompt that it shows is answered as the
	 * app's grants stand. Other intents are left alone.
	 */
	static void answerPermissionPrompt(Intent intent) {
		if (intent.getComponent() == null
				|| !PermissionActivity.class.getName().equals(intent.getComponent().getClassName())) {
			return;
		}
		// setup() takes the activity through create, start and resume, so any permission request
		// it makes has already been recorded.
		PermissionActivity prompt = Robolectric.buildActivity(PermissionActivity.class, intent).setup().get();
		PermissionsRequest request = shadowOf(prompt).getLastRequestedPermission();
		// A null request means the activity asked for nothing, so there is nothing to answer.
		if (request != null) {
			int[] results = new int[request.requestedPermissions.length];
			for (int i = 0; i < results.length; i++) {
				// checkSelfPermission gives PERMISSION_GRANTED or PERMISSION_DENIED, the same
				// codes that onRequestPermissionsResult takes. So whatever the test granted
				// through the shadow is reported as granted.
				results[i] = prompt.checkSelfPermission(request.requestedPermissions[i]);
			}
			prompt.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
		}
	}
}
