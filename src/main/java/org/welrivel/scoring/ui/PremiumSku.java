/*
 * Pairs each billing SKU string with the version limit that applyPurchase copies into the shared
 * state.
 */
package org.welrivel.scoring.ui;

enum PremiumSku {

    PREMIUM("premium", 1),
    PREMIUM_5("premium5", 5),
    PURCHASED("android.test.purchased", 1),
    CANCELED("android.test.canceled", 0);

    protected String sku;

    protected int quantity;

    PremiumSku(String sku, int quantity) {
        this.sku = sku;
        this.quantity = quantity;
    }
}
