package org.welrivel.scoring;

import static org.junit.Assert.assertEquals;

import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.welrivel.scoring.client.codes.ServerResponse;
import org.welrivel.scoring.client.tcp.Ipv4Converter;
import org.welrivel.scoring.settings.server.ServerConfiguration;
import org.welrivel.scoring.ui.AppVersion;
import org.welrivel.scoring.ui.ErrorDialogHelper;
import org.welrivel.scoring.ui.PremiumManager;
import org.welrivel.scoring.ui.ScoringActivity;

@RunWith(RobolectricTestRunner.class)
public class ServerConnectionManagerTest extends AppTest {

	@Test
	public void registrationTriesTheLicenceSlotsInTurn() throws Exception {
		try (StubServer stub = new StubServer()) {
			ScoringActivity app = startApp("Kim");
			AppVersion version = PremiumManager.create(new ErrorDialogHelper(app), app, null,
					PreferenceManager.getDefaultSharedPreferences(app)).getState();
			ServerConnectionManager manager = ServerConnectionManager.getInstance();
			ServerConfiguration server = new ServerConfiguration(null);
			server.setAddress(Ipv4Converter.hostToInt("127.0.0.1"));
			manager.connectTo(server);

			// slot 0 is another phone's: the referee gets slot 1
			version.setName("PREMIUM");
			version.setLimit(2);
			StubServer.register("PREMIUM_2_0", "Park", "0a:00:00:00:00:02");
			assertEquals(ServerResponse.NEW_USER_CREATED, manager.register("Kim").getReturnCode());
			assertEquals("1|MOBILE_CLIENT_LICENSE_ALREADY_IN_USE", StubServer.register("PREMIUM_2_1", "Lee", "0a:00:00:00:00:03"));

			// every slot taken
			version.setLimit(1);
			StubServer.register("PREMIUM_1_0", "Park", "0a:00:00:00:00:02");
			assertEquals(ServerResponse.MOBILE_CLIENT_LICENSE_ALREADY_IN_USE, manager.register("Kim").getReturnCode());
			assertEquals("PREMIUM_1_-1", version.getVersionLabel());
		}
	}
}
