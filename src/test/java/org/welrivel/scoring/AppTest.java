package org.welrivel.scoring;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.welrivel.scoring.client.tcp.NioClient;
import org.welrivel.scoring.settings.server.RefereeServerManager;
import org.welrivel.scoring.settings.server.ServerLayer;
import org.welrivel.scoring.settings.server.ui.UnlicensedDialog;
import org.welrivel.scoring.ui.AppVersion;
import org.welrivel.scoring.ui.PremiumManager;
import org.welrivel.scoring.ui.scorebutton.VibrationManager;

/**
 * The app keeps its parts in static singletons; each test starts with none, as a new process
 * would.
 */
public abstract class AppTest {

	@Before
	public void freshProcess() throws Exception {
		clear(ServerConnectionManager.class, "instance");
		clear(RefereeServerManager.class, "instance");
		clear(ServerLayer.class, "instance");
		clear(VibrationManager.class, "instance");
		clear(UnlicensedDialog.class, "scoringActivity");
		NioClient.instance = null;
		Field state = PremiumManager.class.getDeclaredField("state");
		state.setAccessible(true);
		state.set(null, new AppVersion());
	}

	@After
	public void dropConnection() {
		if (ServerConnectionManager.getInstance() != null) {
			try {
				ServerConnectionManager.getInstance().connectTo(org.welrivel.scoring.settings.server.ServerConfiguration.BLOCKED_CONFIG);
			} catch (Exception e) {
				// nothing left to close
			}
		}
	}

	private static void clear(Class<?> type, String name) throws Exception {
		Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		field.set(null, null);
	}

	/** Runs what other threads post to the main looper until the condition holds. */
	public static void idleUntil(BooleanSupplier condition) throws InterruptedException {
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
}
