/*
 * Receives the cancel event of the manual setup dialog, for example from the back key. onCancel
 * does nothing, so the dialog simply closes.
 */
package org.welrivel.scoring.settings.server.ui;

import android.content.DialogInterface;

class ManualSetupCancelListener implements DialogInterface.OnCancelListener
{
    final ManualSetupDialog host;

    ManualSetupCancelListener(ManualSetupDialog dialog)
    {
        host = dialog;
    }

    @Override
    public void onCancel(DialogInterface dialogInterface)
    {
    }
}
