/*
 * Handles the finished inventory query started by SetupResponder: a failure is reported through
 * the manager, otherwise the owned purchases decide the shared version state, which is then saved.
 * After any successful query the wait screen is hidden and the manager is flagged so
 * isUpgradePending returns true.
 */
package org.welrivel.scoring.ui;

import android.util.Log;

import org.welrivel.scoring.billing.BillingResult;
import org.welrivel.scoring.billing.Inventory;
import org.welrivel.scoring.billing.InventoryListener;
import org.welrivel.scoring.settings.server.ui.UnlicensedDialog;

/**
 * Inventory responder. Handles results of queries to Billing Helper
 */
final class InventoryResponder implements InventoryListener {
    final PremiumManager owner;

    InventoryResponder(PremiumManager owner) {
        this.owner = owner;
    }

    @Override
    public void onQueryInventoryFinished(BillingResult result, Inventory inventory) {
        Log.d(PremiumManager.TAG, "Query inventory finished.");
        if (result.isFailure()) {
            owner.showBillingError(result);
            return;
        }

        Log.d(PremiumManager.TAG, "Query inventory was successful.");

        // Check for the items we own.
        owner.inventory = inventory;

        // Do we have the premium upgrade?
        if (owner.inventory.hasPurchase(PremiumManager.PREMIUM_SKU)) {
            // PREMIUM is checked first, so when both SKUs are owned its limit of 1 is applied, not
            // 5.
            owner.applyPurchase(PremiumSku.PREMIUM);
        } else if (owner.inventory.hasPurchase(PremiumManager.PREMIUM_5_SKU)) {
            owner.applyPurchase(PremiumSku.PREMIUM_5);
        } else {
            // Owning neither SKU resets the shared name to LITE, which makes saveState remove both
            // stored keys.
            PremiumManager.state.setName("LITE");
            UnlicensedDialog.setScoringActivity(owner.activity);
            // The referee name needs at least two characters after trimming and the activity must
            // be connected before the wait screen and deferred dialog are shown.
            if (null != owner.activity.getRefereeName() && owner.activity.getRefereeName().trim().length() > 1 &&
                    owner.activity.isConnected()) {
                owner.setWaiting(true);
                owner.activity.showDialogDeferred(false);
            }
        }

        owner.saveState();
        Log.d(PremiumManager.TAG, "User is " + (owner.premium ? "PREMIUM" : "NOT PREMIUM") + "; " + PremiumManager.state.getLimit());
        owner.setWaiting(false);
        owner.upgradePending = true;
    }
}
