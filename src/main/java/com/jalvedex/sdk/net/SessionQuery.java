/*
 * Queries the current session, accepting the reply only when its SessionId is non-empty and equals
 * the id stored in valid.txt. The optional UserInfo fields are then copied into a SessionInfo,
 * sent as message 10003 with obj {SessionInfo, raw body JSON}. A mismatched or absent id reports
 * 10004 with arg1 -1, and any JSON error reports 10004 with arg1 -8.
 */
package com.jalvedex.sdk.net;

import android.os.Handler;
import android.os.Message;

import com.jalvedex.sdk.secure.MD5;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;

public class SessionQuery extends ProtocolTask {
	
	public SessionQuery(Handler listener) {
		super(listener);
		mActionUrl = NetConstant.BUSINESS_QUERY;
	}

	@Override
	protected void makeBody(JSONObject bodyData) {
		
	}
	
	/**
	 * Replaces every "T" with a space, so a date and time joined by "T" matches "yyyy-MM-dd
	 * HH:mm:ss"; text that still fails to parse yields null.
	 */
	public Date getDate(String date)
	{
		String go = date.replaceAll("T", " ");
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date da = null;
		try {
			da = sdf.parse(go);		
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return da;
	}
	@Override
	protected void onReceiverBody(JSONObject resData) {
		try {
			if(resData.has("SessionId"))
			{
				
				String sid = resData.getString("SessionId");
				String sidfile = DataManagerTL.getInstance().getSessionIdFromFile("valid.txt");
				// The id is compared against the file on every reply, so a session renewed after
				// this request was built also fails with -1.
				if(sid == null || sid.length() <= 0 ||
						sidfile == null || sidfile.length()<=0 ||
						sidfile.equals(sid)== false){
					//sessionId为空或与本地保存的不一致
					onDataReceiveFailed(-1);					 
					return;
				}				
				SessionInfo sessionInfo = new SessionInfo();					
				
				sessionInfo.sessionId = sid;
				// The "r" flag and the UserInfo object are required, and if either is missing the
				// exception path reports -8. Each user field below is copied only when present and
				// otherwise stays null.
				sessionInfo.loginState = resData.getBoolean("r");
				
				JSONObject  userinfo = resData.getJSONObject("UserInfo");
				if(userinfo.has("uid"))
				{
					sessionInfo.uid = userinfo.getString("uid");
				}				
				if(userinfo.has("regtime"))
				{
					sessionInfo.regTime = userinfo.getString("regtime");
				}
				if(userinfo.has("uname"))
				{
					sessionInfo.uName = userinfo.getString("uname");
				}				
				if(userinfo.has("gid"))
				{
					sessionInfo.gid = userinfo.getString("gid");
				}
				if(userinfo.has("mobnumber"))
				{
					sessionInfo.mobNumber = userinfo.getString("mobnumber");
				}				
				if(userinfo.has("lastevent"))
				{
					sessionInfo.lastEvent = userinfo.getString("lastevent");
				}
				if(userinfo.has("logintimes"))
				{
					sessionInfo.loginTime = userinfo.getString("logintimes");
				}
				if(userinfo.has("deviceid"))
				{
					sessionInfo.deviceId = userinfo.getString("deviceid");
				}								
				if (mCallBack != null) {
					Object[] obj = new Object[2];
					obj[0] = sessionInfo;
					obj[1] = resData.toString();
					Message msg = Message.obtain();
					msg.obj = obj;
					msg.what = 10003;				
					mCallBack.sendMessage(msg);
				}				
			}
			else
				onDataReceiveFailed(-1);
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
			msg.what = 10004;
			msg.arg1 = errCode;
			mCallBack.sendMessage(msg);
			
		}
	}	

	/**
	 * Same signature as SessionLogout.genSignare: the four values joined with '+' and MD5-hashed.
	 */
	public static String genSignare(long packageId, long devId, String sessionId, long nonce) {
        String signare = (String.valueOf(packageId)) + "+" + (String.valueOf(devId)) + "+" + sessionId + "+" + (String.valueOf(nonce));
        return MD5.toMD5(signare);
    }

}
