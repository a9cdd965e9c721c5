/*
 * Runs the settings screen that shows, sizes and places the edge bars and corner areas, with one
 * set of controls for portrait (V) and one for landscape (H). Every control reads and writes an
 * indexed integer store through getAreaValue and setAreaValue, pushes the value to the AreaView
 * callback for a live preview, and sends an integer list under the "AREAREFRESH" extra to
 * ServiceSimplePie. The list's first element gives the kind of change: 0 for a seekbar value, 1
 * for a switch, 2 for a reset and 3 for an import. Disk saves through areaPrefs.saveAreaData run
 * on worker threads, and the control that started one stays disabled until it finishes. The owner
 * must construct the class and then call init before refreshViews or onConfigurationChanged,
 * because init fills every view, resource and store field. refreshAreaViews picks the live set
 * from the orientation, and the two orientation buttons briefly lock rotation so the user can
 * switch sets.
 */
package ace.jun.view;

import ace.jun.cache.AreaPrefs;
import ace.jun.prefs.AppController;
import ace.jun.service.ServiceSimplePie;
import ace.jun.simplepie.R;
import ace.jun.tool.AppLog;
import ace.jun.tool.DeviceUtils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.support.v7.widget.SwitchCompat;
import android.view.Surface;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Represents the side configuration view, used to configure the bars displayed on the edges of the screen.
 */
public class AreaSettingView {
    /**
     * Tag passed to every AppLog.debug call in this class.
     */
    private final String logTag = "ActiveSetView";

    /**
     * Handles taps on the six side-bar labels. performLabelClick toggles the matching switch, so a
     * label tap ends up in the same onSwitchChanged path as a tap on the switch itself. No label
     * is wired for the eight corner switches.
     */
    View.OnClickListener labelClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            performLabelClick(v);
        }
    };

    /**
     * One handler is shared by all fourteen switches. refreshViews detaches it while switch states
     * are loaded from the store. Otherwise every setChecked there would rewrite the store, start
     * the service and spawn a save thread.
     */
    CompoundButton.OnCheckedChangeListener switchCheckedListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            onSwitchChanged(buttonView, isChecked);
        }
    };

    SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // setProgress calls from setDataSeek and from the reset and import runnables also
            // reach onProgressChanged, but with fromUser false. Without this check they would loop
            // back into onSeekChanged and push values a second time. During a drag, onSeekChanged
            // only updates memory and the preview; the save waits for onStopTrackingTouch.
            if(fromUser){
                onSeekChanged(seekBar,progress);
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(final SeekBar seekBar) {
            // When the finger lifts, the save and the service notice run on a new thread so disk
            // work does not block the UI thread. Both runOnUiThread posts reach the UI queue in
            // order, so the seekbar is disabled before it is enabled again. This greys the bar
            // while its value is being saved and sent.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            seekBar.setEnabled(false);
                        }
                    });
                    areaPrefs.saveAreaData();
                    // Reads the final progress on the worker thread and reports it with its store
                    // index. This is the only place a seekbar value reaches the service; drag
                    // steps before release are kept in memory.
                    sendSeekBarRefresh(seekBar,seekBar.getProgress());
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            seekBar.setEnabled(true);
                        }
                    });
                }
            }).start();
        }
    };

    /**
     * Picks the confirmation text from the tapped reset icon. The portrait and landscape icons of
     * the same edge get the same wording; for example, resetLVImage and resetLeftHImage both
     * format area_resetarea with area_left. The icon itself is passed on so resetArea can tell
     * which group to reset once OK is pressed.
     */
    View.OnClickListener resetClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if(v.getId()==resetLVImage.getId()){
                showResetConfirm(resources.getString(R.string.area_resetarea, resources.getString(R.string.area_left)),v);
            }else if(v.getId()==resetRVImage.getId()){
                showResetConfirm(resources.getString(R.string.area_resetarea, resources.getString(R.string.area_right)),v);
            }else if(v.getId()==resetBottomVImage.getId()){
                showResetConfirm(resources.getString(R.string.area_resetarea, resources.getString(R.string.area_bottom)),v);
            }else if(v.getId()==resetLeftHImage.getId()){
                showResetConfirm(resources.getString(R.string.area_resetarea, resources.getString(R.string.area_left)),v);
            }else if(v.getId()==resetRightHImage.getId()){
                showResetConfirm(resources.getString(R.string.area_resetarea, resources.getString(R.string.area_right)),v);
            }else if(v.getId()==resetBottomHImage.getId()){
                showResetConfirm(resources.getString(R.string.area_resetarea, resources.getString(R.string.area_bottom)),v);
            }else if(v.getId()==resetCornerVImage.getId()){
                showResetConfirm(resources.getString(R.string.area_resetarea, resources.getString(R.string.area_corner)),v);
            }else if(v.getId()==resetCornerHImage.getId()){
                showResetConfirm(resources.getString(R.string.area_resetarea, resources.getString(R.string.area_corner)),v);
            }
        }
    };

    /**
     * Each import icon names the opposite edge as its source. importLVImage formats the message
     * with area_right because importArea maps that icon to importRightVToLeftV, which copies the
     * right bar's values onto the left.
     */
    View.OnClickListener importClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if(v.getId()==importLVImage.getId()){
                showImportConfirm(resources.getString(R.string.area_importarea, resources.getString(R.string.area_right)),v);
            }else if(v.getId()==importRVImage.getId()){
                showImportConfirm(resources.getString(R.string.area_importarea, resources.getString(R.string.area_left)),v);
            }else if(v.getId()==importLHImage.getId()){
                showImportConfirm(resources.getString(R.string.area_importarea, resources.getString(R.string.area_right)),v);
            }else if(v.getId()==importRHImage.getId()){
                showImportConfirm(resources.getString(R.string.area_importarea, resources.getString(R.string.area_left)),v);
            }
        }
    };



    /**
     * Inflated settings layout. Every findViewById call goes through it, UI work is posted on it,
     * and it is passed to the DeviceUtils centering helpers.
     */
    private View rootView;
    /**
     * Receives every visibility, size and position change for the live preview. The portrait and
     * landscape sets drive the same setLeft, setRight, setBottom and setCorner methods, so
     * refreshAreaViews pushes only the set that matches the current orientation.
     */
    private AreaView areaCallback;
    /**
     * Taken from the parent view. It is used to reach AppController and the resources and to start
     * ServiceSimplePie.
     */
    private Context context;


    /**
     * Obtained from AppController in initValue and used for runOnUiThread from worker threads and
     * as the dialog owner. It stays null until init has run.
     */
    private Activity activity;
    /**
     * Indexed integer store behind all settings. setAreaValue writes to it, and the handlers call
     * saveAreaData afterwards to persist the values.
     */
    private AreaPrefs areaPrefs;

    private Resources resources;
    /**
     * initValue fills displayHeight from DeviceUtils.getDisplayHeight and displayWidth from
     * getDisplayWidth. displayHeight bounds and centers the portrait side bars and the landscape
     * bottom bar; displayWidth does the same for the landscape side bars and the portrait bottom
     * bar.
     */
    private int displayHeight;
    private int displayWidth;

    /**
     * The portrait and landscape control panels. refreshAreaViews keeps exactly one of them
     * VISIBLE.
     */
    private LinearLayout verticalLayout;
    private LinearLayout horizontalLayout;
    /**
     * Switches for the left, right and bottom bars. The V switches store their state at indices 0
     * to 2 and the H switches at 3 to 5.
     */
    private SwitchCompat leftVSwitch,rightVSwitch,bottomVSwitch;
    private SwitchCompat leftHSwitch,rightHSwitch,bottomHSwitch;

    /**
     * Corner switches. The V corners use indices 24 to 27 and the H corners 28 to 31, in the order
     * top-left, top-right, bottom-left, bottom-right.
     */
    private SwitchCompat topLeftVSwitch,topRightVSwitch;
    private SwitchCompat bottomLeftVSwitch,bottomRightVSwitch;
    private SwitchCompat topLeftHSwitch,topRightHSwitch;
    private SwitchCompat bottomLeftHSwitch,bottomRightHSwitch;

    /**
     * Labels beside the side-bar switches; tapping one toggles its switch.
     */
    private TextView leftVText,rightVText;
    private TextView bottomVText;
    private TextView leftHText,rightHText;
    private TextView bottomHText;

    /**
     * Import icons, each copying the opposite bar's height, width and position onto its own bar.
     */
    private ImageView importLVImage,importRVImage;
    private ImageView importLHImage,importRHImage;

    /**
     * Reset icons, each restoring dimension-resource defaults for one bar or for one set's
     * corners.
     */
    private ImageView resetLVImage,resetRVImage;
    private ImageView resetBottomVImage;
    private ImageView resetCornerVImage;
    private ImageView resetLeftHImage,resetRightHImage;
    private ImageView resetBottomHImage;
    private ImageView resetCornerHImage;

    /**
     * Tab-like orientation buttons. Tapping the one that does not match the current rotation locks
     * the screen to that orientation for about three seconds.
     */
    private TextView verticalButton;
    private TextView horizontalButton;

    /**
     * Each bar has a height, width and position seekbar stored at consecutive indices. Maxima come
     * from setSeekMax and depend on displayHeight and displayWidth.
     */
    private SeekBar leftHeightVSeek,leftWidthVSeek,leftPositionVSeek;
    private SeekBar rightHeightVSeek,rightWidthVSeek,rightPositionVSeek;
    private SeekBar bottomHeightVSeek,bottomWidthVSeek,bottomPositionVSeek;
    private SeekBar leftHeightHSeek,leftWidthHSeek,leftPositionHSeek;
    private SeekBar rightHeightHSeek,rightWidthHSeek,rightPositionHSeek;
    private SeekBar bottomHeightHSeek,bottomWidthHSeek,bottomPositionHSeek;
    /**
     * One height, width and weight trio is shared by all four corners of a set. The portrait trio
     * uses indices 32 to 34 and the landscape trio 35 to 37.
     */
    private SeekBar heightCVSeek,widthCVSeek,weightCVSeek;
    private SeekBar heightCHSeek,widthCHSeek,weightCHSeek;

    /**
     * Only stores references. No view, resource or store is looked up until init, so every other
     * method needs init to have run first.
     */
    public AreaSettingView(View parentView, AreaView areaView) {
        context = parentView.getContext();
        rootView=parentView;
        areaCallback=areaView;
    }

    /**
     * Refreshes all switches and seekbar values into the UI.
     */
    public void refreshViews(){
        // All listeners are detached before loading values. Otherwise each setChecked would run
        // onSwitchChanged, which writes the store, starts the service and spawns a save thread, up
        // to fourteen times. The seekbar listeners are detached as well, even though their
        // fromUser guard already filters programmatic changes.
        leftVSwitch.setOnCheckedChangeListener(null);
        rightVSwitch.setOnCheckedChangeListener(null);
        bottomVSwitch.setOnCheckedChangeListener(null);
        leftHSwitch.setOnCheckedChangeListener(null);
        rightHSwitch.setOnCheckedChangeListener(null);
        bottomHSwitch.setOnCheckedChangeListener(null);
        topLeftVSwitch.setOnCheckedChangeListener(null);
        topRightVSwitch.setOnCheckedChangeListener(null);
        bottomLeftVSwitch.setOnCheckedChangeListener(null);
        bottomRightVSwitch.setOnCheckedChangeListener(null);
        topLeftHSwitch.setOnCheckedChangeListener(null);
        topRightHSwitch.setOnCheckedChangeListener(null);
        bottomLeftHSwitch.setOnCheckedChangeListener(null);
        bottomRightHSwitch.setOnCheckedChangeListener(null);
        leftHeightVSeek.setOnSeekBarChangeListener(null);
        leftWidthVSeek.setOnSeekBarChangeListener(null);
        leftPositionVSeek.setOnSeekBarChangeListener(null);
        rightHeightVSeek.setOnSeekBarChangeListener(null);
        rightWidthVSeek.setOnSeekBarChangeListener(null);
        rightPositionVSeek.setOnSeekBarChangeListener(null);
        bottomHeightVSeek.setOnSeekBarChangeListener(null);
        bottomWidthVSeek.setOnSeekBarChangeListener(null);
        bottomPositionVSeek.setOnSeekBarChangeListener(null);
        heightCVSeek.setOnSeekBarChangeListener(null);
        widthCVSeek.setOnSeekBarChangeListener(null);
        weightCVSeek.setOnSeekBarChangeListener(null);
        leftHeightHSeek.setOnSeekBarChangeListener(null);
        leftWidthHSeek.setOnSeekBarChangeListener(null);
        leftPositionHSeek.setOnSeekBarChangeListener(null);
        rightHeightHSeek.setOnSeekBarChangeListener(null);
        rightWidthHSeek.setOnSeekBarChangeListener(null);
        rightPositionHSeek.setOnSeekBarChangeListener(null);
        bottomHeightHSeek.setOnSeekBarChangeListener(null);
        bottomWidthHSeek.setOnSeekBarChangeListener(null);
        bottomPositionHSeek.setOnSeekBarChangeListener(null);
        heightCHSeek.setOnSeekBarChangeListener(null);
        widthCHSeek.setOnSeekBarChangeListener(null);
        weightCHSeek.setOnSeekBarChangeListener(null);

        // A switch is checked when DeviceUtils.isVisible accepts its stored value.
        // onSwitchChanged stores View.VISIBLE or View.GONE at these indices.
        leftVSwitch.setChecked(DeviceUtils.isVisible(getAreaValue(0)));
        rightVSwitch.setChecked(DeviceUtils.isVisible(getAreaValue(1)));
        bottomVSwitch.setChecked(DeviceUtils.isVisible(getAreaValue(2)));
        topLeftVSwitch.setChecked(DeviceUtils.isVisible(getAreaValue(24)));
        topRightVSwitch.setChecked(DeviceUtils.isVisible(getAreaValue(25)));
        bottomLeftVSwitch.setChecked(DeviceUtils.isVisible(getAreaValue(26)));
        bottomRightVSwitch.setChecked(DeviceUtils.isVisible(getAreaValue(27)));
        leftHSwitch.setChecked(DeviceUtils.isVisible(getAreaValue(3)));
        rightHSwitch.setChecked(DeviceUtils.isVisible(getAreaValue(4)));
        bottomHSwitch.setChecked(DeviceUtils.isVisible(getAreaValue(5)));
        topLeftHSwitch.setChecked(DeviceUtils.isVisible(getAreaValue(28)));
        topRightHSwitch.setChecked(DeviceUtils.isVisible(getAreaValue(29)));
        bottomLeftHSwitch.setChecked(DeviceUtils.isVisible(getAreaValue(30)));
        bottomRightHSwitch.setChecked(DeviceUtils.isVisible(getAreaValue(31)));

        // Reloads progress values against the maxima set during init. A SeekBar clamps any stored
        // value above its current max.
        setDataSeek();

        // Posted instead of called directly, so it runs on the UI thread after this method returns
        // and after the listeners are reattached. It only sets enabled states, preview values and
        // panel visibility, never setChecked or setProgress, so no handler fires.
        rootView.post(new Runnable() {
            @Override
            public void run() {
                refreshAreaViews(DeviceUtils.isPortrait(context));
            }
        });

        // Reattached last, so from here on only user actions reach the handlers.
        initListener();
    }

    /**
     * Initializes activity context and loads stored preferences.
     */
    private void initValue(){
        // Must be the first step of init, because initSeekbar and initSwitch read resources,
        // areaPrefs, displayHeight and displayWidth, which are set here.
        AppLog.debug(logTag,"initValue");
        // Registers this instance with AppController through setAreaSettingView.
        AppController.getInstance(context).setAreaSettingView(this);
        activity= AppController.getInstance(context).getActivity();
        resources=context.getResources();
        areaPrefs=AppController.getInstance(context).getDataStore();
        // The later seekbar maxima and default positions are built from these two values. For
        // example, with displayHeight at 1920 the portrait side-bar position seekbar spans 0 to 1920.
        displayHeight=DeviceUtils.getDisplayHeight(activity);
        displayWidth=DeviceUtils.getDisplayWidth(activity);
    }

    /**
     * Finds the switch controls, loads their stored states and sets up the orientation buttons.
     */
    private void initSwitch(){
        AppLog.debug(logTag,"initSwitch");
        // Looks up every switch, label, icon and button. Nothing here attaches the shared
        // handlers; initListener does that afterwards.
        verticalLayout = (LinearLayout) rootView.findViewById(R.id.ll_vertical);
        horizontalLayout = (LinearLayout) rootView.findViewById(R.id.ll_horizontal);

        leftVSwitch = (SwitchCompat) rootView.findViewById(R.id.sw_leftv);
        rightVSwitch = (SwitchCompat) rootView.findViewById(R.id.sw_rightv);
        bottomVSwitch = (SwitchCompat) rootView.findViewById(R.id.sw_bottomv);
        topLeftVSwitch = (SwitchCompat) rootView.findViewById(R.id.sw_topleftv);
        topRightVSwitch = (SwitchCompat) rootView.findViewById(R.id.sw_toprightv);
        bottomLeftVSwitch = (SwitchCompat) rootView.findViewById(R.id.sw_bottomleftv);
        bottomRightVSwitch = (SwitchCompat) rootView.findViewById(R.id.sw_bottomrightv);

        leftHSwitch = (SwitchCompat) rootView.findViewById(R.id.sw_lefth);
        rightHSwitch = (SwitchCompat) rootView.findViewById(R.id.sw_righth);
        bottomHSwitch = (SwitchCompat) rootView.findViewById(R.id.sw_bottomh);
        topLeftHSwitch = (SwitchCompat) rootView.findViewById(R.id.sw_toplefth);
        topRightHSwitch = (SwitchCompat) rootView.findViewById(R.id.sw_toprighth);
        bottomLeftHSwitch = (SwitchCompat) rootView.findViewById(R.id.sw_bottomlefth);
        bottomRightHSwitch = (SwitchCompat) rootView.findViewById(R.id.sw_bottomrighth);

        leftVText= (TextView) rootView.findViewById(R.id.tv_leftv);
        rightVText = (TextView) rootView.findViewById(R.id.tv_rightv);
        bottomVText = (TextView) rootView.findViewById(R.id.tv_bottomv);
        leftHText= (TextView) rootView.findViewById(R.id.tv_lefth);
        rightHText= (TextView) rootView.findViewById(R.id.tv_righth);
        bottomHText= (TextView) rootView.findViewById(R.id.tv_bottomh);

        importLVImage=(ImageView) rootView.findViewById(R.id.iv_importLV);
        resetLVImage=(ImageView) rootView.findViewById(R.id.iv_resetLV);
        importRVImage=(ImageView) rootView.findViewById(R.id.iv_importRV);
        resetRVImage=(ImageView) rootView.findViewById(R.id.iv_resetRV);
        resetBottomVImage=(ImageView) rootView.findViewById(R.id.iv_resetBV);
        resetCornerVImage=(ImageView) rootView.findViewById(R.id.iv_resetCV);

        importLHImage=(ImageView) rootView.findViewById(R.id.iv_importLH);
        resetLeftHImage=(ImageView) rootView.findViewById(R.id.iv_resetLH);
        importRHImage=(ImageView) rootView.findViewById(R.id.iv_importRH);
        resetRightHImage=(ImageView) rootView.findViewById(R.id.iv_resetRH);
        resetBottomHImage=(ImageView) rootView.findViewById(R.id.iv_resetBH);
        resetCornerHImage=(ImageView) rootView.findViewById(R.id.iv_resetCH);

        verticalButton = (TextView) rootView.findViewById(R.id.bt_vertical);
        horizontalButton = (TextView) rootView.findViewById(R.id.bt_horizontal);

        // Checked states are set before initListener attaches switchCheckedListener, so loading
        // them fires no onSwitchChanged.
        leftVSwitch.setChecked(DeviceUtils.isVisible(getAreaValue(0)));
        rightVSwitch.setChecked(DeviceUtils.isVisible(getAreaValue(1)));
        bottomVSwitch.setChecked(DeviceUtils.isVisible(getAreaValue(2)));
        topLeftVSwitch.setChecked(DeviceUtils.isVisible(getAreaValue(24)));
        topRightVSwitch.setChecked(DeviceUtils.isVisible(getAreaValue(25)));
        bottomLeftVSwitch.setChecked(DeviceUtils.isVisible(getAreaValue(26)));
        bottomRightVSwitch.setChecked(DeviceUtils.isVisible(getAreaValue(27)));
        leftHSwitch.setChecked(DeviceUtils.isVisible(getAreaValue(3)));
        rightHSwitch.setChecked(DeviceUtils.isVisible(getAreaValue(4)));
        bottomHSwitch.setChecked(DeviceUtils.isVisible(getAreaValue(5)));
        topLeftHSwitch.setChecked(DeviceUtils.isVisible(getAreaValue(28)));
        topRightHSwitch.setChecked(DeviceUtils.isVisible(getAreaValue(29)));
        bottomLeftHSwitch.setChecked(DeviceUtils.isVisible(getAreaValue(30)));
        bottomRightHSwitch.setChecked(DeviceUtils.isVisible(getAreaValue(31)));

        // Deferred to the UI queue like in refreshViews, so it runs after init, including
        // initListener, has finished.
        rootView.post(new Runnable() {
            @Override
            public void run() {
                refreshAreaViews(DeviceUtils.isPortrait(context));
            }
        });

        // Returns the activity to sensor-driven rotation. Each button posts it 3000 ms after
        // forcing an orientation, so a lock ends about three seconds after the last press.
        final Runnable unlockRunnable=new Runnable() {
            @Override
            public void run() {
                AppController.getInstance(context).getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
            }
        };

        verticalButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If the display is already at ROTATION_0 or ROTATION_180 the press does nothing.
                // Otherwise any pending unlock is removed through both buttons, portrait is forced
                // and the button is highlighted. For example, pressing horizontal and then
                // vertical within three seconds cancels the first unlock, so the portrait lock
                // gets a full three seconds.
                final int rotation = AppController.getInstance(context).getActivity().getWindowManager().getDefaultDisplay().getRotation();
                switch (rotation) {
                    case Surface.ROTATION_0:
                    case Surface.ROTATION_180:
                        break;
                    default:
                        verticalButton.removeCallbacks(unlockRunnable);
                        horizontalButton.removeCallbacks(unlockRunnable);
                        AppController.getInstance(context).getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                        verticalButton.setBackground(resources.getDrawable(R.drawable.setting_focusselector));
                        v.postDelayed(unlockRunnable, 3000);
                        break;
                }
            }
        });

        horizontalButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Mirror of the vertical button: ROTATION_90 and ROTATION_270 count as already
                // landscape, and any other rotation forces landscape for three seconds.
                final int rotation = AppController.getInstance(context).getActivity().getWindowManager().getDefaultDisplay().getRotation();
                switch (rotation) {
                    case Surface.ROTATION_90:
                    case Surface.ROTATION_270:
                        break;
                    default:
                        verticalButton.removeCallbacks(unlockRunnable);
                        horizontalButton.removeCallbacks(unlockRunnable);
                        AppController.getInstance(context).getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                        horizontalButton.setBackground(resources.getDrawable(R.drawable.setting_focusselector));
                        v.postDelayed(unlockRunnable, 3000);
                        break;
                }
            }
        });
    }

    /**
     * Finds the seekbar controls and sets their ranges and stored values.
     */
    private void initSeekbar(){
        // Looks up all thirty seekbars, then sets their ranges and loads their stored values.
        AppLog.debug(logTag,"initSeekbar");
        leftHeightVSeek = (SeekBar) rootView.findViewById(R.id.sb_leftheightv);
        leftWidthVSeek = (SeekBar) rootView.findViewById(R.id.sb_leftwidthv);
        leftPositionVSeek = (SeekBar) rootView.findViewById(R.id.sb_leftpositionv);
        rightHeightVSeek = (SeekBar) rootView.findViewById(R.id.sb_rightheightv);
        rightWidthVSeek = (SeekBar) rootView.findViewById(R.id.sb_rightwidthv);
        rightPositionVSeek = (SeekBar) rootView.findViewById(R.id.sb_rightpositionv);
        bottomHeightVSeek = (SeekBar) rootView.findViewById(R.id.sb_bottomheightv);
        bottomWidthVSeek = (SeekBar) rootView.findViewById(R.id.sb_bottomwidthv);
        bottomPositionVSeek = (SeekBar) rootView.findViewById(R.id.sb_bottompositionv);

        leftHeightHSeek = (SeekBar) rootView.findViewById(R.id.sb_leftheighth);
        leftWidthHSeek = (SeekBar) rootView.findViewById(R.id.sb_leftwidthh);
        leftPositionHSeek = (SeekBar) rootView.findViewById(R.id.sb_leftpositionh);
        rightHeightHSeek = (SeekBar) rootView.findViewById(R.id.sb_rightheighth);
        rightWidthHSeek = (SeekBar) rootView.findViewById(R.id.sb_rightwidthh);
        rightPositionHSeek = (SeekBar) rootView.findViewById(R.id.sb_rightpositionh);
        bottomHeightHSeek = (SeekBar) rootView.findViewById(R.id.sb_bottomheighth);
        bottomWidthHSeek = (SeekBar) rootView.findViewById(R.id.sb_bottomwidthh);
        bottomPositionHSeek = (SeekBar) rootView.findViewById(R.id.sb_bottompositionh);

        widthCVSeek = (SeekBar) rootView.findViewById(R.id.sb_widthCV);
        heightCVSeek = (SeekBar) rootView.findViewById(R.id.sb_heightCV);
        weightCVSeek = (SeekBar) rootView.findViewById(R.id.sb_weightCV);
        widthCHSeek = (SeekBar) rootView.findViewById(R.id.sb_widthCH);
        heightCHSeek = (SeekBar) rootView.findViewById(R.id.sb_heightCH);
        weightCHSeek = (SeekBar) rootView.findViewById(R.id.sb_weightCH);

        // setSeekMax must run before setDataSeek. A SeekBar clamps progress to its current max,
        // which defaults to 100, so loading first would cut stored pixel values; a stored position
        // of 960 would show as 100.
        setSeekMax();

        setDataSeek();
    }

    /**
     * Performs adjustments corresponding to certain switch controls.
     */
    private void onSwitchChanged(final CompoundButton buttonView,boolean isChecked){
        // The switch stays disabled until the save thread re-enables it, so it cannot be toggled
        // again while a save is running. isChecked true maps to View.VISIBLE and false to
        // View.GONE. That int is stored, passed to the callback and sent to the service.
        buttonView.setEnabled(false);
        // Code sent to the service to identify the switch. 0 to 5 are the left, right and bottom
        // bars in portrait and then landscape; 6 to 13 are the eight corner switches. It starts at
        // 0, so an unmatched id would be reported as the left portrait bar.
        int switchCode=0;
        int visibility;
        if(isChecked){
            visibility=View.VISIBLE;
        }else {
            visibility=View.GONE;
        }

        // For a side bar, the switch also enables or disables that bar's three seekbars and
        // re-sends its position offset. The offset is the stored position minus
        // DeviceUtils.getCenteredSidePosition; for example, a stored 1200 with a centered value of
        // 960 gives 240.0f.
        if(buttonView.getId()==leftVSwitch.getId()){
            AppLog.debug(logTag,"sw_leftV : " + isChecked);
            switchCode=0;
            setAreaValue(0, visibility);
            setLeftVSeeksEnabled(isChecked);
            areaCallback.setLeftPosition(getAreaValue(8) - DeviceUtils.getCenteredSidePosition(rootView, displayHeight));
            areaCallback.setLeftVisibility(visibility);
        }else if(buttonView.getId()==rightVSwitch.getId()){
            AppLog.debug(logTag,"sw_rightV : " + isChecked);
            switchCode=1;
            setAreaValue(1, visibility);
            setRightVSeeksEnabled(isChecked);
            areaCallback.setRightVisibility(visibility);
            areaCallback.setRightPosition(getAreaValue(11) - DeviceUtils.getCenteredSidePosition(rootView, displayHeight));
        }else if(buttonView.getId()==bottomVSwitch.getId()){
            AppLog.debug(logTag,"sw_bottomV : " + isChecked);
            switchCode=2;
            setAreaValue(2, visibility);
            setBottomVSeeksEnabled(isChecked);
            areaCallback.setBottomVisibility(visibility);
            // Bottom bars are centered with getCenteredBottomPosition, using displayWidth in
            // portrait and displayHeight in landscape. This matches the ranges of their position
            // seekbars.
            areaCallback.setBottomPosition(getAreaValue(14) - DeviceUtils.getCenteredBottomPosition(rootView,displayWidth));
        }else if(buttonView.getId()==leftHSwitch.getId()){
            AppLog.debug(logTag,"sw_leftH : " + isChecked);
            switchCode=3;
            setAreaValue(3, visibility);
            setLeftHSeeksEnabled(isChecked);
            areaCallback.setLeftPosition(getAreaValue(17) - DeviceUtils.getCenteredSidePosition(rootView, displayWidth));
            areaCallback.setLeftVisibility(visibility);
        }else if(buttonView.getId()==rightHSwitch.getId()){
            AppLog.debug(logTag,"sw_rightH : " + isChecked);
            switchCode=4;
            setAreaValue(4, visibility);
            setRightHSeeksEnabled(isChecked);
            areaCallback.setRightPosition(getAreaValue(20) - DeviceUtils.getCenteredSidePosition(rootView,displayWidth));
            areaCallback.setRightVisibility(visibility);
        }else if(buttonView.getId()==bottomHSwitch.getId()){
            AppLog.debug(logTag,"sw_bottomH : " + isChecked);
            switchCode=5;
            setBottomHSeeksEnabled(isChecked);
            setAreaValue(5, visibility);
            areaCallback.setBottomPosition(getAreaValue(23) - DeviceUtils.getCenteredBottomPosition(rootView,displayHeight));
            areaCallback.setBottomVisibility(visibility);
        }else if(buttonView.getId()==topLeftVSwitch.getId()){
            AppLog.debug(logTag,"TOPLEFTV : " + isChecked);
            switchCode=6;
            setAreaValue(24, visibility);
            areaCallback.setTopLeftVisibility(visibility);
            setCornerVSeeksEnabled();
        }else if(buttonView.getId()==topRightVSwitch.getId()){
            AppLog.debug(logTag,"TOPRIGHTV : " + isChecked);
            switchCode=7;
            setAreaValue(25, visibility);
            areaCallback.setTopRightVisibility(visibility);
            setCornerVSeeksEnabled();
        }else if(buttonView.getId()==bottomLeftVSwitch.getId()){
            AppLog.debug(logTag,"BOTTOMLEFTV : " + isChecked);
            switchCode=8;
            setAreaValue(26, visibility);
            areaCallback.setBottomLeftVisibility(visibility);
            setCornerVSeeksEnabled();
        }else if(buttonView.getId()==bottomRightVSwitch.getId()){
            AppLog.debug(logTag,"BOTTOMRIGHTV : " + isChecked);
            switchCode=9;
            setAreaValue(27, visibility);
            areaCallback.setBottomRightVisibility(visibility);
            setCornerVSeeksEnabled();
        }else if(buttonView.getId()==topLeftHSwitch.getId()){
            AppLog.debug(logTag,"TOPLEFTH : " + isChecked);
            switchCode=10;
            setAreaValue(28, visibility);
            areaCallback.setTopLeftVisibility(visibility);
            setCornerHSeeksEnabled();
        }else if(buttonView.getId()==topRightHSwitch.getId()){
            AppLog.debug(logTag,"TOPRIGHTH : " + isChecked);
            switchCode=11;
            setAreaValue(29, visibility);
            areaCallback.setTopRightVisibility(visibility);
            setCornerHSeeksEnabled();
        }else if(buttonView.getId()==bottomLeftHSwitch.getId()){
            AppLog.debug(logTag,"BOTTOMLEFTH : " + isChecked);
            switchCode=12;
            setAreaValue(30, visibility);
            areaCallback.setBottomLeftVisibility(visibility);
            setCornerHSeeksEnabled();
        }else if(buttonView.getId()==bottomRightHSwitch.getId()){
            AppLog.debug(logTag,"BOTTOMRIGHTH : " + isChecked);
            switchCode=13;
            setAreaValue(31, visibility);
            areaCallback.setBottomRightVisibility(visibility);
            setCornerHSeeksEnabled();
        }

        // Switch payload [1, code, visibility]; for example, turning off the landscape right bar
        // sends [1, 4, View.GONE].
        ArrayList<Integer> array=new ArrayList<>();
        array.add(1);
        array.add(switchCode);
        array.add(visibility);

        Intent intent =new Intent(context, ServiceSimplePie.class);
        intent.putIntegerArrayListExtra("AREAREFRESH",array);
        context.startService(intent);

        // Saves off the UI thread, then posts the re-enable so the switch comes back only after
        // saveAreaData has returned.
        new Thread(new Runnable() {
            @Override
            public void run() {
                areaPrefs.saveAreaData();
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        buttonView.setEnabled(true);
                    }
                });
            }
        }).start();
    }

    /**
     * Loads the stored area values into the seekbars.
     */
    private void setDataSeek(){
        // Store layout for the bars: portrait left at 6 to 8, right at 9 to 11 and bottom at 12 to
        // 14, each as height, width, position. Landscape uses 15 to 17, 18 to 20 and 21 to 23.
        // Corner trios store height before width, at 32 and 33 or 35 and 36, with weight at 34 or
        // 37. These setProgress calls report fromUser false, so they never write back to the
        // store.
        AppLog.debug(logTag,"setDataSeek");

        leftHeightVSeek.setProgress(getAreaValue(6));
        leftWidthVSeek.setProgress(getAreaValue(7));
        leftPositionVSeek.setProgress(getAreaValue(8));

        rightHeightVSeek.setProgress(getAreaValue(9));
        rightWidthVSeek.setProgress(getAreaValue(10));
        rightPositionVSeek.setProgress(getAreaValue(11));

        bottomHeightVSeek.setProgress(getAreaValue(12));
        bottomWidthVSeek.setProgress(getAreaValue(13));
        bottomPositionVSeek.setProgress(getAreaValue(14));

        leftHeightHSeek.setProgress(getAreaValue(15));
        leftWidthHSeek.setProgress(getAreaValue(16));
        leftPositionHSeek.setProgress(getAreaValue(17));

        rightHeightHSeek.setProgress(getAreaValue(18));
        rightWidthHSeek.setProgress(getAreaValue(19));
        rightPositionHSeek.setProgress(getAreaValue(20));

        bottomHeightHSeek.setProgress(getAreaValue(21));
        bottomWidthHSeek.setProgress(getAreaValue(22));
        bottomPositionHSeek.setProgress(getAreaValue(23));

        widthCVSeek.setProgress(getAreaValue(33));
        heightCVSeek.setProgress(getAreaValue(32));
        weightCVSeek.setProgress(getAreaValue(34));

        widthCHSeek.setProgress(getAreaValue(36));
        heightCHSeek.setProgress(getAreaValue(35));
        weightCHSeek.setProgress(getAreaValue(37));
    }

    /**
     * Adjusts various configuration settings based on the value provided by the SeekBar.
     */
    private void onSeekChanged(SeekBar buttonView,int progress){
        // Runs for every user drag step. It pushes the value to the callback for the preview and
        // writes the store index that sendSeekBarRefresh later reports. Nothing is saved until the
        // finger lifts.
        if(buttonView.getId()==leftHeightVSeek.getId()){
            AppLog.debug(logTag,"sb_heightLV : " + progress);
            // After a height change, the position is re-sent from its stored value, so the
            // callback gets the offset again right after the new height.
            areaCallback.setLeftHeight(progress);
            areaCallback.setLeftPosition(getAreaValue(8) - DeviceUtils.getCenteredSidePosition(rootView, displayHeight));
            setAreaValue(6, progress);
        }else if(buttonView.getId()==leftWidthVSeek.getId()){
            AppLog.debug(logTag,"sb_widthLV : " + progress);
            areaCallback.setLeftWidth(progress);
            setAreaValue(7, progress);
        }else if(buttonView.getId()==leftPositionVSeek.getId()){
            AppLog.debug(logTag,"sb_positionLV : " + progress);
            // For position bars the callback receives the progress minus the centered value. With
            // progress 960 and a centered value of 960 it gets 0.0f; with progress 700 it gets
            // -260.0f.
            areaCallback.setLeftPosition(progress - DeviceUtils.getCenteredSidePosition(rootView, displayHeight));
            setAreaValue(8, progress);
        }else if(buttonView.getId()==rightHeightVSeek.getId()){
            AppLog.debug(logTag,"sb_heightRV : " + progress);
            areaCallback.setRightHeight(progress);
            areaCallback.setRightPosition(getAreaValue(11) - DeviceUtils.getCenteredSidePosition(rootView, displayHeight));
            setAreaValue(9, progress);
        }else if(buttonView.getId()==rightWidthVSeek.getId()){
            AppLog.debug(logTag,"sb_widthRV : " + progress);
            areaCallback.setRightWidth(progress);
            setAreaValue(10, progress);
        }else if(buttonView.getId()==rightPositionVSeek.getId()){
            AppLog.debug(logTag,"sb_positionRV : " + progress);
            areaCallback.setRightPosition(progress - DeviceUtils.getCenteredSidePosition(rootView, displayHeight));
            setAreaValue(11, progress);
        }else if(buttonView.getId()==bottomHeightVSeek.getId()){
            AppLog.debug(logTag,"sb_heightBV : " + progress);
            areaCallback.setBottomHeight(progress);
            setAreaValue(12, progress);
        }else if(buttonView.getId()==bottomWidthVSeek.getId()){
            AppLog.debug(logTag,"sb_widthBV : " + progress);
            areaCallback.setBottomWidth(progress);
            // The bottom bar re-sends its position after a width change, because width runs along
            // the bottom edge in the same way height runs along the side edges.
            areaCallback.setBottomPosition(getAreaValue(14) - DeviceUtils.getCenteredBottomPosition(rootView, displayWidth));
            setAreaValue(13, progress);
        }else if(buttonView.getId()==bottomPositionVSeek.getId()){
            AppLog.debug(logTag,"sb_positionBV : " + progress);
            areaCallback.setBottomPosition(progress - DeviceUtils.getCenteredBottomPosition(rootView, displayWidth));
            setAreaValue(14, progress);
        }else if(buttonView.getId()==leftHeightHSeek.getId()){
            AppLog.debug(logTag,"sb_heightLH : " + progress);
            areaCallback.setLeftHeight(progress);
            areaCallback.setLeftPosition(getAreaValue(17) - DeviceUtils.getCenteredSidePosition(rootView,displayWidth));
            setAreaValue(15, progress);
        }else if(buttonView.getId()==leftWidthHSeek.getId()){
            AppLog.debug(logTag,"sb_widthLH : " + progress);
            areaCallback.setLeftWidth(progress);
            setAreaValue(16, progress);
        }else if(buttonView.getId()==leftPositionHSeek.getId()){
            AppLog.debug(logTag,"sb_positionLH : " + progress);
            areaCallback.setLeftPosition(progress - DeviceUtils.getCenteredSidePosition(rootView, displayWidth));
            setAreaValue(17, progress);
        }else if(buttonView.getId()==rightHeightHSeek.getId()){
            AppLog.debug(logTag,"sb_heightRH : " + progress);
            areaCallback.setRightHeight(progress);
            areaCallback.setRightPosition(getAreaValue(20) - DeviceUtils.getCenteredSidePosition(rootView, displayWidth));
            setAreaValue(18, progress);
        }else if(buttonView.getId()==rightWidthHSeek.getId()){
            AppLog.debug(logTag,"sb_widthRH : " + progress);
            areaCallback.setRightWidth(progress);
            setAreaValue(19, progress);
        }else if(buttonView.getId()==rightPositionHSeek.getId()){
            AppLog.debug(logTag,"sb_positionRH : " + progress);
            areaCallback.setRightPosition(progress - DeviceUtils.getCenteredSidePosition(rootView, displayWidth));
            setAreaValue(20, progress);
        }else if(buttonView.getId()==bottomHeightHSeek.getId()){
            AppLog.debug(logTag,"sb_heightBH : " + progress);
            areaCallback.setBottomHeight(progress);
            setAreaValue(21, progress);
        }else if(buttonView.getId()==bottomWidthHSeek.getId()){
            AppLog.debug(logTag,"sb_widthBH : " + progress);
            areaCallback.setBottomWidth(progress);
            areaCallback.setBottomPosition(getAreaValue(23) - DeviceUtils.getCenteredBottomPosition(rootView, displayHeight));
            setAreaValue(22, progress);
        }else if(buttonView.getId()==bottomPositionHSeek.getId()){
            AppLog.debug(logTag,"sb_positionBH : " + progress);
            areaCallback.setBottomPosition(progress - DeviceUtils.getCenteredBottomPosition(rootView, displayHeight));
            setAreaValue(23, progress);
        }else if(buttonView.getId()==heightCVSeek.getId()){
            AppLog.debug(logTag,"heightCV : " + progress);
            areaCallback.setCornerHeight(progress);
            setAreaValue(32, progress);
        }else if(buttonView.getId()==widthCVSeek.getId()){
            AppLog.debug(logTag,"sb_widthCV : " + progress);
            areaCallback.setCornerWidth(progress);
            setAreaValue(33, progress);
        }else if(buttonView.getId()==weightCVSeek.getId()){
            AppLog.debug(logTag,"sb_weightCV : " + progress);
            areaCallback.setCornerWeight(progress);
            setAreaValue(34, progress);
        }else if(buttonView.getId()==heightCHSeek.getId()){
            AppLog.debug(logTag,"heightCH : " + progress);
            areaCallback.setCornerHeight(progress);
            setAreaValue(35, progress);
        }else if(buttonView.getId()==widthCHSeek.getId()){
            AppLog.debug(logTag,"widthCH : " + progress);
            areaCallback.setCornerWidth(progress);
            setAreaValue(36, progress);
        }else if(buttonView.getId()==weightCHSeek.getId()){
            AppLog.debug(logTag,"sb_weightCH : " + progress);
            areaCallback.setCornerWeight(progress);
            setAreaValue(37, progress);
        }
    }

    /**
     * Initializes all control listeners.
     */
    private void initListener(){
        // Attaches the shared handlers to every control. It runs at the end of init and of
        // refreshViews and must follow any programmatic setChecked, or that call would go through
        // onSwitchChanged.
        AppLog.debug(logTag,"initListener");
        leftVSwitch.setOnCheckedChangeListener(switchCheckedListener);
        rightVSwitch.setOnCheckedChangeListener(switchCheckedListener);
        bottomVSwitch.setOnCheckedChangeListener(switchCheckedListener);
        leftHSwitch.setOnCheckedChangeListener(switchCheckedListener);
        rightHSwitch.setOnCheckedChangeListener(switchCheckedListener);
        bottomHSwitch.setOnCheckedChangeListener(switchCheckedListener);
        topLeftVSwitch.setOnCheckedChangeListener(switchCheckedListener);
        topRightVSwitch.setOnCheckedChangeListener(switchCheckedListener);
        bottomLeftVSwitch.setOnCheckedChangeListener(switchCheckedListener);
        bottomRightVSwitch.setOnCheckedChangeListener(switchCheckedListener);
        topLeftHSwitch.setOnCheckedChangeListener(switchCheckedListener);
        topRightHSwitch.setOnCheckedChangeListener(switchCheckedListener);
        bottomLeftHSwitch.setOnCheckedChangeListener(switchCheckedListener);
        bottomRightHSwitch.setOnCheckedChangeListener(switchCheckedListener);

        leftVText.setOnClickListener(labelClickListener);
        rightVText.setOnClickListener(labelClickListener);
        bottomVText.setOnClickListener(labelClickListener);
        leftHText.setOnClickListener(labelClickListener);
        rightHText.setOnClickListener(labelClickListener);
        bottomHText.setOnClickListener(labelClickListener);

        resetLVImage.setOnClickListener(resetClickListener);
        resetRVImage.setOnClickListener(resetClickListener);
        resetBottomVImage.setOnClickListener(resetClickListener);
        resetCornerVImage.setOnClickListener(resetClickListener);
        resetLeftHImage.setOnClickListener(resetClickListener);
        resetRightHImage.setOnClickListener(resetClickListener);
        resetBottomHImage.setOnClickListener(resetClickListener);
        resetCornerHImage.setOnClickListener(resetClickListener);

        importLVImage.setOnClickListener(importClickListener);
        importRVImage.setOnClickListener(importClickListener);
        importLHImage.setOnClickListener(importClickListener);
        importRHImage.setOnClickListener(importClickListener);

        leftHeightVSeek.setOnSeekBarChangeListener(seekBarListener);
        leftWidthVSeek.setOnSeekBarChangeListener(seekBarListener);
        leftPositionVSeek.setOnSeekBarChangeListener(seekBarListener);
        rightHeightVSeek.setOnSeekBarChangeListener(seekBarListener);
        rightWidthVSeek.setOnSeekBarChangeListener(seekBarListener);
        rightPositionVSeek.setOnSeekBarChangeListener(seekBarListener);
        bottomHeightVSeek.setOnSeekBarChangeListener(seekBarListener);
        bottomWidthVSeek.setOnSeekBarChangeListener(seekBarListener);
        bottomPositionVSeek.setOnSeekBarChangeListener(seekBarListener);
        heightCVSeek.setOnSeekBarChangeListener(seekBarListener);
        widthCVSeek.setOnSeekBarChangeListener(seekBarListener);
        weightCVSeek.setOnSeekBarChangeListener(seekBarListener);

        leftHeightHSeek.setOnSeekBarChangeListener(seekBarListener);
        leftWidthHSeek.setOnSeekBarChangeListener(seekBarListener);
        leftPositionHSeek.setOnSeekBarChangeListener(seekBarListener);
        rightHeightHSeek.setOnSeekBarChangeListener(seekBarListener);
        rightWidthHSeek.setOnSeekBarChangeListener(seekBarListener);
        rightPositionHSeek.setOnSeekBarChangeListener(seekBarListener);
        bottomHeightHSeek.setOnSeekBarChangeListener(seekBarListener);
        bottomWidthHSeek.setOnSeekBarChangeListener(seekBarListener);
        bottomPositionHSeek.setOnSeekBarChangeListener(seekBarListener);
        heightCHSeek.setOnSeekBarChangeListener(seekBarListener);
        widthCHSeek.setOnSeekBarChangeListener(seekBarListener);
        weightCHSeek.setOnSeekBarChangeListener(seekBarListener);
    }

    /**
     * Performs a reset of a specific view based on which view was triggered.
     */
    private void resetArea(final View view){
        // The reset runs on a worker thread. Each reset method writes the store here, posts the
        // seekbar and preview updates to the UI thread and starts the service. The save follows on
        // this same thread, so the new values are in the store before saveAreaData even if the
        // posted UI update has not run yet. The icon is disabled for the whole span so it cannot
        // be pressed twice.
        new Thread(new Runnable() {
            @Override
            public void run() {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        view.setEnabled(false);
                    }
                });
                // An icon that matches none of these ids skips the reset but still saves and
                // re-enables.
                if(view.getId()==resetLVImage.getId()){
                    resetLeftVArea();
                }else if(view.getId()==resetRVImage.getId()){
                    resetRightVArea();
                }else if(view.getId()==resetBottomVImage.getId()){
                    resetBottomVArea();
                }else if(view.getId()==resetLeftHImage.getId()){
                    resetLeftHArea();
                }else if(view.getId()==resetRightHImage.getId()){
                    resetRightHArea();
                }else if(view.getId()==resetBottomHImage.getId()){
                    resetBottomHArea();
                }else if(view.getId()==resetCornerVImage.getId()){
                    resetCornerVArea();
                }else if(view.getId()==resetCornerHImage.getId()){
                    resetCornerHArea();
                }
                areaPrefs.saveAreaData();
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        view.setEnabled(true);
                    }
                });
            }
        }).start();
    }

    /**
     * Reverts the left vertical view to default values, refreshing both settings and display.
     */
    private void resetLeftVArea(){
        // Defaults come from dimension resources, and the position is centered on displayHeight; with
        // displayHeight 1920 the stored position becomes 960. The values are stored first so the
        // posted runnable reads them back through getAreaValue.
        AppLog.debug(logTag, "resetSideLV");

        int height = resources.getDimensionPixelSize(R.dimen.area_default_height);
        int width = resources.getDimensionPixelSize(R.dimen.area_default_width);
        int position = (displayHeight / 2);

        setAreaValue(6, height);
        setAreaValue(7, width);
        setAreaValue(8, position);

        // setProgress and the preview setters must run on the UI thread, because this method is
        // called from resetArea's worker thread. These setProgress calls report fromUser false, so
        // onSeekChanged does not write the values again.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                leftHeightVSeek.setProgress(getAreaValue(6));
                leftWidthVSeek.setProgress(getAreaValue(7));
                leftPositionVSeek.setProgress(getAreaValue(8));
                areaCallback.setLeftHeight(getAreaValue(6));
                areaCallback.setLeftWidth(getAreaValue(7));
                areaCallback.setLeftPosition(getAreaValue(8) - DeviceUtils.getCenteredSidePosition(rootView, displayHeight));
            }
        });

        // Reset payload [2, code] with no value element. Codes: 0 left V, 1 right V, 2 bottom V, 3
        // left H, 4 right H, 5 bottom H, 14 corner V, 15 corner H.
        ArrayList<Integer> array=new ArrayList<>();
        array.add(2);
        array.add(0);

        Intent intent=new Intent(context,ServiceSimplePie.class);
        intent.putIntegerArrayListExtra("AREAREFRESH",array);
        context.startService(intent);
    }

    /**
     * Reverts the right vertical view to default values, refreshing both settings and display.
     */
    private void resetRightVArea(){
        // Same steps as resetLeftVArea on the right portrait indices 9 to 11, with code 1.
        AppLog.debug(logTag, "resetSideRV");

        int height = resources.getDimensionPixelSize(R.dimen.area_default_height);
        int width = resources.getDimensionPixelSize(R.dimen.area_default_width);
        int position = (displayHeight / 2);

        setAreaValue(9, height);
        setAreaValue(10, width);
        setAreaValue(11, position);

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                rightHeightVSeek.setProgress(getAreaValue(9));
                rightWidthVSeek.setProgress(getAreaValue(10));
                rightPositionVSeek.setProgress(getAreaValue(11));
                areaCallback.setRightHeight(getAreaValue(9));
                areaCallback.setRightWidth(getAreaValue(10));
                areaCallback.setRightPosition(getAreaValue(11) - DeviceUtils.getCenteredSidePosition(rootView,displayHeight));
            }
        });

        ArrayList<Integer> array=new ArrayList<>();
        array.add(2);
        array.add(1);
        Intent intent=new Intent(context,ServiceSimplePie.class);
        intent.putIntegerArrayListExtra("AREAREFRESH",array);
        context.startService(intent);
    }

    /**
     * Reverts the left horizontal view to default values, refreshing both settings and display.
     */
    private void resetLeftHArea(){
        // Landscape side bars are centered on displayWidth, matching the max of their position
        // seekbars; with displayWidth 1080 the position becomes 540.
        AppLog.debug(logTag, "resetSideLH");

        int height = resources.getDimensionPixelSize(R.dimen.area_default_height);
        int width = resources.getDimensionPixelSize(R.dimen.area_default_width);
        int position = (displayWidth / 2);

        setAreaValue(15, height);
        setAreaValue(16, width);
        setAreaValue(17, position);

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                leftHeightHSeek.setProgress(getAreaValue(15));
                leftWidthHSeek.setProgress(getAreaValue(16));
                leftPositionHSeek.setProgress(getAreaValue(17));
                areaCallback.setLeftHeight(getAreaValue(15));
                areaCallback.setLeftWidth(getAreaValue(16));
                areaCallback.setLeftPosition(getAreaValue(17) - DeviceUtils.getCenteredSidePosition(rootView, displayWidth));
            }
        });

        ArrayList<Integer> array=new ArrayList<>();
        array.add(2);
        array.add(3);
        Intent intent=new Intent(context,ServiceSimplePie.class);
        intent.putIntegerArrayListExtra("AREAREFRESH",array);
        context.startService(intent);
    }

    /**
     * Reverts the right horizontal view to default values, refreshing both settings and display.
     */
    private void resetRightHArea(){
        // Same steps as resetLeftHArea on the right landscape indices 18 to 20, with code 4.
        AppLog.debug(logTag, "resetSideRH");

        int height = resources.getDimensionPixelSize(R.dimen.area_default_height);
        int width = resources.getDimensionPixelSize(R.dimen.area_default_width);
        int position = (displayWidth / 2);

        setAreaValue(18, height);
        setAreaValue(19, width);
        setAreaValue(20, position);

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                rightHeightHSeek.setProgress(getAreaValue(18));
                rightWidthHSeek.setProgress(getAreaValue(19));
                rightPositionHSeek.setProgress(getAreaValue(20));
                areaCallback.setRightHeight(getAreaValue(18));
                areaCallback.setRightWidth(getAreaValue(19));
                areaCallback.setRightPosition(getAreaValue(20) - DeviceUtils.getCenteredSidePosition(rootView,displayWidth));
            }
        });

        ArrayList<Integer> array=new ArrayList<>();
        array.add(2);
        array.add(4);
        Intent intent=new Intent(context,ServiceSimplePie.class);
        intent.putIntegerArrayListExtra("AREAREFRESH",array);
        context.startService(intent);
    }

    /**
     * Reverts the bottom vertical view to default values, refreshing both settings and display.
     */
    private void resetBottomVArea(){
        AppLog.debug(logTag, "resetBottomV");

        // Bottom bars use their own default height and width resources instead of the side-bar
        // ones.
        int height = resources.getDimensionPixelSize(R.dimen.area_defaultbottom_height);
        int width = resources.getDimensionPixelSize(R.dimen.area_defaultbottom_width);
        // The portrait bottom position is centered on displayWidth, which is also the max of
        // bottomPositionVSeek.
        int position = (displayWidth / 2);

        setAreaValue(12, height);
        setAreaValue(13, width);
        setAreaValue(14, position);

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                bottomHeightVSeek.setProgress(getAreaValue(12));
                bottomWidthVSeek.setProgress(getAreaValue(13));
                bottomPositionVSeek.setProgress(getAreaValue(14));
                areaCallback.setBottomHeight(getAreaValue(12));
                areaCallback.setBottomWidth(getAreaValue(13));
                areaCallback.setBottomPosition(getAreaValue(14) - DeviceUtils.getCenteredBottomPosition(rootView, displayWidth));
            }
        });

        ArrayList<Integer> array=new ArrayList<>();
        array.add(2);
        array.add(2);
        Intent intent=new Intent(context,ServiceSimplePie.class);
        intent.putIntegerArrayListExtra("AREAREFRESH",array);
        context.startService(intent);
    }

    /**
     * Reverts the bottom horizontal view to default values, refreshing both settings and display.
     */
    private void resetBottomHArea(){
        AppLog.debug(logTag, "resetBottomH");

        int height = resources.getDimensionPixelSize(R.dimen.area_defaultbottom_height);
        int width = resources.getDimensionPixelSize(R.dimen.area_defaultbottom_width);
        // The landscape bottom position is centered on displayHeight, which is also the max of
        // bottomPositionHSeek.
        int position = displayHeight / 2;

        setAreaValue(21, height);
        setAreaValue(22, width);
        setAreaValue(23, position);

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                bottomHeightHSeek.setProgress(getAreaValue(21));
                bottomWidthHSeek.setProgress(getAreaValue(22));
                bottomPositionHSeek.setProgress(getAreaValue(23));
                areaCallback.setBottomHeight(getAreaValue(21));
                areaCallback.setBottomWidth(getAreaValue(22));
                areaCallback.setBottomPosition(getAreaValue(23) - DeviceUtils.getCenteredBottomPosition(rootView, displayHeight));
            }
        });

        ArrayList<Integer> array=new ArrayList<>();
        array.add(2);
        array.add(5);
        Intent intent=new Intent(context,ServiceSimplePie.class);
        intent.putIntegerArrayListExtra("AREAREFRESH",array);
        context.startService(intent);
    }

    /**
     * Reverts the corner vertical view to default values, refreshing both settings and display.
     */
    private void resetCornerVArea(){
        AppLog.debug(logTag, "resetCornerV");

        // One default size is written to both corner height and width, and weight takes its own
        // resource. The values go into the portrait corner trio at 32 to 34.
        int defaultSize = resources.getDimensionPixelSize(R.dimen.area_corner_defalut_size);
        int defaultWeight = resources.getDimensionPixelSize(R.dimen.area_corner_defalut_weight);

        setAreaValue(32, defaultSize);
        setAreaValue(33, defaultSize);
        setAreaValue(34, defaultWeight);

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                heightCVSeek.setProgress(getAreaValue(32));
                widthCVSeek.setProgress(getAreaValue(33));
                weightCVSeek.setProgress(getAreaValue(34));
                areaCallback.setCornerHeight(getAreaValue(32));
                areaCallback.setCornerWidth(getAreaValue(33));
                areaCallback.setCornerWeight(getAreaValue(34));
            }
        });

        ArrayList<Integer> array=new ArrayList<>();
        array.add(2);
        array.add(14);
        Intent intent=new Intent(context,ServiceSimplePie.class);
        intent.putIntegerArrayListExtra("AREAREFRESH",array);
        context.startService(intent);
    }

    /**
     * Reverts the corner horizontal view to default values, refreshing both settings and display.
     */
    private void resetCornerHArea(){
        // Same as resetCornerVArea on the landscape corner trio at 35 to 37, with code 15.
        AppLog.debug(logTag, "resetCornerV");

        int defaultSize = resources.getDimensionPixelSize(R.dimen.area_corner_defalut_size);
        int defaultWeight = resources.getDimensionPixelSize(R.dimen.area_corner_defalut_weight);

        setAreaValue(35, defaultSize);
        setAreaValue(36, defaultSize);
        setAreaValue(37, defaultWeight);

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                heightCHSeek.setProgress(getAreaValue(35));
                widthCHSeek.setProgress(getAreaValue(36));
                weightCHSeek.setProgress(getAreaValue(37));
                areaCallback.setCornerHeight(getAreaValue(35));
                areaCallback.setCornerWidth(getAreaValue(36));
                areaCallback.setCornerWeight(getAreaValue(37));
            }
        });

        ArrayList<Integer> array=new ArrayList<>();
        array.add(2);
        array.add(15);
        Intent intent=new Intent(context,ServiceSimplePie.class);
        intent.putIntegerArrayListExtra("AREAREFRESH",array);
        context.startService(intent);
    }

    /**
     * Transfers the left vertical view settings to the right vertical view.
     */
    private void importLeftVToRightV(){
        // Copies the left portrait height, width and position onto the right bar unchanged, so the
        // right bar takes the same position along its edge. It runs on importArea's worker thread,
        // and the UI update is posted. Payload [3, 0].
        setAreaValue(9, getAreaValue(6));
        setAreaValue(10, getAreaValue(7));
        setAreaValue(11, getAreaValue(8));

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                rightHeightVSeek.setProgress(getAreaValue(9));
                rightWidthVSeek.setProgress(getAreaValue(10));
                rightPositionVSeek.setProgress(getAreaValue(11));
                areaCallback.setRightHeight(getAreaValue(9));
                areaCallback.setRightWidth(getAreaValue(10));
                areaCallback.setRightPosition(getAreaValue(11) - DeviceUtils.getCenteredSidePosition(rootView, displayHeight));
            }
        });

        ArrayList<Integer> array=new ArrayList<>();
        array.add(3);
        array.add(0);
        Intent intent=new Intent(context,ServiceSimplePie.class);
        intent.putIntegerArrayListExtra("AREAREFRESH",array);
        context.startService(intent);

    }

    /**
     * Transfers the right vertical view settings to the left vertical view.
     */
    private void importRightVToLeftV(){
        // Reverse copy, right portrait onto left, payload [3, 1]. The position offset is
        // recomputed against displayHeight, as for all portrait side bars.
        setAreaValue(6, getAreaValue(9));
        setAreaValue(7, getAreaValue(10));
        setAreaValue(8, getAreaValue(11));

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                leftHeightVSeek.setProgress(getAreaValue(6));
                leftWidthVSeek.setProgress(getAreaValue(7));
                leftPositionVSeek.setProgress(getAreaValue(8));
                areaCallback.setLeftHeight(getAreaValue(6));
                areaCallback.setLeftWidth(getAreaValue(7));
                areaCallback.setLeftPosition(getAreaValue(8) - DeviceUtils.getCenteredSidePosition(rootView, displayHeight));
            }
        });

        ArrayList<Integer> array=new ArrayList<>();
        array.add(3);
        array.add(1);
        Intent intent=new Intent(context,ServiceSimplePie.class);
        intent.putIntegerArrayListExtra("AREAREFRESH",array);
        context.startService(intent);

    }

    /**
     * Transfers the left horizontal view settings to the right horizontal view.
     */
    private void importLeftHToRightH(){
        // Landscape copy, left onto right, payload [3, 2]. The offset is centered on displayWidth.
        setAreaValue(18, getAreaValue(15));
        setAreaValue(19, getAreaValue(16));
        setAreaValue(20, getAreaValue(17));

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                rightHeightHSeek.setProgress(getAreaValue(18));
                rightWidthHSeek.setProgress(getAreaValue(19));
                rightPositionHSeek.setProgress(getAreaValue(20));
                areaCallback.setRightHeight(getAreaValue(18));
                areaCallback.setRightWidth(getAreaValue(19));
                areaCallback.setRightPosition(getAreaValue(20) - DeviceUtils.getCenteredSidePosition(rootView, displayWidth));
            }
        });

        ArrayList<Integer> array=new ArrayList<>();
        array.add(3);
        array.add(2);
        Intent intent=new Intent(context,ServiceSimplePie.class);
        intent.putIntegerArrayListExtra("AREAREFRESH",array);
        context.startService(intent);

    }

    /**
     * Transfers the right horizontal view settings to the left horizontal view.
     */
    private void importRightHToLeftH(){
        // Landscape copy, right onto left, payload [3, 3].
        setAreaValue(15, getAreaValue(18));
        setAreaValue(16, getAreaValue(19));
        setAreaValue(17, getAreaValue(20));

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                leftHeightHSeek.setProgress(getAreaValue(15));
                leftWidthHSeek.setProgress(getAreaValue(16));
                leftPositionHSeek.setProgress(getAreaValue(17));
                areaCallback.setLeftHeight(getAreaValue(15));
                areaCallback.setLeftWidth(getAreaValue(16));
                areaCallback.setLeftPosition(getAreaValue(17) - DeviceUtils.getCenteredSidePosition(rootView, displayWidth));
            }
        });

        ArrayList<Integer> array=new ArrayList<>();
        array.add(3);
        array.add(3);
        Intent intent=new Intent(context,ServiceSimplePie.class);
        intent.putIntegerArrayListExtra("AREAREFRESH",array);
        context.startService(intent);

    }

    /**
     * Performs actions based on the trigger object, typically toggling the corresponding switch state.
     */
    private void performLabelClick(View view){
        // performClick toggles the switch, which fires switchCheckedListener when it is attached.
        // Ids other than the six labels are ignored.
        if(view.getId()==leftVText.getId()){
            leftVSwitch.performClick();
        }else if(view.getId()==rightVText.getId()){
            rightVSwitch.performClick();
        }else if(view.getId()==bottomVText.getId()){
            bottomVSwitch.performClick();
        }else if(view.getId()==leftHText.getId()){
            leftHSwitch.performClick();
        }else if(view.getId()==rightHText.getId()){
            rightHSwitch.performClick();
        }else if(view.getId()==bottomHText.getId()){
            bottomHSwitch.performClick();
        }
    }

    /**
     * Returns the stored area value for the given index.
     *
     * @param index The identifier reference index.
     */
    public int getAreaValue(int index){
        // Visibility indices: 0 to 2 for the portrait bars and 3 to 5 for the landscape bars, 24
        // to 27 for the portrait corners and 28 to 31 for the landscape corners. The size and
        // position layout is described at setDataSeek.
        return areaPrefs.getArea(index);
    }

    /**
     * Initialize all properties and settings.
     */
    public void init(){
        // The order matters. initValue provides the resources, the store and the base sizes.
        // initSeekbar sets maxima before progress. initSwitch loads states while no handler is
        // attached, and initListener attaches the handlers last.
        AppLog.debug(logTag,"init");
        initValue();
        initSeekbar();
        initSwitch();
        initListener();
    }

    /**
     * Updates a stored area value.
     *
     * @param index The identifier index.
     * @param value The value to assign.
     */
    public void setAreaValue(int index,int value){
        // Writes only through areaPrefs.setArea. Callers run saveAreaData afterwards, and this is
        // called from both the UI thread and worker threads.
        areaPrefs.setArea(index, value);
    }

    /**
     * Initiates new layout processes when the screen is rotated.
     */
    public void onConfigurationChanged(Configuration newConfig){
        // The orientation is passed explicitly after a 300 ms delay instead of being queried
        // again. An orientation that is neither portrait nor landscape triggers no refresh.
        if(newConfig.orientation==Configuration.ORIENTATION_PORTRAIT){
            AppLog.debug(logTag,"ORIENTATION_PORTRAIT");
            rootView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    refreshAreaViews(true);
                }
            },300);
        }else if(newConfig.orientation==Configuration.ORIENTATION_LANDSCAPE){
            AppLog.debug(logTag,"ORIENTATION_LANDSCAPE");
            rootView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    refreshAreaViews(false);
                }
            },300);
        }
    }

    /**
     * Displays a confirmation dialog for reset operations.
     *
     * @param message The dialog message.
     * @param view The associated view.
     */
    public void showResetConfirm(String message, final View view){
        // OK runs resetArea on the tapped icon. Cancelling or dismissing changes nothing, because
        // the cancel listener is empty.
        AlertDialog.Builder builder=new AlertDialog.Builder(activity)
                .setCancelable(true)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        resetArea(view);
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {

                    }
                });
        builder.show();

    }

    /**
     * Displays a confirmation dialog for import operations.
     *
     * @param message The dialog message.
     * @param view The associated view.
     */
    public void showImportConfirm(String message, final View view){
        // OK runs importArea on the tapped icon; cancelling leaves both bars unchanged.
        AlertDialog.Builder builder=new AlertDialog.Builder(activity)
                .setCancelable(true)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        importArea(view);
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {

                    }
                });
        builder.show();

    }

    /**
     * Imports a specific area configuration.
     *
     * @param view The view to use for import operations.
     */
    private void importArea(final View view){
        // Each icon sits on the receiving bar: importRVImage copies left onto right and
        // importLVImage copies right onto left. The flow matches resetArea: the icon is disabled,
        // the copy runs, the store is saved and the icon is re-enabled.
        new Thread(new Runnable() {
            @Override
            public void run() {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        view.setEnabled(false);
                    }
                });
                // An unmatched id copies nothing but still saves and re-enables the icon.
                if(view.getId()==importRVImage.getId()){
                    importLeftVToRightV();
                }else if(view.getId()==importLVImage.getId()){
                    importRightVToLeftV();
                }else if(view.getId()==importRHImage.getId()){
                    importLeftHToRightH();
                }else if(view.getId()==importLHImage.getId()){
                    importRightHToLeftH();
                }

                areaPrefs.saveAreaData();
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        view.setEnabled(true);
                    }
                });
            }
        }).start();
    }

    /**
     * Updates the maximum range values for all SeekBar controls.
     */
    private void setSeekMax(){
        // Side-bar heights run to the base length minus a correction resource. For example, if
        // displayHeight were 1920 and seek_maxcorrectionh 100 px, leftHeightVSeek would span 0 to
        // 1820. Positions span the full base length, and widths stop at area_max_width.
        AppLog.debug(logTag,"setSeekMax");
        int correctionHeight=resources.getDimensionPixelSize(R.dimen.seek_maxcorrectionh);
        int correctionWidth=resources.getDimensionPixelSize(R.dimen.seek_maxcorrectionw);
        leftHeightVSeek.setMax(displayHeight-correctionHeight);
        leftWidthVSeek.setMax(resources.getDimensionPixelSize(R.dimen.area_max_width));
        leftPositionVSeek.setMax(displayHeight);

        rightHeightVSeek.setMax(displayHeight-correctionHeight);
        rightWidthVSeek.setMax(resources.getDimensionPixelSize(R.dimen.area_max_width));
        rightPositionVSeek.setMax(displayHeight);

        // Bottom bars swap the roles: height is capped by area_maxbottom_height, and width runs to
        // the other base length minus correctionWidth.
        bottomHeightVSeek.setMax(resources.getDimensionPixelSize(R.dimen.area_maxbottom_height));
        bottomWidthVSeek.setMax(displayWidth-correctionWidth);
        bottomPositionVSeek.setMax(displayWidth);

        leftHeightHSeek.setMax(displayWidth-correctionWidth);
        leftWidthHSeek.setMax(resources.getDimensionPixelSize(R.dimen.area_max_width));
        leftPositionHSeek.setMax(displayWidth);

        rightHeightHSeek.setMax(displayWidth-correctionWidth);
        rightWidthHSeek.setMax(resources.getDimensionPixelSize(R.dimen.area_max_width));
        rightPositionHSeek.setMax(displayWidth);

        bottomHeightHSeek.setMax(resources.getDimensionPixelSize(R.dimen.area_maxbottom_height));
        bottomWidthHSeek.setMax(displayHeight-correctionHeight);
        bottomPositionHSeek.setMax(displayHeight);

        // The corner size seekbars share area_corner_max_size, and weight reuses area_max_width.
        widthCVSeek.setMax(resources.getDimensionPixelSize(R.dimen.area_corner_max_size));
        heightCVSeek.setMax(resources.getDimensionPixelSize(R.dimen.area_corner_max_size));
        weightCVSeek.setMax(resources.getDimensionPixelSize(R.dimen.area_max_width));

        widthCHSeek.setMax(resources.getDimensionPixelSize(R.dimen.area_corner_max_size));
        heightCHSeek.setMax(resources.getDimensionPixelSize(R.dimen.area_corner_max_size));
        weightCHSeek.setMax(resources.getDimensionPixelSize(R.dimen.area_max_width));

    }

    /**
     * Updates the view arrangement based on orientation changes.
     */
    private void refreshAreaViews(boolean isPortrait){
        // Works in three passes over the set chosen by isPortrait. It pushes visibility and
        // enables seekbars, then pushes sizes and position offsets, then shows the matching panel
        // and styles the two buttons as selected or normal.
        AppLog.debug(logTag,"refreshAreaViews");
        if(isPortrait){
            // The stored int is passed straight to the callback as a visibility value. The bar's
            // seekbars are enabled by the same isVisible test that sets the switch.
            areaCallback.setLeftVisibility(getAreaValue(0));
            setLeftVSeeksEnabled(DeviceUtils.isVisible(getAreaValue(0)));

            areaCallback.setRightVisibility(getAreaValue(1));
            setRightVSeeksEnabled(DeviceUtils.isVisible(getAreaValue(1)));

            areaCallback.setBottomVisibility(getAreaValue(2));
            setBottomVSeeksEnabled(DeviceUtils.isVisible(getAreaValue(2)));

            areaCallback.setTopLeftVisibility(getAreaValue(24));
            areaCallback.setTopRightVisibility(getAreaValue(25));
            areaCallback.setBottomLeftVisibility(getAreaValue(26));
            areaCallback.setBottomRightVisibility(getAreaValue(27));
            // Corner visibilities are set one by one, but their seekbars are enabled as a group.
            setCornerVSeeksEnabled();
        }else {
            areaCallback.setLeftVisibility(getAreaValue(3));
            setLeftHSeeksEnabled(DeviceUtils.isVisible(getAreaValue(3)));

            areaCallback.setRightVisibility(getAreaValue(4));
            setRightHSeeksEnabled(DeviceUtils.isVisible(getAreaValue(4)));

            areaCallback.setBottomVisibility(getAreaValue(5));
            setBottomHSeeksEnabled(DeviceUtils.isVisible(getAreaValue(5)));

            areaCallback.setTopLeftVisibility(getAreaValue(28));
            areaCallback.setTopRightVisibility(getAreaValue(29));
            areaCallback.setBottomLeftVisibility(getAreaValue(30));
            areaCallback.setBottomRightVisibility(getAreaValue(31));
            setCornerHSeeksEnabled();
        }

        if(isPortrait){
            areaCallback.setLeftHeight(getAreaValue(6));
            areaCallback.setLeftWidth(getAreaValue(7));
            areaCallback.setLeftPosition(getAreaValue(8) - DeviceUtils.getCenteredSidePosition(rootView, displayHeight));

            areaCallback.setRightHeight(getAreaValue(9));
            areaCallback.setRightWidth(getAreaValue(10));
            areaCallback.setRightPosition(getAreaValue(11) - DeviceUtils.getCenteredSidePosition(rootView, displayHeight));

            areaCallback.setBottomHeight(getAreaValue(12));
            areaCallback.setBottomWidth(getAreaValue(13));
            areaCallback.setBottomPosition(getAreaValue(14) - DeviceUtils.getCenteredBottomPosition(rootView, displayWidth));

            // Corner values go through the same setters in both orientations, so only the live
            // set's trio reaches the preview.
            areaCallback.setCornerHeight(getAreaValue(32));
            areaCallback.setCornerWidth(getAreaValue(33));
            areaCallback.setCornerWeight(getAreaValue(34));
        }else {
            areaCallback.setLeftHeight(getAreaValue(15));
            areaCallback.setLeftWidth(getAreaValue(16));
            areaCallback.setLeftPosition(getAreaValue(17) - DeviceUtils.getCenteredSidePosition(rootView, displayWidth));

            areaCallback.setRightHeight(getAreaValue(18));
            areaCallback.setRightWidth(getAreaValue(19));
            areaCallback.setRightPosition(getAreaValue(20) - DeviceUtils.getCenteredSidePosition(rootView, displayWidth));

            areaCallback.setBottomHeight(getAreaValue(21));
            areaCallback.setBottomWidth(getAreaValue(22));
            areaCallback.setBottomPosition(getAreaValue(23) - DeviceUtils.getCenteredBottomPosition(rootView, displayHeight));

            areaCallback.setCornerHeight(getAreaValue(35));
            areaCallback.setCornerWidth(getAreaValue(36));
            areaCallback.setCornerWeight(getAreaValue(37));
        }

        // The live orientation's button gets the grey text and focus background, and the other
        // button gets the normal look.
        if(isPortrait){
            verticalLayout.setVisibility(View.VISIBLE);
            horizontalLayout.setVisibility(View.GONE);
            verticalButton.setTextColor(resources.getColor(R.color.color_grey50));
            verticalButton.setBackground(resources.getDrawable(R.drawable.setting_focusselector));
            horizontalButton.setTextColor(resources.getColor(R.color.color_settingtext));
            horizontalButton.setBackground(resources.getDrawable(R.drawable.setting_normalselector));
        }else {
            verticalLayout.setVisibility(View.GONE);
            horizontalLayout.setVisibility(View.VISIBLE);
            horizontalButton.setTextColor(resources.getColor(R.color.color_grey50));
            horizontalButton.setBackground(resources.getDrawable(R.drawable.setting_focusselector));
            verticalButton.setTextColor(resources.getColor(R.color.color_settingtext));
            verticalButton.setBackground(resources.getDrawable(R.drawable.setting_normalselector));
        }
    }

    /**
     * Enables or disables the left vertical SeekBars.
     */
    private void setLeftVSeeksEnabled(boolean enabled){
        // Called with the switch state in onSwitchChanged and with the stored visibility test in
        // refreshAreaViews. The other five bar helpers follow the same pattern.
        leftHeightVSeek.setEnabled(enabled);
        leftWidthVSeek.setEnabled(enabled);
        leftPositionVSeek.setEnabled(enabled);
    }

    /**
     * Enables or disables the right vertical SeekBars.
     */
    private void setRightVSeeksEnabled(boolean enabled){
        rightHeightVSeek.setEnabled(enabled);
        rightWidthVSeek.setEnabled(enabled);
        rightPositionVSeek.setEnabled(enabled);

    }

    /**
     * Enables or disables the bottom vertical SeekBars.
     */
    private void setBottomVSeeksEnabled(boolean enabled){
        bottomHeightVSeek.setEnabled(enabled);
        bottomWidthVSeek.setEnabled(enabled);
        bottomPositionVSeek.setEnabled(enabled);
    }

    /**
     * Enables or disables the left horizontal SeekBars.
     */
    private void setLeftHSeeksEnabled(boolean enabled){
        leftHeightHSeek.setEnabled(enabled);
        leftWidthHSeek.setEnabled(enabled);
        leftPositionHSeek.setEnabled(enabled);
    }

    /**
     * Enables or disables the right horizontal SeekBars.
     */
    private void setRightHSeeksEnabled(boolean enabled){
        rightHeightHSeek.setEnabled(enabled);
        rightWidthHSeek.setEnabled(enabled);
        rightPositionHSeek.setEnabled(enabled);
    }

    /**
     * Enables or disables the bottom horizontal SeekBars.
     */
    private void setBottomHSeeksEnabled(boolean enabled){
        bottomHeightHSeek.setEnabled(enabled);
        bottomWidthHSeek.setEnabled(enabled);
        bottomPositionHSeek.setEnabled(enabled);
    }

    /**
     * Updates the enabled state of all vertical corner SeekBars.
     */
    private void setCornerVSeeksEnabled(){
        // The corner trio stays enabled while at least one of the four portrait corners passes the
        // test, and is disabled only when all four fail.
        boolean enabled=DeviceUtils.isVisible(getAreaValue(24))
                || DeviceUtils.isVisible(getAreaValue(25))
                || DeviceUtils.isVisible(getAreaValue(26))
                || DeviceUtils.isVisible(getAreaValue(27));

        heightCVSeek.setEnabled(enabled);
        widthCVSeek.setEnabled(enabled);
        weightCVSeek.setEnabled(enabled);
    }

    /**
     * Updates the enabled state of all horizontal corner SeekBars.
     */
    private void setCornerHSeeksEnabled(){
        // Same rule for the landscape corners at indices 28 to 31.
        boolean enabled=DeviceUtils.isVisible(getAreaValue(28))
                || DeviceUtils.isVisible(getAreaValue(29))
                || DeviceUtils.isVisible(getAreaValue(30))
                || DeviceUtils.isVisible(getAreaValue(31));

        heightCHSeek.setEnabled(enabled);
        widthCHSeek.setEnabled(enabled);
        weightCHSeek.setEnabled(enabled);
    }

    /**
     * Notifies the service of the new value of the given SeekBar.
     *
     * @param seek The SeekBar instance.
     * @param progress The value to send.
     */
    private void sendSeekBarRefresh(SeekBar seek, int progress) {
        // Maps the released seekbar to its store index, the same index onSeekChanged writes, and
        // reports the value as payload [0, index, value]. For example, releasing rightWidthHSeek
        // at 45 sends [0, 19, 45]. An unmatched seekbar is reported with index 0. It is called
        // from the save thread started in onStopTrackingTouch.
        int index = 0;
        if (seek.getId() == leftHeightVSeek.getId()) {
            index = 6;
        } else if (seek.getId() == leftWidthVSeek.getId()) {
            index = 7;
        } else if (seek.getId() == leftPositionVSeek.getId()) {
            index = 8;
        } else if (seek.getId() == rightHeightVSeek.getId()) {
            index = 9;
        } else if (seek.getId() == rightWidthVSeek.getId()) {
            index = 10;
        } else if (seek.getId() == rightPositionVSeek.getId()) {
            index = 11;
        } else if (seek.getId() == bottomHeightVSeek.getId()) {
            index = 12;
        } else if (seek.getId() == bottomWidthVSeek.getId()) {
            index = 13;
        } else if (seek.getId() == bottomPositionVSeek.getId()) {
            index = 14;
        }else if(seek.getId()==leftHeightHSeek.getId()){
            index=15;
        }else if(seek.getId()==leftWidthHSeek.getId()){
            index=16;
        }else if(seek.getId()==leftPositionHSeek.getId()){
            index=17;
        }else if(seek.getId()==rightHeightHSeek.getId()){
            index=18;
        }else if(seek.getId()==rightWidthHSeek.getId()){
            index=19;
        }else if(seek.getId()==rightPositionHSeek.getId()){
            index=20;
        }else if(seek.getId()==bottomHeightHSeek.getId()){
            index=21;
        }else if(seek.getId()==bottomWidthHSeek.getId()){
            index=22;
        }else if(seek.getId()==bottomPositionHSeek.getId()){
            index=23;
        }else if(seek.getId()==heightCVSeek.getId()){
            index=32;
        }else if(seek.getId()==widthCVSeek.getId()){
            index=33;
        }else if(seek.getId()==weightCVSeek.getId()){
            index=34;
        }else if(seek.getId()==heightCHSeek.getId()){
            index=35;
        }else if(seek.getId()==widthCHSeek.getId()){
            index=36;
        }else if(seek.getId()==weightCHSeek.getId()){
            index=37;
        }

        ArrayList<Integer> array=new ArrayList<>();
        array.add(0);
        array.add(index);
        array.add(progress);
        Intent intent=new Intent(context,ServiceSimplePie.class);
        intent.putIntegerArrayListExtra("AREAREFRESH",array);
        context.startService(intent);

    }
}
