package com.quarozo.queen;

import static com.quarozo.queen.Harness.lua;
import static com.quarozo.queen.Harness.luaCalls;
import static com.quarozo.queen.Harness.until;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;

import com.jalvedex.sdk.server.StubServer;
import com.quarozo.queen.datastat.DataStatSDK;
import com.quarozo.queen.share.ShareSDK;
import com.quarozo.queen.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** The game's own start and its Lua calls: sharing, analytics, picture results. */
@RunWith(RobolectricTestRunner.class)
public class QueenTest {
	Queen queen;

	@Before
	public void setUp() throws Exception {
		queen = Harness.launch();
	}

	static List<String> analytics() {
		return ShadowLog.getLogsForTag("TCAgent").stream().map(item -> item.msg).collect(Collectors.toList());
	}

	List<Intent> shortcuts() {
		return shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
				.filter(i -> "com.android.launcher.action.INSTALL_SHORTCUT".equals(i.getAction())).collect(Collectors.toList());
	}

	@Test
	public void startSendsTheShortcutOnceAndFetchesTheNotice() throws Exception {
		Intent shortcut = shortcuts().get(0);
		assertEquals("开心爱消除", shortcut.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
		Intent.ShortcutIconResource icon = shortcut.getParcelableExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE);
		assertEquals("com.quarozo.queen:drawable/icon", icon.resourceName);
		Intent target = shortcut.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
		assertEquals(Queen.class.getName(), target.getComponent().getClassName());
		assertTrue(target.hasCategory(Intent.CATEGORY_LAUNCHER));
		until(() -> StubServer.notice.equals(queen.wxMessage));

		assertTrue(analytics().contains("reportUncaughtExceptions true"));
		assertTrue(analytics().contains("onResume Queen"));
		Robolectric.buildActivity(Queen.class).create().start().resume().pause();
		assertTrue(analytics().contains("onPause Queen"));
		assertEquals(1, shortcuts().size());
	}

	String image() throws Exception {
		File file = new File(queen.getFilesDir(), "shot.png");
		FileOutputStream out = new FileOutputStream(file);
		Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		return file.getPath();
	}

	/** The request that went towards WeChat. */
	SendMessageToWX.Req sentToWeChat() {
		Intent sent = shadowOf(queen).getNextStartedActivity();
		assertEquals("com.tencent.mm", sent.getComponent().getPackageName());
		return new SendMessageToWX.Req(sent.getExtras());
	}

	/** Plays WeChat's part: its reply to the share, as its SDK delivers it. */
	static void weChatReplies(int errCode) {
		SendMessageToWX.Resp resp = new SendMessageToWX.Resp();
		resp.errCode = errCode;
		Bundle extras = new Bundle();
		resp.toBundle(extras);
		Intent reply = new Intent(RuntimeEnvironment.getApplication(), WXEntryActivity.class).putExtras(extras);
		reply.putExtra("wx_token_key", "com.tencent.mm.openapi.token");
		reply.putExtra("_mmessage_content", "");
		reply.putExtra("_mmessage_sdkVersion", 1);
		reply.putExtra("_mmessage_appPackage", "com.tencent.mm");
		reply.putExtra("_mmessage_checksum", com.tencent.mm.opensdk.channel.a.b.a("", 1, "com.tencent.mm"));
		Robolectric.buildActivity(WXEntryActivity.class, reply).setup();
	}

	@Test
	public void shareToAFriendCarriesTheNoticeAndReportsSuccess() throws Exception {
		until(() -> !queen.wxMessage.isEmpty());
		Queen.shareWXFriend(image(), "desc", 7);
		SendMessageToWX.Req req = sentToWeChat();
		assertEquals(SendMessageToWX.Req.WXSceneSession, req.scene);
		assertEquals(ShareSDK.SHARE_TITLE, req.message.title);
		assertEquals(StubServer.notice, req.message.description);
		assertEquals(ShareSDK.SHARE_TARGET_URL, ((WXWebpageObject) req.message.mediaObject).webpageUrl);
		assertNotNull(req.message.thumbData);

		weChatReplies(BaseResp.ErrCode.ERR_OK);
		assertEquals("true", lua(7));
		assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void shareToMomentsWithoutANoticeCarriesDescAndCancelIsNotReported() throws Exception {
		until(() -> !queen.wxMessage.isEmpty());
		queen.wxMessage = "";
		Queen.shareWXCircle(image(), "desc", 8);
		SendMessageToWX.Req req = sentToWeChat();
		assertEquals(SendMessageToWX.Req.WXSceneTimeline, req.scene);
		assertEquals("desc", req.message.description);

		weChatReplies(BaseResp.ErrCode.ERR_USER_CANCEL);
		assertEquals("分享取消", ShadowToast.getTextOfLatestToast());
		weChatReplies(BaseResp.ErrCode.ERR_SENT_FAILED);
		assertEquals("分享失败", ShadowToast.getTextOfLatestToast());
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(luaCalls(8).isEmpty());
	}

	@Test
	public void shareWithoutWeChatSetUpFails() throws Exception {
		// as when ShareSDK.init found that WeChat could not be registered
		Field ready = ShareSDK.class.getDeclaredField("bInitWeixin");
		ready.setAccessible(true);
		ready.set(ShareSDK.getInstance(), false);
		Queen.shareWXFriend(image(), "desc", 9);
		assertEquals("分享失败，请稍后重试！", ShadowToast.getTextOfLatestToast());
		assertTrue(luaCalls(9).isEmpty());
	}

	@Test
	public void dataStatReachesAnalyticsUnlessSwitchedOff() throws Exception {
		Queen.dataStat("level_up", "3", 10);
		assertTrue(analytics().contains("onEvent level_up 3"));
		DataStatSDK.bStat = false;
		Queen.dataStat("level_up", "4", 11);
		queen.onPause();
		assertFalse(analytics().contains("onEvent level_up 4"));
		assertFalse(analytics().contains("onPause Queen"));
	}

	@Test
	public void pictureResultsAreSavedIntoTheFilesFolder() throws Exception {
		File saved = new File(queen.getFilesDir(), Picture.PICTURE_FILE);
		Intent camera = new Intent().putExtra("data", Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888));
		queen.onActivityResult(4, Activity.RESULT_OK, camera);
		queen.onActivityResult(1, Activity.RESULT_CANCELED, camera);
		assertFalse(saved.exists());
		queen.onActivityResult(1, Activity.RESULT_OK, camera);
		assertTrue(saved.length() > 0);

		Uri picked = Uri.parse("content://media/external/images/1");
		byte[] picture = { 1, 2, 3, 4 };
		shadowOf(queen.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(picture));
		queen.onActivityResult(2, Activity.RESULT_OK, new Intent().setData(picked));
		assertArrayEquals(picture, Files.readAllBytes(saved.toPath()));
	}
}
