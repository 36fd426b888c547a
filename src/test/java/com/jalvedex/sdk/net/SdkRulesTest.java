/*
 * Pins the SDK's low-level rules under Robolectric. The tests check that MD5 matches the standard
 * digest of "abc", that TEA output deciphers back with the built-in key, and that RSA output opens
 * with the matching private key. They also check that the parameter encoding round-trips, and that
 * a session query reply is accepted only for the stored session. teaDecrypt is a hand-written
 * inverse of TEA, so any change to TEA's padding, rounds or byte order must be mirrored there.
 */
package com.jalvedex.sdk.net;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Base64;

import com.jalvedex.sdk.JalveDexSDK;
import com.jalvedex.sdk.secure.MD5;
import com.jalvedex.sdk.secure.RSA;
import com.jalvedex.sdk.secure.TEA;
import com.jalvedex.sdk.tools.Filehelper;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.ArrayList;
import java.util.List;

import javax.crypto.Cipher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The rules that the SDK's jobs rest on: its ciphers and digests, and how a query reply is read. */
@RunWith(RobolectricTestRunner.class)
public class SdkRulesTest {

	@Test
	public void md5GivesTheStandardDigest() {
		assertEquals("900150983cd24fb0d6963f7d28e17f72", MD5.toMD5("abc"));
		assertEquals(0x900150983cd24fb0L, MD5.toMD5Long("abc"));
		// Empty input still gives a full 16-byte digest.
		assertEquals(16, MD5.getInstance().getMD5(new byte[0]).length);
	}

	/** TEA decipher, written out here so that the token can be read back. */
	static byte[] teaDecrypt(byte[] data, int[] k) {
		// Cloning keeps the caller's ciphertext unchanged while blocks are deciphered in place.
		byte[] out = data.clone();
		for (int off = 0; off < out.length; off += 8) {
			int v0 = java.nio.ByteBuffer.wrap(out, off, 4).getInt(), v1 = java.nio.ByteBuffer.wrap(out, off + 4, 4).getInt();
			// The sum starts where 32 encrypting rounds left it, with the same int wraparound. The
			// two halves are then undone in the reverse of their order in the encrypt round.
			int sum = 0x9E3779B9 * 32;
			for (int i = 0; i < 32; i++) {
				v1 -= ((v0 << 4) + k[2]) ^ (v0 + sum) ^ ((v0 >>> 5) + k[3]);
				v0 -= ((v1 << 4) + k[0]) ^ (v1 + sum) ^ ((v1 >>> 5) + k[1]);
				sum -= 0x9E3779B9;
			}
			java.nio.ByteBuffer.wrap(out, off, 8).putInt(v0).putInt(v1);
		}
		// The last byte gives the padding length to drop. For a token made from 8 bytes it is 8,
		// leaving the original 8 bytes.
		return java.util.Arrays.copyOf(out, out.length - out[out.length - 1]);
	}

	@Test
	public void teaTokenDecryptsBackAndIsPaddedToBlocks() throws Exception {
		// DEFAULT_KEY is private, so reflection reads it in order to decipher with exactly the key
		// TEA used.
		Field key = TEA.class.getDeclaredField("DEFAULT_KEY");
		key.setAccessible(true);
		byte[] token = TEA.encryptByTeaDefaultKey("S1797-12");
		// Eight bytes of input plus a full padding block give 16 bytes.
		assertEquals(16, token.length);
		assertArrayEquals("S1797-12".getBytes(StandardCharsets.UTF_8), teaDecrypt(token, (int[]) key.get(null)));
		// Empty input still yields one padding block.
		assertEquals(8, TEA.encryptByTeaDefaultKey("").length);
	}

	@Test
	public void rsaEncryptsWithTheInitPublicKey() throws Exception {
		KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
		// Under PKCS#1 padding a 1024-bit key takes at most 117 bytes of plain text (128 minus
		// 11), which is ample for the sample string.
		generator.initialize(1024);
		KeyPair pair = generator.generateKeyPair();
		// The key is written straight onto the singleton's field, in the same Base64 X.509 form
		// that encryptByPublic decodes; this state stays on the singleton after the test.
		JalveDexSDK.getInstance().mPublicKey = Base64.encodeToString(pair.getPublic().getEncoded(), Base64.NO_WRAP);
		Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
		cipher.init(Cipher.DECRYPT_MODE, pair.getPrivate());
		byte[] plain = cipher.doFinal(Base64.decode(RSA.encryptByPublic("cpu:mac:123"), Base64.NO_WRAP));
		assertEquals("cpu:mac:123", new String(plain, StandardCharsets.UTF_8));

		// An unusable key must make encryptByPublic return an empty string rather than throw.
		JalveDexSDK.getInstance().mPublicKey = "not a key";
		assertEquals("", RSA.encryptByPublic("cpu:mac:123"));
	}

	@Test
	public void paramDecodeUndoesEncode() throws Exception {
		String encoded = ParamEncodeUtil.encodeParam(42L, "uid=7&名称=宝石");
		// A different seq must change the output, which shows the seq really enters the encoding.
		assertNotEquals(encoded, ParamEncodeUtil.encodeParam(43L, "uid=7&名称=宝石"));
		// The sample holds non-ASCII text, so the round trip also shows that multi-byte UTF-8
		// survives the byte-wise XOR.
		assertEquals("uid=7&名称=宝石", ParamEncodeUtil.decodeParam(42L, encoded));
	}

	@Test
	public void queryAcceptsOnlyTheStoredSession() {
		// The file helper gets the app context first; S1 is then stored as the session that every
		// reply below is compared against.
		Filehelper.getInstance().init(RuntimeEnvironment.getApplication());
		DataManagerTL.getInstance().saveSessionId("S1", "valid.txt");
		List<Message> messages = new ArrayList<Message>();
		Handler handler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				// Message.obtain(msg) copies the message, because the looper recycles the original
				// after handleMessage returns.
				messages.add(Message.obtain(msg));
			}
		};
		// First reply: a success header but a different session, S2, which must be refused.
		new SessionQuery(handler).parsePackage("{\"Header\":{\"ErrCode\":0,\"ErrMessage\":\"\"},"
				+ "\"Body\":{\"SessionId\":\"S2\",\"r\":true,\"UserInfo\":{\"uid\":\"u9\"}}}");
		// Second reply: the stored session S1 with r true and a user, which must be accepted.
		new SessionQuery(handler).parsePackage("{\"Header\":{\"ErrCode\":0,\"ErrMessage\":\"\"},"
				+ "\"Body\":{\"SessionId\":\"S1\",\"r\":true,\"UserInfo\":{\"uid\":\"u9\"}}}");
		// Third reply: S1 again but with neither r nor UserInfo in the body.
		new SessionQuery(handler).parsePackage("{\"Header\":{\"ErrCode\":0,\"ErrMessage\":\"\"},\"Body\":{\"SessionId\":\"S1\"}}");
		// The replies are delivered through the main looper, so it is drained before the collected
		// messages are read.
		shadowOf(Looper.getMainLooper()).idle();

		// The messages arrive in call order, so indexes 0 to 2 match the three replies above; arg1
		// values -1 and -8 tell the two refusals apart.
		assertEquals(10004, messages.get(0).what);
		assertEquals(-1, messages.get(0).arg1);
		assertEquals(10003, messages.get(1).what);
		SessionInfo info = (SessionInfo) ((Object[]) messages.get(1).obj)[0];
		assertTrue(info.loginState);
		assertEquals("u9", info.uid);
		assertEquals(10004, messages.get(2).what);
		assertEquals(-8, messages.get(2).arg1);
	}
}
