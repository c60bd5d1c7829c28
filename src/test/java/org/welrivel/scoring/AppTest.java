/*
 * Gives the Robolectric tests a fresh start and helpers that drive the app as a referee would.
 * Before each test, reflection sets the static singletons back to null, the server id counter to 0
 * and the licence state to a new AppVersion. After each test, any live manager is switched to the
 * blocked configuration. idleUntil pumps the main looper while worker threads run, and the start,
 * server-setup and tap helpers build on it.
 */
package org.welrivel.scoring;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.EditText;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.welrivel.scoring.client.tcp.NioClient;
import org.welrivel.scoring.settings.server.RefereeServerManager;
import org.welrivel.scoring.settings.server.ServerLayer;
import org.welrivel.scoring.settings.server.ui.ManualSetupDialog;
import org.welrivel.scoring.settings.server.ui.ServerPreferenceActivity;
import org.welrivel.scoring.settings.server.ui.UnlicensedDialog;
import org.welrivel.scoring.ui.AppVersion;
import org.welrivel.scoring.ui.PremiumManager;
import org.welrivel.scoring.ui.ScoringActivity;
import org.welrivel.scoring.ui.scorebutton.VibrationManager;
import org.welrivel.tkd.scoring.referee.R;

/**
 * The app keeps its parts in static singletons; each test starts with none, as a new process
 * would.
 */
public abstract class AppTest {

	@Before
	public void freshProcess() throws Exception {
		// The fields are looked up by name, so renaming one of them makes every test here fail
		// with NoSuchFieldException.
		reset(ServerConnectionManager.class, "instance", null);
		reset(RefereeServerManager.class, "instance", null);
		reset(ServerLayer.class, "instance", null);
		reset(VibrationManager.class, "instance", null);
		reset(UnlicensedDialog.class, "scoringActivity", null);
		NioClient.instance = null;
		reset(RefereeServerManager.class, "idCounter", 0);
		// A new AppVersion is LITE with limit 1, so every test starts in that licence state.
		reset(PremiumManager.class, "state", new AppVersion());
	}

	@After
	public void dropConnection() {
		if (ServerConnectionManager.getInstance() != null) {
			try {
				// Any exception is ignored, so cleanup can't fail a test that has passed.
				ServerConnectionManager.getInstance().connectTo(org.welrivel.scoring.settings.server.ServerConfiguration.BLOCKED_CONFIG);
			} catch (Exception e) {
				// nothing left to close
			}
		}
	}

	private static void reset(Class<?> type, String name, Object value) throws Exception {
		Field field = type.getDeclaredField(name);
		// setAccessible lets the private fields be written, and the null target works because the
		// fields are static.
		field.setAccessible(true);
		field.set(null, value);
	}

	/** Runs what other threads post to the main looper until the condition holds. */
	public static void idleUntil(BooleanSupplier condition) throws InterruptedException {
		// Gives twenty seconds in all; each round runs the due main-looper work, checks the
		// condition, then sleeps 50 ms so worker threads can post more.
		long end = System.currentTimeMillis() + 20000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			Thread.sleep(50);
		}
	}

	/** Starts the app as the launcher does, with the referee's name already stored. */
	public static ScoringActivity startApp(String refereeName) throws InterruptedException {
		// commit rather than apply, so the name is stored before onCreate reads it.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString("REFEREE_NAME", refereeName).commit();
		ScoringActivity activity = Robolectric.setupActivity(ScoringActivity.class);
		// A condition that is always true runs the looper once, which handles what onCreate
		// posted.
		idleUntil(() -> true);
		return activity;
	}

	/** Adds the server at address from the settings screen, as a referee would. */
	public static ActivityController<ServerPreferenceActivity> addServer(String address) throws InterruptedException {
		// setup creates, starts and resumes the settings activity before the dialog is shown on
		// it.
		ActivityController<ServerPreferenceActivity> settings = Robolectric.buildActivity(ServerPreferenceActivity.class).setup();
		ManualSetupDialog.show(settings.get());
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.serverAddressEditText)).setText(address);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Waits until the settings screen finishes or another dialog replaces the manual one,
		// whichever the save leads to.
		idleUntil(() -> settings.get().isFinishing() || ShadowDialog.getLatestDialog() != dialog);
		return settings;
	}

	/** Starts the app and connects it to the stub server. */
	public static ScoringActivity connectedApp(String refereeName) throws InterruptedException {
		ScoringActivity activity = startApp(refereeName);
		// The settings screen is torn down at once, and only the scoring screen is returned.
		addServer("127.0.0.1").pause().stop().destroy();
		return activity;
	}

	/** Taps player 1's body kick button. */
	public static void tap(ScoringActivity app) {
		// Toasts are cleared first, so a test can wait for the toast this tap causes.
		ShadowToast.reset();
		app.findViewById(R.id.bodyKickPlayer1).performClick();
	}

	/** The message of the dialog shown last: an ErrorDialog's text, or an alert's message. */
	public static String latestDialogText() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		TextView text = dialog.findViewById(R.id.text_info_message);
		// Looks for the app's own message view first, then falls back to the platform message view
		// of an AlertDialog.
		return (text != null ? text : (TextView) dialog.findViewById(android.R.id.message)).getText().toString();
	}
}
