/*
 * Tracks whether the in-app product "setting_icons" is owned, using one shared instance.
 * initialize takes the activity and premium callback from AppController, creates the BillingClient
 * once, then calls checkPremium. On first setup, checkPremium also registers a PurchaseReceiver so
 * purchase broadcasts trigger fresh inventory queries. Inventory results and purchase results both
 * set premium, save it under the "icon" preference and report it through their callbacks. destroy
 * unregisters the receiver and disposes the client, so initialize must run again before other
 * billing calls.
 */
package ace.jun.billing;

import ace.jun.prefs.AppController;
import ace.jun.simplepie.MainActivity;
import ace.jun.tool.AppLog;
import ace.jun.tool.DeviceUtils;

import android.content.Context;
import android.content.IntentFilter;

public class AdHelper implements PurchaseReceiver.PurchaseListener {
    /**
     * Created by the first getInstance call and reused after that; the first caller's context is
     * kept, and contexts passed later are ignored.
     */
    private static AdHelper instance;
    private BillingClient helper;
    private Context context;
    /**
     * Cached ownership result; it stays false until a successful inventory query or purchase sets
     * it.
     */
    private boolean premium;
    private PurchaseReceiver receiver;
    private AdEventListener premiumCallback;
    private IconPurchaseListener purchaseCallback;
    private MainActivity activity;
    /**
     * Set only after a successful setup registers the receiver, so destroy never unregisters a
     * receiver that was not registered.
     */
    private boolean receiverRegistered;

    private AdHelper(Context context){
        this.context = context;
    }

    /**
     * The synchronized modifier already puts every call under the class lock, so at most one
     * instance is ever built.
     */
    public synchronized static AdHelper getInstance(Context context) {
        if (instance == null) {
            synchronized (AdHelper.class) {
                if (instance == null) {
                    instance = new AdHelper(context);
                }
            }
        }
        return instance;
    }

    private void showError(String message) {
        AppLog.error("BILLING", "**** simplecontrol Error: " + message);
    }

    /**
     * AppController must already hold an activity; on repeat calls only the activity and callback
     * are re-read before premium is checked again.
     */
    public void initialize() {
       activity = AppController.getInstance(context).getActivity();
       setPremiumCallback(AppController.getInstance(context).adCallback);
        if (helper == null) {
            AppLog.debug("BILLING", "Creating IAB helper.");
            // The client is bound to the activity, not the stored context, and launchPurchase also
            // runs through that activity.
            helper = new BillingClient(activity, "YOUR_BASE64_ENCODED_PUBLIC_KEY");
            helper.enableDebugLogging(false);
        }
        checkPremium();
    }

    /**
     * A null helper means destroy ran while the query was pending; in that case, and on failure,
     * false is reported and premium and the preference keep their old values.
     */
    BillingClient.InventoryListener inventoryListener = new BillingClient.InventoryListener() {
        @Override
        public void onInventoryFinished(BillingResult result,
                                        Inventory inventory) {
            AppLog.debug("BILLING", "Query inventory finished.");
            if (helper == null) {
                premiumCallback.onPremiumStatus(false);
                return;
            }
            if (result.isFailure()) {
                showError("Failed to query inventory: " + result);
                premiumCallback.onPremiumStatus(false);
                return;
            }
            AppLog.debug("BILLING", "Query inventory was successful.");
            Purchase premiumPurchase = inventory.getPurchase("setting_icons");
            // Premium is true only when a "setting_icons" purchase exists and its signature
            // verifies; an unsigned or missing purchase gives false, and that false is saved as
            // well.
            premium = (premiumPurchase != null && verifyPurchase(premiumPurchase));
            AppLog.debug("BILLING", "User is " + (premium ? "PREMIUMICON" : "NOT PREMIUMICON"));
            DeviceUtils.saveBooleanPreference(context, "icon", premium);
            premiumCallback.onPremiumStatus(premium);
            AppLog.debug("BILLING", "Initial inventory query finished; enabling main UI.");
        }
    };

    /**
     * Each failure path reports false to purchaseCallback, so setPurchaseCallback must be called
     * before launchPurchase.
     */
    BillingClient.PurchaseFinishedListener purchaseListener = new BillingClient.PurchaseFinishedListener() {
        @Override
        public void onIabPurchaseFinished(BillingResult result,
                                          Purchase purchase) {
            AppLog.debug("BILLING", "Purchase finished: " + result + ", purchase: " + purchase);
            if (helper == null) {
                purchaseCallback.onPurchaseResult(false);
                return;
            }
            if (result.isFailure()) {
                showError("Error purchasing: " + result);
                purchaseCallback.onPurchaseResult(false);
                return;
            }
            if (!verifyPurchase(purchase)) {
                showError("Error purchasing. Authenticity verification failed.");
                purchaseCallback.onPurchaseResult(false);
                return;
            }
            AppLog.debug("BILLING", "Purchase successful.");
            // A verified purchase with any other SKU reports false and leaves premium and the
            // preference unchanged.
            if (purchase.getSku().equals("setting_icons")) {
                AppLog.debug("BILLING", "Purchase is premium upgrade. Congratulating user.");
                premium = true;
                DeviceUtils.saveBooleanPreference(context, "icon", premium);
                purchaseCallback.onPurchaseResult(premium);
            }
            else{
                purchaseCallback.onPurchaseResult(false);
            }
        }
    };

    // A purchase is accepted only when its signature verifies.
    boolean verifyPurchase(Purchase purchase){
        return purchase.verifySignature();
    }

    /**
     * Consumes an owned, verified premium purchase without changing premium or the preference; any
     * exception while reading the inventory or starting the consume is caught and nothing further
     * happens.
     */
    BillingClient.InventoryListener restoreListener = new BillingClient.InventoryListener() {
        @Override
        public void onInventoryFinished(BillingResult result, final Inventory inventory) {
            try {
                Purchase premiumPurchase = inventory.getPurchase("setting_icons");
                boolean hasPremium = (premiumPurchase != null && verifyPurchase(premiumPurchase));
                if (hasPremium) {
                    helper.consumeAsync(premiumPurchase, new BillingClient.ConsumeFinishedListener() {
                        @Override
                        public void onConsumeFinished(Purchase purchase, BillingResult result) {

                        }
                    });
                }
            }
            catch (Exception e){

            }
        }
    };

    /**
     * helper must be non-null, so initialize comes first; setup runs only while setupDone is
     * false.
     */
    public void checkPremium() {
        AppLog.debug("BILLING", "checkPremium");
        if (helper.setupDone) {
            queryInventory();
        } else {
            helper.startSetup(new BillingClient.SetupFinishedListener() {
                @Override
                public void onIabSetupFinished(BillingResult result) {
                    AppLog.debug("BILLING", "Setup finished.");
                    if (!result.isSuccess()) {
                        showError("Problem setting up in-app billing: " + result);
                        premiumCallback.onPremiumStatus(false);
                        return;
                    }
                    if (helper == null) {
                        premiumCallback.onPremiumStatus(false);
                        return;
                    }
                    // The receiver is registered only after setup succeeds, so update broadcasts
                    // reach onPurchasesUpdated only once billing works.
                    receiver = new PurchaseReceiver(AdHelper.this);
                    IntentFilter filter = new IntentFilter("com.android.vending.billing.PURCHASES_UPDATED");
                    activity.registerReceiver(receiver, filter);
                    receiverRegistered = true;
                    AppLog.debug("BILLING", "Setup successful. Querying inventory.");
                    queryInventory();
                }
            });
        }
    }

    /**
     * When setup is not done this returns silently and no callback fires.
     */
    public void queryInventory() {
        if (helper.setupDone) {
            try {
                // Throws if another client operation is still pending; the caller then hears false
                // instead of waiting.
                helper.ensureNoAsyncInProgress();
                helper.queryInventoryAsync(inventoryListener);
            } catch (BillingClient.AsyncInProgressException e) {
                premiumCallback.onPremiumStatus(false);
                showError("Error querying inventory. Another async operation in progress.");
            }
        }
    }

    public void launchPurchase() {
        try {
            helper.ensureNoAsyncInProgress();
            // The outcome arrives later in purchaseListener.
            helper.launchPurchaseFlow(activity, "setting_icons",
                    10001, purchaseListener, "coolace");
        } catch (BillingClient.AsyncInProgressException e) {
            purchaseCallback.onPurchaseResult(false);
            showError("Error launching purchase flow. Another async operation in progress.");
        }
    }

    /**
     * Unlike queryInventory, this skips the setupDone check and ensureNoAsyncInProgress; if the
     * client is busy, the error is only logged and premiumCallback is not called.
     */
    @Override
    public void onPurchasesUpdated() {
        AppLog.debug("BILLING", "Received broadcast notification. Querying inventory.");
        try {
            helper.queryInventoryAsync(inventoryListener);
        } catch (BillingClient.AsyncInProgressException e) {
            showError("Error querying inventory. Another async operation in progress.");
        }
    }

    /**
     * Returns the in-memory value only; before any query completes it is false, whatever the saved
     * "icon" preference holds.
     */
    public boolean isPremium() {
        return premium;
    }

    public void destroy() {
        if (receiver != null && receiverRegistered) {
            activity.unregisterReceiver(receiver);
        }
        // Cleared even when nothing was registered, so a second destroy does not unregister twice.
        receiverRegistered = false;
        AppLog.debug("BILLING", "Destroying helper.");
        if (helper != null) {
            helper.dispose();
            // Nulling the client makes any still-pending listeners report false, and the next
            // initialize builds a new client.
            helper = null;
        }
    }

    public void setPremiumCallback(AdEventListener premiumCallback) {
        this.premiumCallback = premiumCallback;
    }

    public void setPurchaseCallback(IconPurchaseListener purchaseCallback) {
        this.purchaseCallback = purchaseCallback;
    }

    public interface AdEventListener {
        void onPremiumStatus(boolean isPremium);
    }

    public interface IconPurchaseListener {
        void onPurchaseResult(boolean premiumHere);
    }

    /**
     * Null before initialize and after destroy.
     */
    public BillingClient getHelper() {
        return helper;
    }
}
