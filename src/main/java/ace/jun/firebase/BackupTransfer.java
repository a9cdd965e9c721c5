/*
 * Uploads local files to a Firebase Storage bucket and downloads them back, under a remote folder
 * set with setRemoteDir. Each transfer starts a storage task, posts a timeout on a Handler, and
 * reports the outcome once through the matching success or fail listener. If the timeout fires
 * first, it reports TIMEOUT, marks the transfer as timed out and cancels the task, and the failure
 * that the cancellation raises is then not reported again. The success and failure callbacks
 * remove the pending timeout.
 */
package ace.jun.firebase;

import ace.jun.tool.AppLog;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.storage.FileDownloadTask;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.OnPausedListener;
import com.google.firebase.storage.OnProgressListener;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;

import java.io.File;

public class BackupTransfer {
    private final String logTag = "FirebaseStorageHelper";

    private final String bucketUrl = "gs://backup-bucket.example";
    private FirebaseStorage storage;
    private StorageReference storageRef;
    private Context context;
    /**
     * Delay after which a transfer that is still running is reported as TIMEOUT and cancelled:
     * 20000 ms, that is 20 seconds.
     */
    private final int timeoutMillis = 20000;

    /**
     * Must be set before any transfer; otherwise string concatenation builds the remote path as
     * "null/" followed by the file name.
     */
    private String remoteDir;

    private BackupFileListener uploadSuccessListener;
    private BackupFailListener uploadFailListener;
    private RestoreFileListener downloadSuccessListener;
    private RestoreFailListener downloadFailListener;

    public BackupTransfer(Context context) {
        this.context = context;
        init();
    }

    public void init(){
        storage = FirebaseStorage.getInstance();
        storageRef = storage.getReferenceFromUrl(bucketUrl);
    }

    public void setDownloadSuccessListener(RestoreFileListener downloadSuccessListener) {
        this.downloadSuccessListener = downloadSuccessListener;
    }

    public void setDownloadFailListener(RestoreFailListener downloadFailListener) {
        this.downloadFailListener = downloadFailListener;
    }

    public void setUploadSuccessListener(BackupFileListener uploadSuccessListener) {
        this.uploadSuccessListener = uploadSuccessListener;
    }

    public void setUploadFailListener(BackupFailListener uploadFailListener) {
        this.uploadFailListener = uploadFailListener;
    }

    public interface BackupFileListener{
        void onSuccess(String localPath);
    }
    public interface BackupFailListener{
        void onFailure(String localPath, String cause);
    }

    public interface RestoreFileListener{
        void onSuccess(String fileName);
    }
    public interface RestoreFailListener{
        void onFailure(String fileName, String cause);
    }

    /**
     * The remote name reuses the local file name, so a path ending in /adata is stored as
     * remoteDir + "/adata". The listeners receive the local path, not the remote one.
     */
    public void uploadFile(final String absolutePath){
        final Uri file = Uri.fromFile(new File(absolutePath));
        StorageReference fileRef =storageRef.child(remoteDir + "/" +  file.getLastPathSegment());

        final UploadTask uploadTask = fileRef.putFile(file);
        // new Handler() binds to the calling thread's Looper, so this must be called on a thread
        // that has one, such as the main thread; the timeout then runs on that thread.
        final Handler handler = new Handler();
        // Set once the timeout has reported, so the cancel's own failure is not reported again.
        final boolean[] timedOut = new boolean[1];
        final Runnable timeoutRunnable = new Runnable() {
            @Override
            public void run() {
                timedOut[0] = true;
                // The fail listener is called here without a null check, so setUploadFailListener
                // must be called before an upload can time out.
                uploadFailListener.onFailure(file.getPath(), "TIMEOUT");
                // The timeout is reported before the cancel, and timedOut is already true, so the
                // failure raised by the cancel is skipped in onFailure below.
                uploadTask.cancel();
            }
        };
        handler.postDelayed(timeoutRunnable, timeoutMillis);

        uploadTask.addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception exception) {
                AppLog.debug(logTag, "Fail upload : " + file.getPath());
                // Removing the timeout on either outcome keeps a finished transfer from being
                // reported as TIMEOUT later.
                handler.removeCallbacks(timeoutRunnable);
                if (uploadFailListener!=null && !timedOut[0])
                    uploadFailListener.onFailure(file.getPath(), exception.getMessage());
            }
        }).addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
            @Override
            public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {
                @SuppressWarnings("VisibleForTests")
                Uri downloadUrl = taskSnapshot.getDownloadUrl();
                AppLog.debug(logTag, "Success upload : " + file.getLastPathSegment());
                AppLog.debug(logTag, "URI : " + downloadUrl);
                handler.removeCallbacks(timeoutRunnable);
                if (uploadSuccessListener!=null)
                    uploadSuccessListener.onSuccess(file.getPath());
            }
        }).addOnProgressListener(new OnProgressListener<UploadTask.TaskSnapshot>() {
            @Override
            public void onProgress(UploadTask.TaskSnapshot taskSnapshot) {
                @SuppressWarnings("VisibleForTests")
                double progress = (100.0 * taskSnapshot.getBytesTransferred())
                        / taskSnapshot.getTotalByteCount();
                AppLog.debug(logTag, "Upload is " + progress + "% done");
            }
        }).addOnPausedListener(new OnPausedListener<UploadTask.TaskSnapshot>() {
            @Override
            public void onPaused(UploadTask.TaskSnapshot taskSnapshot) {
                AppLog.debug(logTag, "Upload is paused");
            }
        });
    }

    public void downloadFile(String parentDir, final String fileName){
        try {
            // The remote path mirrors uploadFile, so a file uploaded from a path ending in /pdata
            // is fetched as remoteDir + "/pdata".
            final StorageReference fileRef = storageRef.child(remoteDir + "/" +  fileName);

            // parentDir is joined to the name with no separator, so it must end with one: "dir/"
            // and "pdata" give "dir/pdata".
            final File localFile = new File(parentDir + fileName);

            final Handler handler = new Handler();
            final FileDownloadTask downloadTask = fileRef.getFile(localFile);
            // One-element flag, as in uploadFile: the timeout sets it so the failure caused by the
            // cancel is not reported a second time.
            final boolean[] timedOut = new boolean[1];
            final Runnable timeoutRunnable = new Runnable() {
                @Override
                public void run() {
                    timedOut[0] = true;
                    // As with uploads, the fail listener must be set before a download can time
                    // out.
                    downloadFailListener.onFailure(fileName, "TIMEOUT");
                    downloadTask.cancel();
                }
            };
            handler.postDelayed(timeoutRunnable, timeoutMillis);

            downloadTask
                    .addOnSuccessListener(new OnSuccessListener<FileDownloadTask.TaskSnapshot>() {
                        @Override
                        public void onSuccess(FileDownloadTask.TaskSnapshot taskSnapshot) {
                            handler.removeCallbacks(timeoutRunnable);
                            if (downloadSuccessListener!=null)
                                downloadSuccessListener.onSuccess(fileName);
                        }
                    })
                    .addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(Exception exception) {
                            AppLog.debug(logTag, "exception : " + exception.getMessage());
                            handler.removeCallbacks(timeoutRunnable);
                            if (downloadFailListener!=null && !timedOut[0])
                                downloadFailListener.onFailure(fileName,exception.getMessage());
                        }
                    })
                    .addOnProgressListener(new OnProgressListener<FileDownloadTask.TaskSnapshot>() {
                        @Override
                        public void onProgress(FileDownloadTask.TaskSnapshot taskSnapshot) {
                            @SuppressWarnings("VisibleForTests")
                            double progress = (100.0 * taskSnapshot.getBytesTransferred())
                                    / taskSnapshot.getTotalByteCount();
                            AppLog.debug(logTag, "Download is " + progress + "% done");
                        }
                    });
        } catch (Exception e) {
            // Setup errors, such as creating the Handler on a thread without a Looper, never reach
            // the task callbacks and are reported here with the exception's message.
            e.printStackTrace();
            if (downloadFailListener!=null)
                downloadFailListener.onFailure(fileName,e.getMessage());
        }
    }

    /**
     * Sets the remote folder used by all later uploads and downloads; each transfer reads it when
     * it starts.
     */
    public void setRemoteDir(String remoteDir) {
        this.remoteDir = remoteDir;
    }
}
