package com.jalvedex.sdk.net;

public final class SessionInfo {
	public String sessionId;// string 返回的SessionId
	public boolean loginState;// 是否登录状态
	public String uid;// 返回的用户id
	public String regTime;// 注册时间
	public String uName;// 用户名称
	public String gid;// 来自渠道Id
	public String mobNumber;// 绑定手机号
	public String  lastEvent;// 最后一次登录时间
	public String loginTime;// 登录次数
	public String deviceId;// 设备Id

	public SessionInfo() {
		super();
	}

}
