/*
 * Encrypts text with TEA under a built-in key after PKCS#5-style padding, handling each 8-byte
 * block on its own with no chaining between blocks. The tests decipher the output with a
 * hand-written inverse, so the padding, round count and big-endian byte order here must stay in
 * step with it.
 */
package com.jalvedex.sdk.secure;

import java.nio.charset.StandardCharsets;

/**
 * TEA 加密（64位分组，128位密钥，32轮），数据按PKCS#5补齐到8字节的整数倍
 */
public class TEA {
	private static final int DELTA = 0x9E3779B9;
	private static final int[] DEFAULT_KEY = { 0x4A616C76, 0x65446578, 0x42616F7A, 0x69534B31 };

	public static byte[] encryptByTeaDefaultKey(String content) {
		return encrypt(content.getBytes(StandardCharsets.UTF_8), DEFAULT_KEY);
	}

	private static byte[] encrypt(byte[] data, int[] key) {
		// Padding is always added. An 8-byte input gains a full block of eight bytes each holding
		// 8, giving 16 bytes, and empty input becomes one such block; this way the last byte
		// always tells how many bytes to strip.
		int pad = 8 - data.length % 8;
		byte[] out = new byte[data.length + pad];
		System.arraycopy(data, 0, out, 0, data.length);
		for (int i = data.length; i < out.length; i++) {
			out[i] = (byte) pad;
		}
		// Each block is enciphered in place in out. No state carries from one block to the next,
		// so equal plain blocks give equal cipher blocks.
		for (int off = 0; off < out.length; off += 8) {
			int v0 = readInt(out, off), v1 = readInt(out, off + 4), sum = 0;
			for (int round = 0; round < 32; round++) {
				// sum grows before each round and wraps on int overflow; the decipher in the tests
				// starts from 32 times this step and counts back down.
				sum += DELTA;
				v0 += ((v1 << 4) + key[0]) ^ (v1 + sum) ^ ((v1 >>> 5) + key[1]);
				v1 += ((v0 << 4) + key[2]) ^ (v0 + sum) ^ ((v0 >>> 5) + key[3]);
			}
			writeInt(out, off, v0);
			writeInt(out, off + 4, v1);
		}
		return out;
	}

	private static int readInt(byte[] b, int off) {
		return ((b[off] & 0xff) << 24) | ((b[off + 1] & 0xff) << 16) | ((b[off + 2] & 0xff) << 8) | (b[off + 3] & 0xff);
	}

	private static void writeInt(byte[] b, int off, int v) {
		b[off] = (byte) (v >>> 24);
		b[off + 1] = (byte) (v >>> 16);
		b[off + 2] = (byte) (v >>> 8);
		b[off + 3] = (byte) v;
	}
}
