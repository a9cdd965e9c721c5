package ace.jun.pie;

import ace.jun.area.ShortcutActions;
import ace.jun.cache.AreaPrefs;
import ace.jun.tool.AppLog;
import ace.jun.tool.IconLoader;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.ViewGroup;
import android.widget.ImageView;

/**
 * One slot of the pie; its short and long actions and icon are read from AreaPrefs by its
 * position.
 */
public class FloatingButton {

    private float posX, posY, sizeFactor;
    private int width, height;
    private Context context;
    private ImageView imageView;
    private int position;
    private boolean selected, longClickable;
    private int keyCode;
    private Resources resources;
    private int longKeyCode;
    private AreaPrefs settings;
    private int state;

    public FloatingButton(Context context, int position, AreaPrefs dbHelper) {
        this.context = context;
        this.position = position;
        settings = dbHelper;
        resources = context.getResources();
        initView();
        // Passes the current sizeFactor back into itself, so the field keeps its default of 0
        // until set from outside.
        setSizeFactor(getSizeFactor());
    }

    private Drawable createIcon(int key) {
        Drawable iconDrawable = null;
        // Setting 0 holds the icon colour passed to the icon loader.
        int iconColor = getSettingValue(0);
        // Keys 0 home, 1 back, 2 recents match the basic action codes; any other key returns null.
        switch (key) {
            case 0:
                AppLog.debug("HOME", iconColor + "");
                IconLoader iconLoader = new IconLoader(resources);
                iconDrawable = iconLoader.loadHomeIcon(iconColor);
                break;
            case 1:
                AppLog.debug("BACK", iconColor + "");
                IconLoader iconLoader1 = new IconLoader(resources);
                iconDrawable = iconLoader1.loadBackIcon(iconColor);
                break;
            case 2:
                AppLog.debug("RECENT", iconColor + "");
                IconLoader iconLoader2 = new IconLoader(resources);
                iconDrawable = iconLoader2.loadRecentIcon(iconColor);
                break;
        }
        return iconDrawable;
    }

    public int getSettingValue(int key) {
        return settings.getPie(key);
    }

    /**
     * Keeps the RGB of color and replaces its alpha with setting alpha scaled to 0..255.
     */
    public int blendColor(int color, int alpha) {
        return Color.argb(toAlpha(alpha), Color.red(color), Color.green(color), Color.blue(color));
    }

    public void initView() {
        imageView = new ImageView(context);
        // Position must be 0, 1 or 2 so that a drawable is set before the colour filter and alpha
        // below use it.
        switch (position) {
            case 0:
                loadFirstItem();
                break;
            case 1:
                loadSecondItem();
                break;
            case 2:
                loadThirdItem();
                break;
        }
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // Setting 13 is the tint colour and setting 17 the opacity percentage applied to it.
        int color = blendColor(getSettingValue(13), 17);
        //设置icon底色
        imageView.getDrawable().setColorFilter(color, PorterDuff.Mode.MULTIPLY);
        //设置图标透明度
        imageView.getDrawable().setAlpha(toAlpha(17));
        //默认位于默认状态
        state = 1;
        // A long key code of 0 means the button has no long-press action.
        longClickable = longKeyCode != 0;
    }

    public void setSizeFactor(float factor) {
        sizeFactor = factor;
    }

    public void setBounds(float posX, float posY, int right, int bottom) {
        this.posX = posX;
        this.posY = posY;
        width = right;
        height = bottom;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
        if (null != imageView) {
            imageView.setSelected(selected);
            // Long-press is enabled only while the button is selected.
            imageView.setLongClickable(selected);
        }
    }

    /**
     * Converts a stored percentage to 0..255 with integer division, e.g. 50 gives 50*255/100 = 127
     * and 100 gives 255.
     */
    public int toAlpha(int alpha) {
        return getSettingValue(alpha) * 255 / 100;
    }

    public void loadFirstItem() {
        // Settings 1 to 3 hold the short-press codes for positions 0 to 2, and settings 4 to 6 the
        // matching long-press codes.
        keyCode = getSettingValue(1);
        longKeyCode = getSettingValue(4);
        AppLog.debug("initFirstItem", keyCode + "");
        imageView.setImageDrawable(createIcon(getSettingValue(1)));
    }

    public void loadSecondItem() {
        keyCode = getSettingValue(2);
        longKeyCode = getSettingValue(5);
        AppLog.debug("initSecondItem", keyCode + "");
        imageView.setImageDrawable(createIcon(getSettingValue(2)));
    }

    public void loadThirdItem() {
        keyCode = getSettingValue(3);
        longKeyCode = getSettingValue(6);
        AppLog.debug("initThirdItem", keyCode + "");
        imageView.setImageDrawable(createIcon(getSettingValue(3)));
    }

    public boolean isLongClickable() {
        return longClickable;
    }

    public float getSizeFactor() {
        return sizeFactor;
    }

    public boolean isSelected() {
        return selected;
    }

    public int getState() {
        return state;
    }

    public float getPosX() {
        return posX;
    }

    public float getRightEdge() {
        // Adds sizeFactor, not width, to the x position.
        return posX + sizeFactor;
    }

    public float getPosY() {
        return posY;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public ImageView getImageView() {
        return imageView;
    }

    public void sendKey() {
        AppLog.info("eventKey", keyCode + "");
        // The short key goes through the basic table, so only codes 0 to 2 have an effect.
        ShortcutActions.getInstance(context).performBasicAction(keyCode);
    }

    public void sendLongKey() {
        AppLog.info("eventLongKey", longKeyCode + "");
        // The long key goes through the extended table of action codes.
        ShortcutActions.getInstance(context).performExtendedAction(longKeyCode);
    }

    public int getLongKeyCode() {
        return longKeyCode;
    }
}
