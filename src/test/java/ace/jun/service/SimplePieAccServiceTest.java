/*
 * Checks the accessibility service's connect and unbind handling. On connect it needs both
 * SimplePieData/adata and SimplePieData/pdata plus overlay permission. If any of the three is
 * missing it opens MainActivity in a new task and starts no service; once all three are present it
 * starts ServiceSimplePie. The connected service also carries ShortcutActions' global actions, and
 * unbinding stops the overlay service.
 */
package ace.jun.service;

import ace.jun.HostTest;
import ace.jun.area.ShortcutActions;
import ace.jun.simplepie.MainActivity;

import android.content.Intent;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowSettings;

import java.io.File;

import static android.accessibilityservice.AccessibilityService.GLOBAL_ACTION_HOME;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SimplePieAccServiceTest extends HostTest {

    @Test
    public void connectStartsTheOverlayOnlyWithBothFilesAndPermission() throws Exception {
        SimplePieAccService acc = Robolectric.buildService(SimplePieAccService.class).create().get();
        grantOverlay();
        // The permission is granted but neither data file exists yet, so MainActivity is opened
        // instead of the overlay.
        acc.onServiceConnected();
        assertOpensMain();
        assertTrue(new File(app.getFilesDir(), "SimplePieData/adata").createNewFile());
        acc.onServiceConnected();
        assertOpensMain();
        assertTrue(new File(app.getFilesDir(), "SimplePieData/pdata").createNewFile());
        // Both files now exist, so revoking the overlay permission alone is enough to send the
        // user back to MainActivity.
        ShadowSettings.setCanDrawOverlays(false);
        acc.onServiceConnected();
        assertOpensMain();

        grantOverlay();
        acc.onServiceConnected();
        assertEquals(ServiceSimplePie.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertNull(shadowOf(app).getNextStartedActivity());
        // Basic action 0 is performed through the connected service as GLOBAL_ACTION_HOME, which
        // shows that ShortcutActions reaches this service instance.
        ShortcutActions.getInstance(app).performBasicAction(0);
        assertEquals(asList(GLOBAL_ACTION_HOME), shadowOf(acc).getGlobalActionsPerformed());

        acc.onUnbind(new Intent());
        assertEquals(ServiceSimplePie.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }

    /**
     * MainActivity is launched from a service context, so it must carry FLAG_ACTIVITY_NEW_TASK,
     * and no overlay service may be started alongside it.
     */
    private void assertOpensMain() {
        Intent main = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertTrue((main.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        assertNull(shadowOf(app).getNextStartedService());
    }
}
