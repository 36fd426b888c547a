/*
 * Shows a full-screen payment page in a WebView and reports its outcome to the host app through a
 * Handler. openActivity stores the caller's Handler in a static field and starts the activity with
 * the order details as extras. onCreate reads them back, builds the WebView and posts an encrypted
 * session token to the charge URL. The page then calls notifyRechargeResult or closeWindow through
 * the "bunhost" JavaScript bridge, and a result reaches the Handler only while the last started
 * page is on the server's host. mPageUrl is written by WebView callbacks and read on the bridge
 * thread, hence volatile.
 */
package com.jalvedex.sdk.base;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.jalvedex.sdk.net.DataManagerTL;
import com.jalvedex.sdk.net.NetConstant;
import com.jalvedex.sdk.secure.MD5;
import com.jalvedex.sdk.secure.TEA;
import com.jalvedex.sdk.view.BaoziSdkLayout;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint({ "JavascriptInterface", "SetJavaScriptEnabled" })
public class RechargeActivity extends Activity{
	private WebView mWebView;
	private float mAmount;
	private String mProduct;
	private String mUid;
	private String mAttach;
	private String mPackageId;
	private volatile String mPageUrl;
	public static int tops = 0; 
	// Static, so it is shared by every instance: a second openActivity call replaces the handler
	// that an earlier, still open page would report to.
	public static Handler mResultCallback;
	
	private int screenWidth;
	private int screenHeight;
	int screenDensity;
    WebSettings.ZoomDensity zoomDensity;
    static final int REQUSET=1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The title feature and fullscreen flags are set before super.onCreate and before any
		// content view, because requestWindowFeature fails once content has been added.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
		super.onCreate(savedInstanceState);
		WindowManager wm = this.getWindowManager();
		// Current display size in pixels, so width and height swap with orientation; both feed the
		// layout and getScreenSize.
		screenWidth = wm.getDefaultDisplay().getWidth();
		screenHeight = wm.getDefaultDisplay().getHeight();
		screenDensity = this.getResources().getDisplayMetrics().densityDpi;
    	zoomDensity = WebSettings.ZoomDensity.MEDIUM;
        // Densities other than low, medium and high keep the MEDIUM default, so a 320 dpi screen
        // gets MEDIUM.
        switch(screenDensity){
        case DisplayMetrics.DENSITY_LOW:
            zoomDensity = WebSettings.ZoomDensity.CLOSE;
            break;     
        case DisplayMetrics.DENSITY_MEDIUM:
            zoomDensity = WebSettings.ZoomDensity.MEDIUM;
            break;        
        case DisplayMetrics.DENSITY_HIGH:
            zoomDensity = WebSettings.ZoomDensity.FAR; 
            break;
        }
        Intent intent =this.getIntent();
        // Missing extras leave the strings null and the amount 0.
        if(intent != null){
        	mAmount = intent.getFloatExtra("mAmount", 0);
        	mProduct = intent.getStringExtra("mProduct");
        	mUid = intent.getStringExtra("mUid");
        	mAttach = intent.getStringExtra("mAttach");
        	mPackageId = intent.getStringExtra("mPackageId");
        }
        // initUI must run after the extras are read, because initWebView builds the request URL
        // from them.
        initUI();
	}
	
	private void initUI(){
		initWebView();
		boolean isScreanPortrait = true;
		if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			isScreanPortrait = false;
        }
		BaoziSdkLayout container = new BaoziSdkLayout(this, screenWidth, screenHeight, isScreanPortrait);
		// Closing from the layout only finishes the activity; no result message is sent on this
		// path.
		container.setOnCloseListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				RechargeActivity.this.finish();
			}
		});
		container.setContent(mWebView);
		setContentView(container);
	}
	
	private void initWebView(){
		mWebView = new WebView(this);
		mWebView.clearHistory();
		// Passing true also clears the disk cache, so the charge page is fetched fresh rather than
		// served from an earlier load.
		mWebView.clearCache(true);
		mWebView.getSettings().setJavaScriptEnabled(true);//设置WebView支持JavaScript
		mWebView.getSettings().setUseWideViewPort(true);
		mWebView.getSettings().setLoadWithOverviewMode(true);
		mWebView.getSettings().setBuiltInZoomControls(true);
		mWebView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);//设置内容自适应屏幕大小
		mWebView.setHorizontalScrollBarEnabled(false);//禁用水平滚动条
		mWebView.setVerticalScrollBarEnabled(false);//禁用垂直滚动条
		// Exposes this activity to page scripts as "bunhost"; on API 17 and later only methods
		// marked @JavascriptInterface can be called.
		mWebView.addJavascriptInterface(this, "bunhost");
		mWebView.setWebViewClient(new WebViewClient(){
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Every navigation is loaded in this same WebView, so links stay inside the page
				// and the back key can step through them.
				view.loadUrl(url);
				return true;
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				// Recorded when loading starts, so the host check in notifyRechargeResult applies
				// to the page now loading, not only to finished ones.
				mPageUrl = url;
				super.onPageStarted(view, url, favicon);
			}
		});
		
		// Product and attach are percent-encoded while uid and packageId are appended as they are;
		// an amount of 6f appears as "6.0", and a null uid is appended as the text "null".
		String req_url = new StringBuilder(NetConstant.SERVER_ADDRESS).append(NetConstant.BUSINESS_CHARGE)
				.append("&uid=").append(mUid)
				.append("&amount=").append(mAmount)
				.append("&product_name=").append(Uri.encode(mProduct))
				.append("&packageId=").append(mPackageId)
				.append("&attach=").append(Uri.encode(mAttach)).toString();
		// The Base64 token string is sent as the raw POST body.
		mWebView.postUrl(req_url, getToken().getBytes());
	}
	
	public static void openActivity(Context context, String uid, float amount, String product, String packageId, String attach, Handler resultCallback){
		mResultCallback = resultCallback;
		Intent intent = new Intent(context, RechargeActivity.class);
		intent.putExtra("mAmount", amount);
		intent.putExtra("mProduct", product);
		intent.putExtra("mAttach", attach);
		intent.putExtra("mUid", uid);
		intent.putExtra("mPackageId", packageId);
		// NEW_TASK is needed because the context may not be an Activity, and starting an activity
		// from such a context requires it.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		// Back steps through the WebView's history first and only falls through to the default
		// handling when no earlier page remains.
		if(keyCode == KeyEvent.KEYCODE_BACK){
	        if(mWebView.canGoBack()) {
	        	mWebView.goBack();
	        	result = true;
	        }else{
	        	result =  super.onKeyDown(keyCode, event);
	        }
		}else{
			result = super.onKeyDown(keyCode, event);	
		}
        return result;
    }
	
	public String getToken(){
		// Reads the session id saved under "valid.txt", encrypts it with TEA's default key and
		// Base64-encodes it without line breaks so the POST body is a single line.
		String key = DataManagerTL.getInstance().getSessionIdFromFile("valid.txt");
		return Base64.encodeToString(TEA.encryptByTeaDefaultKey(key),Base64.NO_WRAP);
	}
	
	public JSONObject getScreenSize(){
		JSONObject size = new JSONObject();
		try {
			// Multiplying before dividing keeps the integer result close, e.g. a 1080x1920 screen
			// gives 990 by 1440.
			size.put("width", screenWidth * 11/12);
			size.put("height", screenHeight * 3/4);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return size;
	}

	@JavascriptInterface
	public void notifyRechargeResult(String userId, String orderId, String amount, String packageId, String attach){
		// Results from pages on any other host are logged and dropped, so neither success nor
		// failure is sent.
		if(!isServerPage(mPageUrl)){
			Log.w("BaoziSDK", "recharge result ignored from page " + mPageUrl);
			return;
		}
		Log.i("BaoziSDK", "result amount="+amount);
		try{
			if(mResultCallback != null){
				Message callback = Message.obtain();
				// Success needs a non-empty amount that parses above zero; "0" or "-5" send 10012,
				// and "abc" throws NumberFormatException, which the outer catch turns into 10012.
				if(amount != null && amount.length() > 0 && ! (Float.valueOf(amount) <= 0f) ){
					JSONObject json = new JSONObject();
					try {
						json.put("orderId", orderId);
						json.put("amount", amount);
						json.put("userId", userId);
						json.put("packageId", packageId);
						json.put("attach", attach);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					// A success message carries the order fields as a JSONObject with what 10011;
					// a failure has what 10012 and no obj.
					callback.obj = json;
					callback.what = 10011;
					mResultCallback.sendMessage(callback);
				}else{
					callback.what = 10012;
					mResultCallback.sendMessage(callback);
				}
			}
		}catch(Exception e){
			// Any exception here still gives the caller a failure result as long as a handler is
			// set.
			e.printStackTrace();
			if(mResultCallback != null)
				mResultCallback.sendEmptyMessage(10012);
		}
	}
	
	private boolean isServerPage(String url){
		if(url == null){
			return false;
		}
		// Only hosts are compared, case-insensitively, so scheme, port and path are ignored; a
		// null URL or a URL without a host never matches.
		String pageHost = Uri.parse(url).getHost();
		String serverHost = Uri.parse(NetConstant.SERVER_ADDRESS).getHost();
		return pageHost != null && serverHost != null && pageHost.equalsIgnoreCase(serverHost);
	}
	
	@JavascriptInterface
	public void closeWindow(){
		// Guards against finishing twice when the page calls closeWindow repeatedly.
		if(!isFinishing()){
			this.finish();
		}
	}
	
	@Override
    protected void onDestroy() {
		super.onDestroy();
		Log.i("abc", "onDestroy");
	}
	
	// Returns the MD5 digest bytes of source, computed by the shared MD5 instance.
	public static byte[] genSignare(byte[] source){
		return MD5.getInstance().getMD5(source);
	}
	
}
