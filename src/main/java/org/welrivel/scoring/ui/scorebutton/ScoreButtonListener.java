package org.welrivel.scoring.ui.scorebutton;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.SoundEffectConstants;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;

import org.welrivel.scoring.ServerConnectionManager;

/**
 * Listener class which enables detecting different gestures and registering them as score events
 * through onDoubleTap(), onLongPress(), onFling() and onSingleTapConfirmed().
 */
public class ScoreButtonListener extends GestureDetector.SimpleOnGestureListener {

	final VibrationManager vibration;
	
	final ServerConnectionManager scoreKeeper;
	
	final ScoreButtonModel model;

	int tapCount = 0,flingCount = 0;
	
	public ScoreButtonListener(final ScoreButtonModel model, final ServerConnectionManager scoreKeeper, final VibrationManager vibration) {
		this.model = model;
		this.scoreKeeper = scoreKeeper;
		this.vibration = vibration;
	}

	/**
	 * After every fling gesture, the button is animated to be pushed in to emphasize a
	 * successful score event.
	 */
	public void playPressAnimation() {
		Button button = model.getButton();

		// Slides from 100 px right of its laid-out place back to it, so the button looks pushed
		// in.
		Animation animation = new TranslateAnimation(100f, 0f, 0f, 0f);

		animation.setInterpolator(button.getContext(), android.R.anim.accelerate_interpolator);
		animation.setFillAfter(false); // To get rid of previously set
		animation.setFillEnabled(false); // attributes

		// The start drawable shows during the slide; ButtonAnimationListener swaps in the end
		// drawable when it finishes.
		button.setCompoundDrawablesWithIntrinsicBounds(null,
				model.getStartDrawable(), null, null);

		animation.setDuration(200);
		// Scoring for a fling happens in the listener's onAnimationStart, not in registerScore.
		animation.setAnimationListener(new ButtonAnimationListener(this, button));
	
		button.startAnimation(animation);
		button.getRootView().invalidate();
	}

	/**
	 * The handleTouch() method only invokes the scoring manager if the MotionEvent is a
	 * down-event. Thus, autofire type gestures of different kind are filtered.
	 * 
	 * @param event the motion event type of the gesture
	 */
	public void handleTouch (final MotionEvent event) {
		// Only ACTION_DOWN scores, so each gesture counts once.
		if(event.getAction() == MotionEvent.ACTION_DOWN) {
			registerScore();
		}
	}

	/**
	 * One score: tap vibration, the on-click event, then a click sound.
	 */
	public void registerScore() {
		vibration.vibrateScoreTap();
		scoreKeeper.sendEvent(model.getPlayerId(), model.getOnClickEvent());
		model.getButton().playSoundEffect(SoundEffectConstants.CLICK);
	}
	
	@Override
	public boolean onDoubleTap(MotionEvent ev) {
		// A double tap counts as two scores. GestureDetector does not confirm a single tap that
		// turns into a double tap, so it is not scored a third time.
		registerScore();
		registerScore();
		return super.onDoubleTap(ev);
	}

	@Override
	public boolean onDoubleTapEvent(MotionEvent ev) {
		return super.onDoubleTapEvent(ev);
	}
	
	@Override
	public boolean onFling(MotionEvent e1,
			MotionEvent e2, float velocityX, float velocityY) {
		
		playPressAnimation();

		return super.onFling(e1, e2, velocityX,
				velocityY);
	}


	@Override
	public void onLongPress(MotionEvent event) {
		// GestureDetector passes the initial down event here, so handleTouch scores it once.
		this.handleTouch(event);
		super.onLongPress(event);
	}

	
	@Override
	public boolean onScroll(MotionEvent e1,
			MotionEvent e2, float distanceX, float distanceY) {
		return super.onScroll(e1, e2, distanceX,
				distanceY);
	}
	
	
	@Override
	public boolean onSingleTapConfirmed(MotionEvent event) {
		this.handleTouch(event);
		return super.onSingleTapConfirmed(event);
	}
}
