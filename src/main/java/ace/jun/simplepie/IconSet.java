/*
 * Holds the back, home and recent drawables of one icon set, each null until its setter is called,
 * plus the name given at construction.
 */
package ace.jun.simplepie;

import android.graphics.drawable.Drawable;

public class IconSet {
    private Drawable backIcon;
    private Drawable homeIcon;
    private Drawable recentIcon;
    private String name;

    public IconSet(String name){
        this.name = name;
    }

    public Drawable getBackIcon(){
        return backIcon;
    }

    public void setBackIcon(Drawable icon){
        backIcon = icon;
    }

    public Drawable getHomeIcon(){
        return homeIcon;
    }

    public void setHomeIcon(Drawable icon){
        homeIcon = icon;
    }

    public Drawable getRecentIcon(){
        return recentIcon;
    }

    public void setRecentIcon(Drawable icon){
        recentIcon = icon;
    }
}
