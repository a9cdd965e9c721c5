// Stand-in for the Play billing helper's client: a local store that sells nothing.
package ace.jun.billing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

/**
 * The store answers unpaid: no purchase is owned and a purchase flow fails. Callbacks are delivered
 * synchronously; one operation runs at a time.
 */
public class BillingClient {
    public boolean setupDone;

    private final String base64PublicKey;
    private final Map<String, Purchase> owned = new HashMap<String, Purchase>();
    private boolean debugLogging;
    private String asyncOperation;
    private Integer flowRequestCode;

    public BillingClient(Context context, String base64PublicKey) {
        this.base64PublicKey = base64PublicKey;
    }

    public void enableDebugLogging(boolean enable) {
        debugLogging = enable;
    }

    /**
     * Setup here always succeeds at once without any connection, unlike the real helper, which
     * binds to the Play billing service and can report a setup failure.
     */
    public void startSetup(SetupFinishedListener listener) {
        setupDone = true;
        log("Setup finished.");
        listener.onIabSetupFinished(new BillingResult(BillingResult.OK, "Setup successful."));
    }

    public void ensureNoAsyncInProgress() throws AsyncInProgressException {
        if (asyncOperation != null) {
            throw new AsyncInProgressException("Can't start an async operation because "
                    + asyncOperation + " is in progress.");
        }
    }

    public void queryInventoryAsync(InventoryListener listener) throws AsyncInProgressException {
        begin("queryInventory");
        Inventory inventory = new Inventory();
        inventory.purchases.putAll(owned);
        end();
        listener.onInventoryFinished(setupDone
                ? new BillingResult(BillingResult.OK, "Inventory refresh successful.") : notSetUp(),
                setupDone ? inventory : null);
    }

    /** The local store cannot sell, so the flow ends at once with a failure and no purchase. */
    public void launchPurchaseFlow(Activity activity, String sku, int requestCode,
                                   PurchaseFinishedListener listener, String payload)
            throws AsyncInProgressException {
        begin("launchPurchaseFlow");
        flowRequestCode = requestCode;
        end();
        listener.onIabPurchaseFinished(setupDone
                ? new BillingResult(BillingResult.BILLING_UNAVAILABLE, "The store cannot sell " + sku + ".")
                : notSetUp(), null);
    }

    /** Whether an activity result belongs to the purchase flow started last. */
    public boolean handleResult(int requestCode, int resultCode, Intent data) {
        // Only the request code is compared, and resultCode and data are ignored; the real helper
        // reads the purchase from the returned intent.
        return flowRequestCode != null && flowRequestCode == requestCode;
    }

    public void consumeAsync(Purchase purchase, ConsumeFinishedListener listener)
            throws AsyncInProgressException {
        begin("consume");
        String sku = purchase == null ? null : purchase.getSku();
        boolean consumed = setupDone && owned.remove(sku) != null;
        end();
        BillingResult result = consumed ? new BillingResult(BillingResult.OK, "Consumed " + sku + ".")
                : new BillingResult(BillingResult.ITEM_NOT_OWNED, "Not owned: " + sku);
        log(result.toString());
        if (listener != null) {
            listener.onConsumeFinished(purchase, result);
        }
    }

    public void dispose() {
        setupDone = false;
        asyncOperation = null;
        flowRequestCode = null;
        log("Disposed.");
    }

    private void begin(String operation) throws AsyncInProgressException {
        ensureNoAsyncInProgress();
        asyncOperation = operation;
        log("Starting " + operation + ".");
    }

    private void end() {
        asyncOperation = null;
    }

    private BillingResult notSetUp() {
        return new BillingResult(BillingResult.BILLING_UNAVAILABLE, "Billing is not set up.");
    }

    private void log(String message) {
        if (debugLogging) {
            Log.d("BillingClient", message);
        }
    }

    public interface SetupFinishedListener {
        void onIabSetupFinished(BillingResult result);
    }

    public interface InventoryListener {
        void onInventoryFinished(BillingResult result, Inventory inventory);
    }

    public interface PurchaseFinishedListener {
        void onIabPurchaseFinished(BillingResult result, Purchase purchase);
    }

    public interface ConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, BillingResult result);
    }

    public static class AsyncInProgressException extends Exception {
        public AsyncInProgressException(String message) {
            super(message);
        }
    }
}
