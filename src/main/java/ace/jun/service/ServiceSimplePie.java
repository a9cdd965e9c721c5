/*
 * Runs the pie overlay and its touch areas as a started background service. onCreate launches an
 * InitTask that builds the window-manager helpers and loads saved settings on a worker thread,
 * then creates the areas and attaches the overlay on the main thread. Refresh intents from
 * onStartCommand wait in pendingIntents until setup finishes. After that, handleRefreshIntent
 * applies each one by writing the new values into the shared AreaPrefs and telling the area
 * manager or the overlay to redraw. Orientation changes switch the area layout, and onDestroy
 * removes the views only if setup finished.
 */
package ace.jun.service;

import ace.jun.area.ActiveArea;
import ace.jun.cache.AreaPrefs;
import ace.jun.pie.PieOverlay;
import ace.jun.tool.AppLog;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.IBinder;
import android.view.WindowManager;

import java.util.ArrayList;

public class ServiceSimplePie extends Service {
    private WindowManager windowManager;
    private Resources resources;
    private ActiveArea areaManager;
    private PieOverlay pieOverlay;
    private String logTag = "ServiceArea";
    private AreaPrefs overlayConfig;
    /**
     * One task per service instance: onCreate starts it and onDestroy cancels it, and an AsyncTask
     * can only be executed once.
     */
    private final InitTask initTask = new InitTask();
    // Refresh intents that arrive before the init task has finished; null once it has.
    private ArrayList<Intent> pendingIntents = new ArrayList<>();

    /**
     * Runs on the worker thread from initInBackground. AreaPrefs is created first because the area
     * manager and the overlay are both built around that same instance, so later setPie calls
     * reach both.
     */
    private void initComponents() {
        resources = getApplicationContext().getResources();
        windowManager = (WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        overlayConfig = new AreaPrefs(getApplicationContext());
        areaManager = new ActiveArea(getApplicationContext(),resources,windowManager,overlayConfig);
        pieOverlay = new PieOverlay(getApplicationContext(),windowManager, overlayConfig);
    }

    /**
     * Only the first non-null extra is handled, checked in the order area, button, option, clock,
     * icon colour, pie colour, clock colour. For areas, element 0 picks the action and the rest
     * are its arguments. For example, AREAREFRESH [1, 3, 0] calls setAreaVisible(3, 0), and an
     * action code outside 0 to 3 does nothing.
     */
    private void handleRefreshIntent(Intent intent) {
        ArrayList<Integer> refreshedArea = intent.getIntegerArrayListExtra("AREAREFRESH");
        ArrayList<Integer> refreshedButton = intent.getIntegerArrayListExtra("BUTTONREFRESH");
        ArrayList<Integer> refreshedOption = intent.getIntegerArrayListExtra("OPREFRESH");
        ArrayList<Integer> refreshClock = intent.getIntegerArrayListExtra("CLOCKREFRESH");
        ArrayList<Integer> refreshIconColor = intent.getIntegerArrayListExtra("ICONCOLORREFRESH");
        ArrayList<Integer> refreshPieColor = intent.getIntegerArrayListExtra("PIECOLORREFRESH");
        ArrayList<Integer> refreshClockColor = intent.getIntegerArrayListExtra("CLOCKCOLORREFRESH");
        if (refreshedArea != null) {
            switch (refreshedArea.get(0)) {
                case 0:
                    AppLog.debug(logTag, "SINGLEAREA");
                    areaManager.applyAreaValue(refreshedArea.get(1), refreshedArea.get(2));
                    break;
                case 1:
                    AppLog.debug(logTag, "ONOFFAREA");
                    areaManager.setAreaVisible(refreshedArea.get(1), refreshedArea.get(2));
                    break;
                case 2:
                    AppLog.debug(logTag, "RESETAREA");
                    areaManager.resetArea(refreshedArea.get(1));
                    break;
                case 3:
                    AppLog.debug(logTag, "IMPORTAREA");
                    areaManager.postAreaUpdate(refreshedArea.get(1));
                    break;
            }
        } else if (refreshedButton != null) {
            AppLog.debug(logTag, "BUTTONREFRESH");
            // Elements 0 and 1 are stored as one setting pair through setPie before the overlay
            // redraws the part that setting affects.
            overlayConfig.setPie(refreshedButton.get(0), refreshedButton.get(1));
            pieOverlay.refreshButtons();
        } else if (refreshedOption != null) {
            AppLog.debug(logTag, "OPREFRESH");
            overlayConfig.setPie(refreshedOption.get(0), refreshedOption.get(1));
            pieOverlay.updateRingConfigs();
        } else if (refreshClock != null) {
            AppLog.debug(logTag, "CLOCKREFRESH");
            overlayConfig.setPie(refreshClock.get(0), refreshClock.get(1));
            pieOverlay.updateClockStyles();
        } else if (refreshIconColor != null) {
            AppLog.debug(logTag, "ICONCOLORREFRESH");
            // Colour extras carry two pairs, elements 0–1 and 2–3, and both are stored before the
            // single redraw call.
            overlayConfig.setPie(refreshIconColor.get(0), refreshIconColor.get(1));
            overlayConfig.setPie(refreshIconColor.get(2), refreshIconColor.get(3));
            pieOverlay.applyColorFilter();
        } else if (refreshPieColor != null) {
            AppLog.debug(logTag, "PIECOLORREFRESH");
            overlayConfig.setPie(refreshPieColor.get(0), refreshPieColor.get(1));
            overlayConfig.setPie(refreshPieColor.get(2), refreshPieColor.get(3));
            pieOverlay.updateRingConfigs();
        } else if (refreshClockColor != null) {
            AppLog.debug(logTag, "CLOCKCOLORREFRESH");
            overlayConfig.setPie(refreshClockColor.get(0), refreshClockColor.get(1));
            overlayConfig.setPie(refreshClockColor.get(2), refreshClockColor.get(3));
            pieOverlay.updateClockStyles();
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        try {
            // While areaManager is still null nothing happens, and orientations other than
            // landscape or portrait are ignored as well.
            if (areaManager != null) {
                if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE)
                    areaManager.setHorizontalArea();
                else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT)
                    areaManager.setVerticalArea();
            }
        } catch (Exception e) {
            e.printStackTrace();
            // If switching the layout throws, a separate thread stops this service, waits 500 ms
            // and calls startService to start it again; any error in that restart is swallowed.
            Thread t = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        stopSelf();
                        Thread.sleep(500);
                        Intent newpie = new Intent(getApplicationContext(),ServiceSimplePie.class);
                        startService(newpie);
                    }catch (Exception e1){

                    }
                }
            });
            t.start();
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        AppLog.debug(logTag, "Service Create");
        // Setup runs on a background task; intents that arrive before it finishes wait for it.
        initTask.execute();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        AppLog.debug(logTag, "onDestroy Service");
        // The views exist only once the init task has finished; an unfinished one is cancelled so
        // that it adds none.
        initTask.cancel(false);
        if (pendingIntents == null) {
            areaManager.removeAllAreas();
            pieOverlay.hide();
        }
        // References are dropped after the views are removed, and nothing in this instance
        // rebuilds them, so the overlay only returns through a fresh onCreate.
        areaManager = null;
        pieOverlay = null;
        resources = null;
        windowManager = null;
        overlayConfig = null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        AppLog.debug(logTag, "onStartCommand");
        // START_STICKY lets the system restart the service with a null intent, which is skipped
        // here. Non-null intents are queued or applied depending on whether setup has finished.
        if (intent != null) {
            if (pendingIntents != null)
                pendingIntents.add(intent);
            else
                handleRefreshIntent(intent);
        }
        return START_STICKY;
    }

    /**
     * Splits setup across threads: doInBackground loads data and prepares the overlay
     * configuration on a worker thread, and onPostExecute adds the views and drains queued intents
     * on the main thread, the same thread onStartCommand uses.
     */
    class InitTask extends AsyncTask<Integer, Integer, Integer> {

        /**
         * Order matters: the components must exist before AreaPrefs is initialised and loaded, and
         * the loaded values must be in place before insets, ring configs and clock styles are
         * computed from them.
         */
        protected Integer initInBackground(Integer... params) {
            initComponents();
            overlayConfig.initArrays();
            overlayConfig.loadAreaData();
            overlayConfig.loadPieData();
            overlayConfig.load();
            areaManager.updateInsets();
            pieOverlay.updateRingConfigs();
            pieOverlay.updateClockStyles();
            return null;
        }

        /**
         * Areas are created before orientation is applied, and the overlay is attached before it
         * becomes the area callback. Queued intents are replayed in arrival order; setting
         * pendingIntents to null then makes onStartCommand handle later intents immediately.
         */
        protected void onInitFinished(Integer result) {
            areaManager.createAllAreas();
            areaManager.applyOrientation();
            pieOverlay.attach();
            areaManager.setCallback(pieOverlay);
            for (Intent pending : pendingIntents)
                handleRefreshIntent(pending);
            pendingIntents = null;
        }

        @Override
        protected Integer doInBackground(Integer... params) {
            return initInBackground(params);
        }

        /**
         * With cancel(false) from onDestroy, an unfinished task ends here instead of in
         * onPostExecute, so it adds no views and replays no queued intents.
         */
        @Override
        protected void onCancelled() {

        }

        @Override
        protected void onPostExecute(Integer result) {
            onInitFinished(result);
            super.onPostExecute(result);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
    }
}
