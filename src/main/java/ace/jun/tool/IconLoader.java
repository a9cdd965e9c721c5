/*
 * Turns an index into a drawable from one of three icon sets (home, back, recent), each a
 * typed-array resource read through the Resources given at construction. Each load method reads
 * the resource id at the index and falls back to the set's first entry when that drawable cannot
 * be found, recycling the array before it returns.
 */
package ace.jun.tool;

import ace.jun.simplepie.R;

import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;

public class IconLoader {

    private Resources resources;

    public IconLoader(Resources resources){
        this.resources = resources;
    }


    public Drawable loadHomeIcon(int iconIndex){
        TypedArray array = resources.obtainTypedArray(R.array.icons_home);
        Drawable drawable;
        try {
            // An entry that is not a resource reference yields the default id -1, which
            // getDrawable rejects with NotFoundException, so the catch loads entry 0 of the same
            // array instead.
            drawable = resources.getDrawable(array.getResourceId(iconIndex, -1));
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
            drawable = resources.getDrawable(array.getResourceId(0, -1));
        }
        // Recycled after either branch; the drawable is already loaded, so the array is not needed
        // past this point.
        array.recycle();

        return drawable;
    }

    public Drawable loadBackIcon(int iconIndex){
        TypedArray array = resources.obtainTypedArray(R.array.icons_back);
        Drawable drawable;
        try {
            drawable = resources.getDrawable(array.getResourceId(iconIndex, -1));
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
            drawable = resources.getDrawable(array.getResourceId(0, -1));
        }
        array.recycle();

        return drawable;
    }

    public Drawable loadRecentIcon(int iconIndex){
        TypedArray array = resources.obtainTypedArray(R.array.icons_recent);
        Drawable drawable;
        try {
            drawable = resources.getDrawable(array.getResourceId(iconIndex, -1));
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
            drawable = resources.getDrawable(array.getResourceId(0, -1));
        }
        array.recycle();

        return drawable;
    }

}
