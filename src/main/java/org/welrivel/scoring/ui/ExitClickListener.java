/*
 * Dialog button handler that resets the activity's buttons, whichever button of the dialog was
 * pressed.
 */
package org.welrivel.scoring.ui;

import android.content.DialogInterface;

class ExitClickListener implements DialogInterface.OnClickListener {
    final ScoringActivity activity;

    ExitClickListener(ScoringActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.resetButtons();
    }
}
