/*
 * Sends a logout request to the logout action with an empty body. The header handler sends 10009
 * to the callback when ErrCode is 0 and 10010 otherwise, and returns false, so parsePackage does
 * not call onReceiverBody. When the body handler is invoked, it stores the returned token in the
 * shared request header and restarts pending tasks.
 */
package com.jalvedex.sdk.net;

import android.os.Handler;
import android.os.Message;

import com.jalvedex.sdk.base.MainLogic;
import com.jalvedex.sdk.secure.MD5;

import org.json.JSONException;
import org.json.JSONObject;

public class SessionLogout extends ProtocolTask {
    /**
     * Own ResHeader type that hides the base field of the same name; the inherited mResHeader is
     * left untouched by this class.
     */
    private ResHeader mResHeader;
	public SessionLogout(Handler listener) {
		super(listener);
        mActionUrl = NetConstant.BUSINESS_LOGOUT;
	}

	
	@Override
	protected void makeBody(JSONObject bodyData) {
		
	}
	
	/**
	 * Joins the four values with '+' and hashes the text, e.g. 7, 42, "abc", 9 become the MD5 of
	 * "7+42+abc+9".
	 */
	public static String genSignare(long packageId, long devId, String sessionId, long nonce) {
        String signare = (String.valueOf(packageId)) + "+" + (String.valueOf(devId)) + "+" + sessionId + "+" + (String.valueOf(nonce));
        return MD5.toMD5(signare);
    }
	@Override
	protected boolean onReceiverHeader(JSONObject header){
		 boolean ret = false;
	        mResHeader = new ResHeader();
	        try {
	            mResHeader.errCode = header.getInt("ErrCode");
	            mResHeader.errMessage = header.getString("ErrMessage");
	            if(mCallBack != null){
	            	Message msg = Message.obtain();
	            	if(mResHeader.errCode == 0){
	            		msg.what = 10009;
	            	}else{
	            		msg.what = 10010;
	            	}
	            	mCallBack.sendMessage(msg);	            	
	            }
	        } catch (JSONException e) {
	            e.printStackTrace();
	        }
	        return ret;
	}
	
	@Override
	protected void onReceiverBody(JSONObject resData) {
		try {
			mReqHeader.token = resData.getString("token");		
			MainLogic.protocol.startPendingTask();
			if (mCallBack != null) {
				Message msg = Message.obtain();
				msg.what = 10009;
				mCallBack.sendMessage(msg);
			}
		} catch (Exception e) {
			onDataReceiveFailed(-8);
			e.printStackTrace();
		}
	}
	
	@Override		
	protected void onDataReceiveFailed(int errCode) {
		super.onDataReceiveFailed(errCode);
		if (mCallBack != null) {
			Message msg = Message.obtain();
			// Unlike the other session tasks, this uses the error code itself as the message code.
			msg.what = errCode;
			msg.obj = errCode;
			mCallBack.sendMessage(msg);
			
		}
	}	
	
	public static class ResHeader {
        int errCode = 1;//返回结果0:表示成功，非0:表示失败
        String errMessage = "";//错误消息
    }

}
