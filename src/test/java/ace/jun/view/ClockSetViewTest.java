/*
 * Checks the clock settings. Each switch and the size bar send a CLOCKREFRESH list of [store key,
 * value], and the battery colour picker sends CLOCKCOLORREFRESH as [colour key, colour, alpha key,
 * alpha]. The test checks that the store keeps these values and that the drawn pie shows them. It
 * ends by turning the clock and battery off, after which no texts and only three paths are drawn.
 */
package ace.jun.view;

import ace.jun.pie.PieHost;
import ace.jun.simplepie.R;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Paint;
import android.widget.SeekBar;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ClockSetViewTest extends PieHost {

    /**
     * Clicks the view and compares the integer list under the given extra of the next delivery
     * with the expected values; for example, sw_hourformat gives [28, 0].
     */
    private void click(int id, String extra, Integer... sent) throws Exception {
        activity.findViewById(id).performClick();
        assertEquals(asList(sent), deliver().getIntegerArrayListExtra(extra));
    }

    @Test
    public void clockSettingsAreSavedSentAndRestyleThePie() throws Exception {
        startPie();
        click(R.id.sw_hourformat, "CLOCKREFRESH", 28, 0);
        click(R.id.sw_batterybg, "CLOCKREFRESH", 27, 1);
        SeekBar size = activity.findViewById(R.id.sb_sizeclock);
        size.setProgress(30);
        // A programmatic setProgress never calls onStopTrackingTouch, so the test calls the
        // registered listener itself before it reads the delivery.
        shadowOf(size).getOnSeekBarChangeListener().onStopTrackingTouch(size);
        assertEquals(asList(29, 30), deliver().getIntegerArrayListExtra("CLOCKREFRESH"));

        activity.findViewById(R.id.fl_batterycolor).performClick();
        AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
        picker.findViewById(R.id.color1).performClick();
        ((SeekBar) picker.findViewById(R.id.alpha)).setProgress(80);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        int red = app.getResources().getIntArray(R.array.colors_material)[0];
        assertEquals(asList(33, red, 34, 80), deliver().getIntegerArrayListExtra("CLOCKCOLORREFRESH"));
        until(() -> store().getPie(34) == 80);
        assertEquals(asList(0, 1, 30, red), asList(store().getPie(28), store().getPie(27), store().getPie(29), store().getPie(33)));

        Drawn pie = drawOpenPie();
        Paint battery = pie.paths.get(pie.paths.size() - 1);
        // Alpha 80 becomes 204 in the battery paint (80 percent of 255), laid over the red's own
        // RGB; the battery paint is the last path drawn.
        assertEquals(Color.argb(204, Color.red(red), Color.green(red), Color.blue(red)), battery.getColor());
        assertEquals(30f, battery.getStrokeWidth(), 0);
        // Texts: battery level, time, date.
        assertTrue(pie.texts.get(1), pie.texts.get(1).matches(".*[AP]M"));
        assertEquals(30f, pie.textPaints.get(1).getTextSize(), 0);

        click(R.id.sw_clock, "CLOCKREFRESH", 25, 0);
        click(R.id.sw_battery, "CLOCKREFRESH", 26, 0);
        pie = drawOpenPie();
        assertEquals(asList(), pie.texts);
        assertEquals(3, pie.paths.size());
    }
}
