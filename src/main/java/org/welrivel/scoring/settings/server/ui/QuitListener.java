/*
 * Negative button handler that resets the scoring activity's buttons;
 * UnlicensedDialog.setScoringActivity must have been called first.
 */
package org.welrivel.scoring.settings.server.ui;

import android.content.DialogInterface;

class QuitListener implements DialogInterface.OnClickListener {
	@Override
	public void onClick(DialogInterface dialog, int whichButton) {
		UnlicensedDialog.scoringActivity.resetButtons();
	}
}
