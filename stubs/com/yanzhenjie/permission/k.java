// Replaces the permission library's settings dialog (shrunk name k), an AlertDialog whose positive
// button opens this app's page in the system settings.
package com.yanzhenjie.permission;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

public class k {

	private final Activity activity;

	private final int requestCode;

	private final AlertDialog.Builder builder;

	k(Activity activity, int requestCode) {
		this.activity = activity;
		this.requestCode = requestCode;
		builder = new AlertDialog.Builder(activity);
	}

	/** Title. */
	public k e(String title) {
		builder.setTitle(title);
		return this;
	}

	/** Message. */
	public k b(String message) {
		builder.setMessage(message);
		return this;
	}

	/** Text of the button that opens this app's settings page. */
	public k d(String text) {
		builder.setPositiveButton(text, (dialog, which) -> {
			Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
					Uri.fromParts("package", activity.getPackageName(), null));
			activity.startActivityForResult(intent, requestCode);
		});
		return this;
	}

	/** Text and listener of the button that closes the dialog. */
	public k c(String text, DialogInterface.OnClickListener listener) {
		builder.setNegativeButton(text, listener);
		return this;
	}

	/** Shows the dialog. */
	public void f() {
		builder.show();
	}
}
