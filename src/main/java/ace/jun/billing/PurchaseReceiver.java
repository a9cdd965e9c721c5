/*
 * Forwards each broadcast it receives to a PurchaseListener and ignores the intent's contents;
 * AdHelper registers it for purchase updates.
 */
package ace.jun.billing;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class PurchaseReceiver extends BroadcastReceiver {

    private final PurchaseListener listener;

    public interface PurchaseListener {
        void onPurchasesUpdated();
    }

    public PurchaseReceiver(PurchaseListener listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // With a null listener, the receiver does nothing.
        if (listener != null) {
            listener.onPurchasesUpdated();
        }
    }
}
