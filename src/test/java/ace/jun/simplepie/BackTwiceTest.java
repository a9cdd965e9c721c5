/*
 * Checks the "press back twice to leave" rule on MainActivity itself and on each of its three
 * start-up guide dialogs. A shared helper presses back three times with a gap longer than the exit
 * window between the first two presses.
 */
package ace.jun.simplepie;

import ace.jun.HostTest;
import ace.jun.tool.DeviceUtils;

import android.app.Activity;
import android.app.Dialog;
import android.view.KeyEvent;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class BackTwiceTest extends HostTest {

    /**
     * The first press shows the exit toast. After a real 2.1 s Thread.sleep, not looper time, the
     * second press counts as a new first press: a second toast appears and the activity stays
     * open. Only the third press, inside the window, finishes it.
     */
    private void assertBackTwiceLeaves(Activity activity, Runnable back) throws InterruptedException {
        back.run();
        assertEquals(app.getString(R.string.alret_finish), ShadowToast.getTextOfLatestToast());
        Thread.sleep(2100);
        back.run();
        assertEquals(2, ShadowToast.shownToastCount());
        assertFalse(activity.isFinishing());
        back.run();
        assertTrue(activity.isFinishing());
    }

    /**
     * A dialog's back handling runs on the key-up of a down/up pair, so both events are
     * dispatched.
     */
    private Runnable backOn(Dialog dialog) {
        return () -> {
            dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        };
    }

    @Test
    public void mainActivity() throws Exception {
        // With "guide" already true no first-run dialog is shown, so the back keys go straight to
        // the activity's onKeyDown.
        DeviceUtils.saveBooleanPreference(app, "guide", true);
        MainActivity main = startMain();
        assertBackTwiceLeaves(main, () -> main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
    }

    @Test
    public void overlayGuide() throws Exception {
        // Built without the HostTest start helper and with no overlay grant, the showing dialog is
        // the overlay guide.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertBackTwiceLeaves(main, backOn(ShadowDialog.getLatestDialog()));
    }

    @Test
    public void accessibilityGuide() throws Exception {
        // Overlay is granted but accessibility is not, so the accessibility guide is the dialog on
        // screen.
        grantOverlay();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertBackTwiceLeaves(main, backOn(ShadowDialog.getLatestDialog()));
    }

    @Test
    public void firstRunGuide() throws Exception {
        MainActivity main = startMain();
        assertBackTwiceLeaves(main, backOn(ShadowDialog.getLatestDialog()));
    }
}
