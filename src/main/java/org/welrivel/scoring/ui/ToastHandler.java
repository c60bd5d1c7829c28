/*
 * Shows one toast at a time through a single Handler: show records the text, context and duration
 * and posts message 1, and handleMessage cancels the previous toast before showing one from the
 * latest recorded values.
 */
package org.welrivel.scoring.ui;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

public class ToastHandler extends Handler {
    private static ToastHandler instance = new ToastHandler();

    private Toast toast;
    private Context context;

    private String message;

    private int duration;

    private ToastHandler() {
    }

    public static ToastHandler getInstance() {
        if (null == instance)
            ensureInstance();

        return instance;
    }

    private static synchronized void ensureInstance() {
        if (null == instance)
            instance = new ToastHandler();
    }

    public void show(Context context, int resourceId, int duration) {
        String message = context.getResources().getString(resourceId);
        show(context, message, duration);
    }

    public void show(Context context, String message, int duration) {
        // Removing any pending message 1 first means rapid calls collapse into a single toast.
        removeMessages(1);

        if (message != null && context != null) {
            sendEmptyMessage(1);
        }

        this.message = message;
        this.context = context;
        this.duration = duration;
    }

    public void cancel() {
        if (toast != null) {
            toast.cancel();
        }

        removeMessages(1);
        // Passing nulls clears the stored values and posts nothing, so no pending toast can
        // appear.
        show(null, null, 0);
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 1:
                // Cancelling the previous toast first keeps at most one on screen.
                if (toast != null) {
                    toast.cancel();
                }
                removeMessages(1);
                if (!hasMessages(1)) {
                    if ((context != null) && (message != null)) {
                        toast = Toast.makeText(context, message, duration);
                        toast.show();
                    }
                }
                break;
        }
    }
}
