/*
 * Exercises the permission-polling service under Robolectric by starting it with a "message" extra
 * and advancing the paused main looper in simulated time. The tests check when the service stops
 * itself and which toast it shows. They also check how it answers a sticky restart that carries no
 * intent.
 */
package ace.jun.service;

import ace.jun.HostTest;
import ace.jun.simplepie.R;

import android.app.Service;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ServiceCheckPermissionTest extends HostTest {

    /**
     * Starts a fresh service with the given message and steps simulated time. It must still be
     * running at 30.5 s and must have stopped itself by 31 s, which brackets the moment it gives
     * up.
     */
    private void assertGivesUpAfterThirtyRetries(String message) {
        ServiceCheckPermission service = Robolectric.buildService(ServiceCheckPermission.class,
                new Intent(app, ServiceCheckPermission.class).putExtra("message", message)).create().startCommand(0, 1).get();
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        looper.idleFor(Duration.ofMillis(30500));
        assertFalse(shadowOf(service).isStoppedBySelf());
        looper.idleFor(Duration.ofMillis(500));
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void givesUpAfterThirtyRetriesAndOnlyTheOverlayCheckToasts() {
        assertGivesUpAfterThirtyRetries("acc");
        // The toast count is cumulative for the whole test, so this zero check must run before the
        // "overapp" case, which is the one that shows a toast.
        assertEquals(0, ShadowToast.shownToastCount());
        assertGivesUpAfterThirtyRetries("overapp");
        assertEquals(app.getString(R.string.permission_required), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aStickyRestartWithoutIntentOpensNothing() {
        ServiceCheckPermission service = Robolectric.buildService(ServiceCheckPermission.class).create().get();
        // A null intent with START_FLAG_RETRY is how the system redelivers a sticky restart. The
        // service must keep START_STICKY and, two simulated seconds later, must have opened no
        // activity and must not have stopped itself.
        assertEquals(Service.START_STICKY, service.onStartCommand(null, Service.START_FLAG_RETRY, 1));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertNull(shadowOf(app).getNextStartedActivity());
        assertFalse(shadowOf(service).isStoppedBySelf());
    }
}
