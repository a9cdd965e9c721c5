/*
 * Checks PieMenu hit-testing through real touches on the area windows. It covers which button lies
 * under the finger from each edge and from a corner. Leaving the ring, or staying inside its inner
 * hole, selects nothing, and the repeating Back keeps firing while the finger is held. Each test
 * edits the stored prefs after MainActivity starts and before the overlay is built, so the service
 * reads the edited values.
 */
package ace.jun.pie;

import ace.jun.cache.AreaPrefs;

import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;

import static android.accessibilityservice.AccessibilityService.GLOBAL_ACTION_BACK;
import static android.accessibilityservice.AccessibilityService.GLOBAL_ACTION_HOME;
import static android.accessibilityservice.AccessibilityService.GLOBAL_ACTION_RECENTS;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;

public class PieMenuTest extends PieHost {

    @Test
    public void eachEdgeSelectsTheButtonUnderTheFingerAndOnlyOnTheRing() throws Exception {
        activity = startMain();
        AreaPrefs store = store();
        // Area key 2 is set visible so the drag on tag 2 below has a window.
        store.setArea(2, View.VISIBLE);
        store.saveAreaData();
        startOverlay();

        // Default ring 29-77 px from the centre; buttons Back, Home, Recents.
        drag(0, 0, 200, 26, 155);
        // That left drag ends 26 right and 45 up, 52 px from the centre, on the upper button,
        // Back.
        release(0);
        // From the right edge at x 319, moving 52 px straight inward lands mid-ring on the middle
        // button, Home.
        drag(1, 319, 200, 267, 200);
        release(1);
        // From the bottom centre, moving 46 left and 25 up puts the finger 52 px out, on Recents.
        drag(2, 160, 469, 114, 444);
        release(2);
        drag(6, 1, 469, 40, 430); // the corner's quarter pie: 45° is its middle button
        release(6);
        assertEquals(asList(GLOBAL_ACTION_BACK, GLOBAL_ACTION_HOME, GLOBAL_ACTION_RECENTS, GLOBAL_ACTION_HOME), actions());

        // Off the ring after selecting, and into the hole: nothing.
        drag(0, 0, 200, 26, 155);
        // x 120 is 120 px out, past the 77 px outer edge, so the selection is dropped and the
        // release performs nothing.
        touch(area(0), MotionEvent.ACTION_MOVE, 120, 200);
        release(0);
        // 10 px out is inside the 29 px hole, so nothing is selected.
        drag(0, 0, 200, 10, 200);
        release(0);
        assertEquals(4, actions().size());
    }

    @Test
    public void holdingRepeatingBackKeepsThePieOpenUntilRelease() throws Exception {
        activity = startMain();
        AreaPrefs store = store();
        // Pie key 6 takes action code 10, the repeating Back; the drag to (26, 245), 52 px out
        // below the centre, selects it.
        store.setPie(6, 10);
        store.savePieData();
        startOverlay();

        drag(0, 0, 200, 26, 245);
        // The first Back comes within 600 ms of holding and the next 800 ms later; after release,
        // 2 s adds nothing.
        idle(600);
        assertEquals(asList(GLOBAL_ACTION_BACK), actions());
        idle(800);
        assertEquals(asList(GLOBAL_ACTION_BACK, GLOBAL_ACTION_BACK), actions());
        release(0);
        idle(2000);
        assertEquals(2, actions().size());
    }
}
