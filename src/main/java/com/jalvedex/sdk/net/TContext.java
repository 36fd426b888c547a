/*
 * Static helpers for device and storage values. The network type is read live from
 * MainLogic.network, while the CPU serial and IMSI are fetched from DeviceInfo once and cached in
 * static fields. Free space is measured with StatFs for external storage and for the data
 * partition.
 */
package com.jalvedex.sdk.net;

import android.os.Environment;
import android.os.StatFs;

import com.jalvedex.sdk.base.MainLogic;
import com.jalvedex.sdk.secure.DLog;

import java.io.File;

/**
 * Protocol static context
 */
public class TContext {

	private final static String TAG = TContext.class.getName();
	private static String mIMEI = "";
	private static String mIMSI = "";
	private static String mCPUSerial = "";
	private static String mMAC = "";

	
	
	public static int getNetworkType()
	{
		return MainLogic.network.getNetworkStateFlag();
	}

	public static String getCPUSerial() {
		// A null or empty lookup result is replaced by "0", which is non-empty, so DeviceInfo is
		// asked at most once and later calls return the cached value.
		if (mCPUSerial == null || mCPUSerial.length() == 0) {
			mCPUSerial = DeviceInfo.getCPUSerial();
			if (mCPUSerial == null || mCPUSerial.length() == 0) {
				mCPUSerial = "0";
			}
		}
		DLog.v(TAG, "CPUSerial:" + mCPUSerial);
		return mCPUSerial;
	}

	public static String getImsi() {
		if (mIMSI == null || mIMSI.length() == 0) {
			mIMSI = DeviceInfo.getIMSI();
			if (mIMSI == null || mIMSI.length() == 0) {
				mIMSI = "0";
			}
		}
		DLog.v(TAG, "imsi:" + mIMSI);
		return mIMSI;
	}

	/**
	 * 剩余存储容量
	 */
	public static long getAvailableStorageSize() {
		// Times the external storage lookup and logs the elapsed milliseconds; internal storage is
		// not counted in the result.
		long t1 = System.currentTimeMillis();
		long exStCapacity = getExternalStorageCapacity();
		long t2 = System.currentTimeMillis();
		DLog.v(TAG, ("use time:" + (t2 - t1)));
		return exStCapacity;
	}

	/**
	 * 外存剩余容量
	 */
	public static long getExternalStorageCapacity() {
		long result = 0;
		String sdcard = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(sdcard)) {
			File sdcardDir = Environment.getExternalStorageDirectory();
			String spath = sdcardDir.getPath();
			File sdfile = new File(spath);
			StatFs statFs = new StatFs(sdfile.getPath());
			// Four blocks are held back and a negative product is clamped to zero, e.g. 100 free
			// blocks of 4096 bytes give 96 × 4096 = 393216, while 2 free blocks give 0.
			long blocks = statFs.getAvailableBlocks() - 4;
			result = statFs.getBlockSize() * blocks;
			if (result < 0) {
				result = 0;
			}
		}
		return result;
	}

	/**
	 * 内部存储剩余容量
	 */
	public static long getPhoneStorageCapacity() {
		long nAvailableCount = 0;
		File path = Environment.getDataDirectory();
		StatFs stat = new StatFs(path.getPath());
		long nBlockCount = stat.getAvailableBlocks() - 4;
		nAvailableCount = stat.getBlockSize() * nBlockCount;
		if (nAvailableCount < 0) {
			nAvailableCount = 0;
		}
		return nAvailableCount;
	}

}
