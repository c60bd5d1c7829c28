/*
 * Stand-in for the store's billing service, which can't be had here: it answers unpaid.
 */
package org.welrivel.scoring.billing;

import java.util.HashMap;
import java.util.Map;

/**
 * The purchases the user owns. BillingHelper's inventory is always empty; only a caller of its
 * own may add a purchase.
 */
public class Inventory {

	private final Map<String, Purchase> purchases = new HashMap<String, Purchase>();

	public void addPurchase(Purchase purchase) {
		purchases.put(purchase.getSku(), purchase);
	}

	public boolean hasPurchase(String sku) {
		return purchases.containsKey(sku);
	}

	public Purchase getPurchase(String sku) {
		return purchases.get(sku);
	}
}
