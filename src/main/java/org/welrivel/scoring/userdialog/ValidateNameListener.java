/*
 * Negative-button handler that validates the name field without saving it.
 */
package org.welrivel.scoring.userdialog;

import android.content.DialogInterface;
import android.widget.EditText;

class ValidateNameListener implements DialogInterface.OnClickListener{
	final UserSetupDialog dialog;
	private final EditText nameField;
	
	ValidateNameListener(UserSetupDialog dialog, EditText nameField){
		this.dialog = dialog;
		this.nameField = nameField;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		// A name that was typed but not saved still passes validation when the field is non-empty.
		this.dialog.validateName(nameField);
	}
}
