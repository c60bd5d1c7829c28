/*
 * Dialog button handler that dismisses the dialog passed to onClick, which is the dialog the
 * button belongs to.
 */
package org.welrivel.scoring.settings.server.ui;

import android.content.DialogInterface;

class DismissListener implements DialogInterface.OnClickListener {
	final ErrorDialog dialog;
	
	DismissListener(ErrorDialog d) {
		this.dialog = d;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
