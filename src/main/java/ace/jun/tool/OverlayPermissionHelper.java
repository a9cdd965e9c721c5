/*
 * Runs the start-up permission checks in order: on Android 6.0 (M) and later the
 * draw-over-other-apps permission comes first, then the accessibility service, and only when both
 * hold are ads initialized through AdHelper. A missing overlay permission shows a guide dialog on
 * the activity held by AppController; its button starts ServiceCheckPermission with the message
 * "overapp" and closes the activity. One instance is shared through getInstance and keeps the
 * Context from its first creation; later arguments are ignored.
 */
package ace.jun.tool;

import ace.jun.billing.AdHelper;
import ace.jun.prefs.AppController;
import ace.jun.service.ServiceCheckPermission;
import ace.jun.simplepie.R;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

public class OverlayPermissionHelper {

    public static OverlayPermissionHelper instance;
    private Context context;
    /**
     * Time in milliseconds of the last back press seen by the guide dialog; 0 until the first
     * press, so that press always counts as a first one.
     */
    private long lastBackPressTime;

    public OverlayPermissionHelper(Context context) {
        this.context = context;
    }

    public synchronized static OverlayPermissionHelper getInstance(Context context){
        if(instance==null){
            instance = new OverlayPermissionHelper(context);
        }
        return instance;
    }

    private void showOverlayGuide(){
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context
                .LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.dialog_overappguide, (ViewGroup)
                AppController.getInstance(context).getActivity()
                        .findViewById(R.id.layout_root));

        final AlertDialog dialog = new AlertDialog.Builder(AppController.getInstance(context).getActivity(), R.style.AppTheme).create();
        dialog.setView(layout);
        dialog.setCancelable(false);

        // The dialog cannot be cancelled and this listener returns true for every key, so it alone
        // decides what back does while the guide is shown.
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if(keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                    // Back is counted on key release. A press more than 2000 ms after the previous
                    // one shows a toast and restarts the window; a second press within 2000 ms
                    // finishes the activity. For example, presses 1500 ms apart close it, while
                    // presses 2500 ms apart only show the toast twice.
                    if (System.currentTimeMillis() > lastBackPressTime + 2000) {
                        lastBackPressTime = System.currentTimeMillis();
                        Toast.makeText(AppController.getInstance(context).getActivity(), AppController.getInstance(context)
                                .getActivity().getResources().getString(R.string.alret_finish), Toast
                                .LENGTH_SHORT).show();
                    } else if (System.currentTimeMillis() <= lastBackPressTime + 2000) {
                        AppController.getInstance(context).getActivity().finish();
                    }
                }
                return true;
            }
        });
        dialog.show();

        Button bt_setting = (Button) layout.findViewById(R.id.bt_set);

        bt_setting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                AppController.getInstance(context).getActivity().startService(new Intent(AppController.getInstance(context).getActivity(),
                       ServiceCheckPermission.class).putExtra("message", "overapp"));
                AppController.getInstance(context).getActivity().finish();
            }
        });

    }

    public void checkPermission(){
        // Below M the overlay check is skipped, so only the accessibility check runs; both inner
        // branches act alike.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if(!DeviceUtils.hasOverlayPermission(AppController.getInstance(context).getActivity())){
                showOverlayGuide();
            }else{
                if (DeviceUtils.isAccessibilityServiceEnabled(context)) {
                    AdHelper.getInstance(context).initialize();
                }else {
                    AppController.getInstance(context).showAccGuide();
                }
            }
        }else{
            if (DeviceUtils.isAccessibilityServiceEnabled(context)) {
                AdHelper.getInstance(context).initialize();
            }else {
                AppController.getInstance(context).showAccGuide();
            }
        }
    }
}
