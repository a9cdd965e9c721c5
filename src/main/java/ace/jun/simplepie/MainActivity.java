/*
 * Main settings screen: a three-tab ViewPager whose fragments build the settings, active-area and
 * icon editors. The activity registers itself with AppController in onCreate, which
 * setupActiveArea later reads back, and it forwards configuration changes to the area setting
 * view. It also runs a banner ad and a one-shot interstitial, and it routes activity results first
 * to the billing helper and then to a registered ResultHandler. It connects the API client helper
 * between onStart and onStop and needs two back presses within two seconds to exit.
 */
package ace.jun.simplepie;

import ace.jun.firebase.BackupAccount.ResultHandler;
import ace.jun.billing.AdHelper;
import ace.jun.prefs.AppController;
import ace.jun.tool.AppLog;
import ace.jun.tool.OverlayPermissionHelper;
import ace.jun.view.AreaSettingView;
import ace.jun.view.AreaView;
import ace.jun.view.ButtonSetView;
import ace.jun.view.ClockSetView;
import ace.jun.view.DataBackupView;
import ace.jun.view.IconSetView;
import ace.jun.view.OptionSetView;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

public class MainActivity extends AppCompatActivity {

    private AdView adView;
    private InterstitialAd interstitialAd;

    private SectionsPagerAdapter pagerAdapter;

    private final String logTag = "MainActivity";
    private long lastBackPressTime = 0;
    private ResultHandler resultHandler;
    /**
     * Set once the interstitial has been shown, so it appears at most once per activity instance;
     * onDestroy resets it.
     */
    private boolean interstitialShown;

    /**
     * Pager positions 0 to 2 become section numbers 1 to 3 in getItem, and the tabs take their
     * titles from getPageTitle.
     */
    public void setupViewPager() {
        pagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());

        // Set up the ViewPager with the sections adapter.

        ViewPager viewPager = (ViewPager) findViewById(R.id.container);
        viewPager.setAdapter(pagerAdapter);

        TabLayout tabLayout = (TabLayout) findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(viewPager);

        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Positions 1 and 2 are the active-area and icon tabs. The interstitial shows only
                // if it has already loaded, and a loading progress is shown first that onAdClosed
                // hides.
                if (position == 1 || position == 2) {
                    AppLog.info("onPageSelected","Setting");

                    if(interstitialAd != null && !interstitialShown) {
                        if(interstitialAd.isLoaded()) {
                            AppController.getInstance(getApplicationContext()).showProgress(getString(R.string.dia_loading));
                            AppLog.info("onPageSelected","show");
                            interstitialAd.show();
                            interstitialShown = true;
                        }
                    }
                }
            }
        });
    }

    /**
     * The handler receives any activity result the billing helper does not claim; setting a new
     * one replaces the old.
     */
    public void setResultHandler(ResultHandler handler) {
        this.resultHandler = handler;
    }

    /**
     * The banner is made visible only once an ad has loaded. The method does nothing after
     * destroyAds has cleared adView.
     */
    public void loadBannerAd() {
        if (adView != null) {
            AppLog.debug(logTag,"loadAd");
            adView.loadAd(AppController.getInstance(getApplicationContext()).buildAdRequest());
            adView.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    adView.setVisibility(View.VISIBLE);

                    super.onAdLoaded();
                }
            });
        }
    }

    /**
     * Creates a fresh interstitial and starts loading it; the page listener shows it only once
     * isLoaded is true. Closing the ad hides the progress that was shown before show().
     */
    public void loadInterstitialAd() {
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
        interstitialAd.loadAd(AppController.getInstance(getApplicationContext()).buildAdRequest());
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                AppLog.debug("ads","CLOSE");
                AppController.getInstance(getApplicationContext()).hideProgress();
                super.onAdClosed();
            }
        });
    }

    public void resumeAds() {
        if (adView != null)
            adView.resume();
    }

    public void pauseAds() {
        if (adView != null)
            adView.pause();
    }

    /**
     * Clearing both references makes resumeAds, pauseAds and the page listener skip ads from then
     * on.
     */
    public void destroyAds() {
        if (adView != null) {
            adView.destroy();
            adView.setVisibility(View.GONE);
            adView = null;
        }
        interstitialAd = null;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        AppLog.debug(logTag,"onActivityResult requestCode : " + requestCode);
        AppLog.debug(logTag,"onActivityResult resultCode : " + resultCode);

        // The billing helper gets the first look, and when it reports the result handled, the
        // ResultHandler is not called.
        if (AdHelper.getInstance(getApplicationContext()).getHelper() != null) {
            if (AdHelper.getInstance(getApplicationContext()).getHelper().handleResult(requestCode, resultCode, data)) {
                return;
            }
        }
        if (resultHandler != null) {
            resultHandler.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * The superclass always sees the change; the area setting view sees it only when AppController
     * holds one.
     */
    public void onConfigurationChanged(Configuration config) {
        super.onConfigurationChanged(config);
        if (AppController.getInstance(getApplicationContext()).getAreaSettingView() != null)
            AppController.getInstance(getApplicationContext()).getAreaSettingView().onConfigurationChanged(config);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppLog.debug(logTag,"onCreate");
        setContentView(R.layout.activity_main);

        adView = (AdView) findViewById(R.id.adView);
        // setupActiveArea creates its AreaView from the activity AppController returns, so this
        // registration must come before that tab is built.
        AppController.getInstance(getApplicationContext()).setActivity(this);
        OverlayPermissionHelper.getInstance(getApplicationContext()).checkPermission();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AppLog.debug(logTag,"onDestroy");
        AdHelper.getInstance(getApplicationContext()).destroy();
        interstitialShown = false;
        destroyAds();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean ret = true;
        if (keyCode == KeyEvent.KEYCODE_BACK) {

            // A first press, or one more than 2000 ms after the last, only shows a toast and
            // consumes the key. For example, a press at 10000 ms sets the mark; a press at 11500
            // ms falls within 12000 and finishes, while one at 12500 ms shows the toast again.
            if (System.currentTimeMillis() > lastBackPressTime + 2000) {
                lastBackPressTime = System.currentTimeMillis();
                Toast.makeText(this, getString(R.string.alret_finish), Toast.LENGTH_LONG)
                        .show();
                return ret;
            }

            if (System.currentTimeMillis() <= lastBackPressTime + 2000) {
                finish();
            }
        }
        // Other keys, and the back press that finishes, still go through the default handling.
        ret = super.onKeyDown(keyCode, event);
        return ret;
    }

    @Override
    protected void onPause() {
        super.onPause();
        AppLog.debug(logTag,"onPause");
        pauseAds();
    }

    @Override
    protected void onResume() {
        super.onResume();
        AppLog.debug(logTag,"onResume");
        resumeAds();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Clearing after super discards everything, including the state the superclass just saved,
        // so nothing from it is restored when the activity is recreated.
        outState.clear();
    }

    @Override
    public void onStart() {
        super.onStart();
        AppLog.debug(logTag,"onStart");
        // Connected while the activity is started and disconnected in onStop, so the helper is
        // connected only between these two callbacks.
        AppController.getInstance(getApplicationContext()).getApiClientHelper().connect();
    }

    @Override
    public void onStop() {
        super.onStop();
        AppLog.debug(logTag,"onStop");
        AppController.getInstance(getApplicationContext()).getApiClientHelper().disconnect();
    }

    /**
     * One fragment class serves all three tabs; the section_number argument picks the layout and
     * which view helpers are built on it.
     */
    public static class SectionFragment extends Fragment {
        private final int settingsSection = 1;
        private final int activeSection = 2;
        private final int iconSection = 3;

        public SectionFragment() {
        }

        /**
         * The number goes into the arguments bundle so it survives when the framework recreates
         * the fragment through the empty constructor.
         */
        public static SectionFragment newInstance(int sectionNumber) {
            SectionFragment fragment = new SectionFragment();
            Bundle args = new Bundle();
            args.putInt("section_number", sectionNumber);
            fragment.setArguments(args);
            return fragment;
        }

        /**
         * AreaView is initialised before AreaSettingView, which is built around it and the tab's
         * root view.
         */
        private void setupActiveArea(View rootView) {
            AreaView areaView = new AreaView(AppController.getInstance(getContext()).getActivity());
            AreaSettingView settingsView = new AreaSettingView(rootView, areaView);

            areaView.init();
            settingsView.init();
        }

        /**
         * Each helper takes the same settings root view and sets up its own part of it; all are
         * constructed first, then initialised in a fixed order.
         */
        private void setupSettings(View root) {
            DataBackupView dataBackupView = new DataBackupView(root);
            ButtonSetView buttonSetView = new ButtonSetView(root);
            OptionSetView optionSetView = new OptionSetView(root);
            ClockSetView clockSetView = new ClockSetView(root);

            dataBackupView.init();
            buttonSetView.init();
            optionSetView.init();
            clockSetView.init();
        }

        private void setupIcons(View rootView){
            IconSetView iconSetView = new IconSetView(rootView);

            iconSetView.init();
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View rootView = null;

            // Section 1 is settings, 2 is the active area and 3 is icons; any other number falls
            // back to the active-area tab.
            switch (getArguments().getInt("section_number")) {
                case settingsSection:
                    rootView = inflater.inflate(R.layout.settings_layout, container, false);
                    setupSettings(rootView);
                    break;
                case iconSection:
                    rootView = inflater.inflate(R.layout.icon_layout, container, false);
                    setupIcons(rootView);
                    break;
                case activeSection:
                    rootView = inflater.inflate(R.layout.activetab_layout, container, false);
                    setupActiveArea(rootView);
                    break;
                default:
                    rootView = inflater.inflate(R.layout.activetab_layout, container, false);
                    setupActiveArea(rootView);
            }
            return rootView;
        }
    }

    public class SectionsPagerAdapter extends FragmentPagerAdapter {
        public SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Adds one because section numbers start at 1. For example, position 0 gives section
            // 1, the settings tab.
            return SectionFragment.newInstance(position + 1);
        }

        @Override
        public int getCount() {
            return 3;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Titles line up with getItem: position 0 is settings, 1 is active area and 2 is
            // icons; any other position yields null.
            String section = null;
            switch (position) {
                case 0:
                    section = getString(R.string.section_setting);
                    break;
                case 1:
                    section = getString(R.string.section_activearea);
                    break;
                case 2:
                    section = getString(R.string.section_icon);
                    break;
            }
            return section;
        }
    }
}
