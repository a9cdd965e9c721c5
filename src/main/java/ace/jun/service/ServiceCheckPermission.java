/*
 * Opens the system accessibility or overlay permission screen, then polls once a second until the
 * permission is granted or 30 retries have passed. On a grant it opens MainActivity, and in both
 * cases it stops itself. The start command's "message" extra picks the flow: "acc" or "overapp".
 * Both checks share retryCount, and each removes its own pending callback before reposting, so
 * only one copy of a check is queued at a time.
 */
package ace.jun.service;

import ace.jun.simplepie.AccGuide;
import ace.jun.simplepie.MainActivity;
import ace.jun.simplepie.R;
import ace.jun.tool.AppLog;
import ace.jun.tool.DeviceUtils;

import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.provider.Settings;
import android.widget.Toast;

public class ServiceCheckPermission extends Service
{
    private String TAG = "ServiceCheckPermission";

    private Handler accHandler;
    private Handler overlayHandler;
    /**
     * Polls made since the last grant or give-up. Both checks share it, and either outcome resets
     * it to 0.
     */
    private int retryCount;

    // 권한 체크와 연계하여 overlay 권한 체크
    private Runnable overlayCheck = new Runnable()
    {
        public void run()
        {
            // Below API 23 the check does nothing: it isn't reposted and doesn't stop the service.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            {
                if (!Settings.canDrawOverlays(getApplicationContext()))
                {
                    AppLog.debug("overCheck", "" + retryCount);
                    // The first check runs 1 s after the request, and counts 0 to 29 each allow
                    // one more 1 s retry. That gives the user about 31 seconds to grant the
                    // permission before the toast is shown and the service stops.
                    if (retryCount < 30)
                    {
                        retryCount++;
                        overlayHandler.removeCallbacks(overlayCheck);
                        overlayHandler.postDelayed(overlayCheck, 1000);
                    }
                    else
                    {
                        AppLog.debug("overCheck", "deney");
                        overlayHandler.removeCallbacks(overlayCheck);
                        retryCount = 0;
                        Toast.makeText(getApplicationContext(), getApplicationContext().getResources().getString(R.string.permission_required), Toast.LENGTH_LONG).show();
                        stopSelf();
                    }
                }
                else
                {
                    AppLog.debug("overCheck", "allow");
                    overlayHandler.removeCallbacks(overlayCheck);
                    retryCount = 0;
                    Intent main = new Intent(getApplicationContext(), MainActivity.class);
                    main.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(main);
                    stopSelf();
                }
            }
        }
    };

    // 접근성 설정 화면 위에 안내 화면 표시
    private Runnable openAccGuide = new Runnable()
    {
        public void run()
        {
            Intent accGuide = new Intent(getApplicationContext(), AccGuide.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(accGuide);
        }
    };

    // 권한 체크와 연계하여 접근성 권한 체크
    private Runnable accCheck = new Runnable()
    {
        public void run()
        {
            // Uses the same 30-retry, 1 s schedule as overlayCheck, but gives up without a toast.
            if (!DeviceUtils.isAccessibilityServiceEnabled(getApplicationContext()))
            {
                AppLog.debug("accCheck", "" + retryCount);
                if (retryCount < 30)
                {
                    retryCount++;
                    accHandler.removeCallbacks(accCheck);
                    accHandler.postDelayed(accCheck, 1000);
                }
                else
                {
                    AppLog.debug("accCheck", "deney");
                    accHandler.removeCallbacks(accCheck);
                    retryCount = 0;
                    stopSelf();
                }
            }
            else
            {
                AppLog.debug("accCheck", "allow");
                accHandler.removeCallbacks(accCheck);
                retryCount = 0;
                stopSelf();
                Intent main = new Intent(getApplicationContext(), MainActivity.class);
                main.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(main);
            }
        }
    };

    /**
     * Both handlers are created in onCreate on the main thread, so every check runs on the main
     * looper.
     */
    private void initHandlers()
    {
        accHandler = new Handler();
        overlayHandler = new Handler();
    }

    @Override
    public IBinder onBind(Intent intent)
    {
        return null;
    }

    @Override
    public void onCreate()
    {
        AppLog.info(TAG, "Service Create");
        initHandlers();
        super.onCreate();
    }

    @Override
    public void onDestroy()
    {
        // Pending runnables are removed before the handlers are cleared, so none of them runs
        // against a null handler.
        accHandler.removeCallbacks(openAccGuide);
        accHandler.removeCallbacks(accCheck);
        overlayHandler.removeCallbacks(overlayCheck);
        accHandler = null;
        overlayHandler = null;
        retryCount = 0;
        System.exit(0);
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        if (intent != null)
        {
            String message = intent.getStringExtra("message");
            if (message != null)
            {
                if (message.equals("acc"))
                    requestAccessibility();
                else if (message.equals("overapp"))
                    requestOverlayPermission();
            }
        }
        // START_STICKY asks the system to restart the service after it is killed. A restart may
        // deliver a null intent, which the check above ignores, so no permission screen is opened
        // again.
        return START_STICKY;
    }

    // overlay 권한요청
    private void requestOverlayPermission()
    {
        // The package URI opens the overlay setting for this app directly instead of the full app
        // list.
        startActivity(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getPackageName())).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK));
        overlayHandler.postDelayed(overlayCheck, 1000);
    }

    // 접근성 권한요청
    private void requestAccessibility()
    {
        startActivity(new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK));
        // The guide activity starts 300 ms after the settings screen so it appears on top of it;
        // polling starts at 1 s.
        accHandler.postDelayed(openAccGuide, 300);
        accHandler.postDelayed(accCheck, 1000);
    }

}
