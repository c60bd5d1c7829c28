/*
 * Handles the Cancel button of the manual server setup dialog. onClick does nothing, so the
 * dialog's normal dismissal after a button click is the only effect.
 */
package org.welrivel.scoring.settings.server.ui;

import android.content.DialogInterface;

class ManualSetupCancelClickListener implements DialogInterface.OnClickListener
{
    final ManualSetupDialog host;

    ManualSetupCancelClickListener(ManualSetupDialog dialog)
    {
        host = dialog;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which)
    {
    }
}
