/*
 * Models one button of a circular menu: its image, its tap and long-press action codes, and the
 * ring sector it fills. The constructor reads the AreaPrefs pie settings through getSettingValue,
 * choosing keys by the button's position, then builds an ImageView with an icon, a colour tint and
 * an alpha. setGeometry and setAnimationOffset are filled in from outside and only stored here.
 * sendKey and sendLongKey forward the stored codes to the shared ShortcutActions instance.
 */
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

public class FloatingButton {

    private float startAngle, sweep, animationOffset;
    private int innerRadius, outerRadius;
    private Context context;
    private ImageView imageView;
    private int position;
    private boolean selected, longClickable;
    private int keyCode;
    private Resources resources;
    private int longKeyCode;
    private AreaPrefs settings;
    private int level;

    public FloatingButton(Context context, int position, AreaPrefs settings) {
        this.context = context;
        this.position = position;
        this.settings = settings;
        resources = context.getResources();
        initView();
        // Passes the current animationOffset back into itself, so the field keeps its default of
        // 0 until set from outside.
        setAnimationOffset(getAnimationOffset());
    }

    private Drawable createIcon(int key) {
        Drawable iconDrawable = null;
        // Setting 0 holds the index of the icon set passed to the icon loader.
        int iconIndex = getSettingValue(0);
        // Tap codes 0, 1 and 2 pick the home, back and recents icon; any other code leaves the
        // result null.
        switch (key) {
            case 0:
                AppLog.debug("HOME", iconIndex + "");
                iconDrawable = new IconLoader(resources).loadHomeIcon(iconIndex);
                break;
            case 1:
                AppLog.debug("BACK", iconIndex + "");
                iconDrawable = new IconLoader(resources).loadBackIcon(iconIndex);
                break;
            case 2:
                AppLog.debug("RECENT", iconIndex + "");
                iconDrawable = new IconLoader(resources).loadRecentIcon(iconIndex);
                break;
        }
        return iconDrawable;
    }

    public int getSettingValue(int key) {
        return settings.getPie(key);
    }

    public int blendColor(int color, int alphaKey) {
        // Keeps the colour's RGB and replaces its alpha with the percentage stored under alphaKey:
        // with colour 0xFF336699 and a setting of 50, the result is alpha 127 over the same RGB.
        return Color.argb(toAlpha(alphaKey), Color.red(color), Color.green(color), Color.blue(color));
    }

    public void initView() {
        imageView = new ImageView(context);
        // The drawable is used below without a null check, so position must be 0, 1 or 2 and that
        // slot's tap code must also be 0 to 2.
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
        // Setting 13 gives the tint colour and setting 17 its opacity percentage, and the same
        // opacity is then applied to the drawable itself.
        int color = blendColor(getSettingValue(13), 17);
        //设置icon底色
        imageView.getDrawable().setColorFilter(color, PorterDuff.Mode.MULTIPLY);
        //设置图标透明度
        imageView.getDrawable().setAlpha(toAlpha(17));
        //默认位于默认状态
        level = 1;
        // A long-press code of 0 marks the button as having no long action.
        longClickable = longKeyCode != 0;
    }

    public void setAnimationOffset(float offset) {
        animationOffset = offset;
    }

    public void setGeometry(float startAngle, float sweep, int innerRadius, int outerRadius) {
        this.startAngle = startAngle;
        this.sweep = sweep;
        this.innerRadius = innerRadius;
        this.outerRadius = outerRadius;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
        if (null != imageView) {
            imageView.setSelected(selected);
            // Long clicks on the view are enabled only while the button is selected.
            imageView.setLongClickable(selected);
        }
    }

    public int toAlpha(int key) {
        // Converts a 0 to 100 percentage setting to the 0 to 255 range with integer division: 60
        // gives 15300 / 100 = 153, and 100 gives 255.
        return getSettingValue(key) * 255 / 100;
    }

    public void loadFirstItem() {
        // Slot n reads its tap code from key n + 1 and its long-press code from key n + 4, so this
        // first slot reads keys 1 and 4.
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

    public float getAnimationOffset() {
        return animationOffset;
    }

    public boolean isSelected() {
        return selected;
    }

    public int getLevel() {
        return level;
    }

    public float getStartAngle() {
        return startAngle;
    }

    public float getAnimatedStartAngle() {
        // Adds the stored offset to the fixed start angle; for example, 30 + 15 gives 45.
        return startAngle + animationOffset;
    }

    public float getSweep() {
        return sweep;
    }

    public int getInnerRadius() {
        return innerRadius;
    }

    public int getOuterRadius() {
        return outerRadius;
    }

    public ImageView getImageView() {
        return imageView;
    }

    public void sendKey() {
        AppLog.info("eventKey", keyCode + "");
        // Tap codes go through the basic table, and both send methods need the accessibility
        // service to have been set on the shared instance, or only the need_acc toast appears.
        ShortcutActions.getInstance(context).performBasicAction(keyCode);
    }

    public void sendLongKey() {
        AppLog.info("eventLongKey", longKeyCode + "");
        // Long-press codes go through the extended table, where 0 does nothing.
        ShortcutActions.getInstance(context).performExtendedAction(longKeyCode);
    }

    public int getLongKeyCode() {
        return longKeyCode;
    }
}
