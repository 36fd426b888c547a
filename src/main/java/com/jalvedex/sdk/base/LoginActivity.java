/*
 * Shows the server's login page in a full-screen WebView wrapped in a BaoziSdkLayout and passes it
 * a token made from the stored session id. The page talks back through the JavaScript object
 * bunhost. notifyLoginResult forwards success or failure to JalveDexSDK.mHandlerLogin, closeWindow
 * ends the Activity, and setGoBackType picks how key presses walk the page history. Links to other
 * hosts are handed to the system instead of loading here.
 */
package com.jalvedex.sdk.base;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.jalvedex.sdk.JalveDexSDK;
import com.jalvedex.sdk.net.DataManagerTL;
import com.jalvedex.sdk.net.NetConstant;
import com.jalvedex.sdk.secure.MD5;
import com.jalvedex.sdk.secure.TEA;
import com.jalvedex.sdk.view.BaoziSdkLayout;

/**
 * 登陆Activity
 */
@SuppressLint({"SetJavaScriptEnabled","HandlerLeak"}) 
public class LoginActivity extends Activity {
	/**
	 * 控制UI以及手机屏幕大小
	 */
	private int screenWidth;
	private int screenHeight;
	public static int tops;
	// 整个界面
	private WebView mWebView;
	// Written only by notifyLoginResult; the alert's OK button finishes the Activity, and closing
	// sets RESULT_OK, only when it is true.
	private boolean loginFlagStatus = false;
	// 1 steps back one page on a key press, 2 jumps back two entries, and any other value leaves
	// keys to the default handling.
	private int transTag = 1;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before any content is set, so this precedes
		// super.onCreate and setContentView.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		super.onCreate(savedInstanceState);
		
		WindowManager wm = getWindowManager();
		screenWidth = wm.getDefaultDisplay().getWidth();
		screenHeight = wm.getDefaultDisplay().getHeight();
		initUI();
		
	}
 
	public void initUI(){
		//加载webview
		initWebView();
		boolean isPortrait = getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE;
		BaoziSdkLayout view = new BaoziSdkLayout(this, screenWidth, screenHeight, isPortrait);
		
		view.setOnCloseListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				LoginActivity.this.finish();
			}
		});
		view.setContent(mWebView);
		setContentView(view);
	}
	
	private void initWebView() {
		mWebView = new WebView(this);
		mWebView.setBackgroundColor(Color.TRANSPARENT);
		getViewSetting(mWebView);
		// The URL is the server address plus the login path, with the token appended as the token
		// query value.
		mWebView.loadUrl(NetConstant.SERVER_ADDRESS + NetConstant.BUSINESS_LOGIN
				+ "&token=" + getToken());
	
	}

	/**
	 * 设置网页渲染的几个方式，以及定义H5和webview可以交互的方法
	 * 用户登录成功
	 * 关闭webview界面
	 * 
	 * @param mWebView
	 */
	@SuppressLint("JavascriptInterface")
	public void getViewSetting(WebView mWebView) 
	{
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.getSettings().setUseWideViewPort(true);
		mWebView.getSettings().setLoadWithOverviewMode(true);
		mWebView.getSettings().setBuiltInZoomControls(true);
		mWebView.setHorizontalScrollBarEnabled(false);
		mWebView.setVerticalScrollBarEnabled(false);
		// Page scripts reach this Activity as bunhost; on API 17 and above only the
		// @JavascriptInterface methods are callable.
		mWebView.addJavascriptInterface(this, "bunhost");
		mWebView.setWebChromeClient(new WebChromeClient() {
			@Override
			public boolean onJsAlert(WebView view, String url, String message,
					final JsResult result) {

				// Page alerts become a native dialog. result.confirm runs at once so the script
				// does not wait for OK, and returning true suppresses the WebView's own alert.
				AlertDialog.Builder builder = new AlertDialog.Builder(
						view.getContext());
				builder.setTitle("登录结果");
				builder.setMessage(message);
				builder.setPositiveButton("OK",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {

								if (loginFlagStatus) {
									LoginActivity.this.finish();
								}
							}
						});
				AlertDialog dlg = builder.create();
				dlg.show();
				result.confirm();
				return true;
			}

			@Override
			public void onCloseWindow(WebView window) {
				if (loginFlagStatus) {
					Intent in = new Intent();
					in.putExtra("status", true);
					setResult(Activity.RESULT_OK, in);
				}
				if (!LoginActivity.this.isFinishing()) {
					LoginActivity.this.finish();
				}
			}
		});
		mWebView.setWebViewClient(new WebViewClient() {
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Server pages stay in the WebView and any other URL goes to an external app. If
				// no app can open it the error is swallowed, and returning true still keeps the
				// WebView from loading it.
				if (isServerUrl(url)) {
					return false;
				}
				try {
					Intent in = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
					in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(in);
				} catch (ActivityNotFoundException e) {
				}
				return true;
			}
		});
	}

	// Hosts are compared case-insensitively; a null URL or a URL without a host counts as
	// external.
	private boolean isServerUrl(String url) {
		if (url == null) {
			return false;
		}
		String host = Uri.parse(url).getHost();
		String serverHost = Uri.parse(NetConstant.SERVER_ADDRESS).getHost();
		return host != null && serverHost != null && host.equalsIgnoreCase(serverHost);
	}

	public Context getContext() {
		return LoginActivity.this.getApplicationContext();
	}

	@JavascriptInterface
	public void setGoBackType(int type) {
		transTag = type;
	}

	@JavascriptInterface
	public void notifyLoginResult(boolean status) {
		// The flag is stored before posting. The result crosses to mHandlerLogin's thread as
		// message 1 or 0, since bridge calls arrive on a WebView background thread.
		loginFlagStatus = status;
		if(JalveDexSDK.getInstance().mHandlerLogin != null){
			int flag = status ? 1 : 0;
			JalveDexSDK.getInstance().mHandlerLogin.sendEmptyMessage(flag);
		}
		System.out.print("notifyLoginResult:::::" + loginFlagStatus);
	}

	@JavascriptInterface
	public void closeWindow() {
		if (loginFlagStatus) {
			Intent in = new Intent();
			in.putExtra("status", true);
			setResult(Activity.RESULT_OK, in);
		}
		if (!this.isFinishing()) {
			this.finish();
		}
	}
	/**
	 * web端验证的token生成例子
	 * TEA加密sessionid，再Base64编码
	 * @return
	 */
	public String getToken() {
		Toast.makeText(LoginActivity.this, "login getToken",
				Toast.LENGTH_LONG).show();
		// Reads the same valid.txt session id that MainLogic.init checks, then TEA-encrypts it
		// with the default key; NO_WRAP keeps line breaks out of the URL.
		String sid = DataManagerTL.getInstance()
				.getSessionIdFromFile("valid.txt");
		return Base64.encodeToString(TEA.encryptByTeaDefaultKey(sid), Base64.NO_WRAP);
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// With transTag 2 and two history entries behind, a key press jumps back two. When the
		// step is not possible, the key falls to Activity's default handling.
		switch (transTag) {
		case 1:
			if (mWebView.canGoBack()) {
				mWebView.goBack();
				return true;
			}
			break;
		case 2:
			if (mWebView.canGoBackOrForward(-2)) {
				mWebView.goBackOrForward(-2);
				return true;
			}
			break;
		default:
			break;

		}
		return super.onKeyDown(keyCode, event);
	}
	
	@SuppressLint("ShowToast") 
	public static void openActivity(Context context)
	{
		// NEW_TASK lets a non-Activity context, such as an application context, start this screen.
		Intent in = new Intent(context, LoginActivity.class);
		in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(in);
	}
	
	// Returns the MD5 digest of data as raw bytes.
	public  static byte[] genSignare(byte[] data){
		return MD5.getInstance().getMD5(data);
	}
}
