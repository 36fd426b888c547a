package com.quarozo.queen;

import org.cocos2dx.lib.Cocos2dxActivity;

/**
 * Bridge from Lua to local device functions. setContext must be called before any other method.
 */
public class Local_SDK {

	static Cocos2dxActivity context;

	public static void setContext(Cocos2dxActivity context) {
		Local_SDK.context = context;
	}
}
