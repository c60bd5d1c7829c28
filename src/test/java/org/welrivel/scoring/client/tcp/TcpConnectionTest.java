/*
 * Checks TcpConnection against the stub server. It covers how reconnection and its ping thread
 * react when the stub process is stopped and restarted. It also covers how the login replies for
 * an unknown, a blocked and a licence-holding setup decide isConnected, isAuthorized and
 * isRegistered. The ping thread is found only by its name, PingTask, among all live threads.
 */
package org.welrivel.scoring.client.tcp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.welrivel.scoring.StubTest;
import org.welrivel.scoring.ServerConnectionManager;
import org.welrivel.scoring.StubServer;
import org.welrivel.scoring.settings.server.ServerConfiguration;
import org.welrivel.scoring.ui.AppVersion;
import org.welrivel.scoring.ui.ScoringActivity;
import org.welrivel.tkd.scoring.referee.R;

@RunWith(RobolectricTestRunner.class)
public class TcpConnectionTest extends StubTest {

	private static boolean pinging() {
		return Thread.getAllStackTraces().keySet().stream().anyMatch(t -> t.getName().equals("PingTask") && t.isAlive());
	}

	@Test
	public void droppedConnectionIsRestoredWhileReconnectionIsOn() throws Exception {
		ScoringActivity app = connectedApp("Kim");
		ServerConnectionManager connection = ServerConnectionManager.getInstance();
		assertTrue(pinging());

		// Stopping the stub drops the connection and the manager reports reconnecting; the new
		// process is kept in stub so stopStub closes it.
		stub.close();
		idleUntil(connection::isReconnecting);
		stub = new StubServer();
		idleUntil(() -> connection.isConnected() && !connection.isReconnecting());

		// the new server doesn't know the referee: the event is refused and the login redone
		tap(app);
		idleUntil(() -> app.getString(R.string.server_referee_registration_error).equals(latestDialogText()));
	}

	@Test
	public void withReconnectionOffNothingPingsAndADropIsReported() throws Exception {
		ScoringActivity app = connectedApp("Kim");
		// Written straight to shared preferences; the ping thread ending is what shows the app
		// reacted.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("reconnection_enabled", false).commit();
		idleUntil(() -> !pinging());

		stub.close();
		// With reconnection off, the first tap gets the can't-connect toast, the second the
		// connection-lost toast, and no ping thread comes back.
		tap(app);
		idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("Can't connect to server address: '127.0.0.1", ShadowToast.getTextOfLatestToast());
		tap(app);
		idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("Server connection lost. (IP: '127.0.0.1)", ShadowToast.getTextOfLatestToast());
		assertFalse(pinging());
	}

	@Test
	public void loginRepliesDecideTheConnection() throws Exception {
		startApp("Kim");
		ServerConfiguration server = new ServerConfiguration(null);
		server.setAddress(Ipv4Converter.hostToInt("127.0.0.1"));

		// BLOCKED_CONFIG never connects.
		TcpConnection blocked = new TcpConnection(ServerConfiguration.BLOCKED_CONFIG, new AppVersion(), ReconnectionMode.RECONNECTION_OFF);
		blocked.connect();
		assertFalse(blocked.isConnected());

		TcpConnection unknown = new TcpConnection(server, new AppVersion(), ReconnectionMode.RECONNECTION_OFF);
		unknown.connect();
		assertTrue(unknown.isConnected());
		assertFalse(unknown.isAuthorized());
		// An event stamped a minute old is held back and never sent, while a current one gets the
		// stub's own reply.
		assertEquals("NOT_SENT_TO_THE_SERVER", unknown.send(System.currentTimeMillis() - 60000, "3,1,LITE_1_0,EVENT_TYPE_1,"));
		assertEquals("4", unknown.send(System.currentTimeMillis(), "3,1,LITE_1_0,EVENT_TYPE_1,"));

		// Another phone takes LITE_1_0 only now, after the unknown-referee checks, since it
		// changes the stub's state for the connection that follows.
		StubServer.register("LITE_1_0", "Park", "0a:00:00:00:00:02");
		TcpConnection licenceInUse = new TcpConnection(server, new AppVersion(), ReconnectionMode.RECONNECTION_OFF);
		licenceInUse.connect();
		// Registered, yet not connected, because Park already holds LITE_1_0.
		assertTrue(licenceInUse.isRegistered());
		assertFalse(licenceInUse.isConnected());
	}
}
