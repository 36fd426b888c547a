/*
 * Computes MD5 of UTF-8 text through a lazily created singleton, in three forms: the raw 16 bytes,
 * a lower-case hex string, or a long built from the first eight bytes. The tests check "abc"
 * against the standard digest, so all three forms must keep matching it.
 */
package com.jalvedex.sdk.secure;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5 {
	private static MD5 mInstance = null;

	public static synchronized MD5 getInstance() {
		if (mInstance == null) {
			mInstance = new MD5();
		}
		return mInstance;
	}

	/**
	 * 16字节的MD5摘要
	 */
	public byte[] getMD5(byte[] data) {
		try {
			return MessageDigest.getInstance("MD5").digest(data);
		} catch (NoSuchAlgorithmException e) {
			// Every Java platform must provide MD5, so this path is not expected in practice; the
			// error is rethrown unchecked rather than returned as null.
			throw new IllegalStateException(e);
		}
	}

	/**
	 * 32位小写十六进制的MD5
	 */
	public static String toMD5(String text) {
		StringBuilder sb = new StringBuilder();
		for (byte b : getInstance().getMD5(text.getBytes(StandardCharsets.UTF_8))) {
			// Masking with 0xff keeps negative bytes from sign-extending. For example, byte -112
			// prints as "90", which is the first byte of the digest of "abc".
			sb.append(String.format("%02x", b & 0xff));
		}
		return sb.toString();
	}

	/**
	 * MD5摘要的前8个字节（大端）组成的long
	 */
	public static long toMD5Long(String text) {
		byte[] md5 = getInstance().getMD5(text.getBytes(StandardCharsets.UTF_8));
		long value = 0;
		for (int i = 0; i < 8; i++) {
			// Each step shifts the earlier bytes up and ORs in the next one, big-endian. For "abc"
			// this gives 0x900150983cd24fb0, which is negative because its top bit is set.
			value = (value << 8) | (md5[i] & 0xff);
		}
		return value;
	}
}
