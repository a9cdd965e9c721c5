/*
 * Drives the pie overlay service through helpers inherited from PieHost. Those helpers start the
 * overlay, drag and release touches, advance the looper and read the recorded global actions and
 * area windows. One test covers touch handling and haptics, one covers window layout from the
 * stored area settings across rotations and teardown, and one covers ordering against the
 * background init task.
 */
package ace.jun.service;

import ace.jun.cache.AreaPrefs;
import ace.jun.pie.PieHost;
import ace.jun.tool.DeviceUtils;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Vibrator;
import android.view.View;
import android.view.WindowManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.List;

import static android.accessibilityservice.AccessibilityService.GLOBAL_ACTION_BACK;
import static android.accessibilityservice.AccessibilityService.GLOBAL_ACTION_NOTIFICATIONS;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class ServiceSimplePieTest extends PieHost {

    @Test
    public void touchOnAnAreaOpensThePieAndReleaseOrHoldActs() throws Exception {
        startPie();
        // Eleven area windows are added at start, while the pie menu stays hidden until an area is
        // touched.
        assertEquals(11, areaWindows());
        assertEquals(View.GONE, pieMenu().getVisibility());

        Vibrator vibrator = (Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE);
        drag(0, 0, 200, 26, 155);
        assertEquals(View.VISIBLE, pieMenu().getVisibility());
        // The haptic call may land after the touch is handled, so the vibrator's reported duration
        // is polled: 20 ms when the menu opens, then 30 ms after the release fires an action.
        waitUntil(() -> shadowOf(vibrator).getMilliseconds() == 20);
        release(0);
        assertEquals(asList(GLOBAL_ACTION_BACK), actions());
        waitUntil(() -> shadowOf(vibrator).getMilliseconds() == 30);

        drag(0, 0, 200, 26, 245);
        // After 590 ms held on the second position no new action has fired. Ten more milliseconds
        // plus the release add the notifications action after the earlier back action.
        idle(590);
        assertEquals(1, actions().size());
        idle(10);
        release(0);
        assertEquals(asList(GLOBAL_ACTION_BACK, GLOBAL_ACTION_NOTIFICATIONS), actions());
    }

    @Test
    public void areasArePlacedFromTheStoreAndRotationSwitchesTheSet() throws Exception {
        activity = startMain();
        AreaPrefs store = store();
        // The store keys used here are: 6 for the portrait left-area height, 8 for its vertical
        // position and 15 for the landscape height. Key 5 is set to VISIBLE, and its effect
        // appears only in the landscape set, where area 2 becomes visible.
        store.setArea(6, 150);
        store.setArea(8, 300);
        store.setArea(15, 90);
        store.setArea(5, View.VISIBLE);
        store.saveAreaData();
        startOverlay();
        View left = area(0);
        assertEquals(150, left.getLayoutParams().height);
        // The stored position is turned into a window y by subtracting half the display height.
        // For example, a 470-pixel display gives 300 − 235 = 65.
        assertEquals(300 - DeviceUtils.getDisplayHeight(activity) / 2, ((WindowManager.LayoutParams) left.getLayoutParams()).y);
        assertEquals(View.GONE, area(2).getVisibility());

        Configuration config = new Configuration(app.getResources().getConfiguration());
        config.orientation = Configuration.ORIENTATION_LANDSCAPE;
        // Rotation is fed straight into the service, and the same left view is resized in place
        // rather than replaced: 90 in landscape and back to 150 in portrait.
        pie.get().onConfigurationChanged(config);
        assertEquals(90, left.getLayoutParams().height);
        assertEquals(View.VISIBLE, area(2).getVisibility());

        config.orientation = Configuration.ORIENTATION_PORTRAIT;
        pie.get().onConfigurationChanged(config);
        assertEquals(150, left.getLayoutParams().height);
        assertEquals(View.GONE, area(2).getVisibility());

        // Destroying the service must remove every area window and drop the pie menu.
        pie.destroy();
        assertEquals(0, areaWindows());
        assertNull(pieMenu());
    }

    @Test
    public void intentsAndStopsBeforeTheInitTaskWaitForItOrCancelIt() throws Exception {
        activity = startMain();
        List<Runnable> initTasks = new ArrayList<>();
        // AsyncTask runnables are collected instead of run, so the test decides when each
        // service's init task executes.
        ShadowPausedAsyncTask.overrideExecutor(initTasks::add);
        // The first service is destroyed before its init task runs. The second receives an
        // AREAREFRESH that hides area 0 while its init task is still pending.
        Robolectric.buildService(ServiceSimplePie.class).create().destroy();
        Intent hideLeft = new Intent().putIntegerArrayListExtra("AREAREFRESH", new ArrayList<>(asList(1, 0, View.GONE)));
        Robolectric.buildService(ServiceSimplePie.class, hideLeft).create().startCommand(0, 1);

        // Running the destroyed service's task must add no windows, which shows the task was
        // cancelled by the stop.
        initTasks.get(0).run();
        idle(10);
        assertEquals(0, areaWindows());
        // The live service's task builds the overlay, and the refresh that arrived earlier is
        // applied afterwards, leaving area 0 gone.
        initTasks.get(1).run();
        idle(10);
        assertNotNull(pieMenu());
        assertEquals(View.GONE, area(0).getVisibility());
    }
}
