/*
 * Drives ServerPreferenceActivity against a fresh stub server per test: discovered and typed-in
 * servers, the dialog that connects, forgets or renames one, and each refusal the stub can produce
 * through its operator commands. Most tests wait for a server row, open its ServerDialog with
 * press, and check the activity finishing, RefereeServerManager's stored list,
 * ServerConnectionManager and the main screen's title. Refusals leave the settings open and show a
 * dialog compared with a string resource. Stub commands and extra registrations change the stub's
 * state in order, so each case depends on the ones before it.
 */
package org.welrivel.scoring.settings.server.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.preference.Preference;
import android.preference.PreferenceGroup;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.welrivel.scoring.StubTest;
import org.welrivel.scoring.ServerConnectionManager;
import org.welrivel.scoring.StubServer;
import org.welrivel.scoring.settings.server.RefereeServerManager;
import org.welrivel.scoring.settings.server.ServerConfiguration;
import org.welrivel.scoring.ui.ScoringActivity;
import org.welrivel.tkd.scoring.referee.R;

@RunWith(RobolectricTestRunner.class)
public class ServerPreferenceActivityTest extends StubTest {

	private static ServerStatusPreference row(ServerPreferenceActivity settings, String title) {
		// Searches only the direct children of the score_servers group by exact title, returning
		// null when absent so idleUntil can wait on it until the scan finds a server.
		PreferenceGroup servers = (PreferenceGroup) settings.findPreference("score_servers");
		for (int i = 0; i < servers.getPreferenceCount(); i++) {
			Preference row = servers.getPreference(i);
			if (row instanceof ServerStatusPreference && title.equals(row.getTitle().toString())) {
				return (ServerStatusPreference) row;
			}
		}
		return null;
	}

	/** Opens the row's server dialog and presses its first button. */
	private static void press(ServerPreferenceActivity settings, String title) throws InterruptedException {
		settings.onPreferenceTreeClick(settings.getPreferenceScreen(), row(settings, title));
		// The cast holds only if clicking the row made a ServerDialog the latest dialog.
		ServerDialog dialog = (ServerDialog) ShadowDialog.getLatestDialog();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Waiting for the dismissal means the checks that follow see the result of the button.
		idleUntil(() -> !dialog.isShowing());
	}

	@Test
	public void settingsScreenScansAndSwitchesReconnection() throws Exception {
		startApp("Kim");
		ServerPreferenceActivity settings = Robolectric.setupActivity(ServerPreferenceActivity.class);
		Preference reconnection = settings.findPreference("reconnection_enabled");
		assertEquals(settings.getString(R.string.pref_reconnection_summary_on), reconnection.getSummary());
		// Calls the listener directly, as a toggle would; the summary switches from the on text to
		// the off text.
		reconnection.getOnPreferenceChangeListener().onPreferenceChange(reconnection, false);
		assertEquals(settings.getString(R.string.pref_reconnection_summary_off), reconnection.getSummary());

		// the scan that the screen starts shows the progress row and locks the switch
		idleUntil(() -> !reconnection.isEnabled());
		View progressRow = settings.findPreference("score_servers").getView(null, settings.getListView());
		assertEquals(View.VISIBLE, progressRow.findViewById(R.id.scanning_progress).getVisibility());

		// scan button and menu
		View buttons = settings.findPreference("server_setup_buttons_row").getView(null, settings.getListView());
		assertTrue(buttons.findViewById(R.id.start_scann).performClick());
		// Both the scan button and menu item 1 must report that they handled the click.
		assertTrue(shadowOf(settings).clickMenuItem(1));
	}

	@Test
	public void discoveredServerIsListedAndConnects() throws Exception {
		ScoringActivity app = startApp("Kim");
		ServerPreferenceActivity settings = Robolectric.setupActivity(ServerPreferenceActivity.class);
		idleUntil(() -> row(settings, "ScoringServer") != null);
		// The discovered server's summary names open security.
		assertEquals(settings.getString(R.string.pref_security_verbose_open), row(settings, "ScoringServer").getSummary().toString());

		press(settings, "ScoringServer");

		assertTrue(settings.isFinishing());
		// The stub's list command reports the LITE_1_0 licence, so the referee was registered on
		// the stub.
		assertTrue(stub.command("list").contains("LITE_1_0"));
		assertTrue(ServerConnectionManager.getInstance().isConnected());
		// The connected server is stored first in the saved list under its SSID, and the main
		// screen's title names it.
		assertEquals("ScoringServer", ((ServerConfiguration) RefereeServerManager.loadServers(settings).get(0)).getSsid());
		assertEquals("TKD Referee (ScoringServer)", app.getTitle().toString());
	}

	@Test
	public void eachRefusalShowsItsOwnDialog() throws Exception {
		startApp("Kim");
		ServerPreferenceActivity settings = Robolectric.setupActivity(ServerPreferenceActivity.class);
		idleUntil(() -> row(settings, "ScoringServer") != null);

		// With registration off, pressing connect ends in the not-in-registration-mode dialog.
		stub.command("registration off");
		press(settings, "ScoringServer");
		assertEquals(settings.getString(R.string.server_not_in_reg_mode), latestDialogText());

		stub.command("registration on");
		// Kim disabled on the stub gives the account-disabled dialog.
		stub.command("disable Kim");
		press(settings, "ScoringServer");
		assertEquals(settings.getString(R.string.user_account_disabled), latestDialogText());

		// Kim stays disabled on the stub, so the referee becomes Min for the licence cases; Lee
		// holding PREMIUM_1_0 leads to the unlicensed offer.
		PreferenceManager.getDefaultSharedPreferences(settings).edit().putString("REFEREE_NAME", "Min").commit();
		StubServer.register("PREMIUM_1_0", "Lee", "0a:00:00:00:00:01");
		press(settings, "ScoringServer");
		assertEquals(settings.getString(R.string.unlicensed_dialog_body), latestDialogText());
		AlertDialog licence = (AlertDialog) ShadowDialog.getLatestDialog();
		// Accepting the offer tries a purchase, which fails here with the billing-unavailable
		// message; waiting for a new latest dialog catches it.
		licence.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idleUntil(() -> ShadowDialog.getLatestDialog() != licence);
		assertEquals("Error purchasing: The store's billing service is not available here.", latestDialogText());

		// Lee is removed and Park now holds LITE_1_0, so this press meets the licence-in-use
		// dialog and the settings stay open.
		stub.command("remove Lee");
		StubServer.register("LITE_1_0", "Park", "0a:00:00:00:00:02");
		press(settings, "ScoringServer");
		assertEquals(settings.getString(R.string.mobile_client_license_already_in_use), latestDialogText());
		assertFalse(settings.isFinishing());
	}

	@Test
	public void serverAddedByAddressConnects() throws Exception {
		ScoringActivity app = startApp("Kim");
		// The returned controller's activity finishes once the typed address connects.
		assertTrue(addServer("127.0.0.1").get().isFinishing());
		assertTrue(ServerConnectionManager.getInstance().isConnected());
		assertEquals("TKD Referee (127.0.0.1)", app.getTitle().toString());
	}

	@Test
	public void addingByAddressReportsEachFailure() throws Exception {
		ScoringActivity app = startApp("Kim");
		// 300 is out of range for an IPv4 part, so the address is rejected with the invalid-IP
		// dialog.
		addServer("300.1.1.1");
		assertEquals(app.getString(R.string.wifi_ip_settings_invalid_ip), latestDialogText());

		addServer("127.0.0.2");
		assertEquals(app.getString(R.string.server_error_title), shadowOf(ShadowDialog.getLatestDialog()).getTitle().toString());
		assertEquals(app.getString(R.string.status_server_down_error_message, "127.0.0.2"), latestDialogText());

		stub.command("registration off");
		// The right address with registration off fails on the refusal, not on reachability.
		addServer("127.0.0.1");
		assertEquals(app.getString(R.string.server_not_in_reg_mode), latestDialogText());
	}

	@Test
	public void forgettingTheStoredServer() throws Exception {
		connectedApp("Kim");
		ActivityController<ServerPreferenceActivity> controller = Robolectric.buildActivity(ServerPreferenceActivity.class).setup();
		ServerPreferenceActivity settings = controller.get();
		idleUntil(() -> row(settings, "127.0.0.1") != null);

		// On a stored server's row the positive button forgets it: the row, the stored list and
		// the manager's configuration all go.
		press(settings, "127.0.0.1");

		assertEquals(null, row(settings, "127.0.0.1"));
		assertTrue(RefereeServerManager.loadServers(settings).isEmpty());
		assertFalse(ServerConnectionManager.getInstance().isServerConfigured());
	}

	@Test
	public void aServerIsSavedUnderTheNameGivenInTheSaveDialog() throws Exception {
		startApp("Kim");
		ServerPreferenceActivity settings = Robolectric.setupActivity(ServerPreferenceActivity.class);
		idleUntil(() -> row(settings, "ScoringServer") != null);
		// Opens the dialog for the discovered server without pressing its row.
		settings.connectServer(row(settings, "ScoringServer").getServerState(), 1);
		ServerDialog dialog = (ServerDialog) ShadowDialog.getLatestDialog();
		// as after a rotation, with no server state in the bundle
		dialog.onRestoreInstanceState(dialog.onSaveInstanceState());

		((EditText) dialog.findViewById(R.id.ssid_edit)).setText("Ring 2");
		// The name typed after the restore is what gets stored, in place of the discovered SSID.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idleUntil(() -> !dialog.isShowing());
		assertEquals("Ring 2", ((ServerConfiguration) RefereeServerManager.loadServers(settings).get(0)).getSsid());
	}

	@Test
	public void aServerAddedAfterARestartIsStoredBesideTheOldOne() throws Exception {
		ScoringActivity app = startApp("Kim");
		ServerConfiguration stored = new ServerConfiguration(null);
		stored.setServerId(1);
		stored.setSsid("Ring 1");
		// saveServers takes an ArrayList, so the immutable List.of is copied into one.
		RefereeServerManager.saveServers(app, new ArrayList<ServerConfiguration>(List.of(stored)));
		// freshProcess starts over as a new process would, so the Ring 1 server must be read back
		// from storage.
		freshProcess();

		startApp("Kim");
		addServer("127.0.0.1");
		// The added server joins Ring 1 instead of replacing it, leaving two stored.
		assertEquals(2, RefereeServerManager.loadServers(app).size());
	}
}
