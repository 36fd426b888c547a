/*
 * Base for every JSON request task in this package: prepareData builds a body of header and body,
 * then posts it to the server address plus mActionUrl. The header carries protocol versions, an
 * encrypted token and a device userAgent, and the subclass fills the body through makeBody. The
 * reply is read whole in onDataRecieve and parsed by parsePackage. It is checked through
 * onReceiverHeader and, only when that returns true, passed to the subclass's onReceiverBody.
 * Server error 10 queues the task with MainLogic.protocol and starts a session renewal. mReqHeader
 * and mReqUserAgent are static, so their token and settings are shared by all tasks.
 */
package com.jalvedex.sdk.net;

import android.os.Handler;
import android.os.Message;
import android.util.Base64;

import com.jalvedex.sdk.JalveDexSDK;
import com.jalvedex.sdk.base.MainLogic;
import com.jalvedex.sdk.secure.DLog;
import com.jalvedex.sdk.secure.MD5;
import com.jalvedex.sdk.secure.RSA;
import com.jalvedex.sdk.secure.TEA;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.apache.http.HttpResponse;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class ProtocolTask extends HttpTask {

    public static final int PTYPE_NORMAL = 1;//普通协议
    public static final int PTYPE_SHAKEHAND = 2;//无session参数的协议
    
	public static byte[] before = null;
	public static byte[] after = null;
    protected String mActionUrl;
    protected JSONObject mPostData;
    protected JSONObject mReqBody;
    private byte[] signare;
    private byte[] data1;
    private byte[] data2;
    private byte[] data3;
    private byte[] data4;
    private byte[] data5;
    private byte[] data6;
    private byte[] data7;
    private byte[] data8 = null;
    private byte[] pack;
    private byte[] signarebuf;

    public static int mGetSessionCount = 0;

    public static class ReqHeader {
        public int version = 1;//协议版本
        public int sdkVersion = 1;//sdk版本
        public int encMode = 0;//加密方式
        public String token = "";
        public String langTag = "zh-CN";
    }
    public static class userAgent {
        public int resolutionX = 480;//手机分辩率x
        public int resolutionY = 800;// 手机分辩率y
        public int densityDpi = 150;//手机密度dpi
        public int networkType = 1;//网络类型
        public String imei = "";//IMEI号或IMSI号
        public String imsi = "";//手机SIM上的唯一标识
        public String mac = "";//本机MAC地址
        public String cpuId = "";//当前系统的CPU ID编号
    }
    /**
     * Static and shared by every task: makeHeader overwrites token on each request and
     * SessionLogout also writes it, so the last writer decides the token seen by the next header
     * built.
     */
    public static ReqHeader mReqHeader = new ReqHeader();
    public static userAgent mReqUserAgent = new userAgent();
    
    public static class ResHeader {
        int errCode = 1;//返回结果0:表示成功，非0:表示失败
        String errMessage = "";//错误消息
    }
    protected ResHeader mResHeader;

    protected Handler mCallBack;
    /**
     * Splits a long into 8 bytes, lowest byte first; 258 (0x0102) gives {0x02, 0x01, 0, 0, 0, 0,
     * 0, 0}.
     */
    private static byte[] longToBytes(long i) {
        byte result[] = new byte[8];
        for (int j = 0; j < 8; j++) {
            result[j] = (byte) (0xff & i);
            i >>= 8;
        }
        return result;
    }

    /**
     * Per-task sequence number used as the key input of paramEncrypt and paramDecrypt:
     * milliseconds scaled by one million plus the last six digits of nanoTime, e.g. millis 5 and
     * nanoTime 1234567 give 5000000 + 234567 = 5234567.
     */
    protected long seq = System.currentTimeMillis() * 1000000 + (System.nanoTime() % 1000000);
    protected boolean loginStatus = false;

    public ProtocolTask(Handler listener) {
        super(JalveDexSDK.getInstance().getContext());
        mCallBack = listener;
    }

    /**
     * Returns the MD5 digest of the given bytes from the shared MD5 instance.
     */
    public static byte[] genSignare(byte[] binsignare) {
        return MD5.getInstance().getMD5(binsignare);
    }
    
    /**
     * 协议类型
     */
    protected int mPType = PTYPE_NORMAL;
    
    /**
     * 根据 body 和 header 构造 json 数据结构
     */
    private void makePostData() {
        try {
            mPostData = new JSONObject();

            // The header is built before makeBody runs, and both end up under the keys "header"
            // and "body"; a JSONException leaves mPostData partly filled and is only printed.
            JSONObject header = makeHeader();
            mPostData.put("header", header);
            JSONObject body = new JSONObject();        
            makeBody(body);
            mPostData.put("body", body);

        } catch (JSONException e) {
            e.printStackTrace();
        }       
    }
    
   
    
    private JSONObject makeHeader() {        
        JSONObject jsonHeader = new JSONObject();
        try {
            jsonHeader.put("version", mReqHeader.version);
            jsonHeader.put("encMode", mReqHeader.encMode);
            jsonHeader.put("sdkVersion", mReqHeader.sdkVersion);
            jsonHeader.put("langTag", mReqHeader.langTag); 
            // The init (session issue) request has no session yet, so its token is the
            // RSA-encrypted device unique id; every other action uses the session id stored in
            // valid.txt.
            if(mActionUrl == NetConstant.BUSINESS_INIT){
            	mReqHeader.token = RSA.encryptByPublic(BasicInfo.getInstance().getDeviceUniqueId());
            }else{
            	// An empty stored session id reports 10002 to the callback but does not stop the
            	// request: the header is still built from the empty id.
            	if("".equals(DataManagerTL.getInstance().getSessionIdFromFile("valid.txt")) && mCallBack != null){
            		Message msg = new Message();
            		msg.what = 10002;
        			mCallBack.sendMessage(msg);                		
            	}
         		String sid = DataManagerTL.getInstance().getSessionIdFromFile("valid.txt");     			
     			// The session id is TEA-encrypted with the default key and Base64-encoded without
     			// line breaks, so it fits in one JSON string.
     			String sidBaseEnc = Base64.encodeToString(TEA.encryptByTeaDefaultKey(sid), Base64.NO_WRAP);
     			mReqHeader.token = sidBaseEnc;     	
            }
            jsonHeader.put("token", mReqHeader.token);
            jsonHeader.put("packageid", JalveDexSDK.getInstance().getPackageId());

            makeUserAgent(jsonHeader);

        } catch (JSONException e) {
            e.printStackTrace();
        }  
        return jsonHeader;
    }

    /**
     * AES in CBC mode with ISO 10126 padding: the key must be 16, 24 or 32 bytes and the IV 16
     * bytes. Output is always a whole number of 16-byte blocks, so 20 input bytes give 32 and 16
     * input bytes also give 32. The padding bytes are random, so equal inputs can encrypt
     * differently.
     */
    public byte[] Encrypt(byte[] sSrc, byte[] sKey, byte[] iv) throws Exception {
    	byte[] encrypted = null;
        SecretKeySpec skeySpec = new SecretKeySpec(sKey, "AES");
        Cipher cipher = Cipher.getInstance("AES/CBC/ISO10126Padding");
        IvParameterSpec ivps = new IvParameterSpec(iv);
        cipher.init(Cipher.ENCRYPT_MODE, skeySpec, ivps);
        encrypted = cipher.doFinal(sSrc);
        return encrypted;
        
    }

    

    protected static void makeUserAgent(JSONObject jsonHeader) {
    	 try {
    		 JSONObject ua = new JSONObject();
             ua.put("densityDpi", mReqUserAgent.densityDpi);
             // Network type is read live from MainLogic.network on each call rather than from
             // mReqUserAgent; imei, mac and cpuId come from BasicInfo.
             ua.put("networkType", TContext.getNetworkType());
             ua.put("resolutionX", mReqUserAgent.resolutionX);
             ua.put("resolutionY", mReqUserAgent.resolutionY);            
             ua.put("imei", BasicInfo.getInstance().getIMEI());
             ua.put("mac", BasicInfo.getInstance().getMac());
             ua.put("cpuId", BasicInfo.getInstance().getCPUId());
             jsonHeader.put("userAgent", ua);
		} catch (JSONException e) {
			 e.printStackTrace();
		}      
    }
    
    /**
     * 具体协议根据实际情况继过
     * @param bodyData 
     */
    protected abstract void makeBody(JSONObject bodyData);
    public void parsePackage(String data) {
        boolean ret = false;
        JSONObject jsonpackage = null;
        try {
            jsonpackage = new JSONObject(data);
            // The reply uses capitalised keys "Header" and "Body"; malformed JSON or a missing
            // header reports -7 to onServerError, and the body is then skipped because ret stays
            // false.
            JSONObject jsonHeader = jsonpackage.getJSONObject("Header");
            ret = onReceiverHeader(jsonHeader);
        } catch (Exception e) {
            e.printStackTrace();
            onServerError(-7);
        }
        if (ret) {
            try {
                // A missing body, or an exception thrown by the subclass handler, reports -8.
                JSONObject jsonBody = jsonpackage.getJSONObject("Body");
                onReceiverBody(jsonBody);
            } catch (Exception e) {
                e.printStackTrace();
                onServerError(-8);
            }
        }
    }

    
    @Override
    protected void prepareData() {
        super.prepareData();
        addHeader("content-type", "text/json");
        addHeader("accept", "text/json");
        // PTYPE_NORMAL builds and attaches the UTF-8 JSON body; PTYPE_SHAKEHAND adds nothing here
        // beyond the two content headers and whatever super.prepareData set.
        switch (mPType) {
            case PTYPE_NORMAL:
                makePostData();
                String jsondatastr = mPostData.toString();
                try {
					// A null mActionUrl posts to the bare server address.
					setData(NetConstant.SERVER_ADDRESS + (mActionUrl == null ? "" : mActionUrl), jsondatastr.getBytes("utf-8"));
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
                break;
            case PTYPE_SHAKEHAND:               
                break;
        }

    }
    
    
    

    /**
     * 处理http 的回包
     * @param response 服务器回包数据
     */
    @Override
    protected final void onDataRecieve(HttpResponse response) throws IOException {
        // The whole entity is read into memory before parsing; the method is final, so subclasses
        // customise the reply through onHandleData instead.
        byte[] data = EntityUtils.toByteArray(response.getEntity());
        onHandleData(data);
    }

    /**
     * @param data 服务器回包数据
     */
    protected void onHandleData(byte[] data) {
        try {
            String json = new String(data, "utf-8");
            DLog.v("HttpTask", "url:" + mUrl + "json:" + json);
            parsePackage(json);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }
    /**
     * http请求失败 
     * @param errCode 具体错误码
     */
    @Override
    protected void onDataReceiveFailed(int errCode) {
    }
    /**
     * 解析协议头
     * @param header 协议头数据
     * @return true: 解析成功且错误码为0, false: 其它情况
     */
    protected boolean onReceiverHeader(JSONObject header) {
        boolean ret = false;
        mResHeader = new ResHeader();
        try {
            // A missing ErrCode or ErrMessage throws, which is printed and leaves ret false, so
            // neither onServerError nor the body handler runs.
            mResHeader.errCode = header.getInt("ErrCode");
            mResHeader.errMessage = header.getString("ErrMessage");
            if (mResHeader.errCode != 0) {
                onServerError(mResHeader.errCode);
            } else {
                ret = true;
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return ret;
    }
    /**
     * 解析协议体
     * @param body 协议体数据
     */
    protected abstract void onReceiverBody(JSONObject body);
    /**
     * 业务错误会走这里
     * @param errCode 错误码
     */
	@Override
    protected void onServerError(int errCode) {
    	//抛出的是服务器错误代码
    	if(errCode >0)
    	{
    		// Error 10 marks an expired session: the failed task is queued for a rerun, except a
    		// SessionIssue, so the renewal request is never queued as its own pending task. Then a
    		// new SessionIssue round is started with the same callback.
    		if (errCode == 10) {//当sessionId过期时 
                if (!(this instanceof SessionIssue)) {
                   MainLogic.protocol.addPendingTask(this);
                }
                MainLogic.protocol.SessionIssue(mCallBack);
            }
    	}//如果是不是服务器错误代码，抛的是网络请求错误代码
    	else
    	{
    		// Non-positive codes are local ones, and only -3 is forwarded to the callback, so the
    		// -7 and -8 from parsePackage produce no message here unless a subclass overrides this
    		// method.
    		if(errCode == -3 && mCallBack != null)
    		{
    			Message msg = Message.obtain();               
    			msg.what = -3;               
    			mCallBack.sendMessage(msg); 

    		}
    	}
        
    }
    
    protected String paramEncrypt(String pcontent) throws Exception
    {
    	// Encoding is keyed by this task's seq, so decoding must use the same seq value, as
    	// paramDecrypt does.
    	return ParamEncodeUtil.encodeParam(seq, pcontent);
    }
    
    /**
     * Returns an empty string when decoding throws.
     */
    private String paramDecrypt(String pcontent)
    {
    	String str = "";
    	try {
			str = ParamEncodeUtil.decodeParam(seq, pcontent);
		} catch (Exception e) {
			e.printStackTrace();
		}
    	return str;
    }
    
    protected String bodyEncrypt(String body){
    	return body;
    }
    protected String bodyDecrypt(String body){
    	String str = body;
		try {
			// Returns the body unchanged; the key lookup only matters if it throws, in which case
			// the result becomes an empty string.
			getBodyEncryptKey();
		} catch (Exception e) {
			e.printStackTrace();
			str = "";
		}
		return str;
    	
    }
    protected String getBodyEncryptKey(){
    	return "";
    }

    protected String getAction() {
        // The lower-cased simple class name, e.g. SessionQuery gives "sessionquery".
        return getClass().getSimpleName().toLowerCase();
    }

}
