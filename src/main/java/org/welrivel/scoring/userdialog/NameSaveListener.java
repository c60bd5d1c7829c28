/*
 * Dialog button handler that stores the text of a name field as the referee name in shared
 * preferences, then shows a confirmation toast.
 */
package org.welrivel.scoring.userdialog;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import org.welrivel.scoring.ui.ToastHandler;

public class NameSaveListener implements DialogInterface.OnClickListener {
	private final View view;
	private final SharedPreferences preferences;
	private final EditText nameField;
	
	public NameSaveListener(EditText nameField, View view, SharedPreferences preferences) {
		this.view = view;
		this.preferences = preferences;
		this.nameField = nameField;
	}
	
	/**
	 * Only a non-empty name is written, under the key "REFEREE_NAME", and commit stores it
	 * synchronously. An empty or null text writes nothing and leaves any earlier name in place,
	 * with no toast.
	 */
	private void saveName() {
		SharedPreferences.Editor editor = preferences.edit();
		String name =nameField.getText() == null ? null : nameField.getText().toString();
		if(name != null && name.length() > 0){
			editor.putString("REFEREE_NAME", name);
			editor.commit();
			ToastHandler.getInstance().show(view.getContext(), "User Name '" +nameField.getText() + "' saved succesfull!\n!", Toast.LENGTH_LONG);
		}
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// The name is saved whichever button index is passed in.
		saveName();		
	}

}
