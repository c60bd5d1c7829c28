/*
 * Neutral button handler for the unlicensed dialog that passes its retry flag to setScoringEnabled
 * on the scoring activity; UnlicensedDialog.setScoringActivity must have been called first.
 */
package org.welrivel.scoring.settings.server.ui;

import android.content.DialogInterface;

class PremiumNeutralListener implements DialogInterface.OnClickListener {
	boolean retry;

	PremiumNeutralListener(boolean retry) {
		this.retry = retry;
	}

	@Override
	public void onClick(DialogInterface dialog, int whichButton) {
		UnlicensedDialog.scoringActivity.setScoringEnabled(retry);
	}
}
