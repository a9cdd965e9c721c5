package ace.jun.simplepie;

import android.graphics.drawable.Drawable;

/**
 * Holds one icon set's three drawables; the name is stored but has no getter.
 */
public class IconSet {
    private Drawable iconNormal;
    private Drawable iconSelected;
    private Drawable iconDisabled;
    private String name;

    public IconSet(String name){
        this.name = name;
    }

    public Drawable getIconNormal(){
        return iconNormal;
    }

    public void setIconNormal(Drawable icon){
        iconNormal = icon;
    }

    public Drawable getIconSelected(){
        return iconSelected;
    }

    public void setIconSelected(Drawable icon){
        iconSelected = icon;
    }

    public Drawable getIconDisabled(){
        return iconDisabled;
    }

    public void setIconDisabled(Drawable icon){
        iconDisabled = icon;
    }
}
