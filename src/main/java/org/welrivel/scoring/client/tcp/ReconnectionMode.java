package org.welrivel.scoring.client.tcp;

/**
 * Reconnection mode for TCPClient.
 *
 */
public enum ReconnectionMode
{
	/**
	 * PingTask keeps its keep-alive loop running only while this is RECONNECTION_ON.
	 */
	RECONNECTION_ON, RECONNECTION_OFF;
}
