/*
 * Cancel handler that sends the dialog's name field to validateName.
 */
package org.welrivel.scoring.userdialog;

import android.content.DialogInterface;
import android.widget.EditText;

/**
 * Checks the name on cancel without saving it, the same as the negative button.
 */
class ValidateCancelListener implements DialogInterface.OnCancelListener{
	final UserSetupDialog dialog;
	private final EditText nameField;

	ValidateCancelListener(UserSetupDialog dialog, EditText nameField){
		this.dialog = dialog;
		this.nameField = nameField;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		this.dialog.validateName(nameField);
	}
}
