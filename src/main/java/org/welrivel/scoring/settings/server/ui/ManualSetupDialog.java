/*
 * Builds and shows a dialog that asks for a server address. Save passes the address field to
 * ManualSetupSaveListener, which starts the connect task. Cancel and back-key cancelling go to
 * listeners that do nothing.
 */
package org.welrivel.scoring.settings.server.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;

import org.welrivel.tkd.scoring.referee.R;

public class ManualSetupDialog extends AlertDialog
{

    /**
     * Private, so the dialog is always built and shown through show.
     */
    private ManualSetupDialog(ServerPreferenceActivity activity)
    {
        super(activity);

        this.setIcon(android.R.drawable.ic_dialog_info);

        // Inflated without a parent and then handed to setView, so the dialog hosts the layout
        // itself.
        View view = getLayoutInflater().inflate(R.layout.server_manualy_setup, null);
        this.setView(view);

        EditText serverAddrEdt = (EditText) view.findViewById(R.id.serverAddressEditText);
        // Clears the field so the address starts empty each time the dialog is built.
        serverAddrEdt.setText(null);

        this.setCancelable(true);
        // The listener keeps the EditText itself, so it reads whatever text is in the field at
        // click time.
        this.setButton(DialogInterface.BUTTON_POSITIVE, activity.getString(R.string.save_config),
            new ManualSetupSaveListener(this, serverAddrEdt, activity));
        this.setButton(DialogInterface.BUTTON_NEGATIVE, activity.getString(android.R.string.cancel),
            new ManualSetupCancelClickListener(this));
        this.setOnCancelListener(new ManualSetupCancelListener(this));
    }

    public static void show(ServerPreferenceActivity activity)
    {
        ManualSetupDialog dialog = new ManualSetupDialog(activity);
        dialog.show();
    }
}
