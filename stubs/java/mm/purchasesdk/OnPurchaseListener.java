/*
 * Stand-in for the China Mobile MM billing SDK's listener, which is not here: the callbacks that
 * the game's listener overrides.
 */
package mm.purchasesdk;

import java.util.HashMap;

public interface OnPurchaseListener {
	void onInitFinish(int code);

	void onBillingFinish(int code, HashMap arg1);
}
