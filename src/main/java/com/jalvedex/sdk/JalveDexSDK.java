/*
 * Exposes the SDK's public calls as a lazily created singleton that holds the app's context,
 * package id, public key and a single result callback. Each call checks the network and replaces
 * the stored callback. It then either submits a request through MainLogic's static protocol
 * objects or opens the login or recharge Activity. Replies come back as Message codes on
 * mInitHandler, mHandler or mHandlerLogin, which turn them into onSuccess or onFailed on whichever
 * callback was stored last. doRecharge needs the SessionInfo that a 10003 reply stores, so init
 * has to complete first.
 */
package com.jalvedex.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.jalvedex.sdk.base.LoginActivity;
import com.jalvedex.sdk.base.MainLogic;
import com.jalvedex.sdk.base.RechargeActivity;
import com.jalvedex.sdk.net.NetUtils;
import com.jalvedex.sdk.net.SessionInfo;

/**
 * SDK对外统一接口开放处
 * 1.对外接口封装类
 * 2.添加通用字段
 */
public class JalveDexSDK {

	public static JalveDexSDK mInstance = null;
	
	public Context mContext;
	public String mPackageId;
	public String mPublicKey;
	/**
	 * Each entry point overwrites this before starting work, so a reply goes to the most recently
	 * registered callback, not necessarily to the call that caused it.
	 */
	public BaoziPayCallback notifyResult;
	/**
	 * 登录页面的结果：1 登录成功，0 登录失败
	 */
	public Handler mHandlerLogin = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// LoginActivity posts 1 for success and 0 otherwise; the flag is updated even when no
			// callback is set.
			bLoginFlag = msg.what == 1;
			if (notifyResult == null)
				return;
			if (bLoginFlag)
				notifyResult.onSuccess(true);
			else
				notifyResult.onFailed("登录失败");
		}
	};
	public Handler mHandlerLogout;
	public Handler mHandlerRecharge;

	private boolean bLoginFlag = false;
	
	public Handler mHandlerTurLogin;
	
	public interface BaoziPayCallback {
		public void onSuccess(Object resultInfo);

		public void onFailed(Object errorInfo);
	}

	public static JalveDexSDK getInstance() {
		if (mInstance == null) {
			mInstance = new JalveDexSDK();
		}
		return mInstance;
	}

	/**
	 * 初始化接口
	 * @param context
	 * @param packageId
	 * @param publicKey
	 * @param notify
	 */
	public  static void init(Context context, String packageId,String publicKey,
			BaoziPayCallback notify) {
		// A network failure is reported straight to notify and leaves the stored callback
		// untouched.
		if (!NetUtils.isNetworkAvailable(context)) {
			if (notify != null)
				notify.onFailed("网络异常");
			return;
		}
		JalveDexSDK.getInstance().initSdk(context, packageId, publicKey, notify);
	}

	public  int mInitTime = 0;
	public  void initSdk(Context context,String packageId,String publicKey,
			BaoziPayCallback notify){
		notifyResult = notify;
		mContext = context;
		mPackageId = packageId;
		mPublicKey = publicKey;
		// MainLogic.init sends a session query when a session id is stored and a session issue
		// otherwise; either reply arrives on mInitHandler.
		MainLogic.getInstance().init(context, mInitHandler);
	}
	
	/**
	 * 用户是否登陆
	 */
	public boolean getLoginFlag() {
		System.out.print(bLoginFlag);
		// Written by mHandlerLogin, set true by the guest-login reply 10007 and cleared by the
		// logout reply 10009.
		return bLoginFlag;
	}

	
	/**
	 * 查询用户信息接口
	 * @param context
	 * @param notify
	 */
	public void query(Context context, BaoziPayCallback notify) {
		if (!NetUtils.isNetworkAvailable(context)) {
			if (notify != null)
				notify.onFailed("网络异常");
			return;
		}
		notifyResult = notify;
		// The reply arrives on mHandler, where 10003 replaces mSessionInfo and 10004 reports a
		// query failure.
		MainLogic.protocolQuery.SessionQuery(mHandler);
	}

	/**
	 * 登录接口
	 * @param context
	 * @param notify
	 */
	public void doLogin(Context context, BaoziPayCallback notify) {
		if (!NetUtils.isNetworkAvailable(context)) {
			if (notify != null)
				notify.onFailed("网络异常");
			return;
		}
		notifyResult = notify;
		// The result arrives later on mHandlerLogin, when the login page calls notifyLoginResult.
		LoginActivity.openActivity(context);
	}
	
	/**
	 * 支付接口
	 * @param context
	 * @param amount
	 * @param product
	 * @param attach
	 * @param notify
	 */
	public void doRecharge(Context context, float amount, String product,
			String attach, BaoziPayCallback notify) {
		

		if (!NetUtils.isNetworkAvailable(context)) {
			if (notify != null)
				notify.onFailed("网络异常");
			return;
		}
		notifyResult = notify;
		// Zero is rejected as well as negative amounts.
		if(amount <= 0){
			notifyResult.onFailed("充值金额小于0");
			return;
		}
		// mSessionInfo stays null until a 10003 reply arrives, so calling this before init
		// completes reports the SDK as uninitialized.
		if(mSessionInfo != null){
			if(mSessionInfo.loginState){
				//调用充值activity
				RechargeActivity.openActivity(context, mSessionInfo.uid, amount, product, mPackageId, attach,mHandler);
			}else
				notifyResult.onFailed("用户未登录");
		}else
			notifyResult.onFailed("BaoziSDK未初始化");
	}
	
	/**
	 * 游客登入
	 * @param context
	 * @param notify
	 */
	public void guestLogin(Context context, BaoziPayCallback notify){
		if (!NetUtils.isNetworkAvailable(context)) {
			if (notify != null)
				notify.onFailed("网络异常");
			return;
		}
		notifyResult = notify;
		MainLogic.protocolUserTurLogin.SessionTurLogin(mHandler);
	}

	/**
	 * 注销用户的帐号
	 * @param context
	 * @param notify
	 */
	public void logout(Context context, BaoziPayCallback notify) {
		if (!NetUtils.isNetworkAvailable(context)) {
			if (notify != null)
				notify.onFailed("网络异常");
			return;
		}
		notifyResult = notify;
		MainLogic.protocolLogout.SessionLogout(mHandler);
	}
	/**
	 * 成功获取到sessionid
	 */
	SessionInfo mSessionInfo = null;
	Handler mInitHandler =  new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// 10001 chains a session query and 10004 retries a session issue on this same handler.
			// MainLogic counts issues: with issueCount at 0, the fourth call in a row sends no
			// request and posts 10002 here, which ends the loop with an init failure.
			switch (msg.what) {
			case 10001: 
				MainLogic.protocolQuery.SessionQuery(mHandler);
				break;
			case -3:
			case 10002:
				if (notifyResult != null)
					notifyResult.onFailed("初始化失败，请稍后重试");
				break;
			case 10003:
				if(mSessionInfo == null)
					mSessionInfo = new SessionInfo();
				// msg.obj must be an Object[] with the SessionInfo at index 0; any other shape
				// throws ClassCastException.
				Object[] objs = (Object[]) msg.obj;
				mSessionInfo = (SessionInfo) objs[0];
				if (notifyResult != null)
					notifyResult.onSuccess(true);
				break;
			case 10004: 
				  MainLogic.protocol.SessionIssue(mInitHandler);
				  break;
			}
		}
	};
	/**
	 * 与服务器返回数据有关
	 */
	Handler mHandler =  new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 10001:
				if (notifyResult != null)
					notifyResult.onSuccess(true);
				break;
			case 10002:
				  if (notifyResult != null)
					   notifyResult.onFailed("初始化失败，请稍后重试");
				  break;
			case 10003:
				if(mSessionInfo == null)
					mSessionInfo = new SessionInfo();
				Object[] objs = (Object[]) msg.obj;
				mSessionInfo = (SessionInfo) objs[0];
				if (notifyResult != null){
					notifyResult.onSuccess(true);
				}
				break;
			case 10004:
				if (notifyResult != null)
					notifyResult.onFailed("查询用户信息失败");
				break;
			case 10005:
			// Consumed without calling the callback, so the caller gets no reply for these codes.
			case 10006:
				break;
			case 10007:
				bLoginFlag = true;
				if (notifyResult != null)
					notifyResult.onSuccess(true);
				break;
			case 10008:
				  if (notifyResult != null)
					   notifyResult.onFailed("游客登录失败");
				  break;
			case 10009:
				bLoginFlag = false;
				if (notifyResult != null)
					   notifyResult.onSuccess(true);
				break;
			case 10010:
				if (notifyResult != null)
					   notifyResult.onFailed("注销失败");
				break;
			case 10011:
				// Passes msg.obj through as the result instead of true.
				if (notifyResult != null)
					   notifyResult.onSuccess(msg.obj);
				break;
			case 10012:
				if (notifyResult != null)
					   notifyResult.onFailed("充值失败");
				break;
				// -3 and any unlisted code both report onFailed with a null error.
				case -3:
					if (notifyResult != null)
						   notifyResult.onFailed(null);
					break;
			default:
				  if (notifyResult != null)
					   notifyResult.onFailed(null);
				  break;
			}
		}
	};
	
	public String getPackageId(){		
		return mPackageId;
	}
	public String getPublicKey(){
		return mPublicKey;
	}
	
	public SessionInfo getSessionInfo(){
		return mSessionInfo;
	}
	
	public Context getContext(){
		return mContext; 
	}
}
