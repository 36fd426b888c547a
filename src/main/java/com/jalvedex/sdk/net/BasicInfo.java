/*
 * Collects device identifiers from an Android context: the SIM phone number or a text label for
 * the SIM state, a hash of the device id, and the first lines of the wlan0 MAC file and of
 * /proc/cpuinfo, read by running "cat" as a separate process. getDeviceUniqueId joins the CPU
 * line, MAC and IMEI hash with colons, and getDeviceId turns the same string into a long with
 * MD5.toMD5Long. The singleton takes its context from JalveDexSDK on the first getInstance call,
 * so the SDK needs its context before then.
 */
package com.jalvedex.sdk.net;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.jalvedex.sdk.JalveDexSDK;
import com.jalvedex.sdk.secure.MD5;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.LineNumberReader;

/**
 * Created on first use from JalveDexSDK's context.
 */
public class BasicInfo {
	private Context context;
	private static BasicInfo basicInfo = null;

	public static BasicInfo getInstance() {
		if (basicInfo == null) {
			basicInfo = new BasicInfo(JalveDexSDK.getInstance().getContext());
		}
		return basicInfo;
	}

	public BasicInfo(Context context) {
		this.context = context;
	}

	/**
	 *  get phone number, or a description of the SIM state when it is not available
	 */
	public String getPhoneNumber() {
		TelephonyManager tm = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);

		// The ready state and any unlisted state return the line number, which can be null or
		// empty; the other listed states return a fixed Chinese label instead of a number.
		switch (tm.getSimState()) {
		case TelephonyManager.SIM_STATE_ABSENT:
			return "无卡";
		case TelephonyManager.SIM_STATE_NETWORK_LOCKED:
			return "需要NetworkPIN解锁";
		case TelephonyManager.SIM_STATE_PIN_REQUIRED:
			return "需要PIN解锁";
		case TelephonyManager.SIM_STATE_PUK_REQUIRED:
			return "需要PUK解锁";
		case TelephonyManager.SIM_STATE_READY:
			return tm.getLine1Number();
		case TelephonyManager.SIM_STATE_UNKNOWN:
			return "未知状态";

		default:
			return tm.getLine1Number();
		}
	}

	/**
	 *  get IMEI
	 */
	public int getIMEI() {
		TelephonyManager tm = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		String strIMEI = tm.getDeviceId();

		// Returns the hash of the device id, not the id itself; a null id is hashed as "null".
		return String.valueOf(strIMEI).hashCode();
	}

	/**
	 *  get IMSI
	 */
	public int getIMSI() {

		return 1;
	}

	/**
	 * 获取设备ID
	 */
	public long getDeviceId() {
		// A null MAC or CPU line shows up as the text "null", so the input can look like
		// "null:null:12345" before hashing.
		String orgDeviceId = getCPUId() + ":" + getMac() + ":" + getIMEI();
		return MD5.toMD5Long(orgDeviceId);

	}

	/**
	 * 获取设备ID
	 */
	public String getDeviceUniqueId() {
		return getCPUId() + ":" + getMac() + ":" + getIMEI();

	}

	/**
	 *  get mac
	 */
	String getMac() {
		String macSerial = null;
		String str = "";
		try {
			Process pp = Runtime.getRuntime().exec(
					"cat /sys/class/net/wlan0/address ");
			InputStreamReader ir = new InputStreamReader(pp.getInputStream());
			LineNumberReader input = new LineNumberReader(ir);

			// Stops at the first line read; with no output readLine returns null at once and
			// macSerial stays null.
			for (; null != str;) {
				str = input.readLine();
				if (str != null) {
					macSerial = str.trim();// 去空格
					break;
				}
			}
			input.close();
			pp.destroy();
		} catch (IOException ex) {
			ex.printStackTrace();
		}
		return macSerial;
	}

	String getCPUId() {
		String cpuId = null;
		String str = "";
		try {
			// Only the first line of /proc/cpuinfo is kept as the CPU id.
			Process pp = Runtime.getRuntime().exec("cat /proc/cpuinfo ");
			InputStreamReader ir = new InputStreamReader(pp.getInputStream());
			LineNumberReader input = new LineNumberReader(ir);

			for (; null != str;) {
				str = input.readLine();
				if (str != null) {
					cpuId = str.trim();// 去空格
					break;
				}
			}
			input.close();
			pp.destroy();
		} catch (IOException ex) {
			ex.printStackTrace();
		}
		return cpuId;

	}

	public byte[] arrayCon(byte data1[], byte data2[]) {

		// Concatenates data1 then data2, e.g. [1,2] and [3] give [1,2,3]; a null argument throws
		// NullPointerException.
		byte data3[] = new byte[data1.length + data2.length];

		System.arraycopy(data1, 0, data3, 0, data1.length);
		System.arraycopy(data2, 0, data3, data1.length, data2.length);

		return data3;

	}

}
