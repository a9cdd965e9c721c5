/*
 * Captures the screen once with MediaProjection and stores the image as a PNG under Screenshot/ on
 * external storage. Control runs from onCreate through the write-storage permission to
 * initProjection, which starts a looper thread for callbacks and asks the user for capture
 * consent. onActivityResult then prepares the folder, display metrics, rotation listener and stop
 * callback, and 200 ms later createVirtualDisplay feeds the screen into an ImageReader.
 * ImageAvailableHandler writes the file and, on a later frame, hands the path to the notification
 * and ServiceCaptureView. The projection, save folder and captureCount are static, so they outlive
 * one activity instance.
 */
package ace.jun.tool;

import ace.jun.service.ServiceCaptureView;
import ace.jun.simplepie.R;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.Image;
import android.media.ImageReader;
import android.media.MediaScannerConnection;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.OrientationEventListener;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.text.SimpleDateFormat;
import java.util.Calendar;

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class ScreenCapture extends Activity {

    private Handler handler;
    private MediaProjectionManager projectionManager;
    private String capturedFilePath;
    private final int captureDelayMs = 1500;
    private static MediaProjection mediaProjection;
    private VirtualDisplay virtualDisplay;
    private RotationListener orientationListener;
    private Display display;
    private int displayWidth;
    private int displayHeight;
    private int densityDpi;
    /**
     * Rotation at the last rebuild. It starts at 0, so a first orientation callback while the
     * display is already rotated to a non-zero value counts as a change.
     */
    private int lastRotation;
    /**
     * Shared across instances: 0 means the next frame is saved; a value above 0 means the next
     * frame ends the capture and resets the count to 0.
     */
    private static int captureCount = 0;
    private Bitmap bitmap;
    private ImageView imageView;
    private ImageReader imageReader;
    private static String saveDirectory;
    private String fileName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppLog.debug("ScreenCapture", "onCreate");
        setContentView(R.layout.layout_capture);

        imageView = (ImageView) findViewById(R.id.iv_capture);

        // Request code 1 is answered in onRequestPermissionsResult, which starts the projection
        // only if the permission is granted.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
        } else {
            initProjection();
        }
    }

    private void initProjection() {
        AppLog.debug("ScreenCapture", "start");

        projectionManager = (MediaProjectionManager) getSystemService(Context.MEDIA_PROJECTION_SERVICE);
        // The handler for projection, display and image callbacks belongs to this thread's looper
        // and is assigned from inside the thread, not on the calling thread.
        new Thread() {
            @Override
            public void run() {
                Looper.prepare();
                handler = new Handler();
                Looper.loop();
            }
        }.start();
        startProjection();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Only one permission is requested, so one granted result is required; an empty result
        // array, as from an interrupted request, counts as a denial and closes the activity.
        if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            initProjection();
        } else {
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.permission_required), Toast.LENGTH_LONG).show();
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1009) {
            AppLog.debug("ScreenCapture", "onActivityResult");
            // getMediaProjection gives null when consent was not granted, which the else branch
            // turns into a toast and finish.
            mediaProjection = projectionManager.getMediaProjection(resultCode, data);

            if (mediaProjection != null) {
                saveDirectory = Environment.getExternalStorageDirectory()
                        .getAbsolutePath() + "/Screenshot/";
                File storeDirectory = new File(saveDirectory);

                if (!storeDirectory.exists()) {
                    boolean success = storeDirectory.mkdirs();

                    if (!success) {
                        AppLog.error("ScreenCapture", "failed to create file storage directory.");
                        stopProjection();
                        finishCapture();
                        return;
                    }
                }

                DisplayMetrics metrics = getResources().getDisplayMetrics();
                densityDpi = metrics.densityDpi;
                display = getWindowManager().getDefaultDisplay();

                // The display is created on the main thread after a 200 ms delay, so the rotation
                // listener and stop callback below are registered first; until then a rotation
                // change only updates lastRotation, since virtualDisplay is still null.
                imageView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        createVirtualDisplay();
                    }
                }, 200L);

                orientationListener = new RotationListener(this);
                if (orientationListener.canDetectOrientation()) {
                    orientationListener.enable();
                }
                // Stop notifications arrive on the looper thread, where ProjectionCallback also
                // posts its cleanup.
                mediaProjection.registerCallback(new ProjectionCallback(), handler);
            } else {
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.permission_required), Toast.LENGTH_LONG).show();
                stopProjection();
                finishCapture();
            }
        }
    }

    private void showCaptureView() {
        AppLog.debug("ScreenCapture", "showCaptureImage");
        // Uses the path and name set by the saved frame; the notification and ServiceCaptureView
        // get the same file.
        showNotification();
        Intent intent = new Intent(getApplicationContext(), ServiceCaptureView.class);
        intent.putExtra("capture", capturedFilePath);
        startService(intent);
    }

    private void finishCapture() {
        finish();
    }

    private void startProjection() {
        AppLog.debug("ScreenCapture", "startProjection");
        startActivityForResult(projectionManager.createScreenCaptureIntent(), 1009);
    }

    /**
     * Stopping is posted to the looper thread; the projection then calls
     * ProjectionCallback.onStop, which releases the display and ends that thread's loop.
     */
    private void stopProjection() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (mediaProjection != null) {
                    mediaProjection.stop();
                }
            }
        });
    }

    private class RotationListener extends OrientationEventListener {
        public RotationListener(Context context) {
            super(context);
        }

        @Override
        public void onOrientationChanged(int orientation) {
            AppLog.debug("ScreenCapture", "onOrientationChanged");

            synchronized (this) {
                int rotation = display.getRotation();
                // A rotation change releases the display and detaches the reader, then creates
                // both again at the new size once the first display exists.
                if (rotation != lastRotation) {
                    lastRotation = rotation;
                    try {
                        if (virtualDisplay != null) virtualDisplay.release();
                        if (imageReader != null)
                            imageReader.setOnImageAvailableListener(null, null);
                        if (virtualDisplay != null) createVirtualDisplay();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    private class ProjectionCallback extends MediaProjection.Callback {
        @Override
        public void onStop() {
            // Releases the display, detaches the reader and disables rotation tracking so no
            // rebuild follows, then unregisters and quits the looper last, since this task itself
            // runs on it; quitSafely still runs tasks already due.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (virtualDisplay != null) virtualDisplay.release();
                    if (imageReader != null)
                        imageReader.setOnImageAvailableListener(null, null);
                    if (orientationListener != null) orientationListener.disable();
                    mediaProjection.unregisterCallback(ProjectionCallback.this);
                    // Because this runs through handler, myLooper is the capture thread's looper,
                    // not the main one.
                    Looper.myLooper().quitSafely();
                }
            });
        }
    }

    private void createVirtualDisplay() {
        AppLog.debug("ScreenCapture", "createVirtualDisplay");

        Point size = new Point();
        // getRealSize includes system bars, and the image view, reader and virtual display all
        // take these pixel sizes; a rebuild after rotation swaps them, for example 1080×2340
        // becomes 2340×1080.
        display.getRealSize(size);

        displayWidth = size.x;
        displayHeight = size.y;
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(displayWidth, displayHeight);
        imageView.setLayoutParams(layoutParams);

        AppLog.info("ScreenCapture", "" + displayWidth);
        AppLog.info("ScreenCapture", "" + displayHeight);

        // With one image allowed, each acquired image must be closed before the reader can hand
        // out another.
        imageReader = ImageReader.newInstance(displayWidth, displayHeight, PixelFormat.RGBA_8888, 1);
        virtualDisplay = mediaProjection.createVirtualDisplay("capture", displayWidth, displayHeight,
                densityDpi, DisplayManager.VIRTUAL_DISPLAY_FLAG_OWN_CONTENT_ONLY | DisplayManager.VIRTUAL_DISPLAY_FLAG_PUBLIC,
                imageReader.getSurface(), null, handler);
        imageReader.setOnImageAvailableListener(new ImageAvailableHandler(), handler);
    }

    private class ImageAvailableHandler implements ImageReader.OnImageAvailableListener {
        @Override
        public void onImageAvailable(ImageReader imageReader) {
            Image image = null;
            FileOutputStream fileOutputStream = null;

            AppLog.debug("ScreenCapture", "onImageAvailable");

            // The first frame is saved to a file; the following frame shows the result and ends the capture.
            if (captureCount <= 0) {
                try {
                    image = ScreenCapture.this.imageReader.acquireLatestImage();

                    if (image != null) {
                        Image.Plane[] planes = image.getPlanes();
                        ByteBuffer buffer = planes[0].getBuffer();
                        int pixelStride = planes[0].getPixelStride();
                        int rowStride = planes[0].getRowStride();
                        // Buffer rows can be wider than the image. For example, width 1080 at 4
                        // bytes per pixel needs 4320 bytes; with a row stride of 4352 the padding
                        // is 32, so the bitmap is made 1080 + 32/4 = 1088 pixels wide to match the
                        // buffer, then cropped to 1080 below.
                        int rowPadding = rowStride - pixelStride * displayWidth;

                        bitmap = Bitmap.createBitmap(displayWidth + rowPadding / pixelStride,
                                displayHeight, Bitmap.Config.ARGB_8888);
                        bitmap.copyPixelsFromBuffer(buffer);

                        bitmap = Bitmap.createBitmap(bitmap, 0, 0, displayWidth, displayHeight);

                        Calendar calendar = Calendar.getInstance();
                        // The name holds month, day and time to the second; two captures in the
                        // same second get the same name, and the later file replaces the earlier
                        // one.
                        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MM-dd_HH:mm:ss");
                        fileName = simpleDateFormat.format(calendar.getTime()) + ".png";
                        capturedFilePath = saveDirectory + fileName;

                        fileOutputStream = new FileOutputStream(capturedFilePath);
                        bitmap.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream);

                        // The count rises only after a successful write, so a null image or an
                        // error leaves it at 0 and the next frame is again treated as the first.
                        captureCount++;
                        AppLog.debug("ScreenCapture", "capture : " + captureCount);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // On failure the projection is stopped and the activity closed; the finally
                    // block below still releases the stream, bitmap and image.
                    stopProjection();
                    finish();
                } finally {
                    if (fileOutputStream != null) {
                        try {
                            fileOutputStream.close();
                        } catch (IOException ioe) {
                            ioe.printStackTrace();
                        }
                    }

                    // Released in reverse order of creation; closing the image frees the reader's
                    // one slot.
                    if (bitmap != null) {
                        bitmap.recycle();
                    }

                    if (image != null) {
                        image.close();
                    }

                    // The activity finishes after this frame whether saving worked or not.
                    finish();
                }
            } else {
                // Reset first so the shared counter is ready for the next capture.
                captureCount = 0;

                // The saved file is scanned into the media store, then the projection is stopped,
                // then the notification and viewer service get the path.
                scanSavedFile();
                stopProjection();
                showCaptureView();
                finishCapture();
            }
        }
    }

    private void scanSavedFile() {
        // No MIME type is given, so the scanner goes by the .png extension.
        MediaScannerConnection.scanFile(getApplicationContext(), new String[]{capturedFilePath}, null,
                new MediaScannerConnection.OnScanCompletedListener() {
                    public void onScanCompleted(String path, Uri uri) {
                        AppLog.info("ExternalStorage", "Scanned " + path + ":");
                        AppLog.info("ExternalStorage", "-> uri=" + uri);
                    }
                });
    }

    public void showNotification() {

        NotificationManager notiManager = (NotificationManager) getBaseContext().
                getSystemService(Context.NOTIFICATION_SERVICE);

        int notiIcon = R.drawable.ic_noti_capture;

        CharSequence notiText = getResources().getText(R.string.noti_save_screenshot);

        // The title is the folder-relative path, in the form Screenshot/MM-dd_HH:mm:ss.png.
        CharSequence notiTitle = "Screenshot/" + fileName;
        Intent notificationIntent = new Intent(ScreenCapture.this, OpenImage.class);

        TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
        stackBuilder.addParentStack(ScreenCapture.class);
        stackBuilder.addNextIntent(notificationIntent);

        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);

        notificationIntent.putExtra("PATH", capturedFilePath);

        // Request code 0 with FLAG_UPDATE_CURRENT replaces the extras of a matching earlier
        // pending intent, so an older notification also opens the latest path.
        PendingIntent pendingIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);


        // From Android 8.0 (O) a notification needs a channel; creating one that already exists
        // only refreshes its name, so doing it on every call is harmless.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notiManager.createNotificationChannel(
                    new NotificationChannel("SimpleCapture", "SimpleCapture Notification", NotificationManager.IMPORTANCE_DEFAULT));

            NotificationCompat.Builder builder = new NotificationCompat.Builder(getBaseContext(), "SimpleCapture");
            builder.setSmallIcon(notiIcon);
            builder.setContentText(notiText);
            builder.setContentTitle(notiTitle);
            builder.setContentIntent(pendingIntent);

            builder.setAutoCancel(true);
            builder.setWhen(System.currentTimeMillis());
            Notification notification = builder.build();

            // The fixed id 10 makes each new screenshot notification replace the previous one.
            notiManager.notify(10, notification);
        } else {
            NotificationCompat.Builder builder = new NotificationCompat.Builder(getBaseContext(), "SimpleCapture");
            builder.setSmallIcon(notiIcon);
            builder.setContentText(notiText);
            builder.setContentTitle(notiTitle);
            builder.setContentIntent(pendingIntent);

            builder.setAutoCancel(true);
            builder.setWhen(System.currentTimeMillis());
            Notification note = builder.build();

            notiManager.notify(10, note);
        }
    }
}
