package com.quarozo.queen;

import static com.quarozo.queen.Harness.lua;
import static com.quarozo.queen.Harness.luaCalls;
import static com.quarozo.queen.Harness.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;

import com.jalvedex.sdk.JalveDexSDK;
import com.jalvedex.sdk.base.RechargeActivity;
import com.jalvedex.sdk.net.NetConstant;
import com.jalvedex.sdk.secure.TEA;
import com.jalvedex.sdk.view.BaoziSdkLayout;

import mm.purchasesdk.Purchase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowToast;

/** Payments: the SDK's recharge screen through Baozi_SDK, its panel, and the carrier billing bridge MobileMM_SDK. */
@RunWith(RobolectricTestRunner.class)
public class PaymentTest {
	Queen queen;

	@Before
	public void setUp() throws Exception {
		queen = Harness.launch();
	}

	/** Initialised and logged in as a guest, then queried so that the session shows it. */
	void loggedIn() throws Exception {
		Baozi_SDK.initializeSDK("1001", Harness.server.publicKey(), 1);
		lua(1);
		Baozi_SDK.guestLogin(2);
		lua(2);
		Baozi_SDK.initializeSDK("1001", Harness.server.publicKey(), 3);
		lua(3);
	}

	RechargeActivity openCharge(String price, int fn) {
		Baozi_SDK.payment(price, "gem", "A1", fn);
		Intent started = shadowOf(queen).getNextStartedActivity();
		assertEquals(RechargeActivity.class.getName(), started.getComponent().getClassName());
		return Robolectric.buildActivity(RechargeActivity.class, started).setup().get();
	}

	/** Plays the WebView's part: the page at url has started loading. */
	static void pageStarted(RechargeActivity charge, String url) {
		WebView web = Harness.find(charge, WebView.class);
		shadowOf(web).getWebViewClient().onPageStarted(web, url, null);
	}

	@Test
	public void paymentOnTheServersPageSucceeds() throws Exception {
		loggedIn();
		RechargeActivity charge = openCharge("6.00", 4);
		String uid = JalveDexSDK.getInstance().getSessionInfo().uid;
		String url = NetConstant.SERVER_ADDRESS + NetConstant.BUSINESS_CHARGE
				+ "&uid=" + uid + "&amount=6.0&product_name=gem&packageId=1001&attach=A1";
		PostingWebView web = Shadow.extract(Harness.find(charge, WebView.class));
		assertEquals(url, web.postedUrl);
		String token = Base64.encodeToString(TEA.encryptByTeaDefaultKey(JalveDexSDK.getInstance().getSessionInfo().sessionId), Base64.NO_WRAP);
		assertEquals(token, new String(web.postedData, "UTF-8"));
		pageStarted(charge, url);
		charge.notifyRechargeResult(uid, "A1", "6.0", "1001", "A1");
		assertEquals("success,A1,gem,A1", lua(4));
		assertEquals("订购成功", ShadowToast.getTextOfLatestToast());

		charge.closeWindow();
		assertTrue(charge.isFinishing());
	}

	@Test
	public void productAndOrderReachThePageWhole() throws Exception {
		loggedIn();
		Baozi_SDK.payment("6.00", "60 钻石&礼包", "A 1&x=2", 4);
		RechargeActivity charge = Robolectric.buildActivity(RechargeActivity.class, shadowOf(queen).getNextStartedActivity()).setup().get();
		Uri posted = Uri.parse(((PostingWebView) Shadow.extract(Harness.find(charge, WebView.class))).postedUrl);
		assertEquals("60 钻石&礼包", posted.getQueryParameter("product_name"));
		assertEquals("A 1&x=2", posted.getQueryParameter("attach"));
	}

	@Test
	public void paymentResultsThatFailOrComeFromElsewhere() throws Exception {
		loggedIn();
		RechargeActivity charge = openCharge("6.00", 4);
		pageStarted(charge, "http://other.example/pay");
		charge.notifyRechargeResult("u", "A1", "6.0", "1001", "A1");
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(luaCalls(4).isEmpty());

		pageStarted(charge, NetConstant.SERVER_ADDRESS + "page/result");
		charge.notifyRechargeResult("u", "A1", "0", "1001", "A1");
		assertEquals("failed2,A1", lua(4));
		assertEquals("订购失败", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void paymentFailsEarly() throws Exception {
		Baozi_SDK.payment("6.00", "gem", "A1", 4);
		assertEquals("failed2,A1", lua(4));
		Harness.Answers answers = new Harness.Answers();
		JalveDexSDK.getInstance().doRecharge(queen, 6f, "gem", "A1", answers);
		assertEquals("failed:BaoziSDK未初始化", answers.first());

		Baozi_SDK.initializeSDK("1001", Harness.server.publicKey(), 1);
		lua(1);
		answers = new Harness.Answers();
		JalveDexSDK.getInstance().doRecharge(queen, 6f, "gem", "A1", answers);
		assertEquals("failed:用户未登录", answers.first());
		answers = new Harness.Answers();
		JalveDexSDK.getInstance().doRecharge(queen, 0f, "gem", "A1", answers);
		assertEquals("failed:充值金额小于0", answers.first());
	}

	@Test
	public void backKeyGoesBackInThePageFirst() throws Exception {
		loggedIn();
		RechargeActivity charge = openCharge("6.00", 4);
		WebView web = Harness.find(charge, WebView.class);
		shadowOf(web).setCanGoBack(true);
		assertTrue(charge.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertEquals(1, shadowOf(web).getGoBackInvocations());
	}

	@Test
	public void panelSizesFromTheScreenAndItsCloseButtonFinishes() throws Exception {
		loggedIn();
		RechargeActivity charge = openCharge("6.00", 4);
		BaoziSdkLayout portrait = new BaoziSdkLayout(charge, 720, 1280, true);
		View content = new View(charge);
		portrait.setOnCloseListener(v -> charge.finish());
		portrait.setContent(content);
		assertEquals(660, content.getLayoutParams().width);
		assertEquals(600, content.getLayoutParams().height);

		BaoziSdkLayout landscape = new BaoziSdkLayout(charge, 1280, 720, false);
		View wide = new View(charge);
		landscape.setContent(wide);
		assertEquals(960, wide.getLayoutParams().width);
		assertEquals(660, wide.getLayoutParams().height);

		ImageView close = Harness.find(portrait, ImageView.class);
		assertEquals(55, close.getLayoutParams().width);
		assertEquals(View.VISIBLE, close.getVisibility());
		assertEquals(80, Harness.find(landscape, ImageView.class).getLayoutParams().width);

		ImageView screenClose = Harness.find(charge, ImageView.class);
		assertEquals(View.VISIBLE, screenClose.getVisibility());
		assertTrue(screenClose.performClick());
		assertTrue(charge.isFinishing());
	}

	@Test
	public void carrierBillingInit() throws Exception {
		MobileMM_SDK.initializeSDK("300008", "APPKEY", 5);
		assertEquals(String.valueOf(Purchase.INIT_OK), lua(5));
		MobileMM_SDK.initializeSDK("", "", 6);
		assertEquals(String.valueOf(Purchase.INIT_NO_APP_INFO), lua(6));
	}

	@Test
	public void carrierBillingIsUnpaidUnlessMarkedPaid() throws Exception {
		MobileMM_SDK.initializeSDK("300008", "APPKEY", 5);
		MobileMM_SDK.payment("PAY1", "B7", 6);
		assertEquals(Purchase.ORDER_UNPAID + ",B7", lua(6));
		assertEquals("订购失败", ShadowToast.getTextOfLatestToast());

		Purchase.getInstance().markNextOrderPaid("T9");
		MobileMM_SDK.payment("PAY1", "B8", 7);
		assertEquals("102,B8,PAY1,T9", lua(7));
		assertEquals("订购成功", ShadowToast.getTextOfLatestToast());
	}
}
