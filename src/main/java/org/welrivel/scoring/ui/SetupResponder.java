/*
 * Completes the first step of billing setup: a failed or null result is reported through the
 * manager, and a successful one starts the asynchronous inventory query answered by
 * InventoryResponder.
 */
package org.welrivel.scoring.ui;

import android.util.Log;

import org.welrivel.scoring.billing.BillingResult;
import org.welrivel.scoring.billing.SetupListener;

class SetupResponder implements SetupListener {
    final PremiumManager owner;

    SetupResponder(PremiumManager owner) {
        this.owner = owner;
    }

    private void reportError(BillingResult result) {
        owner.showBillingError(result);
    }

    // Callback for when setup process has finished.
    @Override
    public void onSetupFinished(BillingResult result) {
        try {
            if (null != result) {
                Log.d(PremiumManager.TAG, "Setup finished.");

                if (!result.isSuccess()) {
                    reportError(result);
                } else {
                    // Have we been disposed of in the meantime? If so, quit.
                    Log.d(PremiumManager.TAG, "Setup successful. Querying inventory.");
                    if (null != owner.billingHelper) {
                        owner.billingHelper.queryInventoryAsync(new InventoryResponder(owner)); // Query inventory responder
                    }
                }
            } else {
                reportError(result);
            }
        } catch (Exception e) {
            // Any exception from reporting or querying is logged together with the current helper
            // and not rethrown.
            Log.e(PremiumManager.TAG, "Unexpected error in query inventory setup." + "mHelper=" + owner.billingHelper);
        }
    }
}
