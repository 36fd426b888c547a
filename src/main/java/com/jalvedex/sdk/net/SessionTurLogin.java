/*
 * Sends a guest login request with an empty body; the header alone decides the outcome, reported
 * as 10007 on ErrCode 0 or 10008 otherwise, with ErrMessage as obj.
 */
package com.jalvedex.sdk.net;

import android.os.Handler;
import android.os.Message;

import org.json.JSONException;
import org.json.JSONObject;

public class SessionTurLogin extends ProtocolTask {

	public SessionTurLogin(Handler listener) {
		super(listener);
		mActionUrl = NetConstant.BUSINESS_GUEST;
	}

	@Override	
	protected void makeBody(JSONObject bodyData) {
		
	}

	@Override
	protected void onReceiverBody(JSONObject resData) {
		
	}
	
	@Override
	protected boolean onReceiverHeader(JSONObject header){
	        mResHeader = new ResHeader();
	        try {
	            mResHeader.errCode = header.getInt("ErrCode");
	            mResHeader.errMessage = header.getString("ErrMessage");
	            if(mCallBack != null){
	            	Message msg = Message.obtain();
	            	if(mResHeader.errCode == 0){
	            		msg.what = 10007;
	            	}else{
	            		msg.what = 10008;
	            	}
	            	msg.obj = mResHeader.errMessage;
	            	mCallBack.sendMessage(msg);	            	
	            }
	        } catch (JSONException e) {
	            e.printStackTrace();
	        }
	        // Returns true even on an error code or a header parse failure, so parsePackage goes
	        // on to the body step. onServerError is not called here, so code 10 starts no session
	        // renewal.
	        return true;
	}

}
