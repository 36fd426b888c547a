package com.jalvedex.sdk.net;

public final class SessionReq {
	public String sessionId;// SessionId
	public long packageId;// 游戏包Id
	public long devId;// 设备唯一Id
	public long nonce;// 请求的nonce
	public String signature;// 请求的签名
	public SessionReq() {
		super();
	}
	
}
