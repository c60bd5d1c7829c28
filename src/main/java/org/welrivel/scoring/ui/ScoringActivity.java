/*
 * Sets up the scoring screen. onCreate gets the Wi-Fi and vibration services, starts the licence
 * setup, fetches the shared server connection manager and wires each of the four buttons to send
 * its events. The licence state decides the wiring: premium buttons go through a GestureDetector,
 * where taps, double taps, long presses and flings each score, and the others send one event per
 * click. Billing results, licence dialogs and upgrade requests are passed on to PremiumManager,
 * and sending goes through ServerConnectionManager.
 */
package org.welrivel.scoring.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.view.GestureDetector;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Button;

import org.welrivel.scoring.ScoringEventType;
import org.welrivel.scoring.ServerConnectionManager;
import org.welrivel.scoring.settings.server.ui.UnlicensedDialog;
import org.welrivel.scoring.ui.scorebutton.ScoreButtonListener;
import org.welrivel.scoring.ui.scorebutton.ScoreButtonModel;
import org.welrivel.scoring.ui.scorebutton.VibrationManager;
import org.welrivel.scoring.userdialog.UserSetupDialog;
import org.welrivel.tkd.scoring.referee.R;

/**
 * The scoring screen: four score buttons, two for each player.
 */
public class ScoringActivity extends Activity {

	/**
	 * Static so that getMacAddress works without an activity; it must be set by a first onCreate
	 * before getMacAddress is called.
	 */
	public static WifiManager wifiManager;

	/**
	 * The store's licence key is not part of these sources; the billing stand-in checks none.
	 */
	private static final String PUBLIC_KEY = null;

	private SharedPreferences preferences;
	private PremiumManager premiumManager;
	private ServerConnectionManager connectionManager;
	private ScoreButtonModel[] models;
	private final Handler handler = new Handler();

	/**
	 * The device's Wi-Fi MAC address, sent at registration and login.
	 */
	public static String getMacAddress() {
		return wifiManager.getConnectionInfo().getMacAddress();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		// Taken from the application context, so the static field never holds this activity.
		wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		preferences = PreferenceManager.getDefaultSharedPreferences(this);

		VibrationManager vibrations = VibrationManager.getInstance((Vibrator) getSystemService(Context.VIBRATOR_SERVICE), preferences);
		// The licence setup starts before the connection manager is fetched, and the manager is
		// given premiumManager.getState().
		premiumManager = PremiumManager.create(new ErrorDialogHelper(this), this, PUBLIC_KEY, preferences);
		premiumManager.startSetup();
		connectionManager = ServerConnectionManager.getOrCreate(this, premiumManager.getState(), vibrations);
		UnlicensedDialog.setScoringActivity(this);

		// The two body-kick buttons come first, then the two head-kick buttons; each one pairs a
		// first event with a second event and a player number, 1 or 2.
		models = new ScoreButtonModel[] {
				model(R.id.bodyKickPlayer1, ScoringEventType.EVENT_TYPE_1, ScoringEventType.EVENT_TYPE_1L, 1),
				model(R.id.bodyKickPlayer2, ScoringEventType.EVENT_TYPE_1, ScoringEventType.EVENT_TYPE_1L, 2),
				model(R.id.headKick_1, ScoringEventType.EVENT_TYPE_2, ScoringEventType.EVENT_TYPE_2L, 1),
				model(R.id.headKick_2, ScoringEventType.EVENT_TYPE_2, ScoringEventType.EVENT_TYPE_2L, 2) };
		for (ScoreButtonModel model : models) {
			// isPremium is read only here, so a licence change reaches the buttons only when the
			// activity is created again.
			if (premiumManager.isPremium()) {
				GestureDetector detector = new GestureDetector(this, new ScoreButtonListener(model, connectionManager, vibrations));
				model.getButton().setOnTouchListener(new GestureTouchListener(this, detector));
			} else {
				model.getButton().setOnClickListener(new ActionClickListener(this, model));
			}
		}

		// On a first start no referee name is stored, so the setup dialog asks for one.
		if (getRefereeName() == null) {
			UserSetupDialog.showSetupDialog(this, preferences);
		}
	}

	private ScoreButtonModel model(int buttonId, ScoringEventType event, ScoringEventType secondEvent, int playerId) {
		return new ScoreButtonModel(event, secondEvent, playerId, (Button) findViewById(buttonId),
				getDrawable(R.drawable.score_button_end), getDrawable(R.drawable.score_button_start));
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Refreshes the server display every time the screen comes back, for example from the
		// settings screen.
		connectionManager.updateServerUi(this, connectionManager.getServer());
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The single item has no id, and onOptionsItemSelected treats every item as this one.
		menu.add(R.string.menu_user_setup);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		UserSetupDialog.showSetupDialog(this, preferences);
		return true;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results that PremiumManager does not claim go to the default handling.
		if (!premiumManager.handleActivityResult(requestCode, resultCode, data)) {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	protected void onDestroy() {
		premiumManager.dispose();
		super.onDestroy();
	}

	public String getRefereeName() {
		return preferences.getString("REFEREE_NAME", null);
	}

	public boolean isConnected() {
		return connectionManager.isConnected();
	}

	/**
	 * Sends the button's event; true when a server is configured.
	 */
	boolean activitySendAction(ScoreButtonModel model) {
		// The event is handed over even when no server is configured; the return value tells the
		// caller whether one is.
		connectionManager.sendEvent(model.getPlayerId(), model.getOnClickEvent());
		return connectionManager.isServerConfigured();
	}

	void showWaitScreen(boolean waiting) {
		premiumManager.setWaiting(waiting);
	}

	void showDialogDeferred(boolean retry) {
		// Posted on the main handler and shown 500 ms later, not at once; retry picks dialog 1
		// over dialog 0.
		handler.postDelayed(new DialogRunnable(this, retry), 500);
	}

	/**
	 * The licence dialog: 0 offers to buy, 1 to retry.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		// Any id other than 1 gets the buy dialog.
		boolean retry = id == 1;
		// Not cancelable, so the user must pick one of the three buttons.
		return new AlertDialog.Builder(this)
				.setTitle(R.string.unlicensed_dialog_title)
				.setMessage(retry ? R.string.unlicensed_dialog_retry_body : R.string.unlicensed_dialog_body)
				.setPositiveButton(retry ? R.string.retry_button5 : R.string.buy_button5, new ConfirmClickListener(this, retry))
				.setNeutralButton(retry ? R.string.retry_button : R.string.buy_button, new DismissClickListener(this, retry))
				.setNegativeButton(R.string.quit_button, new ExitClickListener(this))
				.setCancelable(false)
				.create();
	}

	public void setTimerEnabled(boolean flag) {
		// Only passes flag on to launchPremiumFiveUpgrade.
		premiumManager.launchPremiumFiveUpgrade(flag);
	}

	public void setScoringEnabled(boolean flag) {
		premiumManager.launchUpgrade(flag);
	}

	public void resetButtons() {
		for (ScoreButtonModel model : models) {
			model.resetSequence();
		}
		// The activity finishes right after every button's sequence is reset.
		finish();
	}
}
