/*
 * Receives the intents WeChat sends back after a share and hands each one to a freshly created
 * WeChat API object, which dispatches it to onReq or onResp. The activity then finishes at once,
 * so it shows nothing. onResp maps the result code to one of three ShareSDK results: ERR_OK is
 * complete, ERR_USER_CANCEL is cancel, and every other code is failed.
 */
package com.quarozo.queen.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.quarozo.queen.share.ShareSDK;
import com.quarozo.queen.share.ShareWeiXin;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * 接收微信的分享结果，交给 ShareSDK.shareReult
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		handle(getIntent());
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent keeps getIntent current when this instance is reused for a later reply.
		setIntent(intent);
		handle(intent);
	}

	private void handle(Intent intent) {
		// The API object is built here from the app id alone, so a reply is handled whether or not
		// ShareWeiXin.init has run in this process.
		WXAPIFactory.createWXAPI(this, ShareWeiXin.APP_ID, false).handleIntent(intent, this);
		finish();
	}

	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {
		switch (resp.errCode) {
		case BaseResp.ErrCode.ERR_OK:
			ShareSDK.getInstance().shareReult(ShareSDK.SHARE_RESULT_COMPLETE);
			break;
		case BaseResp.ErrCode.ERR_USER_CANCEL:
			ShareSDK.getInstance().shareReult(ShareSDK.SHARE_RESULT_CANCEL);
			break;
		// Any other code, such as a denied or unsupported request, counts as a failed share.
		default:
			ShareSDK.getInstance().shareReult(ShareSDK.SHARE_RESULT_FAILED);
			break;
		}
	}
}
