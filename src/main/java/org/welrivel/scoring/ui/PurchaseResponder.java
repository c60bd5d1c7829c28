/*
 * Receives the outcome of one launched purchase and, after checking the result and the request id
 * carried as developer payload, hands known premium SKUs to the manager.
 */
package org.welrivel.scoring.ui;

import android.util.Log;

import org.welrivel.scoring.billing.BillingResult;
import org.welrivel.scoring.billing.Purchase;
import org.welrivel.scoring.billing.PurchaseListener;

/**
 * Purchase responder. Handles the results of purchase requests.
 */
class PurchaseResponder implements PurchaseListener {
    final PremiumManager owner;
    /**
     * Copy of the id made at launch; later launches do not change it.
     */
    private final String requestId;

    public PurchaseResponder(PremiumManager owner, String requestId) {
        this.owner = owner;
        this.requestId = requestId;
    }

    // Callback for when a purchase is finished
    @Override
    public void onPurchaseFinished(BillingResult result, Purchase purchase) {
        Log.d(PremiumManager.TAG, "Purchase finished: " + result + ", purchase: " + purchase);

        if (result.isFailure()) {
            owner.reporter.showError("Error purchasing: " + result.getMessage());
            owner.setWaiting(false);
            return;
        }
        // The payload must equal this responder's id exactly; a null id always fails.
        if (!owner.isAuthentic(purchase, requestId)) {
            owner.reporter.showError("Error purchasing. Authenticity verification failed.");
            owner.setWaiting(false);
            return;
        }
        Log.d(PremiumManager.TAG, "Purchase successful.");

        if (PremiumSku.PREMIUM.sku.equals(purchase.getSku())) {
            owner.onPremiumPurchased(PremiumSku.PREMIUM);
        } else if (PremiumSku.PREMIUM_5.sku.equals(purchase.getSku())) {
            owner.onPremiumPurchased(PremiumSku.PREMIUM_5);
        } else {
            // Any other SKU resets the shared state to LITE without calling saveState.
            owner.premium = false;
            PremiumManager.state.setName("LITE");
        }
    }
}
