/*
 * Checks that ServiceSimplePie sizes and places its edge windows from the stored area values of
 * the current orientation, and that it applies single-value updates sent as "AREAREFRESH" intents.
 * Values are saved through AreaPrefs before the service starts and are then read back from the
 * windows' layout params. After a switch to landscape, the other set of values takes over.
 * Positions are stored relative to the display's middle: in portrait, 300 on a 470 px height gives
 * y 65.
 */
package ace.jun.area;

import ace.jun.HostTest;
import ace.jun.cache.AreaPrefs;
import ace.jun.prefs.AppController;
import ace.jun.service.ServiceSimplePie;

import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.util.ArrayList;
import java.util.Arrays;

import static ace.jun.view.AreaSettingViewTest.window;
import static org.junit.Assert.assertEquals;

public class ActiveAreaTest extends HostTest {

    private static WindowManager.LayoutParams params(int gravity) {
        return (WindowManager.LayoutParams) window(gravity).getLayoutParams();
    }

    /**
     * Builds an "AREAREFRESH" extra holding the list 0, key, value, which changes one stored area
     * value in the running service.
     */
    private Intent value(int key, int value) {
        return new Intent().putIntegerArrayListExtra("AREAREFRESH", new ArrayList<>(Arrays.asList(0, key, value)));
    }

    @Test
    public void windowsTakeTheSetOfTheOrientationWithPositionsMinusHalfTheDisplay() throws Exception {
        startMain();
        AreaPrefs store = AppController.getInstance(app).getDataStore();
        store.setArea(8, 300);
        store.setArea(14, 200);
        store.setArea(3, View.GONE);
        store.setArea(15, 77);
        store.setArea(17, 100);
        store.setArea(28, View.VISIBLE);
        store.saveAreaData();
        ServiceController<ServiceSimplePie> service = startRequested(ServiceSimplePie.class);
        waitUntil(() -> window(Gravity.LEFT) != null);

        assertEquals(store.getArea(6), params(Gravity.LEFT).height);
        assertEquals(300 - 470 / 2, params(Gravity.LEFT).y);
        assertEquals(200 - 320 / 2, params(Gravity.BOTTOM).x);
        assertEquals(View.VISIBLE, window(Gravity.LEFT).getVisibility());
        assertEquals(View.GONE, window(Gravity.TOP | Gravity.LEFT).getVisibility());
        // Key 16 belongs to the landscape set, so the left window keeps key 7's width in portrait;
        // after rotation the check below finds width 33.
        service.withIntent(value(16, 33)).startCommand(0, 2);
        assertEquals(store.getArea(7), params(Gravity.LEFT).width);

        // In landscape the display height is 320, so key 17's 100 becomes y 100 - 160 = -60.
        RuntimeEnvironment.setQualifiers("+land");
        service.get().onConfigurationChanged(app.getResources().getConfiguration());
        assertEquals(77, params(Gravity.LEFT).height);
        assertEquals(33, params(Gravity.LEFT).width);
        assertEquals(100 - 320 / 2, params(Gravity.LEFT).y);
        assertEquals(View.GONE, window(Gravity.LEFT).getVisibility());
        assertEquals(View.VISIBLE, window(Gravity.TOP | Gravity.LEFT).getVisibility());
        // Key 17 moves the landscape y to 200 - 160 = 40; the following change to key 8, the
        // portrait y, leaves it there.
        service.withIntent(value(17, 200)).startCommand(0, 3);
        service.withIntent(value(8, 50)).startCommand(0, 4);
        assertEquals(200 - 320 / 2, params(Gravity.LEFT).y);
    }
}
