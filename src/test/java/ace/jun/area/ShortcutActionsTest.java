/*
 * Drives ShortcutActions against a Robolectric SimplePieAccService and reads the global actions
 * the shadow service records. Without a service, an action shows only the need-accessibility
 * toast. With one, basic and extended codes map to global actions or to started activities. Some
 * codes run two actions spaced in time, and code 10 repeats Back on the main looper until
 * stopRepeating.
 */
package ace.jun.area;

import ace.jun.HostTest;
import ace.jun.cache.ConfigData;
import ace.jun.service.SimplePieAccService;
import ace.jun.simplepie.R;
import ace.jun.tool.ScreenCapture;

import android.content.Intent;
import android.os.Looper;
import android.provider.MediaStore;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;

import static android.accessibilityservice.AccessibilityService.*;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ShortcutActionsTest extends HostTest {
    private SimplePieAccService acc;

    /**
     * Builds the accessibility service without connecting it and hands it to the singleton, which
     * HostTest clears before each test, so each test starts with no service set.
     */
    private ShortcutActions connect() {
        acc = Robolectric.buildService(SimplePieAccService.class).create().get();
        ShortcutActions actions = ShortcutActions.getInstance(app);
        actions.setService(acc);
        return actions;
    }

    private List<Integer> done() {
        return shadowOf(acc).getGlobalActionsPerformed();
    }

    @Test
    public void actionCodesPerformTheirActionsOnlyWithTheService() throws Exception {
        // This call comes before connect, so the singleton has no service and code 5 produces only
        // the toast.
        ShortcutActions.getInstance(app).performExtendedAction(5);
        assertEquals(app.getString(R.string.need_acc), ShadowToast.getTextOfLatestToast());

        ShortcutActions actions = connect();
        for (int code : new int[] {0, 1, 2, 3}) {
            actions.performBasicAction(code);
        }
        for (int code : new int[] {0, 2, 3, 4, 5, 7, 101, 301, 303}) {
            actions.performExtendedAction(code);
        }
        // Thirteen calls yield ten global actions, so three of the codes record none; the list
        // fixes the order of those that do.
        assertEquals(asList(GLOBAL_ACTION_HOME, GLOBAL_ACTION_BACK, GLOBAL_ACTION_RECENTS,
                GLOBAL_ACTION_NOTIFICATIONS, GLOBAL_ACTION_QUICK_SETTINGS, GLOBAL_ACTION_HOME, GLOBAL_ACTION_BACK,
                GLOBAL_ACTION_RECENTS, GLOBAL_ACTION_POWER_DIALOG, GLOBAL_ACTION_TOGGLE_SPLIT_SCREEN), done());

        // Codes 1, 8 and 102 start activities instead: a web search, the still-image camera and
        // ScreenCapture.
        actions.performExtendedAction(1);
        assertEquals(Intent.ACTION_WEB_SEARCH, shadowOf(app).getNextStartedActivity().getAction());
        actions.performExtendedAction(8);
        assertEquals(MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA, shadowOf(app).getNextStartedActivity().getAction());
        actions.performExtendedAction(102);
        assertEquals(ScreenCapture.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        // Code 6 adds Back twice and code 302 adds Recents twice; waitUntil runs the main looper
        // and background work until both entries of each pair are recorded.
        actions.performExtendedAction(6);
        waitUntil(() -> done().size() == 12);
        actions.performExtendedAction(302);
        waitUntil(() -> done().size() == 14);
        assertEquals(asList(GLOBAL_ACTION_BACK, GLOBAL_ACTION_BACK, GLOBAL_ACTION_RECENTS, GLOBAL_ACTION_RECENTS),
                done().subList(10, 14));
    }

    @Test
    public void repeatingBackRepeatsEvery800msUntilStopped() {
        ShortcutActions actions = connect();
        // An all-zero ConfigData is set before the repeating action, and the timing checked below
        // holds with these values.
        actions.setConfig(new ConfigData());
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        actions.performExtendedAction(10);
        looper.idle();
        assertEquals(1, done().size());
        assertTrue(actions.isRunning());
        // Trace: the first Back fires on idle, none has followed by 799 ms, and the second arrives
        // at exactly 800 ms.
        looper.idleFor(Duration.ofMillis(799));
        assertEquals(1, done().size());
        looper.idleFor(Duration.ofMillis(1));
        assertEquals(asList(GLOBAL_ACTION_BACK, GLOBAL_ACTION_BACK), done());

        // After stopRepeating, 2 s more of looper time adds nothing and isRunning turns false.
        actions.stopRepeating();
        looper.idleFor(Duration.ofMillis(2000));
        assertEquals(2, done().size());
        assertFalse(actions.isRunning());
    }
}
