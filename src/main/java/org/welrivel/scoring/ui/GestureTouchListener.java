/*
 * Forwards every touch event on its view to a shared gesture detector.
 */
package org.welrivel.scoring.ui;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

class GestureTouchListener implements View.OnTouchListener {
    final ScoringActivity activity;
    private final GestureDetector gestureDetector;

    GestureTouchListener(ScoringActivity activity, GestureDetector gestureDetector) {
        this.activity = activity;
        this.gestureDetector = gestureDetector;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // The detector's result is returned, so the event counts as consumed only when the
        // detector reports it handled.
        return gestureDetector.onTouchEvent(event);
    }
}
