/*
 * Pins down DeviceUtils.isAccessibilityServiceEnabled. It needs both the global
 * ACCESSIBILITY_ENABLED flag set to 1 and this app's exact service component in the
 * colon-separated enabled list. Case is ignored, a longer name that only starts with it does not
 * count, and clearing the flag turns it off again.
 */
package ace.jun.tool;

import ace.jun.HostTest;

import android.content.ContentResolver;
import android.provider.Settings;

import org.junit.Test;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class AccessibilityCheckTest extends HostTest {

    @Test
    public void onlyThisAppsServiceInTheEnabledListCounts() {
        ContentResolver settings = app.getContentResolver();
        assertFalse(DeviceUtils.isAccessibilityServiceEnabled(app));
        Settings.Secure.putInt(settings, Settings.Secure.ACCESSIBILITY_ENABLED, 1);
        assertFalse(DeviceUtils.isAccessibilityServiceEnabled(app));

        Settings.Secure.putString(settings, Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES,
                "other.app/other.Service:ace.jun.simplepie/ace.jun.service.SimplePieAccServiceOld");
        assertFalse(DeviceUtils.isAccessibilityServiceEnabled(app));
        Settings.Secure.putString(settings, Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES,
                "other.app/other.Service:ACE.JUN.SIMPLEPIE/ace.jun.service.simplepieaccservice");
        assertTrue(DeviceUtils.isAccessibilityServiceEnabled(app));

        Settings.Secure.putInt(settings, Settings.Secure.ACCESSIBILITY_ENABLED, 0);
        assertFalse(DeviceUtils.isAccessibilityServiceEnabled(app));
    }
}
