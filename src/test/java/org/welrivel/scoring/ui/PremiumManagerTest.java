/*
 * Tests PremiumManager's licence flow: the offer shown when an unlicensed referee scores, the
 * purchase that fails in the test environment, the retry dialog, and a purchase fed in through
 * InventoryResponder that becomes the stored premium state. The first test needs the stub server
 * so the app connects as LITE; the second needs none.
 */
package org.welrivel.scoring.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.welrivel.scoring.AppTest;
import org.welrivel.scoring.StubServer;
import org.welrivel.scoring.billing.BillingResult;
import org.welrivel.scoring.billing.Inventory;
import org.welrivel.scoring.billing.Purchase;
import org.welrivel.tkd.scoring.referee.R;

@RunWith(RobolectricTestRunner.class)
public class PremiumManagerTest extends AppTest {

	private static void press(int button) throws InterruptedException {
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		dialog.getButton(button).performClick();
		// Waits until a different dialog becomes the latest, since the button's result shows up as
		// a new one.
		idleUntil(() -> ShadowDialog.getLatestDialog() != dialog);
	}

	@Test
	public void unlicensedTapOffersTheLicenceThatTheStoreRefuses() throws Exception {
		try (StubServer stub = new StubServer()) {
			ScoringActivity app = connectedApp("Kim");
			// Connected with no purchase, the shared state is LITE.
			assertEquals("LITE", PremiumManager.state.getName());

			app.findViewById(R.id.bodyKickPlayer1).performClick();
			// The offer is checked after the main looper has run a second on.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
			assertEquals(app.getString(R.string.unlicensed_dialog_body), latestDialogText());

			press(DialogInterface.BUTTON_POSITIVE);
			assertEquals("Error purchasing: The store's billing service is not available here.", latestDialogText());
			assertEquals(View.VISIBLE, app.findViewById(R.id.main_panel).getVisibility());
			// DialogRunnable with false shows the offer again; its neutral button also starts a
			// purchase that fails the same way.
			new DialogRunnable(app, false).run();
			press(DialogInterface.BUTTON_NEUTRAL);
			assertEquals("Error purchasing: The store's billing service is not available here.", latestDialogText());

			// With true the retry text appears, and its negative button finishes the activity.
			new DialogRunnable(app, true).run();
			assertEquals(app.getString(R.string.unlicensed_dialog_retry_body), latestDialogText());
			((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
			idleUntil(app::isFinishing);
		}
	}

	@Test
	public void aPurchaseGivenByTheTestIsAppliedAndStored() throws Exception {
		ScoringActivity app = startApp("Kim");
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(app);
		PremiumManager manager = PremiumManager.create(new ErrorDialogHelper(app), app, null, preferences);
		Inventory inventory = new Inventory();
		inventory.addPurchase(new Purchase(PremiumSku.PREMIUM_5.sku, "PREMIUM", null));

		// The responder applies the inventory's PREMIUM_5 purchase: premium, a limit of 5, and
		// PREMIUM_5 stored under key o.
		new InventoryResponder(manager).onQueryInventoryFinished(new BillingResult(0, "OK"), inventory);

		assertTrue(manager.isPremium());
		assertEquals(5, PremiumManager.state.getLimit());
		assertEquals("PREMIUM_5", preferences.getString("o", null));
		// the stored state passes the check on the next start, a forged one doesn't
		assertTrue(new PremiumManager(null, app, null, preferences).isPremium());
		// Overwriting key c alone is enough to fail the check on the next construction.
		preferences.edit().putString("c", "forged").commit();
		assertFalse(new PremiumManager(null, app, null, preferences).isPremium());
	}
}
