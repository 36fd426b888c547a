/*
 * Forwards activity lifecycle calls and custom events to two analytics agents, TCAgent and
 * MobclickAgent, when the static bStat switch is on. Call init first: it sets up TCAgent and turns
 * on its uncaught-exception reporting.
 */
package com.quarozo.queen.datastat;

import android.app.Activity;
import android.content.Context;

import com.tendcloud.tenddata.TCAgent;
import com.umeng.analytics.MobclickAgent;

public class DataStatSDK {
    /**
     * This switch is checked on every forwarding call. When it is false, no lifecycle or event
     * call reaches either agent, but init still initializes TCAgent.
     */
    public static boolean bStat = true;
    public static boolean bSupportLog = true;

    /**
     * Only TCAgent is initialized here. Exception reporting is enabled right after it.
     */
    public static void init(Context context) {
        TCAgent.init(context);
        setExceptionsReport();
    }

    public static void setExceptionsReport() {
        TCAgent.setReportUncaughtExceptions(true);
    }

    /**
     * Call this from the activity's own onResume, paired with onPause, so both agents get matching
     * resume and pause calls. TCAgent is always called first.
     */
    public static void onResume(Activity mActivity) {
        if (bStat) {
            TCAgent.onResume(mActivity);
            MobclickAgent.onResume(mActivity);
        }
    }

    public static void onPause(Activity mActivity) {
        if (bStat) {
            TCAgent.onPause(mActivity);
            MobclickAgent.onPause(mActivity);
        }
    }

    /**
     * Both agents receive the same id and label.
     */
    public static void onEvent(Context context, String EVENT_ID, String EVENT_LABEL) {
        if (bStat) {
            TCAgent.onEvent(context, EVENT_ID, EVENT_LABEL);
            MobclickAgent.onEvent(context, EVENT_ID, EVENT_LABEL);
        }
    }
}
