/*
 * Builds a message dialog with one OK button. showError adds an error title and an alert icon,
 * while showAlert shows the message alone.
 */
package org.welrivel.scoring.ui;

import android.app.Activity;
import android.app.AlertDialog;

import org.welrivel.tkd.scoring.referee.R;

/**
 * Shows PremiumManager's messages to the user.
 */
public class ErrorDialogHelper {

	private final Activity activity;

	public ErrorDialogHelper(Activity activity) {
		this.activity = activity;
	}

	public void showError(String message) {
		builder(message).setTitle(R.string.error_title).setIcon(android.R.drawable.ic_dialog_alert).show();
	}

	public void showAlert(String message) {
		builder(message).show();
	}

	private AlertDialog.Builder builder(String message) {
		// With a null listener, the OK button only dismisses the dialog.
		return new AlertDialog.Builder(activity).setMessage(message).setNeutralButton(android.R.string.ok, null);
	}
}
