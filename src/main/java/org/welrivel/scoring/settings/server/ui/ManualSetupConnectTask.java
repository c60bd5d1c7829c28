/*
 * Runs on the worker thread started by ManualSetupSaveListener. It builds a scan result from the
 * typed address alone and hands it to the activity.
 */
package org.welrivel.scoring.settings.server.ui;

import org.welrivel.scoring.ServerVersion;
import org.welrivel.scoring.client.discovery.ScanResult;
import org.welrivel.scoring.settings.server.security.SecurityType;

class ManualSetupConnectTask implements Runnable
{
    final ManualSetupSaveListener host;

    private final String addr;

    private final ServerPreferenceActivity activity;

    /**
     * 
     * @param manualSetupSaveListener
     * @param addr
     * @param activity
     */
    ManualSetupConnectTask(ManualSetupSaveListener manualSetupSaveListener, String addr,
        ServerPreferenceActivity activity)
    {
        host = manualSetupSaveListener;
        this.addr = addr;
        this.activity = activity;
    }

    @Override
    public void run()
    {
        // The typed address fills all three string positions of the result. The version, the
        // number 12345 and the security are fixed, whatever the user typed.
        final ScanResult serverResult =
            new ScanResult(addr, new ServerVersion(0, 0), addr, 12345, addr, SecurityType.OPEN);

        // Runs on the worker thread, not the UI thread.
        activity.setServerInfo(serverResult);
    }
}
