/*
 * Answers network questions from the ConnectivityManager's active network, and builds HTTP clients
 * whose timeouts depend on that answer. getActiveNetwork is the shared lookup, also used by
 * NetworkMonitor. It returns null for a null context or a missing service, so callers treat those
 * cases like no network. A value from getNetStatus can feed createHttpClient, where only the exact
 * string "wifi" selects the shorter timeout.
 */
package com.jalvedex.sdk.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class NetUtils {
	public static final String NET_WIFI = "wifi";

	/**
	 * 当前是否有可用网络
	 */
	public static boolean isNetworkAvailable(Context context) {
		NetworkInfo info = getActiveNetwork(context);
		return info != null && info.isConnected();
	}

	/**
	 * 网络状态：wifi；移动网络时为接入点名称(如 cmnet)，无名称时为 mobile；无网络时为 null
	 */
	public static String getNetStatus(Context context) {
		NetworkInfo info = getActiveNetwork(context);
		// A network that exists but is not connected yet counts as none, the same rule
		// isNetworkAvailable uses.
		if (info == null || !info.isConnected()) {
			return null;
		}
		if (info.getType() == ConnectivityManager.TYPE_WIFI) {
			return NET_WIFI;
		}
		String apn = info.getExtraInfo();
		// Lower-casing gives one spelling whatever case the carrier reports; for example, "CMNET"
		// becomes "cmnet".
		return apn == null ? "mobile" : apn.toLowerCase();
	}

	/**
	 * 按网络状态设置超时：wifi 下10秒，移动网络下20秒
	 */
	public static DefaultHttpClient createHttpClient(String netStatus) {
		DefaultHttpClient client = new DefaultHttpClient();
		HttpParams params = client.getParams();
		// Any status other than wifi, null included, gets 20000 ms, and the same value is used for
		// both connecting and reading.
		int timeout = NET_WIFI.equals(netStatus) ? 10000 : 20000;
		HttpConnectionParams.setConnectionTimeout(params, timeout);
		HttpConnectionParams.setSoTimeout(params, timeout);
		return client;
	}

	static NetworkInfo getActiveNetwork(Context context) {
		if (context == null) {
			return null;
		}
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		return cm == null ? null : cm.getActiveNetworkInfo();
	}
}
