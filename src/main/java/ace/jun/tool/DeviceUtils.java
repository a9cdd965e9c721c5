/*
 * Static Android helpers with no fields of their own. They measure the physical display so that
 * the long and short sides are reported the same way in any rotation, and turn the window's
 * visible frame into start points and centring offsets. They rasterise drawables and build a
 * tinted drop-shadow copy, and read and write text files and the private "simple" preference file.
 * They also query system state: accessibility, battery, overlay permission and formatted current
 * time. The display-size helpers come in Activity and WindowManager pairs that compute the same
 * value, and the only state shared between calls is that preference file.
 */
package ace.jun.tool;

import ace.jun.simplepie.R;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Environment;
import android.os.Vibrator;
import android.provider.Settings;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.lang.reflect.Method;

public class DeviceUtils {

    /**
     * applyDimension scales by the display density, so 10 dip on a density-2.0 screen gives 20.0
     * pixels.
     */
    public static float dipToPixels(Resources resources, float dipValue) {
        DisplayMetrics metrics = resources.getDisplayMetrics();
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dipValue, metrics);
    }

    /**
     * Returns the longer physical side, so the result does not change with rotation: a 1080x1920
     * panel held in landscape reports 1920x1080 and still yields 1920. From API 17 the real
     * metrics, including system bars, are used. Earlier versions call the hidden getRawHeight and
     * getRawWidth by reflection. If that fails, the plain getWidth and getHeight values are used
     * instead.
     */
    public static int getDisplayHeight(Activity activity) {

        Display display = activity.getWindowManager().getDefaultDisplay();
        int devicewidth = 0;
        int deviceheight = 0;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            DisplayMetrics dm = new DisplayMetrics();
            display.getRealMetrics(dm);
            devicewidth = dm.widthPixels;
            deviceheight = dm.heightPixels;
        } else {
            try {
                Method mGetRawH = Display.class.getMethod("getRawHeight");
                Method mGetRawW = Display.class.getMethod("getRawWidth");
                devicewidth = (Integer) mGetRawW.invoke(display);
                deviceheight = (Integer) mGetRawH.invoke(display);
            } catch (Exception e) {
                devicewidth = display.getWidth();
                deviceheight = display.getHeight();
                AppLog.error("Display Info", "Couldn't use reflection to get the real display metrics.");
            }
        }

        // Equal sides fall to the else branch, which returns the same number either way.
        if (deviceheight > devicewidth) {
            AppLog.debug("getDisplayHeight", "" + deviceheight);
            return deviceheight;
        } else {
            AppLog.debug("getDisplayHeight", "" + devicewidth);
            return devicewidth;
        }

    }

    /**
     * The top of the visible window frame is where content starts below whatever insets the top.
     * It equals the status bar height only when nothing else occupies that edge.
     */
    public static int getStatusBarHeight(View view) {
        Rect rect = new Rect();
        view.getWindowVisibleDisplayFrame(rect);
        int startY = rect.top;
        AppLog.info("startY", "" + startY);
        return startY;
    }

    public static int getCenteredSidePosition(View view, int height) {
        Rect rect = new Rect();
        view.getWindowVisibleDisplayFrame(rect);
        int frameBottom = rect.bottom;
        // Half the gap between the given length and the frame bottom, truncated toward zero. For
        // example, height 1920 and frame bottom 1776 give 72. If height is smaller than the
        // bottom, the result is negative.
        int offset = (height - frameBottom) / 2;
        // Below Lollipop the frame top is added back, so the offset is shifted by the status bar
        // area on those versions only.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            offset = offset + rect.top;
        }
        AppLog.debug("getSidePositionCR", "" + offset);
        return offset;
    }

    /**
     * Same computation as the Activity overload, for callers that hold only a WindowManager.
     */
    public static int getDisplayHeight(WindowManager windowManager) {
        Display display = windowManager.getDefaultDisplay();
        int devicewidth = 0;
        int deviceheight = 0;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            DisplayMetrics dm = new DisplayMetrics();
            display.getRealMetrics(dm);
            devicewidth = dm.widthPixels;
            deviceheight = dm.heightPixels;
        } else {
            try {
                Method mGetRawH = Display.class.getMethod("getRawHeight");
                Method mGetRawW = Display.class.getMethod("getRawWidth");
                devicewidth = (Integer) mGetRawW.invoke(display);
                deviceheight = (Integer) mGetRawH.invoke(display);
            } catch (Exception e) {
                devicewidth = display.getWidth();
                deviceheight = display.getHeight();
                AppLog.error("Display Info", "Couldn't use reflection to get the real display metrics.");
            }
        }

        if (deviceheight > devicewidth) {
            AppLog.debug("getDisplayHeight", "" + deviceheight);
            return deviceheight;
        } else {
            AppLog.debug("getDisplayHeight", "" + devicewidth);
            return devicewidth;
        }

    }

    /**
     * A BitmapDrawable hands back its own bitmap rather than a copy, so callers must not recycle
     * or mutate it. Any other drawable is drawn once into a new ARGB_8888 bitmap at its intrinsic
     * size.
     */
    public static Bitmap toBitmap(Drawable drawable) {
        Bitmap bitmap;
        if (drawable instanceof BitmapDrawable) {
            bitmap = ((BitmapDrawable) drawable).getBitmap();
        } else {
            int intrinsicWidth = drawable.getIntrinsicWidth();
            // Drawables without an intrinsic size, such as colour drawables that report -1, are
            // clamped to 1 pixel because createBitmap rejects non-positive sizes.
            intrinsicWidth = intrinsicWidth > 0 ? intrinsicWidth : 1;
            int intrinsicHeight = drawable.getIntrinsicHeight();
            intrinsicHeight = intrinsicHeight > 0 ? intrinsicHeight : 1;
            bitmap = Bitmap.createBitmap(intrinsicWidth, intrinsicHeight, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            // setBounds changes the passed drawable's own bounds as a side effect.
            drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            drawable.draw(canvas);
        }
        return bitmap;

    }

    /**
     * Builds a w x h copy of the source: a blurred dark-grey shadow edge offset by shadow_x and
     * shadow_y, with the source drawn on top tinted by the given colour. Anything pushed past w x
     * h is clipped.
     */
    public static Drawable createShadowDrawable(Context context, Drawable source, int color) {
        Bitmap originalBitmap = toBitmap(source);
        int w = originalBitmap.getWidth();
        int h = originalBitmap.getHeight();
        originalBitmap = Bitmap.createScaledBitmap(originalBitmap, w, h, true);

        int shadowSize = context.getResources().getDimensionPixelSize(R.dimen.shadow_size);
        float shadowX = context.getResources().getDimensionPixelSize(R.dimen.shadow_x);
        float shadowY = context.getResources().getDimensionPixelSize(R.dimen.shadow_y);
        int shadowAlpha = context.getResources().getInteger(R.integer.shadow_alpha);

        // ALPHA_8 stores only coverage, so this bitmap serves as a shape mask, not an image.
        Bitmap shadowBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ALPHA_8);
        Matrix m = new Matrix();
        // The source is fitted, centred, into an area reduced by the shadow offsets so that the
        // shifted copy still lands inside w x h. With w=h=100 and offsets of 4, the target is
        // 96x96, and m2 moves that 96x96 copy to start at (4,4).
        m.setRectToRect(new RectF(0, 0, originalBitmap.getWidth(), originalBitmap.getHeight()), new RectF(0, 0, w - shadowX, h
                - shadowY), Matrix.ScaleToFit.CENTER);
        Matrix m2 = new Matrix(m);
        m2.postTranslate(shadowX, shadowY);

        ColorFilter shadowColorFilter = new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_ATOP);
        Paint shadowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        shadowPaint.setColorFilter(shadowColorFilter);
        shadowPaint.setAntiAlias(true);
        shadowPaint.setDither(true);
        Canvas shadowCanvas = new Canvas(shadowBitmap);

        Paint shadowSubPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        shadowSubPaint.setAntiAlias(true);
        shadowCanvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.FILTER_BITMAP_FLAG));
        // First pass: the source silhouette is written into the mask.
        shadowCanvas.drawBitmap(originalBitmap, m, shadowSubPaint);

        // With SRC_OUT the shifted copy survives only where the first silhouette is absent. The
        // mask is therefore left holding just the crescent of the shadow that sticks out past the
        // icon.
        shadowSubPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OUT));
        shadowCanvas.drawBitmap(originalBitmap, m2, shadowSubPaint);

        // SOLID keeps the mask's interior opaque and adds a blur of shadowSize pixels outside its
        // edge.
        BlurMaskFilter blurMaskFilter = new BlurMaskFilter(shadowSize, BlurMaskFilter.Blur.SOLID);
        // reset clears the SRC_OUT transfer mode and filter flags so the next draws composite
        // normally. The needed flags are then set again.
        shadowSubPaint.reset();
        shadowSubPaint.setAntiAlias(true);
        // An ALPHA_8 bitmap drawn with a paint takes the paint's colour, so the mask becomes dark
        // grey at shadow_alpha opacity.
        shadowSubPaint.setColor(Color.DKGRAY);
        shadowSubPaint.setAlpha(shadowAlpha);
        shadowSubPaint.setMaskFilter(blurMaskFilter);
        shadowSubPaint.setFilterBitmap(true);
        shadowSubPaint.setDither(true);

        Bitmap shadowBitmap2 = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas shadowCanvas2 = new Canvas(shadowBitmap2);
        shadowCanvas2.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.FILTER_BITMAP_FLAG));
        // The shadow is drawn before the source, so the source covers it wherever they overlap.
        shadowCanvas2.drawBitmap(shadowBitmap, 0, 0, shadowSubPaint);
        // SRC_ATOP in the colour filter keeps each source pixel's alpha but replaces its colour.
        // With an opaque colour, the icon becomes a flat silhouette in that colour.
        shadowCanvas2.drawBitmap(originalBitmap, m, shadowPaint);

        // Only the temporary mask is recycled. originalBitmap may be the source drawable's own
        // bitmap, as returned by toBitmap.
        shadowBitmap.recycle();

        return new BitmapDrawable(context.getResources(), shadowBitmap2);

    }

    public static Animation loadAnimation(Context c, int animResId) {
        return AnimationUtils.loadAnimation(c, animResId);
    }

    public static String ensureDirectoryPath(String path) {
        File dir = new File(path);
        // A path that already exists, even as a file, is returned unchanged with no trailing slash
        // added. Only when creation fails is the external storage root returned, and that result
        // does get a trailing slash.
        if (!dir.exists() && !dir.mkdirs()) {
            dir = Environment.getExternalStorageDirectory();
            return dir.getAbsolutePath() + "/";
        }

        return path;
    }

    public static void saveBooleanPreference(Context context, String key, boolean value) {
        // This writes to the same private "simple" file that getBooleanPreference reads. commit
        // writes synchronously, and its success result is ignored.
        SharedPreferences.Editor e = context.getSharedPreferences("simple", Context.MODE_PRIVATE).edit();
        e.putBoolean(key, value);
        e.commit();
    }

    /**
     * Overwrites the file. On an IOException the error is only printed.
     */
    public static void writeTextFile(String filePath, String text) {
        // FileWriter truncates an existing file and uses the platform default charset.
        // Try-with-resources closes it even when the write fails.
        try (FileWriter out = new FileWriter(filePath)) {
            out.write(text);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static boolean isSwitchOn(int value) {
        // Only exactly 1 counts as on; 0, 2 and -1 are all off.
        return value == 1;
    }

    public static boolean isPortrait(Context c) {
        return c.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
    }

    public static boolean getBooleanPreference(Context context, String key) {
        SharedPreferences sharedPref = context.getSharedPreferences("simple", Context.MODE_PRIVATE);
        // A key that was never saved reads as false.
        return sharedPref.getBoolean(key, false);
    }

    /**
     * Returns the shorter physical side, so a 1920x1080 reading gives 1080 in either rotation. The
     * measurement falls back through the same three sources as getDisplayHeight.
     */
    public static int getDisplayWidth(Activity activity) {
        Display display = activity.getWindowManager().getDefaultDisplay();
        int devicewidth = 0;
        int deviceheight = 0;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            DisplayMetrics dm = new DisplayMetrics();
            display.getRealMetrics(dm);
            devicewidth = dm.widthPixels;
            deviceheight = dm.heightPixels;
        } else {
            try {
                Method mGetRawH = Display.class.getMethod("getRawHeight");
                Method mGetRawW = Display.class.getMethod("getRawWidth");
                devicewidth = (Integer) mGetRawW.invoke(display);
                deviceheight = (Integer) mGetRawH.invoke(display);
            } catch (Exception e) {
                devicewidth = display.getWidth();
                deviceheight = display.getHeight();
                AppLog.error("Display Info", "Couldn't use reflection to get the real display metrics.");
            }
        }

        if (deviceheight < devicewidth) {
            AppLog.debug("getDisplayWidth", "" + deviceheight);
            return deviceheight;
        } else {
            AppLog.debug("getDisplayWidth", "" + devicewidth);
            return devicewidth;
        }
    }

    public static int getStartX(View v) {
        Rect rect = new Rect();
        v.getWindowVisibleDisplayFrame(rect);
        // This is 0 unless the visible frame is inset on the left.
        int startX = rect.left;
        AppLog.info("startX", "" + startX);
        return startX;
    }

    public static int getCenteredBottomPosition(View v, int size) {
        Rect rect = new Rect();
        v.getWindowVisibleDisplayFrame(rect);
        int frameRight = rect.right;
        // Half the gap between size and the frame's right edge: size 1920 and right edge 1794 give
        // 63. Unlike getCenteredSidePosition, there is no pre-Lollipop adjustment.
        int offset = (size - frameRight) / 2;
        AppLog.debug("getBottomPositionCR", "" + offset);
        return offset;
    }

    /**
     * Same computation as the Activity overload of getDisplayWidth, for callers that hold only a
     * WindowManager.
     */
    public static int getDisplayWidth(WindowManager windowManager) {
        Display display = windowManager.getDefaultDisplay();
        int devicewidth = 0;
        int deviceheight = 0;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            DisplayMetrics dm = new DisplayMetrics();
            display.getRealMetrics(dm);
            devicewidth = dm.widthPixels;
            deviceheight = dm.heightPixels;
        } else {
            try {
                Method mGetRawH = Display.class.getMethod("getRawHeight");
                Method mGetRawW = Display.class.getMethod("getRawWidth");
                devicewidth = (Integer) mGetRawW.invoke(display);
                deviceheight = (Integer) mGetRawH.invoke(display);
            } catch (Exception e) {
                devicewidth = display.getWidth();
                deviceheight = display.getHeight();
                AppLog.error("Display Info", "Couldn't use reflection to get the real display metrics.");
            }
        }

        if (deviceheight < devicewidth) {
            AppLog.debug("getDisplayWidth", "" + deviceheight);
            return deviceheight;
        } else {
            AppLog.debug("getDisplayWidth", "" + devicewidth);
            return devicewidth;
        }
    }

    public static String readTextFile(String filePath) {
        StringBuilder string = new StringBuilder();
        try (BufferedReader reader = new BufferedReader(
                    new FileReader (filePath))) {
            String         line = null;
            // readLine strips line terminators and lines are appended with no separator, so a file
            // containing "a\nb" reads as "ab".
            while ((line = reader.readLine()) != null) {
                string.append(line);
            }

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // On a missing file or read error, whatever was read before the failure is returned, which
        // is the empty string if the file never opened.
        return string.toString();
    }

    public static void vibrate(final Context context, final int duration) {

        // Each call starts its own short-lived thread, which ends once vibrate returns. duration
        // is in milliseconds, and the app needs the VIBRATE permission.
        new Thread(new Runnable() {
            public void run() {

                Vibrator v = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
                v.vibrate(duration);

            }
        }).start();


    }

    public static boolean isVisible(int visibility) {
        // INVISIBLE and GONE both give false.
        return visibility == View.VISIBLE;
    }

    public static boolean isAccessibilityServiceEnabled(Context context) {
        // If the setting is missing, this stays 0 and the method returns false.
        int accessibilityEnabled = 0;
        try {
            accessibilityEnabled = Settings.Secure.getInt(context.getApplicationContext().getContentResolver(), Settings.Secure.ACCESSIBILITY_ENABLED);
            AppLog.verbose("SIMPLEPIE", "accessibilityEnabled = " + accessibilityEnabled);
        } catch (Settings.SettingNotFoundException e) {
            AppLog.error("SIMPLEPIE", "Error finding setting, default accessibility to not found: " + e.getMessage());
        }
        TextUtils.SimpleStringSplitter mStringColonSplitter = new TextUtils.SimpleStringSplitter(':');

        if (accessibilityEnabled == 1) {
            AppLog.verbose("SIMPLEPIE", "***ACCESSIBILIY IS ENABLED*** -----------------");
            // The enabled-services setting is a colon-separated list of component names. The loop
            // returns true on the first case-insensitive match with this app's service component
            // and false if none matches.
            String settingValue = Settings.Secure.getString(context.getApplicationContext().getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);
            if (settingValue != null) {
                mStringColonSplitter.setString(settingValue);
                while (mStringColonSplitter.hasNext()) {
                    String accessibilityService = mStringColonSplitter.next();

                    AppLog.verbose("SIMPLEPIE", "-------------- > accessibilityService :: " + accessibilityService);
                    if (accessibilityService.equalsIgnoreCase("ace.jun.simplepie/ace.jun.service.SimplePieAccService")) {
                        AppLog.verbose("SIMPLEPIE", "We've found the correct setting - accessibility is switched on!");
                        return true;
                    }
                }
            }
        } else {
            AppLog.verbose("SIMPLEPIE", "***ACCESSIBILIY IS DISABLED***");

        }
        return false;
    }

    public static String formatCurrentTime24Hour(Context c) {
        // The output follows the context's locale; only the hour style is forced.
        int flags = DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_24HOUR;
        return DateUtils.formatDateTime(c, System.currentTimeMillis(), flags);
    }

    public static String formatCurrentTime(Context c) {
        int flags = DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_12HOUR;
        return DateUtils.formatDateTime(c, System.currentTimeMillis(), flags);
    }

    public static int getBatteryLevel(Context c) {
        IntentFilter batteryLevelFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        // A null receiver returns the last sticky battery broadcast without registering anything.
        Intent batteryStatus = c.registerReceiver(null, batteryLevelFilter);

        // This is the raw level, not a percentage; it becomes a percentage only after dividing by
        // EXTRA_SCALE. It is -1 when the extra is absent.
        return batteryStatus.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
    }

    public static String formatCurrentDateLong(Context c) {
        // Shows the weekday and date, with month and weekday names abbreviated.
        int flags = DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_WEEKDAY | DateUtils.FORMAT_ABBREV_ALL;
        return DateUtils.formatDateTime(c, System.currentTimeMillis(), flags);
    }

    /**
     * Settings.canDrawOverlays exists only from API 23. The annotation adds no runtime check, so
     * callers on older versions must guard the call themselves.
     */
    @TargetApi(Build.VERSION_CODES.M)
    public static boolean hasOverlayPermission(final Context context) {
        return Settings.canDrawOverlays(context);
    }

}
