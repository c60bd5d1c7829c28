/*
 * Positive button handler for the unlicensed dialog that passes its retry flag to setTimerEnabled
 * on the scoring activity; UnlicensedDialog.setScoringActivity must have been called first.
 */
package org.welrivel.scoring.settings.server.ui;

import android.content.DialogInterface;

class PremiumPositiveListener implements DialogInterface.OnClickListener {
	boolean retry;

	PremiumPositiveListener(boolean retry) {
		this.retry = retry;
	}

	@Override
	public void onClick(DialogInterface dialog, int whichButton) {
		UnlicensedDialog.scoringActivity.setTimerEnabled(retry);
	}
}
