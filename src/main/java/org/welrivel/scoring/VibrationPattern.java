/*
 * Holds the fixed vibration patterns for score taps and server answers; each one starts with a
 * zero delay, so the vibration begins at once.
 */
package org.welrivel.scoring;

/**
 * Vibration patterns for Vibrator.vibrate: a delay, then alternating on and off times in
 * milliseconds.
 */
public class VibrationPattern {

	public static final long[] SCORE_POINT = { 0, 120 };

	public static final long[] SCORE_TAP = { 0, 40 };

	public static final long[] SERVER_ERROR = { 0, 400, 150, 400 };

	public static final long[] SERVER_BREAK = { 0, 150, 100, 150, 100, 150 };
}
