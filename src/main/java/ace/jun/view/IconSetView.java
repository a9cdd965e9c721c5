/*
 * Shows the pie's icon sets as a selectable list and offers extra icons through a purchase. After
 * construction, init must be called. It reads resources and starts a background thread that builds
 * one IconSet per name. Only then, back on the UI thread, does bindViews create the RecyclerView
 * adapter and the premium button handler. Picking an icon goes through selectIcon, which stores
 * the choice in the shared AreaPrefs and tells ServiceSimplePie to refresh. Purchase results
 * arrive through two AdHelper callbacks; for a premium user both refresh the adapter, hide the
 * premium button and stop ads.
 */
package ace.jun.view;

import ace.jun.billing.AdHelper;
import ace.jun.cache.AreaPrefs;
import ace.jun.prefs.AppController;
import ace.jun.service.ServiceSimplePie;
import ace.jun.simplepie.IconListAdapter;
import ace.jun.simplepie.IconSet;
import ace.jun.simplepie.MainActivity;
import ace.jun.simplepie.R;
import ace.jun.tool.AppLog;
import ace.jun.tool.DeviceUtils;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;

import java.util.ArrayList;
import java.util.List;

/**
 * Icon view
 * Pager item
 */
public class IconSetView {

    private final String tag = "IconSetView";
    // view
    private View rootView;
    private Context context;
    private Resources resources;
    private MainActivity activity;
    private RecyclerView iconList;
    private Button premiumButton;
    // data
    private String[] iconNames;
    /**
     * Filled on the loader thread in loadIcons and handed to IconListAdapter in bindViews. The
     * adapter is created only after the loop finishes, so it receives the complete list.
     */
    private List<IconSet> iconItems;
    private IconListAdapter adapter;
    /**
     * Parallel resource arrays indexed like iconNames: entry i of each supplies the back,
     * home and recent drawable of icon set i.
     */
    private TypedArray backIcons, homeIcons, recentIcons;
    // pref
    private AreaPrefs prefs;

    /**
     * Registered with AdHelper in init. The callback may arrive off the UI thread, so all view
     * work is posted through runOnUiThread. It uses adapter and premiumButton, which are assigned
     * only once bindViews has run.
     */
    AdHelper.IconPurchaseListener iconPurchaseListener = new AdHelper.IconPurchaseListener() {
        @Override
        public void onPurchaseResult(final boolean isPremium) {
            AppLog.debug(tag, "onIconPurchaseListener");
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    if (isPremium) {
                        AppLog.debug(tag, "destroyAd");
                        adapter.notifyDataSetChanged();
                        premiumButton.setVisibility(View.GONE);
                        DeviceUtils.saveBooleanPreference(context, "icon", isPremium);
                        activity.destroyAds();
                    } else {
                        // On a negative result, the "icon" flag saved by an earlier successful
                        // purchase still unlocks the icons; with no flag saved, nothing changes
                        // apart from the log line.
                        if (DeviceUtils.getBooleanPreference(context, "icon")){
                            AppLog.debug(tag, "destroyAd");
                            adapter.notifyDataSetChanged();
                            premiumButton.setVisibility(View.GONE);
                            activity.destroyAds();
                        }else {
                            AppLog.debug(tag, "fail");
                        }
                    }
                }
            });
        }
    };

    /**
     * Save prefs
     *
     * @param key   Preference id
     * @param value Preference value
     */
    private void savePref(int key, int value) {
        // Writes into the shared prefs only; selectIcon follows it with prefs.savePieData.
        prefs.setPie(key, value);
    }

    /**
     * Icon view constructor
     *
     * @param rootView Pager layout
     */
    public IconSetView(View rootView) {
        context = rootView.getContext();
        this.rootView = rootView;
    }

    /**
     * Load icon resources
     */
    private void loadResources() {
        // activity and prefs come from the AppController singleton. activity is needed later by
        // loadIcons to post the binding back to the UI thread.
        activity = AppController.getInstance(context).getActivity();

        resources = context.getResources();

        prefs = AppController.getInstance(context).getDataStore();

        iconItems = new ArrayList<>();
        iconNames = resources.getStringArray(R.array.icons_name);
        backIcons = resources.obtainTypedArray(R.array.icons_back);
        homeIcons = resources.obtainTypedArray(R.array.icons_home);
        recentIcons = resources.obtainTypedArray(R.array.icons_recent);

        // Called last because the loader thread reads iconNames and the three typed arrays
        // assigned above.
        loadIcons();
    }

    /**
     * Load icons
     */
    private void loadIcons() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Assumes each typed array holds at least iconNames.length entries; getResourceId
                // falls back to -1 for a slot without a resource.
                for (int i = 0; i < iconNames.length; i++) {
                    AppLog.debug(tag, iconNames[i]);
                    IconSet item = new IconSet(iconNames[i]);
                    item.setBackIcon(resources.getDrawable(backIcons.getResourceId(i, -1)));
                    item.setHomeIcon(resources.getDrawable(homeIcons.getResourceId(i, -1)));
                    item.setRecentIcon(resources.getDrawable(recentIcons.getResourceId(i, -1)));
                    iconItems.add(item);
                }
                backIcons.recycle();
                homeIcons.recycle();
                recentIcons.recycle();

                // Views may only be touched on the UI thread, so binding is posted there once
                // every item is built. With an empty name array, the list is bound with no items.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        bindViews();
                    }
                });
            }
        }).start();
    }

    /**
     * Bind icon view
     */
    private void bindViews() {
        iconList = (RecyclerView) rootView.findViewById(R.id.rv_icons);
        premiumButton = (Button) rootView.findViewById(R.id.icon_premium);

        // linear layout manager
        adapter = new IconListAdapter(context, this, iconItems);
        LinearLayoutManager manager = new LinearLayoutManager(context);
        iconList.setLayoutManager(manager);
        iconList.setItemAnimator(new DefaultItemAnimator());
        iconList.setAdapter(adapter);
        adapter.notifyDataSetChanged();

        premiumButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showPurchaseDialog();
            }
        });

        // The button starts visible and is hidden here if AdHelper already reports premium.
        // Otherwise the purchase callbacks hide it after a successful result.
        if (AdHelper.getInstance(context).isPremium()) {
            premiumButton.setVisibility(View.GONE);
        }
    }

    // --------- UI component init

    /**
     * View initialization
     */
    public void init() {
        AppLog.debug(tag, "init");
        loadResources();

        // The listener is set while the loader thread may still be running; bindViews runs later
        // on the UI thread.
        AdHelper.getInstance(context).setPurchaseCallback(iconPurchaseListener);
    }

    // --------- Adapter call

    /**
     * Update view
     *
     * @param pos Icon position
     */
    public void selectIcon(final int pos) {
        // Called by the adapter with the chosen row index. The preference write and the service
        // start run on a worker thread. Key 0 holds the icon index, and the intent carries the
        // pair [0, pos] under "BUTTONREFRESH", e.g. [0, 3] for the fourth set.
        new Thread(new Runnable() {
            @Override
            public void run() {
                AppLog.debug(tag, "icon : " + pos);
                savePref(0, pos);
                prefs.savePieData();

                ArrayList<Integer> data = new ArrayList<Integer>();
                data.add(0);
                data.add(pos);

                Intent intent = new Intent(context, ServiceSimplePie.class);
                intent.putIntegerArrayListExtra("BUTTONREFRESH", data);
                context.startService(intent);
            }
        }).start();
    }

    /**
     * Purchase icons
     */
    public void purchaseIcons() {
        // The progress shown here is hidden in purchaseListener once AdHelper answers. The
        // callback is set before checkPremium so that the answer reaches purchaseListener.
        AppController.getInstance(context).showProgress(context.getResources().getString(R.string.dia_loading));
        AdHelper.getInstance(context).setPremiumCallback(purchaseListener);
        AdHelper.getInstance(context).checkPremium();

    }

    public void showPurchaseDialog() {

        new AlertDialog.Builder(activity).setTitle(resources.getString(R.string.purchase_icons)).setCancelable(true).
                setMessage(resources.getString(R.string.icon_purchase_content))
                .setPositiveButton(R.string.icon_purchase, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        purchaseIcons();
                    }
                }).setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        }).show();

    }

    /**
     * Answers the premium check started by purchaseIcons. A premium user gets the icons unlocked
     * and the "icon" flag saved; anyone else is sent straight into AdHelper's purchase flow.
     */
    AdHelper.AdEventListener purchaseListener = new AdHelper.AdEventListener() {
        @Override
        public void onPremiumStatus(final boolean isPremium) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    AppController.getInstance(context).hideProgress();
                    if (isPremium) {
                        AppLog.debug(tag, "destroyAd");
                        adapter.notifyDataSetChanged();
                        premiumButton.setVisibility(View.GONE);
                        DeviceUtils.saveBooleanPreference(context, "icon", isPremium);
                        activity.destroyAds();
                    } else {
                        AdHelper.getInstance(context).launchPurchase();
                    }
                }
            });

        }

    };
}
