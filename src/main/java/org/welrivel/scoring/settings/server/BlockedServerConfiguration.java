/*
 * Preset configuration with BLOCKED status, not selected, and a zero address and port.
 */
package org.welrivel.scoring.settings.server;

public class BlockedServerConfiguration extends ServerConfiguration{
	public BlockedServerConfiguration() {
		super(ServerStatus.BLOCKED);
		setSelected(false);
		setAddress(0);
		setServerPort(0);
	}
}
