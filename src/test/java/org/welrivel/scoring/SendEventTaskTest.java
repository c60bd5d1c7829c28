/*
 * Drives scoring end to end against the stub server from StubTest: a tap or a gesture must reach
 * the stub as a SCORE line naming the referee, the player and the event. Server answers set by
 * stub commands (break, disable, remove) must lead to a toast with vibration, a dialog, or the
 * settings screen. Answers the stub never sends are fed to SendEventTask directly.
 */
package org.welrivel.scoring;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.os.Vibrator;
import android.view.MotionEvent;
import android.view.View;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.welrivel.scoring.client.tcp.ReconnectionMode;
import org.welrivel.scoring.client.tcp.TcpConnection;
import org.welrivel.scoring.settings.server.RefereeServerManager;
import org.welrivel.scoring.settings.server.ui.ServerPreferenceActivity;
import org.welrivel.scoring.ui.AppVersion;
import org.welrivel.scoring.ui.ScoringActivity;
import org.welrivel.scoring.ui.scorebutton.ScoreButtonListener;
import org.welrivel.scoring.ui.scorebutton.ScoreButtonModel;
import org.welrivel.scoring.ui.scorebutton.VibrationManager;
import org.welrivel.tkd.scoring.referee.R;

@RunWith(RobolectricTestRunner.class)
public class SendEventTaskTest extends StubTest {

	@Test
	public void aTapScoresOnTheServer() throws Exception {
		// connectedApp has already added the local stub as the server, so the tap has somewhere to
		// go.
		ScoringActivity app = connectedApp("Kim");
		tap(app);
		// The message carries the referee name, the player number and the event name.
		stub.expect("SCORE Kim player 1 EVENT_TYPE_1");
		// unlicensed: the wait screen stands until the licence dialog
		assertEquals(View.VISIBLE, app.findViewById(R.id.screen_wait).getVisibility());
	}

	@Test
	public void gesturesScoreTheirEvents() throws Exception {
		ScoringActivity app = connectedApp("Kim");
		VibrationManager vibrations = VibrationManager.getInstance(null, null);
		ScoreButtonModel model = new ScoreButtonModel(ScoringEventType.EVENT_TYPE_2, ScoringEventType.EVENT_TYPE_2L, 2,
				app.findViewById(R.id.headKick_2), null, null);
		ScoreButtonListener gestures = new ScoreButtonListener(model, ServerConnectionManager.getInstance(), vibrations);
		MotionEvent down = MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 10, 10, 0);

		// A single tap sends one event, a double tap two and a long press one.
		gestures.onSingleTapConfirmed(down);
		stub.expect("SCORE Kim player 2 EVENT_TYPE_2");
		gestures.onDoubleTap(down);
		stub.expect("SCORE Kim player 2 EVENT_TYPE_2");
		stub.expect("SCORE Kim player 2 EVENT_TYPE_2");
		gestures.onLongPress(down);
		stub.expect("SCORE Kim player 2 EVENT_TYPE_2");

		// The fling's events need 300 ms of main-looper time before both reach the stub, the first
		// event and then the second.
		gestures.onFling(down, down, 2000, 0);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		stub.expect("SCORE Kim player 2 EVENT_TYPE_2");
		stub.expect("SCORE Kim player 2 EVENT_TYPE_2L");

		// with its second event off, a fling sends the first alone
		ScoreButtonModel single = new ScoreButtonModel(ScoringEventType.EVENT_TYPE_2, ScoringEventType.EVENT_TYPE_1L, 2,
				app.findViewById(R.id.headKick_2), null, null);
		// With the second event off, the fling sends only its first event; the tap that follows
		// shows nothing else arrived, because the next two lines are both first events.
		single.setSecondEventEnabled(false);
		new ScoreButtonListener(single, ServerConnectionManager.getInstance(), vibrations).onFling(down, down, 2000, 0);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		gestures.onSingleTapConfirmed(down);
		assertEquals("SCORE Kim player 2 EVENT_TYPE_2", stub.expect("SCORE Kim player 2 EVENT_TYPE_"));
		assertEquals("SCORE Kim player 2 EVENT_TYPE_2", stub.expect("SCORE Kim player 2 EVENT_TYPE_"));
	}

	@Test
	public void eachServerAnswerIsHandled() throws Exception {
		ScoringActivity app = connectedApp("Kim");
		Vibrator vibrator = (Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE);

		// With break on, the tap must bring the pause toast and the SERVER_BREAK vibration.
		stub.command("break on");
		tap(app);
		idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals(app.getString(R.string.pause_info_text), ShadowToast.getTextOfLatestToast());
		assertArrayEquals(VibrationPattern.SERVER_BREAK, shadowOf(vibrator).getPattern());

		stub.command("break off");
		stub.command("disable Kim");
		tap(app);
		// A disabled referee gets a dialog, which is checked by its text.
		idleUntil(() -> app.getString(R.string.user_account_disabled).equals(latestDialogText()));

		stub.command("remove Kim");
		tap(app);
		idleUntil(() -> shadowOf(app).peekNextStartedActivity() != null);
		Intent settings = shadowOf(app).getNextStartedActivity();
		assertEquals(ServerPreferenceActivity.class.getName(), settings.getComponent().getClassName());
		// A removed referee leads to the settings screen, no stored servers and no configured
		// server.
		assertTrue(RefereeServerManager.loadServers(app).isEmpty());
		assertFalse(ServerConnectionManager.getInstance().isServerConfigured());
	}

	@Test
	public void answersTheStubNeverGives() throws Throwable {
		ScoringActivity app = startApp("Kim");
		// No server and reconnection off: handleServerResponse is called directly, so nothing is
		// sent.
		TcpConnection connection = new TcpConnection(null, new AppVersion(), ReconnectionMode.RECONNECTION_OFF);
		SendEventTask task = new SendEventTask(app, connection, 1, "EVENT_TYPE_1", VibrationManager.getInstance(null, null), new AppVersion());

		// Reply 12 must show the unexpected-error toast, 14 the licence-in-use dialog, and the
		// late-event marker from TcpConnection.send its own toast.
		task.handleServerResponse("12");
		idleUntil(() -> app.getString(R.string.server_unexpected_error).equals(ShadowToast.getTextOfLatestToast()));
		task.handleServerResponse("14");
		// Checked without waiting, so this dialog must already be shown when handleServerResponse
		// returns.
		assertEquals(app.getString(R.string.mobile_client_license_already_in_use), latestDialogText());
		task.handleServerResponse("NOT_SENT_TO_THE_SERVER");
		idleUntil(() -> "Late Event. Not sent to the server.".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void withoutAServerATapOpensTheSettings() throws Exception {
		ScoringActivity app = startApp("Kim");
		// With no server configured, a tap opens the settings with SHOW_AUTH_ERROR_MESSAGE set.
		tap(app);
		idleUntil(() -> shadowOf(app).peekNextStartedActivity() != null);
		Intent settings = shadowOf(app).getNextStartedActivity();
		assertEquals(ServerPreferenceActivity.class.getName(), settings.getComponent().getClassName());
		assertTrue(settings.getBooleanExtra("SHOW_AUTH_ERROR_MESSAGE", false));
	}
}
