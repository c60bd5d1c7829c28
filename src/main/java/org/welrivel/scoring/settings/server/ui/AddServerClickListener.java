/*
 * Click handler for the add-server button that opens the manual setup dialog on the activity held
 * by the preference.
 */
package org.welrivel.scoring.settings.server.ui;

import android.view.View;

class AddServerClickListener implements View.OnClickListener {

	final ServerButtonsPreference preference;
	
	AddServerClickListener(final ServerButtonsPreference preference) {
		this.preference = preference;
	}
	
	@Override
	public void onClick(View view) {
		ManualSetupDialog.show(this.preference.getActivity());
	}
}
