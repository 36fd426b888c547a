/*
 * Stand-in for the TalkingData analytics SDK, which is not here: it records (logs, tag TCAgent)
 * what it is told instead of sending it.
 */
package com.tendcloud.tenddata;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

public class TCAgent {
	public static final String TAG = "TCAgent";

	public static void init(Context context) {
		Log.i(TAG, "init " + context.getPackageName());
	}

	public static void setReportUncaughtExceptions(boolean enabled) {
		Log.i(TAG, "reportUncaughtExceptions " + enabled);
	}

	public static void onResume(Activity activity) {
		Log.i(TAG, "onResume " + activity.getClass().getSimpleName());
	}

	public static void onPause(Activity activity) {
		Log.i(TAG, "onPause " + activity.getClass().getSimpleName());
	}

	public static void onEvent(Context context, String eventId, String eventLabel) {
		Log.i(TAG, "onEvent " + eventId + " " + eventLabel);
	}
}
