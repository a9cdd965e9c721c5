package ace.jun;

import ace.jun.area.ShortcutActions;
import ace.jun.billing.AdHelper;
import ace.jun.prefs.AppController;
import ace.jun.simplepie.MainActivity;
import ace.jun.simplepie.R;
import ace.jun.tool.OverlayPermissionHelper;

import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.view.ViewPager;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowSettings;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Robolectric as the phone the app runs on: a fresh app per test (the app's singletons are
 * cleared), the two permissions a set-up phone grants, and waiting for the app's background tasks.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class HostTest {
    protected Application app;

    @Before
    public void freshApp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        AppController.instance = null;
        OverlayPermissionHelper.instance = null;
        ShortcutActions.instance = null;
        Field adHelper = AdHelper.class.getDeclaredField("instance");
        adHelper.setAccessible(true);
        adHelper.set(null, null);
    }

    protected void grantOverlay() {
        ShadowSettings.setCanDrawOverlays(true);
    }

    protected void enableAccessibility() {
        Settings.Secure.putInt(app.getContentResolver(), Settings.Secure.ACCESSIBILITY_ENABLED, 1);
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES,
                "ace.jun.simplepie/ace.jun.service.SimplePieAccService");
    }

    /** Runs the main looper, giving background tasks time, until the condition holds. */
    protected void waitUntil(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(10);
        }
        fail("timed out waiting");
    }

    /** Both permissions granted: MainActivity through start-up, until its tabs are set up. */
    protected MainActivity startMain() throws Exception {
        grantOverlay();
        enableAccessibility();
        final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return ((ViewPager) activity.findViewById(R.id.container)).getAdapter() != null;
            }
        });
        return activity;
    }

    /** Starts the next service the app asked for, which must be of the given type. */
    protected <T extends Service> ServiceController<T> startRequested(Class<T> type) {
        Intent intent;
        do {
            intent = shadowOf(app).getNextStartedService();
            assertNotNull("the app did not start " + type.getSimpleName(), intent);
        } while (!intent.getComponent().getClassName().equals(type.getName()));
        return Robolectric.buildService(type, intent).create().startCommand(0, 1);
    }
}
