/*
 * Reads two device identifiers: a CPU serial from /proc/cpuinfo, and the SIM's subscriber id
 * through TelephonyManager. Each comes back as an empty string, never null, when nothing can be
 * read.
 */
package com.jalvedex.sdk.net;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.jalvedex.sdk.JalveDexSDK;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

public class DeviceInfo {

	/**
	 * /proc/cpuinfo 中 Serial 一行的值，没有时为空字符串
	 */
	public static String getCPUSerial() {
		String serial = "";
		try {
			BufferedReader reader = new BufferedReader(new FileReader("/proc/cpuinfo"));
			String line;
			while ((line = reader.readLine()) != null) {
				// The colon check skips a line that starts with Serial but has no key/value
				// separator. For example, "Serial\t\t: 00ab" yields "00ab" after the trim.
				if (line.startsWith("Serial") && line.indexOf(':') > 0) {
					serial = line.substring(line.indexOf(':') + 1).trim();
					break;
				}
			}
			reader.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return serial;
	}

	/**
	 * SIM卡的IMSI，读不到时为空字符串
	 */
	public static String getIMSI() {
		try {
			TelephonyManager tm = (TelephonyManager) JalveDexSDK.getInstance().getContext()
					.getSystemService(Context.TELEPHONY_SERVICE);
			String imsi = tm.getSubscriberId();
			return imsi == null ? "" : imsi;
		} catch (Exception e) {
			return "";
		}
	}
}
