/*
 * Checked exception with a fixed message, thrown by ResponseHolder when no reply arrives in time.
 */
package org.welrivel.scoring.client.tcp;

public class ConnectionTimeoutException extends Exception {

	public ConnectionTimeoutException() {
		super("Connection timeout.");
	}

}
