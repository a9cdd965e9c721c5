/*
 * Turns numeric action codes into system actions. Most run as global actions through an
 * accessibility service; the camera, web search and screen capture are launched as activities from
 * the stored context, and the volume panel comes from the audio service. getInstance creates one
 * shared object on first use and returns it after that. setService must be called before any
 * action runs, because both dispatch methods stop with a toast while the service is null.
 * setConfig supplies the feedback type that the repeating back loop reads. A Handler made at
 * construction drives that loop: startRepeating begins it, stopRepeating ends it and isRunning
 * reports on it.
 */
package ace.jun.area;

import ace.jun.cache.ConfigData;
import ace.jun.simplepie.R;
import ace.jun.tool.DeviceUtils;
import ace.jun.tool.ScreenCapture;

import android.accessibilityservice.AccessibilityService;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Handler;
import android.provider.MediaStore;
import android.widget.Toast;

public class ShortcutActions {
    public static ShortcutActions instance;
    private Context context;
    /**
     * Stays null until setService is called, and checkService stops every dispatched action while
     * it is null.
     */
    private AccessibilityService service;
    private ConfigData config;
    /**
     * Set to true by each run of repeatTask and to false by stopRepeating.
     */
    private boolean running;

    private Handler handler;

    public ShortcutActions(Context ctx) {
        context = ctx;
        // The no-argument Handler binds to the Looper of the constructing thread, so the first
        // getInstance call must come from a thread that has one, and repeatTask later runs on that
        // thread.
        handler = new Handler();
    }

    /**
     * Synchronized so concurrent first calls create only one instance; ctx is used only on that
     * first call, and later calls return the existing object whatever context they pass.
     */
    public static synchronized ShortcutActions getInstance(Context ctx) {
        if (null == instance) {
            instance = new ShortcutActions(ctx);
        }
        return instance;
    }

    /**
     * 根据事件码指令执行不同的事件
     *
     * @param event 事件码
     */
    public void performBasicAction(int event) {
        // checkService returns true when the service is missing, after it shows the need_acc
        // toast, so nothing is dispatched.
        if (checkService())
            return;
        // Codes: 0 home, 1 back, 2 recents; any other code does nothing.
        switch (event) {
            case 0:
                goHome();
                break;
            case 1:
                goBack();
                break;
            case 2:
                showRecents();
                break;
            default:
                break;
        }
    }

    public void setConfig(ConfigData config) {
        this.config = config;
    }

    public void setService(AccessibilityService accessibilityService) {
        this.service = accessibilityService;
    }

    /**
     * Returns true when there is no service, meaning the caller must stop, and false when actions
     * can run.
     */
    protected boolean checkService() {
        if (null == service) {
            Toast.makeText(this.context, this.context.getResources().getString(R.string.need_acc), Toast.LENGTH_LONG).show();
            return true;
        }
        return false;
    }

    protected void goBack() {
        try {
            // Only an exception from the call leads to the not_support toast; the boolean that
            // performGlobalAction returns is not inspected.
            service.performGlobalAction(AccessibilityService.GLOBAL_ACTION_BACK);
        } catch (Exception e) {
            Toast.makeText(context, context.getResources().getString(R.string.not_support), Toast.LENGTH_LONG).show();

        }
    }

    public void performExtendedAction(int event) {
        if (checkService())
            return;
        // Long-press codes: 1 to 10 cover web search, notifications, quick settings, home, back,
        // double back, recents, camera, volume panel and repeating back; 101 is the power dialog,
        // 102 screen capture, 301 split screen and 302 recents twice; 0 and unlisted codes do
        // nothing.
        switch (event) {
            case 1:
                openWebSearch();
                break;
            case 2:
                openNotifications();
                break;
            case 3:
                openQuickSettings();
                break;
            case 4:
                goHome();
                break;
            case 5:
                goBack();
                break;
            case 6:
                backWithDelay();
                break;
            case 7:
                showRecents();
                break;
            case 8:
                openCamera();
                break;
            case 9:
                showVolumePanel();
                break;
            case 10:
                startRepeating();
                break;
            case 101:
                showPowerDialog();
                break;
            case 102:
                startScreenCapture();
                break;
            case 301:
                toggleSplitScreen();
                break;
            case 302:
                showRecentsTwice();
                break;
            default:
                break;
        }
    }

    protected void backWithDelay() {
        // Runs on a new thread so the 250 ms sleep does not block the caller. The steps are back,
        // pause, vibrate with type 1, then back again; an interrupted sleep ends up in the catch,
        // so the second back is skipped.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    goBack();
                    Thread.sleep(250);
                    DeviceUtils.vibrate(context, 1);
                    goBack();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    protected void showRecents() {
        try {
            service.performGlobalAction(
                    AccessibilityService.GLOBAL_ACTION_RECENTS);
        } catch (Exception e) {
            Toast.makeText(context, context.getResources().getString(R.string.not_support), Toast.LENGTH_LONG).show();

        }
    }

    protected void showRecentsTwice() {
        // Follows the same pattern as backWithDelay with a 150 ms gap: it issues the recents
        // action, waits, then issues it once more, all off the caller's thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    showRecents();
                    Thread.sleep(150);
                    showRecents();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    protected void toggleSplitScreen() {
        try {
            service.performGlobalAction(
                    AccessibilityService.GLOBAL_ACTION_TOGGLE_SPLIT_SCREEN);
        } catch (Exception e) {
            Toast.makeText(context, context.getResources().getString(R.string.not_support), Toast.LENGTH_LONG).show();

        }
    }

    protected void openNotifications() {
        try {
            service.performGlobalAction(
                    AccessibilityService.GLOBAL_ACTION_NOTIFICATIONS);
        } catch (Exception e) {
            Toast.makeText(context, context.getResources().getString(R.string.not_support), Toast.LENGTH_LONG).show();

        }
    }

    protected void openQuickSettings() {
        try {
            service.performGlobalAction(
                    AccessibilityService.GLOBAL_ACTION_QUICK_SETTINGS);
        } catch (Exception e) {
            Toast.makeText(context, context.getResources().getString(R.string.not_support), Toast.LENGTH_LONG).show();

        }
    }

    protected void showPowerDialog() {
        try {
            service.performGlobalAction(
                    AccessibilityService.GLOBAL_ACTION_POWER_DIALOG);
        } catch (Exception e) {
            Toast.makeText(context, context.getResources().getString(R.string.not_support), Toast.LENGTH_LONG).show();

        }
    }

    protected void goHome() {
        try {
            service.performGlobalAction(
                    AccessibilityService.GLOBAL_ACTION_HOME);
        } catch (Exception e) {
            Toast.makeText(context, context.getResources().getString(R.string.not_support), Toast.LENGTH_LONG).show();

        }
    }

    protected void openCamera() {
        try {
            // FLAG_ACTIVITY_NEW_TASK is required because the stored context may not be an
            // Activity, and starting an activity from a non-Activity context needs it.
            Intent intent = new Intent(MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA)
                    .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(context, context.getResources().getString(R.string.not_support), Toast.LENGTH_LONG).show();
        } catch (Exception e) {
            Toast.makeText(context, context.getResources().getString(R.string.not_support), Toast.LENGTH_LONG).show();
        }
    }

    protected void showVolumePanel() {
        try {
            AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            // ADJUST_SAME leaves the volume level unchanged while FLAG_SHOW_UI makes the system
            // show its volume panel.
            audioManager.adjustVolume(AudioManager.ADJUST_SAME, AudioManager.FLAG_SHOW_UI);

        } catch (ActivityNotFoundException e) {
            Toast.makeText(context, context.getResources().getString(R.string.not_support), Toast.LENGTH_LONG).show();
        } catch (Exception e) {
            Toast.makeText(context, context.getResources().getString(R.string.not_support), Toast.LENGTH_LONG).show();
        }
    }

    protected void openWebSearch() {
        try {
            Intent search = new Intent(Intent.ACTION_WEB_SEARCH);
            search.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(search);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(context, context.getResources().getString(R.string.not_support), Toast.LENGTH_LONG).show();
        } catch (Exception e) {
            Toast.makeText(context, context.getResources().getString(R.string.not_support), Toast.LENGTH_LONG).show();
        }
    }

    protected void startScreenCapture() {
        try {
            Intent intent = new Intent(context, ScreenCapture.class);
            // NEW_TASK together with CLEAR_TASK clears any existing task for the capture activity
            // before it starts; NO_USER_ACTION keeps the activity in front from treating this
            // launch as the user leaving it.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                    Intent.FLAG_ACTIVITY_CLEAR_TOP |
                    Intent.FLAG_ACTIVITY_NO_USER_ACTION |
                    Intent.FLAG_ACTIVITY_CLEAR_TASK);
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(context, context.getResources().getString(R.string.not_support), Toast.LENGTH_LONG).show();
        } catch (Exception e) {
            Toast.makeText(context, context.getResources().getString(R.string.not_support), Toast.LENGTH_LONG).show();
        }
    }

    protected void startRepeating() {
        // Each call starts another self-reposting chain on the handler's thread; stopRepeating
        // removes every pending post of repeatTask at once.
        handler.post(repeatTask);
    }

    // Repeats the back action with feedback every 800 ms until stopped
    private Runnable repeatTask = new Runnable() {
        @Override
        public void run() {
            goBack();
            // setConfig must have been called before the loop starts, because feedbackType is read
            // on every run.
            DeviceUtils.vibrate(context, config.feedbackType);
            // Becomes true only once the first run executes, so isRunning reads false between
            // startRepeating and that run.
            running = true;
            handler.postDelayed(repeatTask, 800);
        }
    };

    public void stopRepeating() {
        running = false;
        handler.removeCallbacks(repeatTask);
    }

    public boolean isRunning() {
        return running;
    }
}
