/*
 * Stand-in for the China Mobile MM carrier billing SDK, which is not here. No order is ever paid:
 * every order answers ORDER_UNPAID, unless a test's own call to markNextOrderPaid makes the next
 * order answer ORDER_OK with its pay code and trade id. init answers INIT_NO_APP_INFO until
 * setAppInfo has given an app id and key. The codes are this stand-in's own.
 */
package mm.purchasesdk;

import android.content.Context;

import java.util.HashMap;

public class Purchase {
	public static final int INIT_OK = 100;
	public static final int INIT_NO_APP_INFO = 110;
	public static final int ORDER_OK = 102;
	public static final int ORDER_UNPAID = 401;

	private static Purchase instance;
	private String appId;
	private String appKey;
	private String paidTradeId;

	public static synchronized Purchase getInstance() {
		if (instance == null) {
			instance = new Purchase();
		}
		return instance;
	}

	public void setAppInfo(String appId, String appKey) {
		this.appId = appId;
		this.appKey = appKey;
	}

	public void init(Context context, OnPurchaseListener listener) {
		boolean hasAppInfo = appId != null && appId.length() > 0 && appKey != null && appKey.length() > 0;
		listener.onInitFinish(hasAppInfo ? INIT_OK : INIT_NO_APP_INFO);
	}

	public void order(Context context, String payCode, OnPurchaseListener listener) {
		HashMap<String, String> result = new HashMap<String, String>();
		result.put("Paycode", payCode);
		if (paidTradeId == null) {
			listener.onBillingFinish(ORDER_UNPAID, result);
			return;
		}
		result.put("TradeID", paidTradeId);
		paidTradeId = null;
		listener.onBillingFinish(ORDER_OK, result);
	}

	/** For a test's own call only: the next order is paid under this trade id. */
	public void markNextOrderPaid(String tradeId) {
		paidTradeId = tradeId;
	}
}
