/*
 * Lets Lua scripts drive the JalveDexSDK calls. setContext must store the activity before any
 * other method, since each one uses it to run the SDK call on the UI thread. Each callback then
 * switches to the GL thread, passes one result string to the Lua function identified by
 * luaFunctionId, and releases that id. Init and guest login report "success" or "failed", while
 * payment reports comma-joined fields.
 */
package com.quarozo.queen;

import android.util.Log;
import android.widget.Toast;

import com.jalvedex.sdk.JalveDexSDK;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.json.JSONObject;

public class Baozi_SDK {
	
	static Cocos2dxActivity context;
	
	public static void setContext(Cocos2dxActivity context){
		Baozi_SDK.context = context;
	}
	

	public static void initializeSDK(final String packageid, final String packagekey, final int luaFunctionId) {
		
		Log.i("ddz", "initializeSDK .... ");
		
        context.runOnUiThread(new Runnable(){
            @Override
            public void run() {
            	
            	JalveDexSDK.init(context, packageid, packagekey, new JalveDexSDK.BaoziPayCallback() {
					@Override
					public void onSuccess(Object obj) {
						// If obj is null or not a Boolean, the unboxing or the cast throws inside
						// the try, so Lua receives the empty string rather than "failed".
						String ret = "";
						try {							
							boolean flag = (Boolean)obj;
							if (obj != null && flag)
								ret = "success";
							else
								ret = "failed";
						} catch (Exception e) {
						}
						
						// Copied into a final local so that the anonymous Runnable can capture it.
						final String finalRet = ret;
						
						Log.i("ddz", "initializeSDK .... ret = " + finalRet);
						context.runOnGLThread(new Runnable() {
				            @Override
				            public void run() {
				            	// The release follows the call and frees the Lua function
				            	// reference held for this id. Every callback below uses the same
				            	// order.
				            	Cocos2dxLuaJavaBridge.callLuaFunctionWithString(luaFunctionId,finalRet);
				            	Cocos2dxLuaJavaBridge.releaseLuaFunction( luaFunctionId);
				            }
				         });
					}
					
					@Override
					public void onFailed(Object object) {
						Log.i("ddz", "initializeSDK onFailed ... ");
						context.runOnGLThread(new Runnable() {
				            @Override
				            public void run() {
				            	Cocos2dxLuaJavaBridge.callLuaFunctionWithString(luaFunctionId,"failed");
				            	Cocos2dxLuaJavaBridge.releaseLuaFunction( luaFunctionId);
				            }
				         });
					}
				});
	    		
            }
         });		
	}
	
	public static void guestLogin(final int luaFunctionId){
		
		Log.i("ddz", "guestLogin ... ");
		
		context.runOnUiThread(new Runnable(){
			@Override
			public void run() {
				JalveDexSDK.getInstance().guestLogin(context, new JalveDexSDK.BaoziPayCallback() {
					@Override
					public void onSuccess(Object obj) {
						// Unlike initializeSDK, the instanceof check turns a null or non-Boolean
						// result into "failed".
						boolean flag = obj instanceof Boolean && (Boolean)obj;
						String ret = "";
						if (obj != null && flag)
							ret = "success";
						else
							ret = "failed";
						
						final String finalRet = ret;
						
						context.runOnGLThread(new Runnable() {
				            @Override
				            public void run() {
				            	Cocos2dxLuaJavaBridge.callLuaFunctionWithString(luaFunctionId,finalRet);
				            	Cocos2dxLuaJavaBridge.releaseLuaFunction( luaFunctionId);
				            }
				         });
					}
					
					@Override
					public void onFailed(Object object) {
						context.runOnGLThread(new Runnable() {
				            @Override
				            public void run() {
				            	Cocos2dxLuaJavaBridge.callLuaFunctionWithString(luaFunctionId,"failed");
				            	Cocos2dxLuaJavaBridge.releaseLuaFunction( luaFunctionId);
				            }
				         });
					}
				});
				
			}
		});
	}
	
	public static void payment(final String price, final String product, final String orderid, final int luaFunctionId){
		
		Log.i("ddz", "payment ... ");
		
		context.runOnUiThread(new Runnable(){
			@Override
			public void run() {
				
				// price must be a decimal string that Float.valueOf accepts, such as "6.00".
				JalveDexSDK.getInstance().doRecharge(context, Float.valueOf(price), product, orderid, new JalveDexSDK.BaoziPayCallback() {
					@Override
					public void onSuccess(Object obj) {						
						String str = "";
						if (obj != null) {
							// Example: orderid "A7", product "gold" and attach "x" give
							// "success,A7,gold,x". Without attach, the last field is left off.
							JSONObject jOb = (JSONObject) obj;							
							str = "success";
							str = str + "," + orderid;
							str = str + "," + product;

							try {
								// If reading attach throws, the toast is skipped and str keeps the
								// fields already added, so Lua still receives a success string.
								if (jOb.has("attach")) {
									str = str + "," + jOb.getString("attach");
								}								
								
								Log.i("ddz", "payment ... str = " + str);
								Toast.makeText(context, "订购成功", Toast.LENGTH_SHORT).show();
							} catch (Exception e) {
								e.printStackTrace();
							}

						} else {
							// failed1 marks a success callback with no data, and failed2 below
							// marks a failure callback. Both carry the order id, e.g.
							// "failed1,A7".
							str = "failed1";
							str = str + "," + orderid;
							
							Toast.makeText(context, "订购失败", Toast.LENGTH_SHORT).show();
						}
						
						final String finalStr = str;
						
						context.runOnGLThread(new Runnable() {
							@Override
							public void run() {
								Cocos2dxLuaJavaBridge.callLuaFunctionWithString(
										luaFunctionId, finalStr);
								Cocos2dxLuaJavaBridge
										.releaseLuaFunction(luaFunctionId);
							}
						});
					}
					
					@Override
					public void onFailed(Object object) {
						Log.i("ddz", "payment onFailed ... ");
						
						Toast.makeText(context, "订购失败", Toast.LENGTH_SHORT).show();
						
						String str = "failed2";
						str = str + "," + orderid;
						
						final String finalStr = str;
						
						context.runOnGLThread(new Runnable() {
							@Override
							public void run() {
								Cocos2dxLuaJavaBridge.callLuaFunctionWithString(
										luaFunctionId, finalStr);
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
