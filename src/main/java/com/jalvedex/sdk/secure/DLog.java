package com.jalvedex.sdk.secure;

import android.util.Log;

public class DLog {
	public static boolean DEBUG = true;

	public static void v(String tag, String msg) {
		if (DEBUG) {
			Log.v(tag, msg);
		}
	}
}
