/*
 * Runs ServerLayer and ServerState without a stub server: saving with no server configuration, and
 * copying a state's security onto another configuration.
 */
package org.welrivel.scoring.settings.server;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.net.wifi.WifiManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.welrivel.scoring.AppTest;
import org.welrivel.scoring.settings.server.security.SecurityType;
import org.welrivel.scoring.settings.server.ui.ServerPreferenceActivity;

@RunWith(RobolectricTestRunner.class)
public class ServerLayerTest extends AppTest {

	@Test
	public void wifiStateAndSavingWithoutAServer() throws Exception {
		startApp("Kim");
		ServerPreferenceActivity settings = Robolectric.setupActivity(ServerPreferenceActivity.class);
		ServerLayer layer = ServerLayer.getInstance(null, null, null);

		layer.handleWifiState(WifiManager.WIFI_STATE_ENABLED);
		// The state holds the settings screen but no server configuration, and saveConfig returns
		// false.
		assertFalse(layer.saveConfig(new ServerState(settings, null)));
	}

	@Test
	public void applyToFollowsTheStatesOwnSecurity() throws Exception {
		ServerConfiguration open = new ServerConfiguration(null);
		open.setSecurity(SecurityType.OPEN);
		ServerConfiguration target = new ServerConfiguration(null);
		target.setSecurity(SecurityType.PSK);
		// applyTo copies the OPEN security of the state's own configuration over the target's PSK,
		// which sets entry 0 of the target's allowed key management.
		new ServerState(null, open).applyTo(target);
		assertTrue(target.getAllowedKeyManagement().get(0));

		ServerConfiguration secured = new ServerConfiguration(null);
		secured.setSecurity(SecurityType.PSK);
		secured.setPassword("token");
		// A PSK state with a password is applied to a fresh configuration; the test passes as long
		// as this call throws nothing.
		new ServerState(null, secured).applyTo(new ServerConfiguration(null));
	}
}
