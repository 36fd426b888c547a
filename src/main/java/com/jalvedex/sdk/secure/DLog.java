/*
 * Passes verbose messages to Android's Log under the caller's tag, giving the SDK's debug output
 * one route.
 */
package com.jalvedex.sdk.secure;

import android.util.Log;

public class DLog {

	public static void v(String tag, String msg) {
		Log.v(tag, msg);
	}
}
