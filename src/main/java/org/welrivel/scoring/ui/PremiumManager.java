/*
 * Tracks whether the app runs as LITE or as a purchased premium version and drives the billing
 * flows that change this. The version state is static and shared with the responder classes; the
 * constructor restores it from preferences, and saveState writes it back together with a
 * hash-derived check value that is verified on the next load. startSetup chains SetupResponder and
 * InventoryResponder, the launch methods start purchases answered by PurchaseResponder, and
 * setWaiting swaps the main panel for the wait screen while a flow runs.
 */
package org.welrivel.scoring.ui;

import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.View;

import java.security.MessageDigest;
import java.util.Calendar;

import org.welrivel.scoring.Base64;
import org.welrivel.scoring.billing.BillingHelper;
import org.welrivel.scoring.billing.BillingResult;
import org.welrivel.scoring.billing.Inventory;
import org.welrivel.scoring.billing.Purchase;
import org.welrivel.tkd.scoring.referee.R;

public class PremiumManager {

    final ScoringActivity activity;
    final ErrorDialogHelper reporter;

    /**
     * Replaced on every create call; the constructor alone does not set it.
     */
    private static PremiumManager instance;

    static final String TAG = PremiumManager.class.getName();

    // SKUs for the premium upgrades
    static final String PREMIUM_SKU = PremiumSku.PREMIUM.sku;
    static final String PREMIUM_5_SKU = PremiumSku.PREMIUM_5.sku;

    // Does the user have the premium upgrade?
    boolean premium = false;

    /**
     * Static, so all managers and responders share one name and limit; each new manager reloads it
     * from preferences.
     */
    static AppVersion state = new AppVersion();
    private String requestId;
    private OwnerRef ownerRef = new OwnerRef(this);

    BillingHelper billingHelper;
    Inventory inventory;
    /**
     * Cleared by startSetup and set once an inventory query result has been handled.
     */
    boolean upgradePending = false;
    private final String publicKey;
    private final SharedPreferences prefs;

    protected PremiumManager(ErrorDialogHelper reporter, ScoringActivity activity, String publicKey, SharedPreferences prefs) {
        super();

        this.reporter = reporter;
        this.activity = activity;
        this.publicKey = publicKey;
        this.prefs = prefs;

        // The stored value is split at its last underscore into name and limit, so a value ending
        // in _5 gives limit 5; the default LITE has no underscore, so substring(0, -1) throws and
        // the catch keeps LITE with limit 1.
        final String app = prefs.getString("o", "LITE");

        try {
            final int splitAt = app.lastIndexOf('_');
            state.setName(app.substring(0, splitAt));
            state.setLimit(Integer.parseInt(app.substring(app.lastIndexOf('_') + 1)));
        } catch (Throwable t) {
            state.setName(app);
            state.setLimit(1);
        }

        final String cs = prefs.getString("c", Calendar.getInstance().getTime().toString());

        // A name that fails matchesState falls back to LITE, while the parsed limit is kept.
        state.setName(matchesState(state, cs) ? state.getName() : "LITE");
    }

    public static PremiumManager create(ErrorDialogHelper reporter, ScoringActivity activity, String publicKey, SharedPreferences prefs) {
        instance = new PremiumManager(reporter, activity, publicKey, prefs);
        return instance;
    }

    /**
     * The response code picks a string resource, defaulting to the setup error text, and the
     * result's message is appended to it.
     */
    void showBillingError(BillingResult r) {
        int message = R.string.billing_setup_error;

        switch (r.getResponse()) {
            case 1:
                message = R.string.billing_user_canceled;
                break;
            case 3:
                message = R.string.billing_unavailable_error;
                break;
            case 4:
                message = R.string.billing_item_unavailable_error;
                break;
            case 5:
                message = R.string.billing_unexpected_error;
                break;
            case 6:
                if (isPremium())
                    return;    // already premium: nothing to report
                break;
            case 0:
            case 7:
                return;
            case 8:
                message = R.string.billing_item_not_owned_error;
                break;
            default:
                break;
        }

        reporter.showError(activity.getText(message).toString() + r.getMessage());
    }

    /**
     * Requires inventory to hold a purchase for the SKU, since the product name is read from it;
     * the limit comes from the enum, for example 5 for PREMIUM_5.
     */
    void applyPurchase(PremiumSku ps) {
        Purchase purchase = inventory.getPurchase(ps.sku);

        premium = true;
        state.setName(purchase.getProductName());
        state.setLimit(ps.quantity);
    }

    /**
     * LITE always matches; any other name passes only when the hash of its full name contains the
     * stored slice written by saveState.
     */
    private boolean matchesState(AppVersion appVersion, String cs) {
        return "LITE".equals(appVersion.getName()) || hashString(appVersion.getFullName()).contains(cs);
    }

    void onPremiumPurchased(PremiumSku ps) {
        Log.d(TAG, "Purchase is premium upgrade. Congratulating user.");
        reporter.showAlert("Thank you for upgrading to premium!");
        applyPurchase(ps);
        saveState();
        setWaiting(false);
    }

    /**
     * Created lazily with debug logging off; after dispose the next call builds a new one.
     */
    private BillingHelper getBillingHelper() {
        if (billingHelper == null) {
            Log.d(TAG, "Creating IAB helper.");
            billingHelper = new BillingHelper(activity, publicKey);
            billingHelper.enableDebugLogging(false);
        }
        return billingHelper;
    }

    /**
     * LITE removes both keys, so the next construction defaults to LITE.
     */
    final void saveState() {
        SharedPreferences.Editor editor = prefs.edit();
        if ("LITE".equals(PremiumManager.state.getName())) {
            editor.remove("o");
            editor.remove("c");
        } else {
            editor.putString("o", PremiumManager.state.getFullName());

            // Store a slice of the hashed name as a check value
            String cs = hashString(PremiumManager.state.getFullName());
            // With a 28-character hash, point5 is 2 and point10 is 14, so characters 2 to 13 are
            // kept; for a one-character hash both are 0 and the whole string is kept.
            final int point5 = cs.length() / 10;
            final int point10 = cs.length() / 2;
            cs = cs.substring(
                    point10 == point5 ? 0 : point5, point10 == point5 ? cs.length() : point10
                    );

            editor.putString("c", cs);
        }

        editor.commit();
    }

    /**
     * Encodes the SHA digest of the string's UTF-8 bytes with the project's Base64 class.
     */
    public synchronized String hashString(String s) {
        try {
            MessageDigest md = MessageDigest.getInstance("SHA");
            md.update(s.getBytes("UTF-8"));
            s = Base64.encode(md.digest());
        } catch (Throwable t) {
            // on failure the input is returned unhashed
        }

        return s;
    }

    /*
     * Creates the billing helper, shows the wait screen and starts the asynchronous setup.
     * Once setup succeeds, the inventory of owned items is queried.
     */
    public void startSetup() {
        // Get and setup our IAB helper.
        upgradePending = false;
        setWaiting(true);
        billingHelper = getBillingHelper();

        // Start setup. This is asynchronous and the specified listener
        // will be called once setup completes.
        Log.d(TAG, "Starting setup.");
        billingHelper.startSetup(new SetupResponder(this));
    }

    /*
     * Launches the purchase flow for the premium upgrade.
     */
    public void launchUpgrade(boolean premium) {
        getBillingHelper();

        Log.d(TAG, "Upgrade button clicked; launching purchase flow for upgrade.");
        // The argument only chooses whether the wait screen is shown; the SKU is always
        // PREMIUM_SKU.
        setWaiting(premium);

        // The millisecond timestamp goes both to the responder and as the developer payload, so
        // isAuthentic can match them; the field is overwritten by each launch, but each responder
        // keeps its own copy.
        requestId = "" + System.currentTimeMillis();

        billingHelper.launchPurchaseFlow(activity, PREMIUM_SKU, ActivityRequest.RC_REQUEST.ordinal(), new PurchaseResponder(this, requestId), requestId);
    }

    /**
     * Needs a billing helper created by startSetup or a launch method, since the field is used
     * without a null check.
     */
    final boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return billingHelper.handleActivityResult(requestCode, resultCode, data);
    }

    boolean isAuthentic(Purchase purchase, String thatRequestId) {
        // compares the developer payload with the request id
        return thatRequestId != null && thatRequestId.equals(purchase.getDeveloperPayload());
    }

    public AppVersion getState() {
        return state;
    }

    public void launchPremiumFiveUpgrade(boolean premium) {
        getBillingHelper();

        Log.d(TAG, "Upgrade button clicked; launching purchase flow for upgrade.");
        setWaiting(premium);

        requestId = "" + System.currentTimeMillis();

        billingHelper.launchPurchaseFlow(activity, PREMIUM_5_SKU, ActivityRequest.RC_REQUEST.ordinal(), new PurchaseResponder(this, requestId), requestId);
    }  // Shares listeners with PREMIUM_SKU

    void setWaiting(boolean waiting) {
        activity.findViewById(R.id.main_panel).setVisibility(waiting ? View.GONE : View.VISIBLE);
        activity.findViewById(R.id.screen_wait).setVisibility(waiting ? View.VISIBLE : View.GONE);
    }

    public boolean isUpgradePending() {
        return upgradePending;
    }

    public boolean isPremium() {
        return !("LITE".equals(state.getName()));
    }

    /**
     * Clearing the field lets SetupResponder skip the inventory query if setup finishes after
     * disposal.
     */
    protected void dispose() {
        if (billingHelper != null) {
            billingHelper.dispose();
            billingHelper = null;
        }
    }
}
