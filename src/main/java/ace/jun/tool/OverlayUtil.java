package ace.jun.tool;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

public class OverlayUtil {

    /**
     * Drops the drawables and listeners that a view removed from the window manager still holds,
     * for the view and all its children, so a captured bitmap is not kept alive by it.
     */
    public static void releaseView(View view) {
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                releaseView(group.getChildAt(i));
            }
            group.removeAllViews();
        }
        if (view instanceof ImageView) {
            ((ImageView) view).setImageDrawable(null);
        }
        view.setBackground(null);
        view.setOnTouchListener(null);
        view.setOnClickListener(null);
    }
}
