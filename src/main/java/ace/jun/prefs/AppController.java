/*
 * Keeps one process-wide controller that ties the main activity to its settings views, a lazily
 * built AreaPrefs store, a GoogleApiClientHelper, and the shared progress dialog and logo overlay.
 * setActivity has to run first, because it creates the API helper and binds the logo layout and
 * progress dialog that the UI methods use. When the ad listener reports premium status, startInit
 * launches InitTask. That task connects the API helper and loads the data store off the UI thread,
 * then hides the logo, may show the first-run guide, sets up the view pager and starts
 * ServiceSimplePie. Both guide dialogs share lastBackPressTime for a double-back exit.
 */
package ace.jun.prefs;

import ace.jun.billing.AdHelper;
import ace.jun.cache.AreaPrefs;
import ace.jun.firebase.GoogleApiClientHelper;
import ace.jun.service.ServiceCheckPermission;
import ace.jun.service.ServiceSimplePie;
import ace.jun.simplepie.MainActivity;
import ace.jun.simplepie.R;
import ace.jun.tool.AppLog;
import ace.jun.tool.DeviceUtils;
import ace.jun.view.AreaSettingView;
import ace.jun.view.ButtonSetView;
import ace.jun.view.ClockSetView;
import ace.jun.view.OptionSetView;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;

// 초기화
public class AppController
{
    private final String logTag = "FT";
    /**
     * Public and static, so other code can read or replace it directly; getInstance only builds a
     * new one while it is null.
     */
    public static AppController instance;

    private GoogleApiClientHelper apiClientHelper;
    public AdHelper.AdEventListener adCallback;

    private Context context;
    private Resources resources;

    private MainActivity activity;

    private AreaSettingView areaSettingView;
    private ButtonSetView buttonSetView;
    private ClockSetView clockSetView;
    private OptionSetView optionSetView;

    private LinearLayout logoLayout;

    private AreaPrefs dataStore;
    private ProgressDialog progressDialog;

    /**
     * Time in milliseconds of the last back release that showed the exit toast; 0 until the first
     * one, so the first back press always shows the toast.
     */
    private long lastBackPressTime;

    /**
     * Synchronized so two threads can't both see null and build two controllers. Only the first
     * call uses its context; later calls return the existing instance and ignore their argument.
     */
    public static synchronized AppController getInstance(Context context)
    {
        if (instance == null)
            instance = new AppController(context);
        return instance;
    }

    @SuppressWarnings("all")
    public AppController(Context ct)
    {
        // The listener calls startInit and uses activity, so setActivity must have run before any
        // premium status is reported. The ad decision is posted with runOnUiThread so the view
        // work happens on the main thread.
        adCallback = new AdHelper.AdEventListener()
        {
            @Override
            public void onPremiumStatus(final boolean statement)
            {
                startInit();
                activity.runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        // Ads are destroyed when statement is true or when the "icon" boolean
                        // preference is set. A banner and an interstitial are loaded only when
                        // both are false.
                        if (statement)
                        {
                            AppLog.debug(logTag, "destroyAd");
                            activity.destroyAds();
                        }
                        else
                        {
                            if (DeviceUtils.getBooleanPreference(context, "icon"))
                            {
                                AppLog.debug(logTag, "destroyAd");
                                activity.destroyAds();
                            }
                            else
                            {
                                activity.loadBannerAd();
                                activity.loadInterstitialAd();
                            }
                        }
                    }
                });
            }
        };

        // adCallback is built before context is assigned, but it only reads context when it is
        // invoked, after the constructor has returned.
        context = ct;
        initResources();

    }

    private void initResources()
    {
        resources = context.getResources();
    }

    public MainActivity getActivity()
    {
        return activity;
    }

    /**
     * Must run before startInit, showProgress, hideProgress or hideLogo, which use activity,
     * apiClientHelper, progressDialog and logoLayout. Each call creates a new
     * GoogleApiClientHelper and binds the views again.
     */
    public void setActivity(MainActivity mActivity)
    {
        activity = mActivity;

        apiClientHelper = new GoogleApiClientHelper(activity);
        initViews();
    }

    public void setAreaSettingView(AreaSettingView areaSettingView)
    {
        this.areaSettingView = areaSettingView;
    }

    public void setButtonSetView(ButtonSetView buttonSet)
    {
        buttonSetView = buttonSet;
    }

    public void setClockSetView(ClockSetView clockSet)
    {
        clockSetView = clockSet;
    }

    public void setOptionSetView(OptionSetView optionSetting)
    {
        optionSetView = optionSetting;
    }
    
    /**
     * The activity must already have its content view set, since rl_logo is looked up there and
     * used at once.
     */
    private void initViews()
    {
        logoLayout = (LinearLayout) activity.findViewById(R.id.rl_logo);
        // 로고 아래의 화면으로 터치가 전달되지 않도록 클릭을 소비함
        logoLayout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            @SuppressWarnings("all")
            public void onClick(View v)
            {
            }
        });

        progressDialog = new ProgressDialog(activity);
        // Not cancelable, so the back key can't close it; in this class only hideProgress
        // dismisses it.
        progressDialog.setCancelable(false);
    }

    /**
     * Can be called from any thread because the work is posted to the UI thread. A call while the
     * dialog is already visible only replaces its message.
     */
    public void showProgress(final String message)
    {
        activity.runOnUiThread(new Runnable()
        {
            public void run()
            {
                progressDialog.setMessage(message);
                if (!progressDialog.isShowing())
                {
                    progressDialog.show();
                }
            }
        });
    }

    /**
     * Builds and loads the store only on the first call; later calls keep the existing object. It
     * is called from InitTask's background step, so the loads run off the UI thread.
     */
    private void initDataStore()
    {
        if (dataStore == null)
        {
            dataStore = new AreaPrefs(context);
            dataStore.initArrays();
            dataStore.load();
            dataStore.loadAreaData();
            dataStore.loadPieData();
        }
    }

    public GoogleApiClientHelper getApiClientHelper()
    {
        return apiClientHelper;
    }

    public AreaSettingView getAreaSettingView()
    {
        return areaSettingView;
    }

    public ButtonSetView getButtonSetView()
    {
        return buttonSetView;
    }

    public OptionSetView getOptionSetView()
    {
        return optionSetView;
    }

    public ClockSetView getClockSetView()
    {
        return clockSetView;
    }

    /**
     * Returns null until InitTask's background step has run initDataStore.
     */
    public AreaPrefs getDataStore()
    {
        return dataStore;
    }

    /**
     * The check and the delay both run on the UI thread. A visible logo stays for one second after
     * the call, then is set to GONE and a fade-out animation is started on it. If the logo is
     * already hidden, nothing is scheduled.
     */
    public void hideLogo()
    {
        activity.runOnUiThread(new Runnable()
        {
            public void run()
            {
                if (logoLayout.getVisibility() == View.VISIBLE)
                {
                    logoLayout.postDelayed(new Runnable()
                    {
                        public void run()
                        {
                            logoLayout.setVisibility(View.GONE);
                            logoLayout.startAnimation(DeviceUtils.loadAnimation(activity, android.R.anim.fade_out));
                        }
                    }, 1000);
                }
            }
        });
    }

    /**
     * Dismisses only when the dialog is showing, so repeated calls do nothing.
     */
    public void hideProgress()
    {
        activity.runOnUiThread(new Runnable()
        {
            public void run()
            {
                if (progressDialog.isShowing())
                {
                    progressDialog.dismiss();
                }
            }
        });
    }

    /**
     * apiClientHelper.connect and the data store load run off the UI thread; the view steps run in
     * onPostExecute on the main thread.
     */
    class InitTask extends AsyncTask<Integer, Integer, Integer>
    {
        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
        }

        /**
         * Returns null as the task result; onInitFinished only passes it on.
         */
        protected Integer initInBackground(Integer... params)
        {
            apiClientHelper.connect();
            initDataStore();
            return null;
        }

        /**
         * Runs on the main thread through onPostExecute. The guide is shown while the "guide"
         * preference is false, and its OK button sets that preference, so the guide appears on
         * each start until the user confirms it once.
         */
        protected void onInitFinished(Integer param)
        {
            hideLogo();

            if (!DeviceUtils.getBooleanPreference(context, "guide"))
            {
                showGuideDialog();
            }

            activity.setupViewPager();

            Intent service = new Intent(context, ServiceSimplePie.class);
            context.startService(service);

            super.onPostExecute(param);
        }

        @Override
        protected Integer doInBackground(Integer... params)
        {
            return initInBackground(params);
        }

        @Override
        protected void onPostExecute(Integer param)
        {
            onInitFinished(param);
        }

        @Override
        protected void onCancelled()
        {
        }
    }

    /**
     * The dialog is not cancelable, and its key listener returns true for every key, so all keys
     * are consumed and only the OK button or the double-back exit closes it.
     */
    private void showGuideDialog()
    {
        final LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View dlgView = inflater.inflate(R.layout.dialog_guide, (ViewGroup) activity.findViewById(R.id.layout_root));
        final AlertDialog dialog = new AlertDialog.Builder(activity, R.style.AppTheme).create();

        dialog.setView(dlgView);
        dialog.setCancelable(false);

        dialog.setOnKeyListener(new DialogInterface.OnKeyListener()
        {
            public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent event)
            {
                switch (keyCode)
                {
                    case KeyEvent.KEYCODE_BACK:
                        if (event.getAction() == KeyEvent.ACTION_UP)
                        {
                            // Worked example with lastBackPressTime 0: a back release at 10000 ms
                            // shows the toast and stores 10000. Another release at 11500 is within
                            // 12000, so the activity finishes. A release at 12500 would show the
                            // toast again.
                            if (System.currentTimeMillis() > lastBackPressTime + 2000)
                            {
                                lastBackPressTime = System.currentTimeMillis();
                                Toast.makeText(activity, resources.getString(R.string.alret_finish), Toast.LENGTH_SHORT).show();
                            }
                            else if (System.currentTimeMillis() <= lastBackPressTime + 2000)
                            {
                                activity.finish();
                            }
                        }
                }
                return true;
            }
        });

        dialog.show();

        Button bt_ok = (Button) dlgView.findViewById(R.id.bt_ok);
        bt_ok.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View view)
            {
                // Once saved, onInitFinished no longer shows this dialog.
                DeviceUtils.saveBooleanPreference(context, "guide", true);
                dialog.dismiss();
            }
        });
    }

    /**
     * Each call starts a new InitTask, which connects the API helper and runs the view steps
     * again; initDataStore still builds the store only once.
     */
    public void startInit()
    {
        new InitTask().execute(0);
    }

    /**
     * Runs the same loads as initDataStore but skips initArrays and the creation step, so
     * dataStore must already exist. Call it only after InitTask's background step has finished.
     */
    public void refreshDataStore()
    {
        dataStore.load();
        dataStore.loadAreaData();
        dataStore.loadPieData();
    }

    /**
     * Shows a two-panel accessibility guide: bt_1 slides to container2 and bt_2 slides back to
     * container1. The back key uses the same double-press exit as showGuideDialog and shares
     * lastBackPressTime with it.
     */
    public void showAccGuide()
    {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View dlgView = inflater.inflate(R.layout.dialog_accguide, (ViewGroup) activity.findViewById(R.id.layout_root));

        final LinearLayout container1 = (LinearLayout) dlgView.findViewById(R.id.ll_container1);
        final LinearLayout container2 = (LinearLayout) dlgView.findViewById(R.id.ll_container2);

        final Button bt_1 = (Button) dlgView.findViewById(R.id.bt_1);
        final Button bt_2 = (Button) dlgView.findViewById(R.id.bt_2);
        final Button bt_3 = (Button) dlgView.findViewById(R.id.bt_3);

        final AlertDialog dialog = new AlertDialog.Builder(AppController.getInstance(context).getActivity(), R.style.AppTheme).create();

        dialog.setView(dlgView);
        dialog.setCancelable(false);

        dialog.setOnKeyListener(new DialogInterface.OnKeyListener()
        {
            public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent event)
            {
                switch (keyCode)
                {
                    case KeyEvent.KEYCODE_BACK:
                        if (event.getAction() == KeyEvent.ACTION_UP)
                        {
                            if (System.currentTimeMillis() > lastBackPressTime + 2000)
                            {
                                lastBackPressTime = System.currentTimeMillis();
                                Toast.makeText(activity, resources.getString(R.string.alret_finish), Toast.LENGTH_SHORT).show();
                            }
                            else if (System.currentTimeMillis() <= lastBackPressTime + 2000)
                            {
                                activity.finish();
                            }
                        }
                }
                return true;
            }
        });

        dialog.show();

        bt_1.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {

                // Disabling the button for 300 ms drops repeated taps while the slide animations
                // start, so a quick double tap can't swap the panels twice.
                bt_1.setEnabled(false);

                bt_1.postDelayed(new Runnable()
                {
                    public void run()
                    {
                        bt_1.setEnabled(true);
                    }
                }, 300);

                container2.setVisibility(View.VISIBLE);
                container2.startAnimation(DeviceUtils.loadAnimation(context, R.anim.guide_slide_from_left));

                container1.setVisibility(View.GONE);
                container1.startAnimation(DeviceUtils.loadAnimation(context, R.anim.guide_slide_to_right));
            }
        });

        bt_2.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {

                // Same 300 ms tap lock as bt_1, for the reverse slide.
                bt_2.setEnabled(false);

                bt_2.postDelayed(new Runnable()
                {
                    public void run()
                    {
                        bt_2.setEnabled(true);
                    }
                }, 300);

                container1.setVisibility(View.VISIBLE);
                container1.startAnimation(DeviceUtils.loadAnimation(context, R.anim.guide_slide_from_right));

                container2.setVisibility(View.GONE);
                container2.startAnimation(DeviceUtils.loadAnimation(context, R.anim.guide_slide_to_left));
            }
        });

        bt_3.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                dialog.dismiss();
                // The "acc" extra makes ServiceCheckPermission open the accessibility settings and
                // poll until the service is enabled. The activity finishes right after the service
                // is started.
                activity.startService(new Intent(activity, ServiceCheckPermission.class).putExtra("message", "acc"));
                activity.finish();
            }
        });

    }

    /**
     * The listed test device IDs make those devices receive test ads instead of live ones.
     */
    public AdRequest buildAdRequest()
    {
        return new AdRequest.Builder().addTestDevice("0E228C319D46930168E8F1709A855A8A").addTestDevice("7FDAE70666EECBFC123EE69984DEF93E")
                .addTestDevice("C84FD0D2B3774B893F387EFF478C7DDD").addTestDevice("9C8F3A985170A07EB303FE6B3CBCE6E8").addTestDevice("E6CEB9B14752A94B7563D60064DCB645").addTestDevice("7BA516E83B92128385DDD49B819A9194")
                .addTestDevice("43767DEEB240271C454C5CBB0E45BFC5").addTestDevice("199ECC03C04B31B714AE67060B16EA35").addTestDevice("D922EA6CCF0BC6833AED7BE143C05C4B").addTestDevice("7820C53C6DF35748203F82457BB18400")
                .addTestDevice("49F4ADFA7A1376CEC3C5C503C7033662").build();
    }

}
