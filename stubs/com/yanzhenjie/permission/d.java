// Replaces the permission library's result listener (shrunk name d).
package com.yanzhenjie.permission;

import java.util.List;

public interface d {

	/** Every permission asked for is granted. */
	void a(int requestCode, List<String> grantPermissions);

	/** Some permissions are denied; they are listed. */
	void b(int requestCode, List<String> rejectPermissions);
}
