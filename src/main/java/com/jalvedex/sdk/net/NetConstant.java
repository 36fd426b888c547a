/*
 * Holds the server's base address and the relative paths of its endpoints; callers join
 * SERVER_ADDRESS with one of the BUSINESS paths. The two page paths already carry a query string,
 * so further parameters are appended with '&', as the login test does with "&token=".
 */
package com.jalvedex.sdk.net;

/**
 * 服务器地址与各业务接口
 * BUSINESS_INIT/QUERY/GUEST/LOGOUT 以JSON方式POST，
 * BUSINESS_LOGIN/CHARGE 为网页，调用方再拼接 "&token=…"/"&uid=…"
 */
public class NetConstant {
	public static final String SERVER_ADDRESS = "http://sdk-server.example/";

	public static final String BUSINESS_INIT = "session/issue";
	public static final String BUSINESS_QUERY = "session/query";
	public static final String BUSINESS_GUEST = "session/guest";
	public static final String BUSINESS_LOGOUT = "session/logout";

	public static final String BUSINESS_LOGIN = "page/login?from=sdk";
	public static final String BUSINESS_CHARGE = "page/charge?from=sdk";
}
