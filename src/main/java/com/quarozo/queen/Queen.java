/*
 * Main game activity: it loads the native game library, points the SDK helper classes at itself
 * and exposes static methods that Lua calls to share and to log stats. onCreate must run first,
 * because it sets s_instance, which every static entry point dereferences. It also registers the
 * share callback, creates a home-screen shortcut on first launch and, through mHandler, starts a
 * background fetch of a notice into wxMessage. The share methods use that notice instead of the
 * caller's text once it is non-empty, and keep the Lua callback id in luaFunctionId for the share
 * result.
 */
package com.quarozo.queen;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.view.WindowManager;
import android.widget.Toast;

import com.quarozo.queen.datastat.DataStatSDK;
import com.quarozo.queen.share.ShareSDK;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;

public class Queen extends Cocos2dxActivity {

	static {
		// Runs once when the class is loaded, before any activity instance is created.
		System.loadLibrary("game");
	}

	/**
	 * Lua callback for the latest share; 0 means none, and each share call replaces it, so only
	 * the latest request can be notified.
	 */
	public int luaFunctionId = 0;

	/**
	 * 分享至好友
	 */
	public static void shareWXFriend(final String imagePath, final String desc,
			int luaFunctionId) {
		// Releasing the previous id before storing the new one keeps at most one Lua reference
		// held by this field.
		if (s_instance.luaFunctionId != 0)
			Cocos2dxLuaJavaBridge.releaseLuaFunction(s_instance.luaFunctionId);

		// A fetched notice replaces desc; getMessage is read again on the UI thread, so the text
		// sent is whatever wxMessage holds at that moment.
		if (s_instance.getMessage() != null
				&& s_instance.getMessage().length() > 0) {
			s_instance.luaFunctionId = luaFunctionId;
			s_instance.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					ShareSDK.getInstance().wxSendToFriend(imagePath,
							s_instance.getMessage());
				}
			});
		} else {
			s_instance.luaFunctionId = luaFunctionId;
			s_instance.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					ShareSDK.getInstance().wxSendToFriend(imagePath, desc);
				}
			});
		}
	}

	/**
	 * 分享至朋友圈
	 */
	public static void shareWXCircle(final String imagePath, final String desc,
			int luaFunctionId) {
		if (s_instance.luaFunctionId != 0)
			Cocos2dxLuaJavaBridge.releaseLuaFunction(s_instance.luaFunctionId);
		s_instance.luaFunctionId = luaFunctionId;
		if (s_instance.getMessage() != null
				&& s_instance.getMessage().length() > 0) {
			s_instance.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					ShareSDK.getInstance().wxSendToCircle(imagePath,
							s_instance.getMessage());
				}
			});
		} else {
			s_instance.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					ShareSDK.getInstance().wxSendToCircle(imagePath, desc);
				}
			});
		}
	}

	/**
	 * 数据统计打点
	 */
	public static void dataStat(final String EVENT_ID,final String EVENT_LABEL,
			int luaFunctionId) {
		// The event id and label are forwarded on the UI thread, after this Lua call has returned.
		s_instance.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				DataStatSDK.onEvent(s_instance, EVENT_ID, EVENT_LABEL);
			}
		});
	}

	/**
	 * 从服务器请求一条公告，请求失败时返回空字符串
	 */
	public String getNoticeFromServer() {
		String httpUrl = "http://notice-server.example/notice.php";
		String strResult = "";
		// The GET blocks until the server answers, so this must run off the UI thread, as the
		// thread started by mHandler does.
		HttpGet httpRequest = new HttpGet(httpUrl);
		try {
			HttpClient httpclient = new DefaultHttpClient();
			HttpResponse httpResponse = httpclient.execute(httpRequest);
			// Only a 200 body is kept; any other status or any exception leaves the empty string,
			// which the share methods treat as no notice.
			if (httpResponse.getStatusLine().getStatusCode() == 200) {
				strResult = EntityUtils.toString(httpResponse.getEntity());
			}
		} catch (Exception e) {
		}
		return strResult;
	}

	private String getMessage() {
		return wxMessage;
	}

	/**
	 * 创建桌面快捷方式
	 */
	public void createDeskShortCut() {
		// Uses the launcher's install-shortcut broadcast; the "duplicate" extra of false asks the
		// launcher not to add a second icon.
		Intent shortcutIntent = new Intent(
				"com.android.launcher.action.INSTALL_SHORTCUT");

		// 不允许重复创建
		shortcutIntent.putExtra("duplicate", false);

		// 需要现实的名称
		shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME,
				getString(R.string.app_name));

		// 快捷图片
		Parcelable icon = Intent.ShortcutIconResource.fromContext(
				getApplicationContext(), R.drawable.icon);
		shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, icon);

		// 点击快捷图片，运行程序主入口
		Intent intent = new Intent(getApplicationContext(), Queen.class);
		// MAIN action plus LAUNCHER category for this activity, so the shortcut opens the game the
		// same way the app icon does.
		intent.setAction(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_LAUNCHER);
		shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, intent);

		// 发送广播
		sendBroadcast(shortcutIntent);

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request codes 3 and below, negatives included, go to Picture; higher codes are not
		// handled here.
		if (requestCode <= 3)
			Picture.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Written by the background fetch thread and read by the share methods; stays empty until a
	 * fetch succeeds.
	 */
	String wxMessage = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		// Set before the helpers and the share callback are registered, since those paths reach
		// the activity through s_instance.
		s_instance = this;
		MobileMM_SDK.setContext(this);
		Baozi_SDK.setContext(this);
		Local_SDK.setContext(this);
		ShareSDK.getInstance().init(this, new ShareSDK.ShareCallback() {

			@Override
			public void shareResult(final String result) {
				// Only a "true" result reaches Lua, and only when an id is stored; the id is kept,
				// not released, and the next share call releases it.
				if (luaFunctionId != 0 && result.equals("true")) {
					s_instance.runOnGLThread(new Runnable() {
						@Override
						public void run() {
							Cocos2dxLuaJavaBridge.callLuaFunctionWithString(
									luaFunctionId, result);
						}
					});
				} else if (result.equals("failed")) {
					Toast.makeText(s_instance, "分享失败，请稍后重试！", Toast.LENGTH_SHORT)
							.show();
				}
				// Runs for every result, including ones that are neither "true" nor "failed".
				s_instance.onWindowFocusChanged(true);
			}
		});
		DataStatSDK.init(this);
		SharedPreferences preferences = getSharedPreferences("isfrist_file",
				MODE_PRIVATE);
		// The flag defaults to true, so the shortcut is made on first launch only; commit then
		// writes false to disk synchronously.
		boolean isFrist = preferences.getBoolean("isfrist", true);
		if (isFrist) {
			createDeskShortCut();
			SharedPreferences.Editor editor = preferences.edit();
			editor.putBoolean("isfrist", false);
			editor.commit();
		}
		// Starts the single notice fetch; the handler ignores the message's contents.
		mHandler.sendEmptyMessage(0);
	}

	/**
	 * Built on the thread that creates the activity, so handleMessage runs there and only spawns
	 * the network thread.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			new Thread(new Runnable() {

				@Override
				public void run() {
					wxMessage = getNoticeFromServer();
				}
			}).start();
		}
	};

	private static Queen s_instance = null;

	@Override
	protected void onResume() {
		super.onResume();
		// Each stats session is bounded by this onResume and the onPause below, one pair for each
		// time the activity is in the foreground.
		DataStatSDK.onResume(s_instance);
	}

	@Override
	protected void onPause() {
		super.onPause();
		DataStatSDK.onPause(s_instance);
	}

}
