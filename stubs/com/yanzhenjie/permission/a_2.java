// Replaces the permission library's entry point (shrunk name a_2): builds a request or a settings dialog.
package com.yanzhenjie.permission;

import android.app.Activity;
import android.content.Context;

public class a_2 {

	/** A permission request for the context. */
	public static j b(Context context) {
		return new j(context);
	}

	/** A dialog that sends the user to this app's page in the system settings. */
	public static k a(Activity activity, int requestCode) {
		return new k(activity, requestCode);
	}
}
