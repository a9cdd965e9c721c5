/*
 * With only the overlay permission granted, MainActivity shows a two-page guide dialog. Its
 * buttons switch pages, and the last one closes the dialog and finishes the activity, after which
 * ServiceCheckPermission is started. That service opens the accessibility settings and launches
 * AccGuide 300 ms later as an overlay that a touch dismisses. It keeps checking until
 * accessibility is enabled, then starts MainActivity and stops itself.
 */
package ace.jun.prefs;

import ace.jun.HostTest;
import ace.jun.service.ServiceCheckPermission;
import ace.jun.simplepie.AccGuide;
import ace.jun.simplepie.MainActivity;
import ace.jun.simplepie.R;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AccessibilityGateTest extends HostTest {

    @Test
    public void twoPageGuideOpensSettingsWithAccGuideAndMainReturnsOnceEnabled() {
        grantOverlay();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Dialog guide = ShadowDialog.getLatestDialog();
        View page1 = guide.findViewById(R.id.ll_container1);
        View page2 = guide.findViewById(R.id.ll_container2);
        // bt_1 goes forward to page 2 and bt_2 back to page 1, each hiding the other page.
        guide.findViewById(R.id.bt_1).performClick();
        assertEquals(View.GONE, page1.getVisibility());
        assertEquals(View.VISIBLE, page2.getVisibility());
        guide.findViewById(R.id.bt_2).performClick();
        assertEquals(View.VISIBLE, page1.getVisibility());
        assertEquals(View.GONE, page2.getVisibility());
        guide.findViewById(R.id.bt_3).performClick();
        assertFalse(guide.isShowing());
        assertTrue(main.isFinishing());

        ServiceCheckPermission service = startRequested(ServiceCheckPermission.class).get();
        // The settings screen is opened by the start command itself, before any looper time
        // passes.
        assertEquals(Settings.ACTION_ACCESSIBILITY_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        looper.idleFor(Duration.ofMillis(300));
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(AccGuide.class.getName(), started.getComponent().getClassName());
        AccGuide accGuide = Robolectric.buildActivity(AccGuide.class, started).setup().get();
        Dialog overlay = ShadowDialog.getLatestDialog();
        assertTrue(overlay.isShowing());
        // A bare ACTION_DOWN on the container dismisses the overlay and finishes AccGuide once the
        // looper runs the posted work.
        overlay.findViewById(R.id.ll_container).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        looper.idle();
        assertFalse(overlay.isShowing());
        assertTrue(accGuide.isFinishing());

        // Three seconds without accessibility start nothing; once enableAccessibility writes the
        // two secure settings, one more second is enough for MainActivity to start and the service
        // to stop itself.
        looper.idleFor(Duration.ofSeconds(3));
        assertNull(shadowOf(app).getNextStartedActivity());
        enableAccessibility();
        looper.idleFor(Duration.ofSeconds(1));
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertTrue(shadowOf(service).isStoppedBySelf());
    }
}
