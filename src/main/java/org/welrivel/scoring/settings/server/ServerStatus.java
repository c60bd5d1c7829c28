/*
 * Connection states that a server configuration can report.
 */
package org.welrivel.scoring.settings.server;

public enum ServerStatus{
	BLOCKED,
	CONNECTED,
	CONNECTING,
	DISCONNECTED, 
	DISCONNECTING, 
	FAILED,
	SCANNING,
	SUSPENDED,
	UNKNOWN
}
