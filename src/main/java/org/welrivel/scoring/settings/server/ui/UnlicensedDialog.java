/*
 * Builds and shows a non-cancelable dialog saying scoring is unlicensed. Its three buttons have
 * listeners that act on a static ScoringActivity reference, so setScoringActivity must be called
 * before any button is pressed. showUnlicensedDialog always passes retry as false; with retry
 * true, createDialog would switch the body text and button labels.
 */
package org.welrivel.scoring.settings.server.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import org.welrivel.scoring.ui.ScoringActivity;
import org.welrivel.tkd.scoring.referee.R;

public class UnlicensedDialog {

	/**
	 * Shared by every dialog built here and set only through setScoringActivity.
	 */
	static ScoringActivity scoringActivity;

	private static Dialog createDialog(final Context context,
			final int maxScorers, final int totalScorers, boolean retry) {
		final AlertDialog.Builder builder = new AlertDialog.Builder(context);
		final LayoutInflater inflater = LayoutInflater.from(context);
		final View view = inflater.inflate(R.layout.buy_premium_dialog, null);
		TextView bodyTextView = (TextView) view
				.findViewById(R.id.text_info_message);

		if (retry) {
			bodyTextView.setText(R.string.unlicensed_dialog_retry_body);
		} else {
			bodyTextView.setText(R.string.unlicensed_dialog_body);
		}

		// The retry flag chooses both button labels and the value the positive and neutral
		// listeners pass to the activity.
		builder.setView(view)
				.setTitle(R.string.unlicensed_dialog_title)
				.setPositiveButton(retry ? R.string.retry_button5
						: R.string.buy_button5, new PremiumPositiveListener(retry))
				.setNeutralButton(retry ? R.string.retry_button : R.string.buy_button,
						new PremiumNeutralListener(retry))
				.setNegativeButton(R.string.quit_button, new QuitListener())
				.setCancelable(false);

		return builder.create();
	}

	public static final void showUnlicensedDialog(Context context,
			int maxScorers, int totalScorers) {
		Dialog dialog = createDialog(context, maxScorers, totalScorers, false);
		dialog.show();
	}

	/**
	 * Replaces the reference for all later button presses, including presses on dialogs already
	 * showing.
	 */
	public static final void setScoringActivity(ScoringActivity scoringActivity) {
		UnlicensedDialog.scoringActivity = scoringActivity;
	}
}
