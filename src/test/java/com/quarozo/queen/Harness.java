/*
 * Shared test support for the game and SDK tests. launch clears the SDK's static state, starts the
 * stub server, grants READ_PHONE_STATE, sets an IMEI, and takes Queen through create, start and
 * resume. until runs the main looper and sleeps in turn, so replies posted from worker threads are
 * handled, and it fails the test if the condition never holds. lua and luaCalls read the Lua
 * bridge's answers back from Robolectric's log under the bridge's tag. Answers records JalveDexSDK
 * callbacks in arrival order, and find searches a view tree depth first.
 */
package com.quarozo.queen;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;

import com.jalvedex.sdk.JalveDexSDK;
import com.jalvedex.sdk.base.MainLogic;
import com.jalvedex.sdk.net.BasicInfo;
import com.jalvedex.sdk.server.StubServer;
import com.quarozo.queen.datastat.DataStatSDK;
import com.quarozo.queen.share.ShareSDK;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/** Starts the game as the launcher does, on a device with an IMEI and a network, with the stand-in server. */
public class Harness {
	/**
	 * Set by launch. Tests use it to reach the running server, for its public key or to expire
	 * sessions.
	 */
	public static StubServer server;

	public static Queen launch() throws Exception {
		server = StubServer.start();
		// Statics outlive a single test in one JVM, so each one is cleared before the game starts:
		// the SDK singleton, the retry count, BasicInfo's private basicInfo field and the ShareSDK
		// instance.
		JalveDexSDK.mInstance = null;
		MainLogic.issueCount = 0;
		Field basicInfo = BasicInfo.class.getDeclaredField("basicInfo");
		basicInfo.setAccessible(true);
		basicInfo.set(null, null);
		ShareSDK.instance = null;
		DataStatSDK.bStat = true;
		Application app = RuntimeEnvironment.getApplication();
		// The permission and device id are set before launch, so they are in place when the game
		// starts.
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("860000000000001");
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClass(app, Queen.class);
		return Robolectric.buildActivity(Queen.class, launch).create().start().resume().get();
	}

	/** Runs the main looper until the condition holds, the worker threads' replies included. */
	public static void until(BooleanSupplier condition) throws InterruptedException {
		// Each pass runs pending main-looper work, then sleeps 25 ms so worker threads can post.
		// 400 passes allow roughly ten seconds before the timeout assertion.
		for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(25);
		}
		// The condition is checked again after the loop, so a condition that became true during
		// the last pass still passes.
		assertTrue("timed out", condition.getAsBoolean());
	}

	/** What Lua function luaFunctionId has received so far, through the bridge. */
	public static List<String> luaCalls(int luaFunctionId) {
		List<String> calls = new ArrayList<String>();
		// Entries have the form "call <id> <value>". The trailing space keeps id 1 from also
		// matching entries for id 12.
		String prefix = "call " + luaFunctionId + " ";
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(Cocos2dxLuaJavaBridge.TAG)) {
			if (item.msg.startsWith(prefix)) {
				calls.add(item.msg.substring(prefix.length()));
			}
		}
		return calls;
	}

	/** Waits for Lua function luaFunctionId's first answer. */
	public static String lua(int luaFunctionId) throws InterruptedException {
		until(() -> !luaCalls(luaFunctionId).isEmpty());
		// Only the first answer is returned and later ones for the same id are ignored, so each
		// separate wait needs its own id.
		return luaCalls(luaFunctionId).get(0);
	}

	/** Records each answer that an SDK call gives its caller. */
	public static class Answers implements JalveDexSDK.BaoziPayCallback {
		public final List<String> list = new ArrayList<String>();

		@Override
		public void onSuccess(Object resultInfo) {
			list.add("success:" + resultInfo);
		}

		@Override
		public void onFailed(Object errorInfo) {
			list.add("failed:" + errorInfo);
		}

		public String first() throws InterruptedException {
			// Waits through until, so a callback posted from a worker thread is delivered by the
			// looper before the list is read.
			until(() -> !list.isEmpty());
			return list.get(0);
		}
	}

	/** The first view of that type in the activity's window. */
	public static <T extends View> T find(Activity activity, Class<T> type) {
		return find(activity.getWindow().getDecorView(), type);
	}

	public static <T extends View> T find(View view, Class<T> type) {
		// The view itself is checked before its children, so the first match found in depth-first
		// child order is returned.
		if (type.isInstance(view)) {
			return type.cast(view);
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				T found = find(((ViewGroup) view).getChildAt(i), type);
				if (found != null) {
					return found;
				}
			}
		}
		// Null when no view in the tree has that type.
		return null;
	}
}
