/*
 * Alert dialog that shows an error message built from a string resource and optional format
 * arguments. The static showError methods build the dialog and show it. The message view, OK
 * button, icon and non-cancelable flag are set in onCreate, which runs when show first creates the
 * dialog.
 */
package org.welrivel.scoring.settings.server.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import org.welrivel.tkd.scoring.referee.R;

public class ErrorDialog extends AlertDialog {
	
	private int messageId;
	private String[] formatArgs;
	
	/**
	 * Private, so dialogs are made only through showError.
	 */
	private ErrorDialog(Context context, int titleId, int messageId, String... formatArgs) {
		super(context, R.style.ScoreTheme);
		
		super.setTitle(titleId);
		this.messageId = messageId;
		this.formatArgs = formatArgs;
	}

	public static final void showError(final Context context, 
			final int titleId, final int messageId){
		// A null argument array means no format arguments, so use this overload only for messages
		// without placeholders.
		final ErrorDialog dialog =
			new ErrorDialog(context, titleId, messageId, (String[])null);
		
		dialog.show();
		return;
	}
	
	public static final void showError(final Context context, 
			final int titleId, final int messageId, final String... formatArgs){
		final ErrorDialog dialog = new ErrorDialog(context, titleId, messageId, formatArgs);
		
		dialog.show();
		return;
	}
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		View dialogLayout = getLayoutInflater().inflate(R.layout.error_dialog, null);
		setView(dialogLayout);

		
		// For example, a message "%1$s not found" with the arguments {"A"} becomes "A not found".
		String message = getContext().getString(this.messageId, (Object[])this.formatArgs);
		TextView errorTextView = (TextView) dialogLayout.findViewById(R.id.text_info_message);
		errorTextView.setText(message);
		
		final DismissListener listener = new DismissListener(this);
		final String buttonText = getContext().getString(android.R.string.ok);
		
		setButton(DialogInterface.BUTTON_POSITIVE, buttonText, listener);
		setIcon(android.R.drawable.ic_dialog_alert);
		setCancelable(false);
		setInverseBackgroundForced(true);
		
		// Called last so the superclass builds the dialog from the view, button and flags set
		// above.
		super.onCreate(savedInstanceState);
	}
}
