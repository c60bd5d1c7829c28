/*
 * Reads the typed address when Save is clicked and runs ManualSetupConnectTask on a new thread
 * with it.
 */
package org.welrivel.scoring.settings.server.ui;

import android.content.DialogInterface;
import android.widget.EditText;

class ManualSetupSaveListener implements DialogInterface.OnClickListener
{
    final ManualSetupDialog host;

    private final EditText serverAddrEdt;

    private final ServerPreferenceActivity activity;

    ManualSetupSaveListener(ManualSetupDialog dialog, EditText serverAddrEdt,
        ServerPreferenceActivity activity)
    {
        host = dialog;
        this.serverAddrEdt = serverAddrEdt;
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which)
    {
        // The text is read here on the UI thread, and only the resulting String crosses to the
        // worker thread.
        final String addr = serverAddrEdt.getText().toString();

        new Thread(new ManualSetupConnectTask(this, addr, activity)).start();
    }
}
