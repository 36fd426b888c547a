/*
 * Reports the current network as a type flag, an APN and a type name. Each is read from the active
 * network through NetUtils, using the context held by JalveDexSDK. The flag can be pinned: once
 * setNetworkStateFlag stores 0 or more, getNetworkStateFlag returns that value without looking at
 * the network, and a negative value brings back live detection.
 */
package com.jalvedex.sdk.net;

import android.net.NetworkInfo;

import com.jalvedex.sdk.JalveDexSDK;

/**
 * 网络状态：0 无网络，1 wifi，2 移动网络；setNetworkStateFlag 设置后以设置值为准
 */
public class NetworkMonitor {
	public static final int NETWORK_NONE = 0;
	public static final int NETWORK_WIFI = 1;
	public static final int NETWORK_MOBILE = 2;

	private static NetworkMonitor mInstance = null;
	/**
	 * -1 means "not pinned"; any negative value makes getNetworkStateFlag detect the network live.
	 */
	private int mStateFlag = -1;

	public static synchronized NetworkMonitor getInstance() {
		if (mInstance == null) {
			mInstance = new NetworkMonitor();
		}
		return mInstance;
	}

	private NetworkInfo getActiveNetwork() {
		return NetUtils.getActiveNetwork(JalveDexSDK.getInstance().getContext());
	}

	public String getLocalAPN() {
		NetworkInfo info = getActiveNetwork();
		// Gives an empty string rather than null when there is no network or it reports no extra
		// info.
		return info == null || info.getExtraInfo() == null ? "" : info.getExtraInfo();
	}

	public int getNetworkStateFlag() {
		if (mStateFlag >= 0) {
			return mStateFlag;
		}
		String status = NetUtils.getNetStatus(JalveDexSDK.getInstance().getContext());
		if (status == null) {
			return NETWORK_NONE;
		}
		// Every non-wifi status, whether an APN name or "mobile", maps to NETWORK_MOBILE.
		return NetUtils.NET_WIFI.equals(status) ? NETWORK_WIFI : NETWORK_MOBILE;
	}

	public String getNetworkType() {
		NetworkInfo info = getActiveNetwork();
		return info == null || info.getTypeName() == null ? "" : info.getTypeName();
	}

	public void setNetworkStateFlag(int stateFlag) {
		mStateFlag = stateFlag;
	}
}
