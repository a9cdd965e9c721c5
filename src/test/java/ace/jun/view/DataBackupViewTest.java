/*
 * Drives the backup section against a storage folder set through the simplepie.storage.dir
 * property, and each test starts signed out. Backup and restore both pass a confirm dialog, and
 * the first one starts a Google sign-in whose answer is fed back as activity result 9001. The
 * tests check the two uploaded files, that a restore reloads the settings and restarts
 * ServiceSimplePie, and the toast for each refusal, failure and 20-second timeout. Timeouts are
 * forced by occupying StorageTask's IO executor with a task that waits on a latch, and a finally
 * block releases that latch.
 */
package ace.jun.view;

import ace.jun.HostTest;
import ace.jun.cache.AreaPrefs;
import ace.jun.prefs.AppController;
import ace.jun.service.ServiceSimplePie;
import ace.jun.simplepie.MainActivity;
import ace.jun.simplepie.R;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.widget.Spinner;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.storage.StorageTask;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class DataBackupViewTest extends HostTest {
    @Rule
    public TemporaryFolder storage = new TemporaryFolder();
    private MainActivity activity;
    private AreaPrefs store;

    @Before
    public void signedOutWithEmptyStorage() throws Exception {
        // Points storage at this test's empty temporary folder; the property is cleared after each
        // test so that it does not carry over.
        System.setProperty("simplepie.storage.dir", storage.getRoot().getPath());
        // Sets the private currentUser of the shared FirebaseAuth instance to null, so the first
        // backup or restore in every test must sign in.
        Field user = FirebaseAuth.class.getDeclaredField("currentUser");
        user.setAccessible(true);
        user.set(FirebaseAuth.getInstance(), null);
        activity = startMain();
        store = AppController.getInstance(app).getDataStore();
        activity.findViewById(R.id.ll_backup).performClick();
    }

    @After
    public void clearStorageDir() {
        System.clearProperty("simplepie.storage.dir");
    }

    @Test
    public void backupUploadsBothFilesUnderTheUserId() throws Exception {
        assertTrue(activity.findViewById(R.id.bt_backup).isShown());
        run(R.id.bt_backup);
        signIn();
        waitForToast(R.string.backup_backupdone);

        // Uploads land in a bucket folder named after the signed-in user's uid, with one file for
        // the area data (adata) and one for the pie data (pdata).
        File saved = new File(storage.getRoot(), "backup-bucket.example/" + FirebaseAuth.getInstance().getCurrentUser().getUid());
        assertArrayEquals(bytes(store.getAreaFile()), bytes(new File(saved, "adata")));
        assertArrayEquals(bytes(store.getPieFile()), bytes(new File(saved, "pdata")));
        // Idling 21 seconds, one more than the 20 that bring the timeout toasts below, shows that
        // a finished backup raises no timeout toast.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(21));
        assertEquals(activity.getString(R.string.backup_backupdone), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void restoreBringsTheSavedSettingsBackAndRestartsTheService() throws Exception {
        run(R.id.bt_load);
        signIn();
        waitForToast(R.string.backup_nofile);

        // No signIn() here, because the user from the first sign-in is still current.
        run(R.id.bt_backup);
        waitForToast(R.string.backup_backupdone);
        Spinner first = activity.findViewById(R.id.sp_first);
        store.setPie(1, 3);
        store.savePieData();
        first.setSelection(3);
        // Clearing the record leaves only the service stop and start made by the restore.
        shadowOf(app).clearStartedServices();

        run(R.id.bt_load);
        waitForToast(R.string.backup_restoredone);
        assertEquals(1, store.getPie(1));
        assertEquals(1, first.getSelectedItemPosition());
        assertEquals(ServiceSimplePie.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertEquals(ServiceSimplePie.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void signInRefusalFailureAndTimeoutShowTheirToasts() throws Exception {
        run(R.id.bt_backup);
        // Takes the sign-in request off the queue and answers it as cancelled; this shows the
        // sign-in failed toast and closes the latest dialog.
        shadowOf(activity).getNextStartedActivityForResult();
        activity.onActivityResult(9001, Activity.RESULT_CANCELED, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Backup Google Sign In failed.", ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // With pdata gone the upload fails, and exactly one toast is added for it.
        assertTrue(store.getPieFile().delete());
        int toasts = ShadowToast.shownToastCount();
        run(R.id.bt_backup);
        signIn();
        waitForToast(R.string.backup_fail);
        assertEquals(toasts + 1, ShadowToast.shownToastCount());

        CountDownLatch gate = blockStorage();
        try {
            run(R.id.bt_backup);
            // The blocked executor keeps the upload waiting, and 20 seconds of main-looper time
            // bring the timeout toast.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
            assertEquals(activity.getString(R.string.backup_backupfailtimeout), ShadowToast.getTextOfLatestToast());
        } finally {
            gate.countDown();
        }
    }

    @Test
    public void restoreTimeoutLeavesTheFilesAndFailuresShowTheirToasts() throws Exception {
        run(R.id.bt_backup);
        signIn();
        waitForToast(R.string.backup_backupdone);
        store.setPie(1, 3);
        store.savePieData();
        byte[] changed = bytes(store.getPieFile());

        CountDownLatch gate = blockStorage();
        try {
            run(R.id.bt_load);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
            assertEquals(activity.getString(R.string.backup_restorefailtimeout), ShadowToast.getTextOfLatestToast());
        } finally {
            gate.countDown();
        }
        // Queues a task behind the released work and waits up to 5 seconds for it, so the file is
        // read after the storage executor has caught up; pdata still holds the changed bytes, not
        // the backed-up ones.
        CountDownLatch drained = new CountDownLatch(1);
        storageThread().execute(drained::countDown);
        assertTrue(drained.await(5, TimeUnit.SECONDS));
        assertArrayEquals(changed, bytes(store.getPieFile()));

        // A directory standing where adata.part would go makes this restore fail with
        // backup_restorefail.
        assertTrue(new File(store.getDataDir(), "adata.part").mkdir());
        run(R.id.bt_load);
        waitForToast(R.string.backup_restorefail);
    }

    /**
     * Clicks the button, confirms the dialog it opens and runs the main looper's pending tasks.
     */
    private void run(int button) {
        activity.findViewById(button).performClick();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Checks that a Google sign-in was started and answers request 9001 with RESULT_OK and an id
     * and token.
     */
    private void signIn() {
        Intent signIn = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals("com.google.android.gms.auth.SIGN_IN", signIn.getAction());
        activity.onActivityResult(9001, Activity.RESULT_OK, new Intent().putExtra("id", "user").putExtra("idToken", "token"));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void waitForToast(final int text) throws Exception {
        waitUntil(() -> activity.getString(text).equals(ShadowToast.getTextOfLatestToast()));
    }

    private static byte[] bytes(File file) throws Exception {
        return Files.readAllBytes(file.toPath());
    }

    /**
     * Reads StorageTask's private static IO executor; the receiver is null because the field is
     * static.
     */
    private static Executor storageThread() throws Exception {
        Field io = StorageTask.class.getDeclaredField("IO");
        io.setAccessible(true);
        return (Executor) io.get(null);
    }

    /**
     * Submits a task that waits on the returned latch and so occupies the storage executor until
     * countDown; an interrupt only restores the thread's flag.
     */
    private static CountDownLatch blockStorage() throws Exception {
        final CountDownLatch gate = new CountDownLatch(1);
        storageThread().execute(() -> {
            try {
                gate.await();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        });
        return gate;
    }
}
