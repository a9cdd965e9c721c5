/*
 * Checks the option settings. The animation switch and the size bar send OPREFRESH lists of [store
 * key, value], and the icon and pie colour pickers send [colour key, colour, alpha key, alpha].
 * Each change is then seen in the pie: gestures give the expected accessibility actions, and the
 * drawn pie uses the new colours.
 */
package ace.jun.view;

import ace.jun.pie.PieHost;
import ace.jun.simplepie.R;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.ColorDrawable;
import android.view.MotionEvent;
import android.widget.SeekBar;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import static android.accessibilityservice.AccessibilityService.GLOBAL_ACTION_HOME;
import static android.accessibilityservice.AccessibilityService.GLOBAL_ACTION_RECENTS;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class OptionSetViewTest extends PieHost {

    @Test
    public void optionsAreSavedSentAndRestyleThePie() throws Exception {
        startPie();
        activity.findViewById(R.id.sw_anim).performClick();
        assertEquals(asList(7, 0), deliver().getIntegerArrayListExtra("OPREFRESH"));
        // Moved at once: only a pie opened without its animation has the third button in place yet.
        touch(area(0), MotionEvent.ACTION_DOWN, 0, 200);
        touch(area(0), MotionEvent.ACTION_MOVE, 26, 245);
        release(0);
        assertEquals(asList(GLOBAL_ACTION_RECENTS), actions());

        SeekBar size = activity.findViewById(R.id.sb_sizeop);
        // At the bar's maximum the delivered size is 120.
        size.setProgress(size.getMax());
        shadowOf(size).getOnSeekBarChangeListener().onStopTrackingTouch(size);
        assertEquals(asList(8, 120), deliver().getIntegerArrayListExtra("OPREFRESH"));
        // 88 px out: past the default ring (29-77 px), on the larger one (49-97 px).
        drag(0, 0, 200, 88, 200);
        release(0);
        // actions() lists every action performed so far, so Recents from the first gesture comes
        // first.
        assertEquals(asList(GLOBAL_ACTION_RECENTS, GLOBAL_ACTION_HOME), actions());

        int red = app.getResources().getIntArray(R.array.colors_material)[0];
        AlertDialog picker = openPicker(R.id.fl_iconcolorop);
        picker.findViewById(R.id.color1).performClick();
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The alpha bar was not moved, so the icon alpha goes out as 100.
        assertEquals(asList(13, red, 17, 100), deliver().getIntegerArrayListExtra("ICONCOLORREFRESH"));

        picker = openPicker(R.id.fl_backcolorop);
        int[] blues = app.getResources().getIntArray(R.array.colors_blue);
        // color6 fills the pick swatches with colors_blue shades, and pick3 holds the third of
        // them.
        picker.findViewById(R.id.color6).performClick();
        assertEquals(blues[2], ((ColorDrawable) picker.findViewById(R.id.pick3).getBackground()).getColor());
        picker.findViewById(R.id.pick3).performClick();
        ((SeekBar) picker.findViewById(R.id.alpha)).setProgress(50);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(asList(15, blues[2], 18, 50), deliver().getIntegerArrayListExtra("PIECOLORREFRESH"));
        until(() -> store().getPie(18) == 50);
        assertEquals(blues[2], store().getPie(15));
        assertEquals(app.getResources().getIntArray(R.array.colors_material)[5], store().getPie(22));
        // 50 percent of 255 is 127.5, and the drawn colour uses 127.
        int halfBlue = Color.argb(127, Color.red(blues[2]), Color.green(blues[2]), Color.blue(blues[2]));
        Drawn pie = drawOpenPie();
        assertTrue(pie.pathColors().contains(halfBlue));
        // The first icon is tinted by multiplying with the chosen red.
        assertEquals(new PorterDuffColorFilter(red, PorterDuff.Mode.MULTIPLY), pie.iconFilters.get(0));
    }

    private AlertDialog openPicker(int frame) {
        activity.findViewById(frame).performClick();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }
}
