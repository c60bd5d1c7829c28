/*
 * Turns a server status into a localized label for display.
 */
package org.welrivel.scoring.settings.server;

import android.content.Context;

import org.welrivel.tkd.scoring.referee.R;

public class ServerStatusText {
    /**
     * CONNECTED, CONNECTING, DISCONNECTED, DISCONNECTING, FAILED and SCANNING map to string
     * resources. A null state throws NullPointerException from the enum switch.
     */
    public static String getStatusText(Context context, ServerStatus state) {
        switch (state) {
        case CONNECTED:
            return context.getString(R.string.status_connected);
        case CONNECTING:
            return context.getString(R.string.status_connecting);
        case DISCONNECTED:
            return context.getString(R.string.status_disconnected);
        case DISCONNECTING:
            return context.getString(R.string.status_disconnecting);
        case FAILED:
            return context.getString(R.string.status_failed);
        case SCANNING:
            return context.getString(R.string.status_scanning);
        // BLOCKED, SUSPENDED and UNKNOWN fall through to here, so callers must handle a null
        // label.
        default:
            return null;
        }
    }
}
