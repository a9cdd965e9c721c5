/*
 * Checks that a pie-button spinner choice is stored, sent as a BUTTONREFRESH list of [store key,
 * position] and changes what the pie does. The last part drives two pie gestures and compares the
 * accessibility actions performed, in order.
 */
package ace.jun.view;

import ace.jun.pie.PieHost;
import ace.jun.simplepie.R;

import android.view.MotionEvent;
import android.widget.Spinner;

import org.junit.Test;

import static android.accessibilityservice.AccessibilityService.GLOBAL_ACTION_HOME;
import static android.accessibilityservice.AccessibilityService.GLOBAL_ACTION_QUICK_SETTINGS;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class ButtonSetViewTest extends PieHost {

    /**
     * The ACTION_DOWN touch comes first so that the following selection counts as the user's; a
     * setSelection alone, as on sp_third below, is neither saved nor sent.
     */
    private void choose(int spinner, int position) {
        Spinner s = activity.findViewById(spinner);
        touch(s, MotionEvent.ACTION_DOWN, 1, 1);
        s.setSelection(position);
    }

    @Test
    public void choicesAreSavedSentAndRebuildThePie() throws Exception {
        startPie();
        // A selection without a touch (as a restore's refresh makes) saves and sends nothing.
        Spinner third = activity.findViewById(R.id.sp_third);
        third.setSelection(3);
        until(() -> third.getSelectedItemPosition() == 3);
        choose(R.id.sp_first, 3);
        assertEquals(asList(1, 3), deliver().getIntegerArrayListExtra("BUTTONREFRESH"));
        choose(R.id.sp_secondlong, 3);
        assertEquals(asList(5, 3), deliver().getIntegerArrayListExtra("BUTTONREFRESH"));
        assertEquals(3, store().getPie(1));
        assertEquals(3, store().getPie(5));

        // With the first button left out, the old second (Home, long: quick settings) comes first.
        drag(0, 0, 200, 26, 155);
        // Holding 600 before the release makes this first gesture the long press, which gives
        // quick settings; the second gesture is released at once and gives Home.
        idle(600);
        release(0);
        drag(0, 0, 200, 26, 155);
        release(0);
        assertEquals(asList(GLOBAL_ACTION_QUICK_SETTINGS, GLOBAL_ACTION_HOME), actions());
        assertNull(shadowOf(app).getNextStartedService());
    }
}
