/*
 * Reads a vendor system feature flag for a notch and, when it is present, reports a fixed height
 * of 80 rather than a measured one.
 */
package com.obtarix.qinghuai.notch;

import android.content.Context;

public class OppoNotch extends NotchAdapter {

	public OppoNotch(Context context) {
		super(context);
	}

	@Override
	protected void init() {
		hasNotch = context.getPackageManager().hasSystemFeature("com.oppo.feature.screen.heteromorphism");
		if(hasNotch){
			notchHeight = 80;
		}
	}

}
