/*
 * Checks MainActivity start-up. It must write both store files, build the three tabs and request
 * the overlay service. After the 1.1 s splash, the logo gives way to the ad view. The first-run
 * guide is shown while the "guide" preference is false, and its OK button closes it and sets the
 * preference to true.
 */
package ace.jun.simplepie;

import ace.jun.HostTest;
import ace.jun.service.ServiceSimplePie;
import ace.jun.tool.DeviceUtils;

import android.app.Dialog;
import android.support.design.widget.TabLayout;
import android.view.View;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MainActivityTest extends HostTest {

    @Test
    public void startUpWritesTheStoreAndShowsThreeTabs() throws Exception {
        MainActivity activity = startMain();

        assertTrue(new File(app.getFilesDir(), "SimplePieData/adata").exists());
        assertTrue(new File(app.getFilesDir(), "SimplePieData/pdata").exists());
        TabLayout tabs = activity.findViewById(R.id.tabs);
        assertEquals(3, tabs.getTabCount());
        assertEquals("Settings", tabs.getTabAt(0).getText());
        assertEquals("Active area", tabs.getTabAt(1).getText());
        assertEquals("Icons", tabs.getTabAt(2).getText());
        // The start-up must have requested ServiceSimplePie, and the host helper picks up that
        // request.
        startRequested(ServiceSimplePie.class);

        // The logo is still showing until just over a second of simulated time passes.
        shadowOf(activity.getMainLooper()).idleFor(Duration.ofMillis(1100));
        assertEquals(View.GONE, activity.findViewById(R.id.rl_logo).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.adView).getVisibility());

        Dialog guide = ShadowDialog.getLatestDialog();
        assertTrue(guide.isShowing());
        assertFalse(DeviceUtils.getBooleanPreference(app, "guide"));
        guide.findViewById(R.id.bt_ok).performClick();
        assertFalse(guide.isShowing());
        assertTrue(DeviceUtils.getBooleanPreference(app, "guide"));
    }
}
