/*
 * Checks that the progress dialog shown when leaving the first tab appears only once per activity.
 * Moving to tab 1 shows it until the looper runs. A billing PURCHASES_UPDATED broadcast then
 * rebuilds the pager adapter, and later tab moves must not show it again.
 */
package ace.jun.simplepie;

import ace.jun.HostTest;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class InterstitialTest extends HostTest {

    /**
     * Counts every ProgressDialog shown so far in the test, including ones already dismissed.
     */
    private long progressShows() {
        return ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof ProgressDialog).count();
    }

    @Test
    public void showsOnceOnMovingToALaterTabEvenAfterAReload() throws Exception {
        MainActivity main = startMain();
        ViewPager pager = main.findViewById(R.id.container);
        shadowOf(Looper.getMainLooper()).idle();
        pager.setCurrentItem(1);
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress instanceof ProgressDialog && progress.isShowing());
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(progress.isShowing());

        PagerAdapter first = pager.getAdapter();
        app.sendBroadcast(new Intent("com.android.vending.billing.PURCHASES_UPDATED"));
        // The broadcast reloads the pager asynchronously, so the test polls until the adapter
        // instance changes.
        waitUntil(() -> pager.getAdapter() != first);
        pager.setCurrentItem(2);
        pager.setCurrentItem(1);
        shadowOf(Looper.getMainLooper()).idle();
        // The one dialog from the first move is the only one, even though the reloaded pager moved
        // to a later tab again.
        assertEquals(1, progressShows());
    }
}
