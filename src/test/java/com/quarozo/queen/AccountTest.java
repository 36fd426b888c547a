/*
 * Exercises the SDK's account flows end to end against the stub server, through both the Lua
 * bridge Baozi_SDK and JalveDexSDK's callback API. Each test runs on a game freshly launched by
 * Harness. Lua answers are read with lua(fn), which waits until the bridge has logged a call to
 * that function id. Callback answers are read with Answers.first, which waits for the first
 * recorded result. The cases cover session issue and reuse, failure with no network or no server,
 * guest login, logout, re-issue of an expired session, and the login page's results.
 */
package com.quarozo.queen;

import static com.quarozo.queen.Harness.lua;
import static com.quarozo.queen.Harness.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.telephony.TelephonyManager;
import android.util.Base64;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.jalvedex.sdk.JalveDexSDK;
import com.jalvedex.sdk.base.LoginActivity;
import com.jalvedex.sdk.base.MainLogic;
import com.jalvedex.sdk.net.NetConstant;
import com.jalvedex.sdk.net.SessionIssue;
import com.jalvedex.sdk.secure.TEA;
import com.jalvedex.sdk.server.StubServer;

import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The SDK's account jobs, from the Lua bridge Baozi_SDK and the SDK's own API, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
	Queen queen;

	@Before
	public void setUp() throws Exception {
		// Harness restarts the server, clears the SDK's statics and launches a new Queen before
		// every test, so no session or retry count carries over between tests.
		queen = Harness.launch();
	}

	String storedSession() throws Exception {
		// Reads the session id straight from the file the SDK writes in the app's files directory,
		// so the tests see what persists between inits.
		return new String(Files.readAllBytes(new File(queen.getFilesDir(), "data/baozi/valid.txt").toPath()), "UTF-8");
	}

	void init(int fn) throws Exception {
		// The Lua function id doubles as the key into the shared bridge log, and lua returns only
		// the first answer for an id. That is why a second init in the same test must use a new
		// id.
		Baozi_SDK.initializeSDK("1001", Harness.server.publicKey(), fn);
		assertEquals("success", lua(fn));
	}

	@Test
	public void initIssuesASessionAndALaterInitQueriesTheStoredOne() throws Exception {
		init(1);
		String session = storedSession();
		// Sessions issued by the stub server start with "S", and the SDK's in-memory session must
		// equal the stored one.
		assertTrue(session.startsWith("S"));
		assertEquals(session, JalveDexSDK.getInstance().getSessionInfo().sessionId);

		// A second init, made with a session already stored, must keep that session: both the file
		// and memory stay unchanged.
		init(2);
		assertEquals(session, storedSession());
		assertEquals(session, JalveDexSDK.getInstance().getSessionInfo().sessionId);
	}

	@Test
	public void initWithoutNetworkFails() throws Exception {
		ConnectivityManager cm = (ConnectivityManager) queen.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(null);
		Baozi_SDK.initializeSDK("1001", Harness.server.publicKey(), 1);
		assertEquals("failed", lua(1));
		Harness.Answers answers = new Harness.Answers();
		// The callback API reports the same no-network case, and it carries the message text that
		// the Lua answer lacks.
		JalveDexSDK.init(queen, "1001", Harness.server.publicKey(), answers);
		assertEquals("failed:网络异常", answers.first());
	}

	@Test
	public void initAnswersWhenTheServerIsDown() throws Exception {
		// With the server stopped, the request cannot connect, yet init must still answer Lua
		// rather than leave it waiting.
		StubServer.stop();
		Baozi_SDK.initializeSDK("1001", Harness.server.publicKey(), 1);
		assertEquals("failed", lua(1));
		// an issue that nobody waits for, as MainLogic.logout starts it, fails quietly
		new SessionIssue(null).run();
	}

	@Test
	public void initWorksOnADeviceWithoutADeviceId() throws Exception {
		// A device that reports no id must still let init answer success.
		shadowOf((TelephonyManager) queen.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId(null);
		init(1);
	}

	@Test
	public void initGivesUpAfterThreeRefusedIssues() throws Exception {
		// a key that isn't the server's: the server can't read the device id and refuses each issue
		Harness.Answers answers = new Harness.Answers();
		JalveDexSDK.init(queen, "1001", Base64.encodeToString(new byte[] { 1, 2, 3 }, Base64.NO_WRAP), answers);
		assertEquals("failed:初始化失败，请稍后重试", answers.first());
		// A single failure answer is expected after the refused attempts, not one answer per
		// attempt.
		assertEquals(1, answers.list.size());
		// issueCount is back at 0, which means the retry counter is cleared once init gives up, so
		// a later init starts its tries afresh.
		assertEquals(0, MainLogic.issueCount);
	}

	@Test
	public void guestLoginThenQueryShowsTheUser() throws Exception {
		init(1);
		// Guest login needs an issued session, so init runs first.
		Baozi_SDK.guestLogin(2);
		assertEquals("success", lua(2));
		assertTrue(JalveDexSDK.getInstance().getLoginFlag());
		Harness.Answers answers = new Harness.Answers();
		JalveDexSDK.getInstance().query(queen, answers);
		assertEquals("success:true", answers.first());
		assertTrue(JalveDexSDK.getInstance().getSessionInfo().loginState);
		// The stub server gives guest users a uid that starts with "guest".
		assertTrue(JalveDexSDK.getInstance().getSessionInfo().uid.startsWith("guest"));
	}

	@Test
	public void guestLoginRefusedForAnUnknownSession() throws Exception {
		init(1);
		// Expiring the sessions on the server leaves the client holding one the server no longer
		// knows. Guest login then answers failure, whereas query in a later test gets a new
		// session.
		Harness.server.expireSessions();
		Baozi_SDK.guestLogin(2);
		assertEquals("failed", lua(2));
	}

	@Test
	public void logoutThenQueryShowsLoggedOut() throws Exception {
		init(1);
		Baozi_SDK.guestLogin(2);
		// Waits for the guest login to finish before logging out; its answer is not checked here.
		lua(2);
		Harness.Answers answers = new Harness.Answers();
		JalveDexSDK.getInstance().logout(queen, answers);
		assertEquals("success:true", answers.first());
		assertFalse(JalveDexSDK.getInstance().getLoginFlag());
		Harness.Answers query = new Harness.Answers();
		JalveDexSDK.getInstance().query(queen, query);
		// The query itself still succeeds; the logged-out state shows only in
		// SessionInfo.loginState.
		assertEquals("success:true", query.first());
		assertFalse(JalveDexSDK.getInstance().getSessionInfo().loginState);
	}

	@Test
	public void expiredSessionIsIssuedAnewAndTheRequestReplayed() throws Exception {
		init(1);
		String old = storedSession();
		Harness.server.expireSessions();
		Harness.Answers answers = new Harness.Answers();
		JalveDexSDK.getInstance().query(queen, answers);
		// Waits until the stored session differs from the old one and the in-memory session has
		// caught up with the file. This shows that a new session was issued before the query
		// answered.
		until(() -> !fresh().equals(old) && JalveDexSDK.getInstance().getSessionInfo().sessionId.equals(fresh()));
		assertEquals("success:true", answers.first());
	}

	/**
	 * Swallows read errors, so the polling condition above sees an empty string while the file is
	 * missing or unreadable instead of failing.
	 */
	String fresh() {
		try {
			return storedSession();
		} catch (Exception e) {
			return "";
		}
	}

	@Test
	public void loginPageResultReachesTheCaller() throws Exception {
		init(1);
		Harness.Answers answers = new Harness.Answers();
		JalveDexSDK.getInstance().doLogin(queen, answers);
		// Robolectric records the started activity instead of launching it, so the test builds
		// LoginActivity itself from the recorded intent.
		Intent started = shadowOf(queen).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), started.getComponent().getClassName());
		ActivityController<LoginActivity> controller = Robolectric.buildActivity(LoginActivity.class, started).setup();
		LoginActivity login = controller.get();
		// The expected token is the stored session, TEA-encrypted with the default key and
		// Base64-encoded without wraps. It is appended to the login page path with "&token=".
		String token = Base64.encodeToString(TEA.encryptByTeaDefaultKey(storedSession()), Base64.NO_WRAP);
		assertEquals(NetConstant.SERVER_ADDRESS + NetConstant.BUSINESS_LOGIN + "&token=" + token,
				shadowOf(Harness.find(login, WebView.class)).getLastLoadedUrl());

		// the page reaches only annotated methods
		assertTrue(LoginActivity.class.getMethod("notifyLoginResult", boolean.class).isAnnotationPresent(JavascriptInterface.class));
		assertTrue(LoginActivity.class.getMethod("closeWindow").isAnnotationPresent(JavascriptInterface.class));
		// The test calls the JavaScript bridge method directly, as the loaded page would.
		login.notifyLoginResult(true);
		assertEquals("success:true", answers.first());
		assertTrue(JalveDexSDK.getInstance().getLoginFlag());

		// The false result goes to the callback of this latest doLogin and clears the login flag
		// that the first result set.
		Harness.Answers again = new Harness.Answers();
		JalveDexSDK.getInstance().doLogin(queen, again);
		login.notifyLoginResult(false);
		assertEquals("failed:登录失败", again.first());
		assertFalse(JalveDexSDK.getInstance().getLoginFlag());

		// closeWindow must finish the activity.
		login.closeWindow();
		assertTrue(login.isFinishing());
	}
}
