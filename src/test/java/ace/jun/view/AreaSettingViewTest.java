/*
 * Drives the active-area settings panel in MainActivity against a running ServiceSimplePie. A
 * change in the panel is saved to SimplePieData/adata as "_"-separated values indexed by key, and
 * sent as an AREAREFRESH integer list in a service start intent. Helpers forward that intent to
 * the live service controller and read back the saved file, the overlay windows and the panel
 * preview. The list's first number is the operation: 0 sets a key to a value, 1 sets an area's
 * visibility, 2 is reset and 3 is import.
 */
package ace.jun.view;

import ace.jun.HostTest;
import ace.jun.service.ServiceSimplePie;
import ace.jun.simplepie.MainActivity;
import ace.jun.simplepie.R;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.SeekBar;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class AreaSettingViewTest extends HostTest {
    private MainActivity activity;
    /**
     * The controller of the service the activity requested, reused so that later refresh intents
     * reach the same instance.
     */
    private ServiceController<ServiceSimplePie> service;
    /**
     * The last refresh intent the panel sent, kept so sentAndApplied can return its payload.
     */
    private Intent sent;

    private void startPanelAndService() throws Exception {
        activity = startMain();
        service = startRequested(ServiceSimplePie.class);
        // Set-up is finished once the left overlay window exists.
        waitUntil(() -> window(Gravity.LEFT) != null);
    }

    /**
     * Returns the first application-overlay window whose gravity equals the argument exactly, or
     * null if there is none. It is public for use by other tests.
     */
    public static View window(int gravity) {
        ShadowWindowManagerImpl wm = Shadow.extract(RuntimeEnvironment.getApplication().getSystemService(WindowManager.class));
        for (View v : wm.getViews()) {
            WindowManager.LayoutParams p = (WindowManager.LayoutParams) v.getLayoutParams();
            if (p.type == WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY && p.gravity == gravity) return v;
        }
        return null;
    }

    /**
     * Re-reads the whole file on each call so that values written later are seen. Index n is store
     * key n.
     */
    private String[] adata() throws Exception {
        return new String(Files.readAllBytes(new File(app.getFilesDir(), "SimplePieData/adata").toPath())).split("_");
    }

    private Integer[] sentAndApplied() throws Exception {
        // Polls for the panel's next start request, delivers it to the running service with start
        // id 2 and runs the looper so the change reaches the windows.
        waitUntil(() -> (sent = shadowOf(app).getNextStartedService()) != null);
        service.withIntent(sent).startCommand(0, 2);
        shadowOf(Looper.getMainLooper()).idle();
        return sent.getIntegerArrayListExtra("AREAREFRESH").toArray(new Integer[0]);
    }

    private void tap(View v, float x) {
        // A down and up at the same x, 5 pixels down. A tap a quarter of the way along a SeekBar
        // moves its progress to about a quarter of its range.
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, 5, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, x, 5, 0));
    }

    @Test
    public void seekBarChangeIsSavedSentAndAppliedToTheServiceWindow() throws Exception {
        startPanelAndService();
        SeekBar height = activity.findViewById(R.id.sb_leftheightv);
        int before = height.getProgress();
        tap(height, height.getWidth() / 4f);
        int value = height.getProgress();
        assertNotEquals(before, value);

        Integer[] refresh = sentAndApplied();
        // Operation 0 sets key 6, the portrait left height, to the new progress. The same value
        // appears in the file, the service's left window and the panel's preview view.
        assertArrayEquals(new Integer[]{0, 6, value}, refresh);
        assertEquals(String.valueOf(value), adata()[6]);
        assertEquals(value, window(Gravity.LEFT).getLayoutParams().height);
        assertEquals(value, activity.findViewById(R.id.v_left).getLayoutParams().height);
    }

    /**
     * The file is written asynchronously, so the key is polled until it holds the value.
     */
    private void waitSaved(int key, int value) throws Exception {
        waitUntil(() -> adata()[key].equals(String.valueOf(value)));
    }

    /**
     * Clicks the icon, then accepts the confirmation dialog it opens.
     */
    private void confirm(int icon) {
        activity.findViewById(icon).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void importResetAndSwitchAreSavedSentAndApplied() throws Exception {
        startPanelAndService();
        SeekBar leftHeight = activity.findViewById(R.id.sb_leftheightv);
        tap(leftHeight, leftHeight.getWidth() / 4f);
        int value = leftHeight.getProgress();
        sentAndApplied();

        confirm(R.id.iv_importRV);
        // Import is operation 3 on area 0. It copies the left height into key 9 and into the right
        // window and right SeekBar.
        assertArrayEquals(new Integer[]{3, 0}, sentAndApplied());
        waitSaved(9, value);
        waitUntil(() -> window(Gravity.RIGHT).getLayoutParams().height == value);
        assertEquals(value, ((SeekBar) activity.findViewById(R.id.sb_rightheightv)).getProgress());

        confirm(R.id.iv_resetLV);
        // Reset is operation 2 on area 0. It restores key 6 to 200 and key 8 to 235, and 235
        // becomes window y 0. Under the y = stored − displayHeight/2 rule from
        // ServiceSimplePieTest, this means 235 is half this display's height.
        assertArrayEquals(new Integer[]{2, 0}, sentAndApplied());
        waitSaved(6, 200);
        waitSaved(8, 235);
        WindowManager.LayoutParams left = (WindowManager.LayoutParams) window(Gravity.LEFT).getLayoutParams();
        assertEquals(200, left.height);
        assertEquals(0, left.y);
        assertEquals(200, leftHeight.getProgress());

        activity.findViewById(R.id.sw_leftv).performClick();
        // Operation 1 hides area 0. Key 0 holds the visibility; the window and preview go GONE and
        // the height SeekBar is disabled.
        assertArrayEquals(new Integer[]{1, 0, View.GONE}, sentAndApplied());
        waitSaved(0, View.GONE);
        assertEquals(View.GONE, window(Gravity.LEFT).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.v_left).getVisibility());
        assertFalse(leftHeight.isEnabled());
    }

    @Test
    public void landscapeShowsTheLandscapeSetAndSendsItsKeys() throws Exception {
        startPanelAndService();
        // The qualifier change alone does not reach the activity, so onConfigurationChanged is
        // called by hand. The panel switches to its horizontal layout after up to 300 ms.
        RuntimeEnvironment.setQualifiers("+land");
        activity.onConfigurationChanged(app.getResources().getConfiguration());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals(View.GONE, activity.findViewById(R.id.ll_vertical).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_horizontal).getVisibility());

        SeekBar height = activity.findViewById(R.id.sb_leftheighth);
        tap(height, height.getWidth() / 4f);
        int value = height.getProgress();
        // In landscape the same left-height control writes key 15 instead of 6.
        assertArrayEquals(new Integer[]{0, 15, value}, sentAndApplied());
        assertEquals(value, window(Gravity.LEFT).getLayoutParams().height);
    }

    @Test
    public void orientationButtonLocksTheRotationForThreeSeconds() throws Exception {
        activity = startMain();
        // The portrait button leaves the requested orientation unspecified.
        activity.findViewById(R.id.bt_vertical).performClick();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, activity.getRequestedOrientation());

        activity.findViewById(R.id.bt_horizontal).performClick();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
        // The landscape lock holds at 2999 ms. At exactly 3000 ms it hands rotation back to the
        // sensor.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2999));
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR, activity.getRequestedOrientation());
    }
}
