/*
 * Covers the main scoring screen's start. With no server it shows a title saying so and blinking
 * tap-to-configure score buttons. After a restart it reconnects to the stored server and offers
 * the licence.
 */
package org.welrivel.scoring.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.Button;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.welrivel.scoring.AppTest;
import org.welrivel.scoring.StubServer;
import org.welrivel.tkd.scoring.referee.R;

@RunWith(RobolectricTestRunner.class)
public class ScoringActivityTest extends AppTest {

	@Test
	public void startShowsTheUnconfiguredScoringScreen() throws Exception {
		// Built without startApp, so no server has been stored.
		ScoringActivity activity = Robolectric.setupActivity(ScoringActivity.class);
		idleUntil(() -> true);

		assertEquals("TKD Referee (server not configured)", activity.getTitle().toString());
		for (int id : new int[] { R.id.bodyKickPlayer1, R.id.bodyKickPlayer2, R.id.headKick_1, R.id.headKick_2 }) {
			Button button = activity.findViewById(id);
			assertEquals(activity.getString(R.string.server_not_configured_tap_to_configure), button.getText().toString());
			assertNotNull("blinks", button.getAnimation());
		}
	}

	@Test
	public void restartConnectsToTheStoredServerAndOffersTheLicence() throws Exception {
		try (StubServer stub = new StubServer()) {
			connectedApp("Kim");
			// The connection is dropped and a fresh process begun, so the new activity must
			// connect from storage alone.
			dropConnection();
			freshProcess();

			ScoringActivity activity = startApp("Kim");
			assertTrue(activity.isConnected());
			assertEquals("TKD Referee (127.0.0.1)", activity.getTitle().toString());
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
			// Connected as LITE with no purchase, the offer shows after a second of main looper
			// time.
			assertEquals(activity.getString(R.string.unlicensed_dialog_body), latestDialogText());
		}
	}
}
