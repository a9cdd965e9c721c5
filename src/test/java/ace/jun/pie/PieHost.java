package ace.jun.pie;

import ace.jun.HostTest;
import ace.jun.cache.AreaPrefs;
import ace.jun.service.ServiceSimplePie;
import ace.jun.service.SimplePieAccService;
import ace.jun.simplepie.MainActivity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.BatteryManager;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** The overlay as a set-up phone runs it: the accessibility service connected, the pie service built. */
public abstract class PieHost extends HostTest {
    protected MainActivity activity;
    protected ServiceController<ServiceSimplePie> pie;
    protected SimplePieAccService acc;

    protected void startPie() throws Exception {
        activity = startMain();
        startOverlay();
    }

    protected void startOverlay() throws Exception {
        idle(1500); // the logo's fade-out moves the clock once; let it pass before timing gestures
        // The battery broadcast every phone keeps, which the pie's battery arc reads.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 50));
        acc = Robolectric.buildService(SimplePieAccService.class).create().get();
        acc.onServiceConnected();
        pie = startRequested(ServiceSimplePie.class);
        shadowOf(app).clearStartedServices();
        waitUntil(() -> pieMenu() != null);
    }

    protected List<View> windows() {
        return ((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE))).getViews();
    }

    protected int areaWindows() {
        int count = 0;
        for (View v : windows()) {
            count += v.getTag() instanceof Integer ? 1 : 0;
        }
        return count;
    }

    protected View area(int tag) {
        for (View v : windows()) {
            if (Integer.valueOf(tag).equals(v.getTag())) {
                return v;
            }
        }
        return null;
    }

    protected PieMenu pieMenu() {
        for (View v : windows()) {
            if (v instanceof PieMenu) {
                return (PieMenu) v;
            }
        }
        return null;
    }

    protected AreaPrefs store() {
        AreaPrefs store = new AreaPrefs(app);
        store.loadAreaData();
        store.loadPieData();
        return store;
    }

    protected List<Integer> actions() {
        return shadowOf(acc).getGlobalActionsPerformed();
    }

    protected void touch(View v, int action, double x, double y) {
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, (float) x, (float) y, 0));
    }

    /** Touches an area at (x, y), lets the pie open, and moves the finger to (x2, y2). */
    protected void drag(int tag, double x, double y, double x2, double y2) {
        touch(area(tag), MotionEvent.ACTION_DOWN, x, y);
        idle(300);
        touch(area(tag), MotionEvent.ACTION_MOVE, x2, y2);
    }

    protected void release(int tag) {
        touch(area(tag), MotionEvent.ACTION_UP, 0, 0);
    }

    protected void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /**
     * Like waitUntil, but lets the clock run so layout passes and posted work happen; a condition
     * that throws (a store file read while a worker writes it) counts as not yet.
     */
    protected void until(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 500; i++) {
            idle(10);
            try {
                if (condition.call()) {
                    return;
                }
            } catch (RuntimeException writing) {
                // read again
            }
            Thread.sleep(10);
        }
        fail("timed out waiting");
    }

    /** Hands the next intent the app sent to ServiceSimplePie to the running service. */
    protected Intent deliver() throws Exception {
        final Intent[] next = new Intent[1];
        until(() -> (next[0] = shadowOf(app).getNextStartedService()) != null);
        pie.withIntent(next[0]).startCommand(0, 2);
        return next[0];
    }

    /** What the open pie draws: the paint of each path, and each text with its paint. */
    protected static class Drawn extends Canvas {
        public final List<Paint> paths = new ArrayList<>();
        public final List<String> texts = new ArrayList<>();
        public final List<Paint> textPaints = new ArrayList<>();
        public final List<ColorFilter> iconFilters = new ArrayList<>();

        Drawn() {
            super(Bitmap.createBitmap(320, 470, Bitmap.Config.ARGB_8888));
        }

        @Override
        public void drawPath(Path path, Paint paint) {
            paths.add(new Paint(paint));
        }

        @Override
        public void drawTextOnPath(String text, Path path, float h, float v, Paint paint) {
            texts.add(text);
            textPaints.add(paint);
        }

        @Override
        public void drawBitmap(Bitmap bitmap, float left, float top, Paint paint) {
            iconFilters.add(paint.getColorFilter());
        }

        public List<Integer> pathColors() {
            List<Integer> colors = new ArrayList<>();
            for (Paint p : paths) {
                colors.add(p.getColor());
            }
            return colors;
        }
    }

    /** Opens the pie on the left area and draws it. */
    protected Drawn drawOpenPie() {
        touch(area(0), MotionEvent.ACTION_DOWN, 0, 200);
        idle(300);
        Drawn drawn = new Drawn();
        pieMenu().draw(drawn);
        release(0);
        return drawn;
    }
}
