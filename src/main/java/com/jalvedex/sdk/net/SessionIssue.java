/*
 * Requests a new session id by posting to the init action, whose header token is the RSA-encrypted
 * device id. On success it saves the returned SessionId to valid.txt, restarts the tasks queued by
 * onServerError after error 10, and reports 10001. A failure reports 10002 with the error code in
 * obj.
 */
package com.jalvedex.sdk.net;

import android.os.Handler;
import android.os.Message;

import com.jalvedex.sdk.base.MainLogic;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONObject;

public class SessionIssue extends ProtocolTask {

	public static final String TAG = SessionIssue.class.getSimpleName();
	
	public SessionIssue(Handler listener) {
		super(listener);
		mActionUrl = NetConstant.BUSINESS_INIT;
	}
	
	@Override
	protected void makeBody(JSONObject bodyData) {
		
	}
	/**
	 * AES/CBC/ISO10126 decryption that returns null instead of throwing on a bad key, IV, padding
	 * or ciphertext.
	 */
	public static byte[] Decrypt(byte[] sSrc, byte[] sKey, byte[] iv) throws Exception {
        try {
        	byte[] original = null;
    		SecretKeySpec skeySpec = new SecretKeySpec(sKey, "AES");
            Cipher cipher = Cipher.getInstance("AES/CBC/ISO10126Padding");
            IvParameterSpec ivps = new IvParameterSpec(iv);
            cipher.init(Cipher.DECRYPT_MODE, skeySpec, ivps);
            try {            	
                original = cipher.doFinal(sSrc);  
            }
            catch (Exception e) {
                System.out.println(e.toString());
                return null;
            } 
            
            
            
            return original;
        } catch (Exception ex) {
            System.out.println(ex.toString());
            return null;
        }
    }
	
	@Override
	protected void onReceiverBody(JSONObject resData) {
		try {
			String sessionId = resData.getString("SessionId");
			// Saved before startPendingTask, so pending tasks that build their headers afterwards
			// read the new id from the file.
			DataManagerTL.getInstance().saveSessionId(sessionId,"valid.txt");			
			MainLogic.protocol.startPendingTask();
			if (mCallBack != null) {
				Message msg = Message.obtain();
				msg.what = 10001;
				mCallBack.sendMessage(msg);
			}
		} catch (Exception e) {
			// A missing SessionId or a failing save reaches the callback as 10002 with obj -8.
			onDataReceiveFailed(-8);
			e.printStackTrace();
		}
	}
	
	@Override		
	protected void onDataReceiveFailed(int errCode) {
		super.onDataReceiveFailed(errCode);
		if (mCallBack != null) {
			Message msg = Message.obtain();
			msg.what = 10002;
			msg.obj = errCode;
			mCallBack.sendMessage(msg);
			
		}
	}
}
