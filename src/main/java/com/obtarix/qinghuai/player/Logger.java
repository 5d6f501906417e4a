package com.obtarix.qinghuai.player;

import android.util.Log;

/**
 * All three levels log under the single tag "obrono-print-java".
 */
public class Logger {
	public static void logInfo(String message) {
		Log.i("obrono-print-java", message);
	}

	public static void logError(String message) {
		Log.e("obrono-print-java", message);
	}

	public static void logWarning(String message) {
		Log.w("obrono-print-java", message);
	}
}
