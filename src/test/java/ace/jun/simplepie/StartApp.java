/*
 * Polls the main looper in 10 ms steps, at most 500 times or about 5 s, until the pager has an
 * adapter. It then drains the services the application recorded as started, builds and starts each
 * one, and flushes the looper once more. Finally it prints the tab labels and the texts in
 * whichever dialog is showing.
 */
package ace.jun.simplepie;

import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.Intent;
import android.provider.Settings;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start example: Robolectric is the host phone. It grants what a set-up phone has granted,
 * starts MainActivity, lets start-up finish, starts the services the app asked for and prints
 * what the screen shows. Run: mvn -B -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // These three settings together pass the app's accessibility check, which needs the
        // enabled flag and this app's component in the enabled list.
        ShadowSettings.setCanDrawOverlays(true);
        Settings.Secure.putInt(app.getContentResolver(), Settings.Secure.ACCESSIBILITY_ENABLED, 1);
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES,
                "ace.jun.simplepie/ace.jun.service.SimplePieAccService");

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewPager pager = activity.findViewById(R.id.container);
        // The adapter is set only after background start-up work completes, so real sleeps
        // alternate with looper idles.
        for (int i = 0; i < 500 && pager.getAdapter() == null; i++) {
            Thread.sleep(10);
            shadowOf(activity.getMainLooper()).idle();
        }

        Intent started;
        // Each service found is built and started, and any service it requests in turn is picked
        // up by the same loop until none remain.
        while ((started = shadowOf(app).getNextStartedService()) != null) {
            Class<? extends Service> type = Class.forName(started.getComponent().getClassName()).asSubclass(Service.class);
            Robolectric.buildService(type, started).create().startCommand(0, 1);
            System.out.println("Service started: " + type.getSimpleName());
        }
        // Flushes work posted by the freshly started services before the screen is read.
        shadowOf(activity.getMainLooper()).idle();

        TabLayout tabs = activity.findViewById(R.id.tabs);
        for (int i = 0; i < tabs.getTabCount(); i++) {
            System.out.println("Tab: " + tabs.getTabAt(i).getText());
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("Dialog:");
            printTexts(dialog.getWindow().getDecorView());
        }
    }

    /**
     * Walks the view tree depth-first and prints only TextViews that are shown and non-empty, so
     * hidden labels and blank fields are skipped.
     */
    private static void printTexts(View view) {
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
