/*
 * Hides the activity's indeterminate progress indicator, then shows dialog 1 when the flag is true
 * and dialog 0 otherwise.
 */
package org.welrivel.scoring.ui;

class DialogRunnable implements Runnable {
    final ScoringActivity activity;
    private final boolean dialogFlag;

    DialogRunnable(ScoringActivity activity, boolean dialogFlag) {
        this.activity = activity;
        this.dialogFlag = dialogFlag;
    }

    @Override
    public void run() {
        activity.setProgressBarIndeterminateVisibility(false);
        activity.showDialog(dialogFlag ? 1 : 0);
    }
}
