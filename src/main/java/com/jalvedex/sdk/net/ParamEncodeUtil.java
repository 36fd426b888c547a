/*
 * Encodes and decodes request parameters by XOR-ing their UTF-8 bytes with the bytes of a sequence
 * number, then wrapping the result in Base64 without line breaks. Because XOR undoes itself,
 * decodeParam with the same seq returns the text that encodeParam was given.
 */
package com.jalvedex.sdk.net;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

/**
 * 参数加解密：以请求序号seq的8个字节循环异或UTF-8内容，再Base64编码；decodeParam 还原 encodeParam
 */
public class ParamEncodeUtil {

	public static String encodeParam(long seq, String content) {
		byte[] data = xor(seq, content.getBytes(StandardCharsets.UTF_8));
		return Base64.encodeToString(data, Base64.NO_WRAP);
	}

	public static String decodeParam(long seq, String content) {
		byte[] data = xor(seq, Base64.decode(content, Base64.NO_WRAP));
		return new String(data, StandardCharsets.UTF_8);
	}

	private static byte[] xor(long seq, byte[] data) {
		byte[] out = new byte[data.length];
		for (int i = 0; i < data.length; i++) {
			// Byte i is XOR-ed with byte i%8 of seq, lowest byte first. For seq 42, only bytes 0,
			// 8, 16 and so on change (XOR 42); all others are XOR-ed with 0.
			out[i] = (byte) (data[i] ^ (seq >>> (8 * (i % 8))));
		}
		return out;
	}
}
