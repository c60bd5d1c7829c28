/*
 * Holds the licence name, the licence limit and a slot counter, and builds from them the labels
 * sent to the server. A new instance holds LITE, 1 and 0.
 */
package org.welrivel.scoring.ui;

/**
 * The licence state: the product name, how many referee licences it holds, and the licence slot
 * that the registration is trying.
 */
public class AppVersion {

	private String name = "LITE";

	private int limit = 1;

	private int counter;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getLimit() {
		return limit;
	}

	public void setLimit(int limit) {
		this.limit = limit;
	}

	public void setCounter(int counter) {
		this.counter = counter;
	}

	/**
	 * Name and limit, split back at the last '_' by PremiumManager.
	 */
	public String getFullName() {
		return name + "_" + limit;
	}

	/**
	 * The label sent with registration and score messages: each licence slot is its own label.
	 */
	public String getVersionLabel() {
		// For example, LITE with limit 1 and counter 2 gives LITE_1_2.
		return getFullName() + "_" + counter;
	}
}
