/*
 * Accessibility service that starts and stops the pie overlay service. When connected it registers
 * itself with ShortcutActions and makes sure the data directory exists. It starts ServiceSimplePie
 * only if both saved data files are present and, on Android 6.0 and later, overlay permission is
 * granted; otherwise it opens MainActivity. Unbinding stops the overlay service.
 */
package ace.jun.service;

import ace.jun.area.ShortcutActions;
import ace.jun.simplepie.MainActivity;
import ace.jun.tool.AppLog;
import ace.jun.tool.DeviceUtils;

import android.accessibilityservice.AccessibilityService;
import android.content.Intent;
import android.os.Build;
import android.view.accessibility.AccessibilityEvent;

import java.io.File;

public class SimplePieAccService extends AccessibilityService {
    private final String logTag = "SimplePieAccService";

    /**
     * Below API 23 no overlay permission check is made, so the service is started directly.
     */
    private void startPieService() {

        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.M){
            if(!DeviceUtils.hasOverlayPermission(getApplicationContext())){
                Intent i = new Intent(getApplicationContext(), MainActivity.class);
                // NEW_TASK is required because the activity is started from a service context, not
                // from an activity.
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(i);
            }else{
                Intent pieService = new Intent(getApplicationContext(), ServiceSimplePie.class);
                startService(pieService);
            }
        }
        else{
            Intent pieService = new Intent(getApplicationContext(), ServiceSimplePie.class);
            startService(pieService);
        }
    }

    @Override
    public void onAccessibilityEvent(AccessibilityEvent event) {

    }

    public SimplePieAccService() {
        super();
    }

    @Override
    public void onInterrupt() {

    }

    @Override
    public void onServiceConnected() {
        ShortcutActions.getInstance(getApplicationContext()).setService(this);
        String basePath = getFilesDir().toString();

        //데이터 파일 존재 여부 체크
        DeviceUtils.ensureDirectoryPath(basePath+"/SimplePieData/");
        File areaDataFile = new File(basePath+"/SimplePieData/adata");
        File pieDataFile = new File(basePath+"/SimplePieData/pdata");
        AppLog.debug(logTag,areaDataFile.getPath());
        AppLog.debug(logTag,pieDataFile.getPath());

        // Both adata and pdata must exist; if either is missing, MainActivity opens instead of the
        // overlay.
        if(areaDataFile.exists() && pieDataFile.exists()) {
            startPieService();
        }
        else{
            AppLog.debug(logTag,"nofile");
            Intent i = new Intent(getApplicationContext(), MainActivity.class);
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(i);
        }
    }

    @Override
    public boolean onUnbind(Intent intent) {

        // Stopping the overlay here ties its lifetime to this accessibility service staying bound.
        Intent pieService = new Intent(getApplicationContext(), ServiceSimplePie.class);
        stopService(pieService);
        return super.onUnbind(intent);
    }
}
