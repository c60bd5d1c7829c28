package org.welrivel.scoring.ui.scorebutton;

import android.view.SoundEffectConstants;
import android.view.animation.Animation;
import android.widget.Button;

/**
 * The animation listener is notified about the animation state. Registering a score event and activate
 * the pressing sounds should be done at the beginning of the animation, such that the time from the
 * gesture to the visual and audible feedback is low. 
 */
class ButtonAnimationListener implements Animation.AnimationListener {
	final ScoreButtonListener owner;
	private final Button button;

	ButtonAnimationListener(final ScoreButtonListener owner, final Button button) {
		this.owner = owner;
		this.button = button;
	}
	
	@Override
	public void onAnimationEnd(Animation animation) {
		// Restores the resting look once the slide ends.
		button
				.setCompoundDrawablesWithIntrinsicBounds(null, owner.model.getEndDrawable(),
						null, null);
	}
	@Override
	public void onAnimationRepeat(Animation animation) {}
	@Override
	public void onAnimationStart(Animation animation) {
		// Feedback and events fire at the start of the animation, not its end, to keep the delay
		// after the fling short.
		button.playSoundEffect(SoundEffectConstants.CLICK);
		owner.vibration.vibrateScorePoint();
		// The on-click event is sent before the second event, which the model may turn off.
		owner.scoreKeeper.sendEvent(
				owner.model.getPlayerId(),
				owner.model.getOnClickEvent());
		if (owner.model.isSecondEventEnabled()) {
			owner.scoreKeeper.sendEvent(
					owner.model.getPlayerId(),
					owner.model.getSecondEvent());
		}
		
	}
}
