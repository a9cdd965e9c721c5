/*
 * Follows the overlay-permission gate from the guide to the polling service. With accessibility on
 * but no overlay grant, the guide's set button closes the guide, finishes MainActivity and
 * requests ServiceCheckPermission. That service opens the overlay settings page for this package,
 * polls in simulated time and returns to MainActivity once the grant appears.
 */
package ace.jun.tool;

import ace.jun.HostTest;
import ace.jun.service.ServiceCheckPermission;
import ace.jun.simplepie.MainActivity;
import ace.jun.simplepie.R;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;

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

public class OverlayGateTest extends HostTest {

    @Test
    public void guideOpensOverlaySettingsAndMainReturnsOnceGranted() {
        enableAccessibility();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Dialog guide = ShadowDialog.getLatestDialog();
        assertTrue(guide.isShowing());
        guide.findViewById(R.id.bt_set).performClick();
        assertFalse(guide.isShowing());
        assertTrue(main.isFinishing());

        // The finishing activity has requested the polling service, and starting it opens the
        // system overlay settings screen addressed to this app's package URI.
        ServiceCheckPermission service = startRequested(ServiceCheckPermission.class).get();
        Intent settings = shadowOf(app).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, settings.getAction());
        assertEquals("package:ace.jun.simplepie", settings.getDataString());

        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        // Five seconds without a grant open nothing further. Within a second of granting, the
        // service launches MainActivity and stops itself.
        looper.idleFor(Duration.ofSeconds(5));
        assertNull(shadowOf(app).getNextStartedActivity());
        grantOverlay();
        looper.idleFor(Duration.ofSeconds(1));
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertTrue(shadowOf(service).isStoppedBySelf());
    }
}
