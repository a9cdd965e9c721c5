/*
 * Covers ScreenCapture's two-step permission flow and its capture set-up. First comes the storage
 * runtime permission, then the screen-capture consent requested with code 1009. Refusing either
 * step shows permission_required and finishes the activity. Granting consent creates the
 * Screenshot directory and, shortly after, a virtual display named "capture" at the full real
 * screen size.
 */
package ace.jun.tool;

import ace.jun.HostTest;
import ace.jun.simplepie.R;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Point;
import android.hardware.display.DisplayManager;
import android.media.projection.IMediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Binder;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.view.Display;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.time.Duration;

import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static android.content.pm.PackageManager.PERMISSION_DENIED;
import static android.content.pm.PackageManager.PERMISSION_GRANTED;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class ScreenCaptureTest extends HostTest {

    /**
     * With storage already granted the activity goes straight to the consent step. Its private
     * handler field is read by reflection and polled until set, which marks that set-up has
     * completed.
     */
    private ScreenCapture consentAsked() throws Exception {
        shadowOf(app).grantPermissions(WRITE_EXTERNAL_STORAGE);
        ScreenCapture capture = Robolectric.buildActivity(ScreenCapture.class).setup().get();
        Field handler = ScreenCapture.class.getDeclaredField("handler");
        handler.setAccessible(true);
        waitUntil(() -> handler.get(capture) != null);
        return capture;
    }

    private void assertRefused(ScreenCapture capture) {
        assertEquals(app.getString(R.string.permission_required), ShadowToast.getTextOfLatestToast());
        assertTrue(capture.isFinishing());
    }

    @Test
    public void storagePermissionIsAskedBeforeTheConsentAndARefusalEnds() throws Exception {
        ScreenCapture capture = Robolectric.buildActivity(ScreenCapture.class).setup().get();
        ShadowActivity.PermissionsRequest request = shadowOf(capture).getLastRequestedPermission();
        assertArrayEquals(new String[]{WRITE_EXTERNAL_STORAGE}, request.requestedPermissions);
        // Robolectric records the permission request as an activity started for result with the
        // same request code, and that record is consumed here before the consent request is read.
        assertEquals(request.requestCode, shadowOf(capture).getNextStartedActivityForResult().requestCode);
        capture.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PERMISSION_GRANTED});
        assertEquals(1009, shadowOf(capture).getNextStartedActivityForResult().requestCode);

        // The denial is sent to a fresh activity using the code captured from the first one.
        capture = Robolectric.buildActivity(ScreenCapture.class).setup().get();
        capture.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PERMISSION_DENIED});
        assertRefused(capture);
    }

    @Test
    public void refusedConsentShowsPermissionRequiredAndEnds() throws Exception {
        ScreenCapture capture = consentAsked();
        ShadowActivity.IntentForResult asked = shadowOf(capture).getNextStartedActivityForResult();
        // The consent screen launched must be the same component that MediaProjectionManager's own
        // capture intent names.
        assertEquals(app.getSystemService(MediaProjectionManager.class).createScreenCaptureIntent().getComponent(),
                asked.intent.getComponent());
        shadowOf(capture).receiveResult(asked.intent, Activity.RESULT_CANCELED, null);
        assertRefused(capture);
        // A refused consent must not start any service.
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void grantedConsentMirrorsTheWholeScreenIntoAVirtualDisplay() throws Exception {
        ScreenCapture capture = consentAsked();
        Binder token = new Binder();
        // The proxy implements IMediaProjection: asBinder returns the token, boolean methods
        // return true, int methods return 0 and the rest return null, so that projection set-up
        // calls succeed.
        IMediaProjection projection = (IMediaProjection) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{IMediaProjection.class}, (p, method, args) -> method.getName().equals("asBinder") ? token
                        : method.getReturnType() == boolean.class ? (Object) true : method.getReturnType() == int.class ? 0 : null);
        // Attaching the proxy to the token makes queryLocalInterface return it directly, so the
        // projection built from the result extra calls the proxy in-process.
        token.attachInterface(projection, "android.media.projection.IMediaProjection");
        Bundle extras = new Bundle();
        // This is the extra key from which MediaProjectionManager reads the projection binder when
        // the activity turns the result into a MediaProjection.
        extras.putBinder("android.media.projection.extra.EXTRA_MEDIA_PROJECTION", token);
        shadowOf(capture).receiveResult(shadowOf(capture).getNextStartedActivityForResult().intent,
                Activity.RESULT_OK, new Intent().putExtras(extras));
        assertTrue(new File(Environment.getExternalStorageDirectory(), "Screenshot").isDirectory());

        // The virtual display is created after a delay, so 200 ms of looper time pass before all
        // displays are searched for one named "capture".
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        Point screen = new Point(), mirrored = new Point();
        capture.getWindowManager().getDefaultDisplay().getRealSize(screen);
        for (Display display : app.getSystemService(DisplayManager.class).getDisplays())
            if (display.getName().equals("capture")) display.getRealSize(mirrored);
        assertEquals(screen, mirrored);
        assertFalse(capture.isFinishing());
    }
}
