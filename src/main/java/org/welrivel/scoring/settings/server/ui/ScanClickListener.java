/*
 * Click handler for the scan button that starts a scan through the preference's connection
 * manager, which must be set before the click.
 */
package org.welrivel.scoring.settings.server.ui;

import android.view.View;

class ScanClickListener implements View.OnClickListener {
	
	final ServerButtonsPreference preference;

	ScanClickListener(final ServerButtonsPreference preference) {
		this.preference = preference;
	}
	
	@Override
	public void onClick(View view) {
		this.preference.getConnectionManager().startScanning();
	}
}
