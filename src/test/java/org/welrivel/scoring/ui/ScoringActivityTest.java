package org.welrivel.scoring.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.welrivel.scoring.AppTest;
import org.welrivel.tkd.scoring.referee.R;

@RunWith(RobolectricTestRunner.class)
public class ScoringActivityTest extends AppTest {

	@Test
	public void startShowsTheUnconfiguredScoringScreen() throws Exception {
		ScoringActivity activity = Robolectric.setupActivity(ScoringActivity.class);
		idleUntil(() -> true);

		assertEquals("TKD Referee (server not configured)", activity.getTitle().toString());
		for (int id : new int[] { R.id.bodyKickPlayer1, R.id.bodyKickPlayer2, R.id.headKick_1, R.id.headKick_2 }) {
			Button button = activity.findViewById(id);
			assertEquals(activity.getString(R.string.server_not_configured_tap_to_configure), button.getText().toString());
			assertNotNull("blinks", button.getAnimation());
		}
	}
}
