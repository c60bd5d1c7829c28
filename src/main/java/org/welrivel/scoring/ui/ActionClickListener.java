/*
 * Turns a click on a score button into a sent action; a successful send switches the activity to
 * the wait screen and defers the dialog.
 */
package org.welrivel.scoring.ui;

import android.view.View;

import org.welrivel.scoring.ui.scorebutton.ScoreButtonModel;

class ActionClickListener implements View.OnClickListener {
    final ScoringActivity activity;
    private final ScoreButtonModel model;

    ActionClickListener(ScoringActivity activity, ScoreButtonModel model) {
        this.activity = activity;
        this.model = model;
    }

    @Override
    public void onClick(View v) {
        // Runs before the send and is not undone when the send reports false.
        model.nextSequence();

        // Show the wait screen once the action has been sent.
        if (activity.activitySendAction(model)) {
            activity.showWaitScreen(true);
            activity.showDialogDeferred(false);
        }
    }
}
