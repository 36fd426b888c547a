/*
 * Encrypts short text with the public key held by JalveDexSDK. On each call it decodes the Base64
 * X.509 key afresh, applies RSA with PKCS#1 padding and returns Base64 without line breaks. Any
 * failure, such as an unreadable key or text too long for one RSA block, is logged through DLog
 * and returned as an empty string, so callers have to test for empty.
 */
package com.jalvedex.sdk.secure;

import android.util.Base64;

import com.jalvedex.sdk.JalveDexSDK;

import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

/**
 * 用初始化时传入的公钥（Base64编码的X.509）做RSA/PKCS#1加密，结果Base64编码；公钥无效时返回空字符串
 */
public class RSA {

	public static String encryptByPublic(String content) {
		try {
			byte[] keyBytes = Base64.decode(JalveDexSDK.getInstance().getPublicKey(), Base64.DEFAULT);
			PublicKey key = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(keyBytes));
			Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
			cipher.init(Cipher.ENCRYPT_MODE, key);
			byte[] enc = cipher.doFinal(content.getBytes(StandardCharsets.UTF_8));
			return Base64.encodeToString(enc, Base64.NO_WRAP);
		} catch (Exception e) {
			DLog.v("RSA", "encryptByPublic failed: " + e);
			return "";
		}
	}
}
