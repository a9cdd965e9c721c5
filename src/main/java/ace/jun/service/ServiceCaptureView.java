/*
 * Shows a captured image as a full-screen overlay window for a short time, then stops itself.
 * onCreate adds a translucent, touch-through window holding one ImageView. Each start command with
 * a "capture" path schedules the image load and, 900 ms later, a stopService call. onDestroy then
 * removes the window.
 */
package ace.jun.service;

import ace.jun.simplepie.R;
import ace.jun.tool.AppLog;
import ace.jun.tool.DeviceUtils;
import ace.jun.tool.OverlayUtil;

import android.app.Service;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.IBinder;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.io.File;

public class ServiceCaptureView extends Service
{
    private String TAG = "ServiceCaptureView";

    private WindowManager windowManager;
    private LayoutParams layoutParams;
    private LinearLayout container;
    private ImageView imageView;

    /**
     * Delay in milliseconds from showCapture until the service stops itself.
     */
    private final int displayDuration = 900;// ms

    @Override
    public void onCreate()
    {
        AppLog.debug(TAG, "Service Create");
        super.onCreate();
        windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        addOverlay();
    }

    // overlay 추가
    private void addOverlay()
    {
        layoutParams = new LayoutParams();
        container = new LinearLayout(getApplicationContext());
        imageView = new ImageView(getApplicationContext());

        LinearLayout.LayoutParams ip = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        imageView.setLayoutParams(ip);

        layoutParams.width = LayoutParams.MATCH_PARENT;
        layoutParams.height = LayoutParams.MATCH_PARENT;
        layoutParams.gravity = Gravity.CENTER;
        layoutParams.format = PixelFormat.TRANSLUCENT;

        // API 26 and later require TYPE_APPLICATION_OVERLAY for app overlay windows, and older
        // versions use TYPE_SYSTEM_ALERT; both need the overlay permission.
        if (Build.VERSION_CODES.O <= Build.VERSION.SDK_INT)
            layoutParams.type = LayoutParams.TYPE_APPLICATION_OVERLAY;
        else
            layoutParams.type = LayoutParams.TYPE_SYSTEM_ALERT;

        // Touches and key focus pass through to whatever is underneath, so the overlay doesn't
        // block the user.
        layoutParams.flags = LayoutParams.FLAG_NOT_TOUCHABLE | LayoutParams.FLAG_NOT_FOCUSABLE;

        container.addView(imageView);
        windowManager.addView(container, layoutParams);
    }

    // 전달받은 파일경로에서 이미지 가져와서 보여줌
    private void showCapture(final String path)
    {
        // Posted with zero delay, so the load runs on the main thread after the current call
        // returns. A missing file is skipped, but the stop below is still scheduled.
        imageView.postDelayed(new Runnable()
        {
            public void run()
            {
                File file = new File(path);
                if (file.exists())
                {
                    imageView.setImageBitmap(BitmapFactory.decodeFile(path));
                    imageView.setVisibility(View.GONE);
                    imageView.startAnimation(DeviceUtils.loadAnimation(getApplicationContext(), R.anim.slide_to_up));
                }
            }
        }, 0);

        imageView.postDelayed(new Runnable()
        {
            public void run()
            {
                // Stopping the service calls onDestroy, which removes the overlay.
                stopService(new Intent(getApplicationContext(), ServiceCaptureView.class));
            }
        }, displayDuration);
    }

    // overlay 제거
    private void removeOverlay()
    {
        // Exceptions are caught so onDestroy still completes if the view was already removed or
        // was never attached.
        try
        {
            container.removeAllViews();
            windowManager.removeView(container);
            OverlayUtil.releaseView(container);
        }
        catch (Exception e)
        {
        }
    }

    @Override
    public IBinder onBind(Intent intent)
    {
        return null;
    }

    @Override
    public void onDestroy()
    {
        AppLog.debug(TAG, "onDestroy Service");
        super.onDestroy();
        removeOverlay();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        // A null intent, or one without the "capture" extra, leaves the overlay in place with no
        // stop scheduled.
        if (intent != null)
        {
            String path = intent.getStringExtra("capture");
            if (path != null)
                showCapture(path);
        }
        // Not restarted after being killed: a restart would have no capture to show or stop.
        return START_NOT_STICKY;
    }
}
