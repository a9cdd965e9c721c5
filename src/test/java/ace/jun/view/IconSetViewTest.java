/*
 * Checks the three icon sets on the main screen's icons tab. A free set is chosen by tapping its
 * row, which stores its position under key 0 and sends a BUTTONREFRESH list of [0, position]. The
 * third set is locked and asks for a purchase. The billing client's purchase flow fails, so the
 * tests plant an owned purchase in it and check that only a purchase whose signature verifies with
 * its public key unlocks the set.
 */
package ace.jun.view;

import ace.jun.HostTest;
import ace.jun.billing.AdHelper;
import ace.jun.billing.BillingClient;
import ace.jun.billing.Purchase;
import ace.jun.prefs.AppController;
import ace.jun.simplepie.MainActivity;
import ace.jun.simplepie.R;
import ace.jun.tool.DeviceUtils;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.Arrays;
import java.util.Base64;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class IconSetViewTest extends HostTest {
    private MainActivity activity;
    private RecyclerView list;
    private View premium;

    @Before
    public void openIconsTab() throws Exception {
        activity = startMain();
        ((ViewPager) activity.findViewById(R.id.container)).setCurrentItem(2);
        waitUntil(() -> {
            list = activity.findViewById(R.id.rv_icons);
            return list != null && list.getAdapter() != null && list.getChildCount() == 3;
        });
        premium = activity.findViewById(R.id.icon_premium);
        // Cleared so that pick() reads only the service start caused by its own tap.
        shadowOf(app).clearStartedServices();
    }

    @Test
    public void freeSetsAreChosenAndTheLockedOneStaysLockedWhenBuyingFails() throws Exception {
        assertEquals(3, list.getAdapter().getItemCount());
        pick(1);
        assertTrue(new String(Files.readAllBytes(AppController.getInstance(app).getDataStore().getPieFile().toPath())).startsWith("1_"));

        row(2).performClick();
        assertPurchaseAsked();
        buy();
        // The failed flow was started with request code 10001, so the client claims this result.
        // The icon preference stays false and the premium view stays shown.
        assertTrue(AdHelper.getInstance(app).getHelper().handleResult(10001, 0, null));
        assertFalse(DeviceUtils.getBooleanPreference(app, "icon"));
        assertTrue(premium.isShown());
        row(2).performClick();
        assertPurchaseAsked();
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void onlyAVerifiedPurchaseUnlocksTheThirdSet() throws Exception {
        KeyPair key = KeyPairGenerator.getInstance("RSA").generateKeyPair();
        // The data says "order" but the signature covers "forged", so verification under this key
        // fails and the set stays locked.
        own(purchase(key, "order", sign(key, "forged")));
        buy();
        assertFalse(AdHelper.getInstance(app).isPremium());
        assertTrue(premium.isShown());

        // This signature is made over exactly the purchase data, so it verifies: the icon
        // preference turns true, the premium view hides and set 2 can be chosen.
        own(purchase(key, "order", sign(key, "order")));
        buy();
        assertTrue(DeviceUtils.getBooleanPreference(app, "icon"));
        assertFalse(premium.isShown());
        pick(2);
    }

    private View row(int position) {
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private void pick(int position) throws Exception {
        row(position).performClick();
        Intent[] started = new Intent[1];
        // The one-element array lets the lambda keep the intent it found.
        waitUntil(() -> (started[0] = shadowOf(app).getNextStartedService()) != null);
        assertEquals(Arrays.asList(0, position), started[0].getIntegerArrayListExtra("BUTTONREFRESH"));
        assertEquals(position, AppController.getInstance(app).getDataStore().getPie(0));
    }

    private void assertPurchaseAsked() {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(activity.getString(R.string.purchase_icons), ((TextView) dialog.findViewById(R.id.alertTitle)).getText().toString());
        dialog.dismiss();
    }

    private void buy() {
        premium.performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Puts the purchase into the private owned map of the app's billing client under
     * setting_icons; queryInventoryAsync copies that map into the inventory it reports.
     */
    private void own(Purchase purchase) throws Exception {
        Field owned = BillingClient.class.getDeclaredField("owned");
        owned.setAccessible(true);
        ((Map<String, Purchase>) owned.get(AdHelper.getInstance(app).getHelper())).put("setting_icons", purchase);
    }

    /**
     * Builds a purchase through its package-private constructor. The key's getEncoded form is
     * X.509, which is the form verifySignature decodes.
     */
    private static Purchase purchase(KeyPair key, String data, String signature) throws Exception {
        Constructor<Purchase> make = Purchase.class.getDeclaredConstructor(String.class, String.class, String.class, String.class);
        make.setAccessible(true);
        return make.newInstance("setting_icons", data, signature, Base64.getEncoder().encodeToString(key.getPublic().getEncoded()));
    }

    /**
     * Signs the UTF-8 bytes with SHA1withRSA and returns them as base64, as verifySignature
     * expects.
     */
    private static String sign(KeyPair key, String data) throws Exception {
        Signature signer = Signature.getInstance("SHA1withRSA");
        signer.initSign(key.getPrivate());
        signer.update(data.getBytes(StandardCharsets.UTF_8));
        return Base64.getEncoder().encodeToString(signer.sign());
    }
}
