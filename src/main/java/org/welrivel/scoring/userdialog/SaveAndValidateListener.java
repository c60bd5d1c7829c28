package org.welrivel.scoring.userdialog;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.EditText;

/**
 * Positive-button listener: saves first, then validates, so a non-empty name is stored before the
 * connection check runs.
 */
class SaveAndValidateListener extends NameSaveListener {
	final UserSetupDialog dialog;
	private final EditText nameField2;

	SaveAndValidateListener(UserSetupDialog dialog, EditText nameField, View view, SharedPreferences preferences,
			EditText nameField2) {
		super(nameField, view, preferences);
		this.dialog = dialog;
		this.nameField2 = nameField2;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		super.onClick(dialog, which);
		this.dialog.validateName(nameField2);
	}
}
