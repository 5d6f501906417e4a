/*
 * Detects a display cutout through the platform DisplayCutout API and takes its top safe inset as
 * the notch height. The check runs later on the UI thread, so the getters return defaults until
 * ready turns true.
 */
package com.obtarix.qinghuai.notch;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.view.DisplayCutout;
import android.view.View;

public class AndroidPNotch extends NotchAdapter {


	public AndroidPNotch(Context context) {
		super(context);
	}

	@Override
	protected void init() {
		checkCutout();
	}

	@TargetApi(Build.VERSION_CODES.P)
	protected void checkCutout(){
		// Requires the context to be an Activity; any other Context fails this cast during
		// construction.
		final View decorView = ((Activity)context).getWindow().getDecorView();
		// Posting defers the read to the decor view's queue, so it runs after the constructor has
		// returned.
		decorView.post(new Runnable() {
			@Override
			public void run() {
				DisplayCutout displayCutout = decorView.getRootWindowInsets().getDisplayCutout();
				if (displayCutout != null) {
					hasNotch = true;
					notchHeight = displayCutout.getSafeInsetTop();
				}				
				// Set even when no cutout is found, so ready only means the check finished.
				ready = true;
			}
		});
	}
}
