/*
 * Positive-button handler that saves the name and then validates it through the owning dialog.
 */
package org.welrivel.scoring.userdialog;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.EditText;

class SaveAndValidateListener extends NameSaveListener {
	final UserSetupDialog dialog;
	private final EditText validatedField;

	SaveAndValidateListener(UserSetupDialog dialog, EditText nameField, View view, SharedPreferences preferences,
			EditText validatedField) {
		super(nameField, view, preferences);
		this.dialog = dialog;
		this.validatedField = validatedField;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// The save runs first, so the name is already committed when validateName may reopen the
		// dialog or switch screens.
		super.onClick(dialog, which);
		this.dialog.validateName(validatedField);
	}
}
