/*
 * Holds one player's button, the names of its two score events, the drawables shown before and
 * after the press animation, and a flag that gates the second event. After construction only that
 * flag and the sequence counter change.
 */
package org.welrivel.scoring.ui.scorebutton;

import android.graphics.drawable.Drawable;
import android.widget.Button;

import org.welrivel.scoring.ScoringEventType;

/**
 * Data storage for the button of a player and the score events to be fired.
 */
public class ScoreButtonModel {
	private final String onClickEvent;

	private final String secondEvent;

	private final int playerId;

	/**
	 * Starts true, so a new model fires both events until the flag is cleared.
	 */
	private boolean secondEventEnabled = true;

	private final Button button;

	private final Drawable endDrawable;

	private final Drawable startDrawable;
	
	private int sequence;
	
	public ScoreButtonModel(ScoringEventType event, ScoringEventType secondEvent,
			int playerId, Button button, Drawable endDrawable,
			Drawable startDrawable) {
		// Events are stored as their enum name() strings, and a null event throws here.
		this.onClickEvent = event.name();
		this.secondEvent = secondEvent.name();
		this.playerId = playerId;
		this.button = button;
		this.endDrawable = endDrawable;
		this.startDrawable = startDrawable;
	} 

	public Drawable getEndDrawable() {
		return endDrawable;
	}

	public void setSecondEventEnabled(boolean secondEventEnabled) {
		this.secondEventEnabled = secondEventEnabled;
	}

	public boolean isSecondEventEnabled() {
		return secondEventEnabled;
	}

	public Drawable getStartDrawable() {
		return startDrawable;
	}

	public Button getButton() {
		return button;
	}

	public int getPlayerId() {
		return playerId;
	}

	public String getOnClickEvent() {
		return onClickEvent;
	}

	public String getSecondEvent() {
		return secondEvent;
	}

	public int nextSequence(){
		// Post-increment returns the current value and then advances it, so after a reset the
		// calls yield 0, 1, 2.
		return sequence++;
	}
	
	public void resetSequence(){
		this.sequence = 0;
	}

	@Override
	public String toString() {
		// Leaves out the button, the drawables and the sequence.
		return "ScoreButtonModel [onClickEvent=" + onClickEvent
				+ ", secondEvent=" + secondEvent + ", playerId=" + playerId
				+ ", secondEventEnabled=" + secondEventEnabled + "]";
	}
}
