/*
 * Stand-in for the store's billing service, which can't be had here: it answers unpaid.
 */
package org.welrivel.scoring.billing;

/**
 * A billing response code (0 is success, 3 billing unavailable) with its message.
 */
public class BillingResult {

	private final int response;

	private final String message;

	public BillingResult(int response, String message) {
		this.response = response;
		this.message = message;
	}

	public boolean isSuccess() {
		return response == 0;
	}

	public boolean isFailure() {
		return !isSuccess();
	}

	public int getResponse() {
		return response;
	}

	public String getMessage() {
		return message;
	}

	@Override
	public String toString() {
		return "BillingResult [" + response + ": " + message + "]";
	}
}
