/*
 * Modal referee-name dialog whose buttons and cancel action all end in validateName. That method
 * either reopens the dialog or sends the user to server setup.
 */
package org.welrivel.scoring.userdialog;

import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import org.welrivel.scoring.settings.server.ui.ServerPreferenceActivity;
import org.welrivel.scoring.ui.ScoringActivity;
import org.welrivel.scoring.ui.ToastHandler;
import org.welrivel.tkd.scoring.referee.R;

public class UserSetupDialog extends AlertDialog{ 
	private final ScoringActivity activity;
	private final SharedPreferences preferences;
    /**
     * Private so that instances are only made and shown through showSetupDialog. The same
     * nameField is both the value to save and the field to validate.
     */
    private UserSetupDialog(ScoringActivity activity, SharedPreferences preferences){
        super(activity);
		this.activity = activity;
		this.preferences = preferences;
		setTitle(R.string.menu_user_setup);
		setIcon(android.R.drawable.ic_dialog_info);
		View view = getLayoutInflater().inflate(R.layout.user_setup, null);
		setView(view);
		EditText nameField = (EditText) view.findViewById(R.id.refereeNameEditText);
		loadName(preferences, nameField);
		// Turning off cancelation keeps the back key from closing the dialog, so the user leaves
		// through one of the two buttons.
		setCancelable(false);
		setButton(BUTTON_POSITIVE, activity.getString(R.string.save_config),
				new SaveAndValidateListener(this, nameField, view, preferences, nameField));
		setButton(BUTTON_NEGATIVE, activity.getString(android.R.string.cancel),
				new ValidateNameListener(this, nameField));
		setOnCancelListener(new ValidateCancelListener(this, nameField));
    }
    
    /**
     * Fills the field from "REFEREE_NAME". When nothing is stored, getString returns null and the
     * field ends up empty.
     */
    private void loadName(SharedPreferences preferences, EditText nameField) {
    	String name = preferences.getString("REFEREE_NAME", null);
    	nameField.setText(name);
	}
    
    /**
     * An empty field shows an error and opens a fresh dialog, which loads any name stored earlier.
     * A filled field with no server connection opens server preferences with the auth-error flag
     * set. In all three cases this dialog is dismissed, including when the name is valid and a
     * connection exists.
     */
    final void validateName(EditText nameField) {
    	if(nameField.getText() == null || nameField.getText().length() < 1){
			ToastHandler.getInstance().show(getContext(), R.string.error_name_empty, Toast.LENGTH_SHORT);
			showSetupDialog(activity, preferences);
		}else if(!activity.isConnected()){
			ServerPreferenceActivity.startWithAuthError(activity, true);
			ToastHandler.getInstance().show(activity, "Please select your server.", Toast.LENGTH_LONG);
		}
    	dismiss();
	}

	public static void showSetupDialog(ScoringActivity activity, SharedPreferences preferences) {
		new UserSetupDialog(activity, preferences).show();
	}
}
