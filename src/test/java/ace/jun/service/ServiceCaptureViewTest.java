/*
 * Starts ServiceCaptureView with the path of an image written by OpenImageTest's helper in the
 * "capture" extra. It then checks the overlay window the service adds: full screen, not touchable,
 * and showing the decoded image. The service stops itself 900 ms after the start command, and
 * destroying it removes the window.
 */
package ace.jun.service;

import ace.jun.HostTest;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;

import static ace.jun.tool.OpenImageTest.writeImage;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class ServiceCaptureViewTest extends HostTest {

    @Test
    public void showsTheCaptureOverTheWholeScreenAndStopsAfter900Ms() throws Exception {
        Intent intent = new Intent(app, ServiceCaptureView.class).putExtra("capture", writeImage().getPath());
        ServiceController<ServiceCaptureView> service = Robolectric.buildService(ServiceCaptureView.class, intent).create();
        // The start time is taken just before startCommand so the wait is measured from it: idling
        // to shown + 899 leaves exactly 1 ms, however long setup took.
        long shown = SystemClock.uptimeMillis();
        service.startCommand(0, 1);
        ShadowWindowManagerImpl windows = Shadow.extract(app.getSystemService(WindowManager.class));
        ViewGroup overlay = (ViewGroup) windows.getViews().get(0);
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) overlay.getLayoutParams();
        assertEquals(WindowManager.LayoutParams.MATCH_PARENT, params.width);
        assertEquals(WindowManager.LayoutParams.MATCH_PARENT, params.height);
        // FLAG_NOT_TOUCHABLE lets touches pass through to whatever lies beneath the capture.
        assertNotEquals(0, params.flags & WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);

        // The image view's drawable has the 40 px width of the image decoded from the written
        // file.
        assertEquals(40, ((ImageView) overlay.getChildAt(0)).getDrawable().getIntrinsicWidth());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(shown + 899 - SystemClock.uptimeMillis()));
        assertNull(shadowOf(app).getNextStoppedService());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        assertEquals(ServiceCaptureView.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());

        // destroy must remove the overlay view from the window manager.
        service.destroy();
        assertFalse(windows.getViews().contains(overlay));
    }
}
