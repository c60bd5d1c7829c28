/*
 * Stand-in for the store's billing service, which can't be had here: it answers unpaid.
 */
package org.welrivel.scoring.billing;

public interface SetupListener {
	void onSetupFinished(BillingResult result);
}
