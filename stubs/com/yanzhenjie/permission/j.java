// Replaces the permission library's request (shrunk name j), over Context.checkSelfPermission.
package com.yanzhenjie.permission;

import android.content.Context;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class j {

	private final Context context;

	private int requestCode;

	private final List<String> permissions = new ArrayList<>();

	private d listener;

	j(Context context) {
		this.context = context;
	}

	public j a(int requestCode) {
		this.requestCode = requestCode;
		return this;
	}

	public j c(String... permissions) {
		this.permissions.addAll(Arrays.asList(permissions));
		return this;
	}

	public j f(d listener) {
		this.listener = listener;
		return this;
	}

	/** Taken and not called: this request shows the system no prompt, so it has no rationale to give. */
	public j d(l rationaleListener) {
		return this;
	}

	/** Calls the listener's a when every permission is granted, else its b with the denied ones. */
	public void start() {
		List<String> denied = new ArrayList<>();
		for (String permission : permissions) {
			if (context.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
				denied.add(permission);
			}
		}
		if (denied.isEmpty()) {
			listener.a(requestCode, permissions);
		} else {
			listener.b(requestCode, denied);
		}
	}
}
