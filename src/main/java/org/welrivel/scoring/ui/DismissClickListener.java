/*
 * Dialog button handler that passes its stored flag to the activity's scoring switch, whichever
 * button was pressed.
 */
package org.welrivel.scoring.ui;

import android.content.DialogInterface;

class DismissClickListener implements DialogInterface.OnClickListener {
    final ScoringActivity activity;

    boolean flag;

    DismissClickListener(ScoringActivity activity, boolean flag) {
        this.activity = activity;
        this.flag = flag;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.setScoringEnabled(flag);
    }
}
