/*
 * Lazily created singleton that saves and reads a session id in a named file through Filehelper;
 * RechargeActivity reads "valid.txt" through it to build its payment token.
 */
package com.jalvedex.sdk.net;

import com.jalvedex.sdk.tools.Filehelper;

public class DataManagerTL {
	private static DataManagerTL mInstance = null;
	
	public static boolean isNULL() {
		return mInstance == null;
	}
	
	public static DataManagerTL getInstance(){
		if (mInstance == null) {
			mInstance = new DataManagerTL();
		}
		return mInstance;
	}
	
	public void saveSessionId(String sessionId, String sessionFile){
		// The file is created before the id is written to it.
		Filehelper.getInstance().createDataFile(sessionFile);
		Filehelper.getInstance().saveSessionIdToFile(sessionId, sessionFile);
	}
	
	public String getSessionIdFromFile(String sessionFile){
		return Filehelper.getInstance().getSessionIdFromFile(sessionFile);
	}
}
