/*
 * Bridges Lua scripts to the in-app purchase library. setContext stores the activity, which must
 * happen before either initializeSDK or payment runs, since both dereference it at once. Each of
 * those calls moves to the UI thread to call the Purchase singleton, then moves back to the GL
 * thread to pass a result string to the Lua callback. Each Lua function id is released right after
 * its one callback, so an id serves only one request.
 */
package com.quarozo.queen;

import android.widget.Toast;

import com.quarozo.queen.mobileMM.IAPListener;

import java.util.HashMap;

import mm.purchasesdk.Purchase;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;

public class MobileMM_SDK {

	/**
	 * Set from Queen.onCreate and used for the thread hops, as the Android context for the
	 * purchase calls, and for the toasts.
	 */
	static Cocos2dxActivity context;

	public static void setContext(Cocos2dxActivity context_) {
		context = context_;
	}

	/**
	 * 移动初始化方法
	 */
	public static void initializeSDK(final String packageid,
			final String packagekey, final int luaFunctionId) {

		context.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				// Called when initializing Billing SDK Appid Appkey
				Purchase.getInstance().setAppInfo(packageid, packagekey);

				// Billing SDK initializing
				Purchase.getInstance().init(context, new IAPListener() {

					@Override
					public void onInitFinish(int code) {
						final String ret = String.valueOf(code);
						// Lua callbacks are invoked on the GL thread, so the init code, as a
						// decimal string such as "100", is posted there rather than passed from
						// the listener's thread.
						context.runOnGLThread(new Runnable() {
							@Override
							public void run() {
								Cocos2dxLuaJavaBridge.callLuaFunctionWithString(
										luaFunctionId, ret);
								// The id is released after its single call, so the Lua side must
								// register a new function for every init.
								Cocos2dxLuaJavaBridge
										.releaseLuaFunction(luaFunctionId);
							}
						});
					}
				});
			}
		});

	}

	/**
	 * 移动支付方法
	 */
	public static void payment(final String mPaycode, final String orderid,
			final int luaFunctionId) {

		context.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				Purchase.getInstance().order(context, mPaycode,
						new IAPListener() {

							@Override
							public void onBillingFinish(int code, HashMap arg1) {
								// 可以从arg1中获取paycode、tradeid
								// 获取订购结果
								String tmp = String.valueOf(code);
								// The result is comma-separated: code, the caller's orderid, then
								// Paycode and TradeID when present; e.g. code 102, order A7,
								// paycode P1 and blank TradeID gives "102,A7,P1".
								tmp += "," + orderid;
								// Codes 102, 104 and 1001 count as success; any other code shows
								// the failure toast and returns only "code,orderid".
								if (code == 102 || code == 104 || code == 1001) {
									if (arg1 != null) {
										String paycode = (String) arg1
												.get("Paycode");
										// Blank or missing fields are left out, not written as
										// empty, so only the first two field positions are fixed.
										if (paycode != null
												&& paycode.trim().length() != 0)
											tmp += "," + paycode;
										String tradeID = (String) arg1
												.get("TradeID");
										if (tradeID != null
												&& tradeID.trim().length() != 0)
											tmp += "," + tradeID;
									}
									// 进行一些提示,该分支只作为提示使用
									Toast.makeText(context, "订购成功",
											Toast.LENGTH_SHORT).show();
								} else {
									// 进行一些提示,该分支只作为提示使用
									Toast.makeText(context, "订购失败",
											Toast.LENGTH_SHORT).show();
								}
								final String ret = tmp;
								context.runOnGLThread(new Runnable() {
									@Override
									public void run() {
										Cocos2dxLuaJavaBridge
												.callLuaFunctionWithString(
														luaFunctionId, ret);
										Cocos2dxLuaJavaBridge
												.releaseLuaFunction(luaFunctionId);
									}
								});
							}
						});
			}
		});

	}

}
