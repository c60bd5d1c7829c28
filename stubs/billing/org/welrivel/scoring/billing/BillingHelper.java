/*
 * Stand-in for the store's billing service, which can't be had here: it answers unpaid.
 */
package org.welrivel.scoring.billing;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

/**
 * Answers on the main thread, as the store does: setup succeeds, the inventory owns nothing and
 * every purchase flow fails with "billing unavailable".
 */
public class BillingHelper {

	static final int BILLING_UNAVAILABLE = 3;

	private final Handler handler = new Handler(Looper.getMainLooper());

	public BillingHelper(Activity activity, String publicKey) {
	}

	public void enableDebugLogging(boolean enable) {
	}

	public void startSetup(final SetupListener listener) {
		handler.post(() -> listener.onSetupFinished(new BillingResult(0, "Setup successful.")));
	}

	public void queryInventoryAsync(final InventoryListener listener) {
		handler.post(() -> listener.onQueryInventoryFinished(new BillingResult(0, "Inventory refresh successful."), new Inventory()));
	}

	public void launchPurchaseFlow(Activity activity, String sku, int requestCode, final PurchaseListener listener, String payload) {
		handler.post(() -> listener.onPurchaseFinished(new BillingResult(BILLING_UNAVAILABLE, "The store's billing service is not available here."), null));
	}

	/**
	 * Always false here, because launchPurchaseFlow opens no store screen whose result could come
	 * back, so no request code is ever matched.
	 */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		return false;
	}

	public void dispose() {
		handler.removeCallbacksAndMessages(null);
	}
}
