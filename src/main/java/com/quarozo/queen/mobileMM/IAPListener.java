/*
 * Supplies empty purchase callbacks so that a subclass overrides only the ones it needs; used as
 * it is, it ignores both the init result and the billing result.
 */
package com.quarozo.queen.mobileMM;

import java.util.HashMap;

import mm.purchasesdk.OnPurchaseListener;

/**
 * 移动计费结果监听，默认不做处理，由 MobileMM_SDK 中的匿名子类覆盖所需的回调
 */
public class IAPListener implements OnPurchaseListener {

	@Override
	public void onInitFinish(int code) {
	}

	@Override
	public void onBillingFinish(int code, HashMap arg1) {
	}
}
