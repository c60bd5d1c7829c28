/*
 * Exercises ServerConnectionManager and the raw NioClient against two kinds of server: the stub
 * scoring server process started through StubServer, and a small in-test socket server built by
 * answering that replies with a fixed text. The licence test changes the PremiumManager state
 * object directly, then checks both the manager's return codes and what a second phone gets back.
 * The other two tests rely on answering splitting every reply in two. One checks that a split
 * reply still reads as one whole line. The other checks that a refusing server does not become the
 * shown server.
 */
package org.welrivel.scoring;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.preference.PreferenceManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.welrivel.scoring.client.codes.ServerResponse;
import org.welrivel.scoring.client.tcp.Ipv4Converter;
import org.welrivel.scoring.client.tcp.NioClient;
import org.welrivel.scoring.settings.server.ServerConfiguration;
import org.welrivel.scoring.ui.AppVersion;
import org.welrivel.scoring.ui.ErrorDialogHelper;
import org.welrivel.scoring.ui.PremiumManager;
import org.welrivel.scoring.ui.ScoringActivity;

@RunWith(RobolectricTestRunner.class)
public class ServerConnectionManagerTest extends AppTest {

	@Test
	public void registrationTriesTheLicenceSlotsInTurn() throws Exception {
		// The stub must be running for StubServer.register, which dials port 12345;
		// try-with-resources stops its process when the block ends.
		try (StubServer stub = new StubServer()) {
			ScoringActivity app = startApp("Kim");
			// version is the state PremiumManager.create leaves behind, and the later setName and
			// setLimit calls change it in place before each register.
			AppVersion version = PremiumManager.create(new ErrorDialogHelper(app), app, null,
					PreferenceManager.getDefaultSharedPreferences(app)).getState();
			ServerConnectionManager manager = ServerConnectionManager.getInstance();
			ServerConfiguration server = new ServerConfiguration(null);
			server.setAddress(Ipv4Converter.hostToInt("127.0.0.1"));
			manager.connectTo(server);

			// slot 0 is another phone's: the referee gets slot 1
			version.setName("PREMIUM");
			version.setLimit(2);
			// Another phone holds PREMIUM_2_0 before Kim registers, so Kim's success has to come
			// from the next slot; a third phone asking for PREMIUM_2_1 afterwards is refused,
			// which shows Kim took it.
			StubServer.register("PREMIUM_2_0", "Park", "0a:00:00:00:00:02");
			assertEquals(ServerResponse.NEW_USER_CREATED, manager.register("Kim").getReturnCode());
			assertEquals("1|MOBILE_CLIENT_LICENSE_ALREADY_IN_USE", StubServer.register("PREMIUM_2_1", "Lee", "0a:00:00:00:00:03"));

			// every slot taken
			version.setLimit(1);
			// With a limit of 1 the slot PREMIUM_1_0 goes to Park first, so Kim's register gets
			// MOBILE_CLIENT_LICENSE_ALREADY_IN_USE.
			StubServer.register("PREMIUM_1_0", "Park", "0a:00:00:00:00:02");
			assertEquals(ServerResponse.MOBILE_CLIENT_LICENSE_ALREADY_IN_USE, manager.register("Kim").getReturnCode());
			assertEquals("PREMIUM_1_-1", version.getVersionLabel());
		}
	}

	/** A server on port that answers every line with reply, sent in two parts 300 ms apart. */
	private static ServerSocket answering(int port, String reply) throws IOException {
		// Port 0 lets the system pick a free port, read back with getLocalPort; the refusal test
		// passes 12345 instead.
		ServerSocket server = new ServerSocket(port);
		// Serves one connection at a time; closing the returned ServerSocket makes accept throw,
		// the catch swallows it and the isClosed check ends the loop.
		Thread thread = new Thread(() -> {
			while (!server.isClosed()) {
				try (Socket socket = server.accept()) {
					BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream()));
					OutputStream out = socket.getOutputStream();
					while (in.readLine() != null) {
						// Integer halving puts any odd character in the second part: the
						// 28-character registration reply goes out as "1|NEW_USER_CRE" and, 300 ms
						// later, "ATED|Kim|true\n".
						out.write(reply.substring(0, reply.length() / 2).getBytes());
						out.flush();
						Thread.sleep(300);
						out.write(reply.substring(reply.length() / 2).getBytes());
					}
				} catch (Exception e) {
					// the client or the test closed the connection
				}
			}
		});
		// Daemon, so a thread blocked in accept never keeps the test JVM alive.
		thread.setDaemon(true);
		thread.start();
		return server;
	}

	@Test
	public void aServerThatRefusesTheRefereeIsNotShownAsTheServer() throws Exception {
		// Takes port 12345 itself and starts no stub process; every line it receives gets the
		// reply 4.
		try (ServerSocket refusing = answering(12345, "4\n")) {
			ScoringActivity app = startApp("Kim");
			ServerConfiguration server = new ServerConfiguration(null);
			server.setAddress(Ipv4Converter.hostToInt("127.0.0.1"));
			server.setSsid("Ring 1");
			// The title still reading server not configured shows the refusing server was not
			// taken on.
			ServerConnectionManager.getInstance().setServer(server);
			assertEquals("TKD Referee (server not configured)", app.getTitle().toString());
		}
	}

	@Test
	public void theRegistrationClientReadsWholeRepliesAndStopsOnAFault() throws Exception {
		try (ServerSocket server = answering(0, "1|NEW_USER_CREATED|Kim|true\n")) {
			InetAddress local = InetAddress.getLoopbackAddress();
			NioClient client = NioClient.getInstance(local, server.getLocalPort());
			// a client just started is not taken for a stopped one
			assertSame(client, NioClient.getInstance(local, server.getLocalPort()));
			// The reply arrives in two writes 300 ms apart, yet sendMessage returns it whole,
			// newline included.
			assertEquals("1|NEW_USER_CREATED|Kim|true\n", client.sendMessage("2,0\n"));

			// a message sent at once, whose reply finds no holder: the client stops
			NioClient.getInstance(local, server.getLocalPort()).queueMessage("2,0\n".getBytes(), null);
			idleUntil(() -> !NioClient.thread.isAlive());
		}
	}
}
