/*
 * Tests the referee name dialog. On first start it appears before anything else. An empty name is
 * refused with a toast and the dialog is shown again. A valid name is stored under REFEREE_NAME
 * and, with no server yet, leads on to the server settings. The menu reopens the dialog to change
 * the name.
 */
package org.welrivel.scoring.userdialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.preference.PreferenceManager;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.welrivel.scoring.AppTest;
import org.welrivel.scoring.settings.server.ui.ServerPreferenceActivity;
import org.welrivel.scoring.ui.ScoringActivity;
import org.welrivel.tkd.scoring.referee.R;

@RunWith(RobolectricTestRunner.class)
public class UserSetupDialogTest extends AppTest {

	/**
	 * Fills the latest dialog's name field and presses save, returning that dialog so a caller can
	 * check whether a new one replaced it.
	 */
	private static AlertDialog save(String name) throws InterruptedException {
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.refereeNameEditText)).setText(name);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idleUntil(() -> true);
		return dialog;
	}

	@Test
	public void firstStartAsksForTheName() throws Exception {
		ScoringActivity app = Robolectric.setupActivity(ScoringActivity.class);
		assertTrue(ShadowDialog.getLatestDialog() instanceof UserSetupDialog);

		AlertDialog empty = save("");
		assertEquals(app.getString(R.string.error_name_empty), ShadowToast.getTextOfLatestToast());
		// A different latest dialog means the dialog came back for another try.
		assertNotSame(empty, ShadowDialog.getLatestDialog());

		save("Kim");
		assertEquals("Kim", PreferenceManager.getDefaultSharedPreferences(app).getString("REFEREE_NAME", null));
		// no connection yet: on to the server settings
		assertEquals(ServerPreferenceActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void theMenuAsksForTheNameAgain() throws Exception {
		ScoringActivity app = startApp("Kim");
		// Menu item 0 opens the name dialog again.
		assertTrue(shadowOf(app).clickMenuItem(0));
		save("Lee");
		// The new name reaches the activity.
		assertEquals("Lee", app.getRefereeName());
	}
}
