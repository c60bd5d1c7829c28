/*
 * Gates vibration feedback on three boolean preferences. They are read once when the single shared
 * instance is built and are then kept current through the change listener it registers. The score
 * point and score tap vibrations both follow the score point setting, while server error and
 * server break each have their own.
 */
package org.welrivel.scoring.ui.scorebutton;

import android.content.SharedPreferences;
import android.os.Vibrator;

import org.welrivel.scoring.VibrationPattern;

/**
 * Handling of vibration feedback as configured in the {@link SharedPreferences} 
 */
public class VibrationManager implements SharedPreferences.OnSharedPreferenceChangeListener{
	
	private static VibrationManager instance;
	
	private SharedPreferences preferences;

	private boolean scorePointVibration;

	private boolean serverErrorVibration;

	private boolean serverBreakVibration;

	private final Vibrator vibrator;
	
	private VibrationManager(Vibrator vibrator, SharedPreferences preferences){
		this.preferences = preferences;
		// Each setting counts as enabled when its key is absent.
		this.scorePointVibration = preferences.getBoolean("ACTIVATE_SCORE_POINT_VIBRATION", true);
		this.serverErrorVibration = preferences.getBoolean("ACTIVATE_SERVER_ERROR_VIBRATION", true);
		this.serverBreakVibration = preferences.getBoolean("ACTIVATE_SERVER_BREAK_VIBRATION", true);
		
		this.vibrator = vibrator;
		preferences.registerOnSharedPreferenceChangeListener(this);
	}
	
	public final static VibrationManager getInstance(Vibrator vibrator, SharedPreferences preferences){
		// Builds the instance lazily, so any later call ignores the vibrator and preferences it is
		// given.
		instance = instance == null ? new VibrationManager(vibrator, preferences) : instance;
		return instance;
	}
	
	public void vibrateScorePoint(){
		// A repeat index of -1 plays the pattern once.
		if (scorePointVibration)
			vibrator.vibrate(VibrationPattern.SCORE_POINT, -1);
	}
	
	public void vibrateScoreTap(){
		if (scorePointVibration)
			vibrator.vibrate(VibrationPattern.SCORE_TAP, -1);
	}
	
	public void vibrateServerError(){
		if (serverErrorVibration)
			vibrator.vibrate(VibrationPattern.SERVER_ERROR, -1);
	}

	public void vibrateServerBreak(){
		if (serverBreakVibration)
			vibrator.vibrate(VibrationPattern.SERVER_BREAK, -1);
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
		
		if ("ACTIVATE_SCORE_POINT_VIBRATION".equals(key)){
			// The cached value is the fallback, so a removed key leaves the flag unchanged.
			scorePointVibration = prefs.getBoolean("ACTIVATE_SCORE_POINT_VIBRATION", scorePointVibration);
		} else if ("ACTIVATE_SERVER_BREAK_VIBRATION".equals(key)){
			serverBreakVibration = prefs.getBoolean("ACTIVATE_SERVER_BREAK_VIBRATION", serverBreakVibration);
		}

		// This is a separate check, but the keys differ, so at most one branch matches a change.
		if ("ACTIVATE_SERVER_ERROR_VIBRATION".equals(key)){
			serverErrorVibration = prefs.getBoolean("ACTIVATE_SERVER_ERROR_VIBRATION", serverErrorVibration);
		}

	}
}
