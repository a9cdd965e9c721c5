/*
 * Shows a ColorPickerView as the content of an AlertDialog and passes color and alpha calls
 * through to it. The constructor hands the starting color to the view's setColor, which loads the
 * matching shade palette.
 */
package ace.jun.colorpicker;

import android.app.AlertDialog;
import android.content.Context;

public class ColorPickerDialog extends AlertDialog {

    private ColorPickerView colorPickerView;

    public ColorPickerDialog(final Context context, int color) {
        super(context);
        setup(color);
    }

    private void setup(int color) {
        createPicker(color);
    }

    private void createPicker(int color) {
        colorPickerView = new ColorPickerView(getContext());
        setView(colorPickerView);
        colorPickerView.setColor(color);
    }

    public int getColor() {
        return this.colorPickerView.getColor();
    }

    /**
     * Both calls are needed: moving the seek bar from code does not update the previews, because
     * the view's listener ignores changes that are not from the user.
     */
    public void setAlpha(int alpha) {
        colorPickerView.setSeekAlpha(alpha);
        colorPickerView.setColorAlpha(alpha);
    }

    public int getOriginalColor() {
        return colorPickerView.getOriginalColor();
    }

    public void setAlphaVisibility(int visibility) {
        colorPickerView.setAlphaVisibility(visibility);
    }

    public int getColorAlpha() {
        return colorPickerView.getColorAlpha();
    }

    public void setOldColor(int color) {
        colorPickerView.setOldColor(color);
    }

}
