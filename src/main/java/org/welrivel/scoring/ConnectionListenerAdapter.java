/*
 * Receives server-finder callbacks for a ServerConnectionManager and ignores every one of them,
 * because each callback body is empty.
 */
package org.welrivel.scoring;

import org.welrivel.scoring.client.discovery.ScanResult;
import org.welrivel.scoring.client.discovery.ServerFinderListener;
import org.welrivel.scoring.settings.server.ServerState;

class ConnectionListenerAdapter implements ServerFinderListener {
	
	/**
	 * Manager that created this adapter, handed in through the constructor.
	 */
	final ServerConnectionManager owner;

	ConnectionListenerAdapter(ServerConnectionManager owner){
		this.owner = owner;
	}
	
	@Override
	public void onErrorCode(int error) {

	}

	@Override
	public void onSettingsReceived(ServerState state, boolean exists) {
	}

	@Override
	public void onConnectionChanged(boolean connected) {
		
	}

	@Override
	public void onServerFound(ScanResult result) {
	
		
	}

	@Override
	public void onScanStateChanged(boolean scanning) {
		
	}
}
