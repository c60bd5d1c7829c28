/*
 * Stand-in for the store's billing service, which can't be had here: it answers unpaid.
 */
package org.welrivel.scoring.billing;

public class Purchase {

	private final String sku;

	private final String productName;

	private final String developerPayload;

	public Purchase(String sku, String productName, String developerPayload) {
		this.sku = sku;
		this.productName = productName;
		this.developerPayload = developerPayload;
	}

	public String getSku() {
		return sku;
	}

	public String getProductName() {
		return productName;
	}

	public String getDeveloperPayload() {
		return developerPayload;
	}
}
