// Replaces the permission library's rationale listener, the type that j.d(...) takes.
package com.yanzhenjie.permission;

public interface l {

	void a(int requestCode, j rationale);
}
