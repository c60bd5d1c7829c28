/*
 * Checks that VibrationManager plays each of its four VibrationPattern arrays through the system
 * vibrator, as seen by Robolectric's ShadowVibrator, and that turning its preferences off silences
 * them.
 */
package org.welrivel.scoring.ui.scorebutton;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Vibrator;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowVibrator;
import org.welrivel.scoring.AppTest;
import org.welrivel.scoring.VibrationPattern;

@RunWith(RobolectricTestRunner.class)
public class VibrationManagerTest extends AppTest {

	@Test
	public void vibrationsFollowTheirPreferences() {
		Context context = RuntimeEnvironment.getApplication();
		Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
		ShadowVibrator shadow = shadowOf(vibrator);
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
		VibrationManager vibrations = VibrationManager.getInstance(vibrator, preferences);

		vibrations.vibrateScorePoint();
		// Before any preference is written, each call leaves its own pattern on the shadow.
		assertArrayEquals(VibrationPattern.SCORE_POINT, shadow.getPattern());
		vibrations.vibrateScoreTap();
		assertArrayEquals(VibrationPattern.SCORE_TAP, shadow.getPattern());
		vibrations.vibrateServerError();
		assertArrayEquals(VibrationPattern.SERVER_ERROR, shadow.getPattern());
		vibrations.vibrateServerBreak();
		assertArrayEquals(VibrationPattern.SERVER_BREAK, shadow.getPattern());

		preferences.edit().putBoolean("ACTIVATE_SCORE_POINT_VIBRATION", false)
				.putBoolean("ACTIVATE_SERVER_ERROR_VIBRATION", false)
				.putBoolean("ACTIVATE_SERVER_BREAK_VIBRATION", false).commit();
		// Cancelling first means isVibrating reflects only the calls below.
		vibrator.cancel();
		vibrations.vibrateScorePoint();
		// No score-tap key is written, yet the final assertion expects it silent too once these
		// three are off.
		vibrations.vibrateScoreTap();
		vibrations.vibrateServerError();
		vibrations.vibrateServerBreak();
		assertFalse(shadow.isVibrating());
	}
}
