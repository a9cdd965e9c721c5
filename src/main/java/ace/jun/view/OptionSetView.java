/*
 * Drives the options page of the pie: a collapsible panel with an animation switch, four seek bars
 * for size, inner size and the two vibration strengths, and three colour swatches for icon, focus
 * and background. init must run first, in the order initData, bindViews, bindListeners, because
 * bindViews reads prefs and borderDrawable and bindListeners needs the bound views. Every change
 * is written into the shared AreaPrefs by integer key, saved with savePieData, and sent to
 * ServiceSimplePie as an integer list of key/value pairs. refresh re-reads the stored values into
 * the widgets without firing the listeners.
 */
package ace.jun.view;

import ace.jun.cache.AreaPrefs;
import ace.jun.colorpicker.BorderDrawable;
import ace.jun.colorpicker.ColorPickerDialog;
import ace.jun.prefs.AppController;
import ace.jun.service.ServiceSimplePie;
import ace.jun.simplepie.R;
import ace.jun.tool.AppLog;
import ace.jun.tool.DeviceUtils;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Option view
 */
public class OptionSetView {

    private final String tag = "OptionSetView";
    // view
    private View rootView;
    private Context context;
    private Resources resources;
    private Activity activity;
    private FrameLayout iconColorFrame, focusColorFrame, backColorFrame;
    private LinearLayout opLayout, containerLayout;
    private SwitchCompat animSwitch;
    private ImageView expandIcon, iconColorImage, focusColorImage, backColorImage;
    private TextView iconColorText, focusColorText, backColorText;
    // data
    private BorderDrawable borderDrawable;
    // pref
    private AreaPrefs prefs;
    // color type
    private final int iconType = 0, focusType = 1, backType = 2;
    // seekbar
    private SeekBar sizeBar, innerSizeBar, focusVibrationBar, selectVibrationBar;

    /**
     * Save prefs
     *
     * @param key   Pref id
     * @param value Pref value
     */
    private void setPref(int key, int value) {
        // Writes into prefs only; every caller follows its writes with prefs.savePieData.
        prefs.setPie(key, value);
    }

    /**
     * Option view constructor
     *
     * @param rootView Pager layout
     */
    public OptionSetView(View rootView) {
        context = rootView.getContext();
        this.rootView = rootView;
    }

    /**
     * Show color picker dialog
     *
     * @param color         Color
     * @param originalColor Selected color
     * @param alpha         Alpha
     * @param type          Menu type
     */
    private void showColorPicker(int color, int originalColor, int alpha, final int type) {
        // color, originalColor and alpha are the three stored values for one swatch, for example
        // keys 13, 21 and 17 for icons. The click listeners read them just before opening the
        // picker.
        final ColorPickerDialog picker = new ColorPickerDialog(activity, originalColor);

        picker.setOldColor(color);
        picker.setAlpha(alpha);
        picker.setAlphaVisibility(View.VISIBLE);

        // OK handler. picker is final so that the worker thread can read the chosen colour,
        // original colour and alpha after the dialog closes.
        picker.setButton(resources.getString(android.R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                AppLog.debug("setColor", picker.getColor() + "");
                // The preference writes and the service start run on a worker thread; only the
                // swatch update is posted back to the UI thread.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        ArrayList<Integer> data;
                        Intent intent;
                        // keys per type: color, selected color, alpha
                        if (type == iconType) {
                            // For icons, the colour goes to key 13, the picker's original colour
                            // to 21 and the alpha to 17. The intent carries only colour and alpha
                            // as pairs, e.g. [13, colour, 17, 60] for an alpha of 60.
                            setPref(13, picker.getColor());
                            setPref(21, picker.getOriginalColor());
                            setPref(17, picker.getColorAlpha());
                            data = new ArrayList<Integer>();
                            data.add(13);
                            data.add(picker.getColor());
                            data.add(17);
                            data.add(picker.getColorAlpha());
                            intent = new Intent(context, ServiceSimplePie.class);
                            intent.putIntegerArrayListExtra("ICONCOLORREFRESH", data);
                            context.startService(intent);
                            // Mirrors the new choice on the swatch: an alpha of 60 becomes a view
                            // alpha of 0.6f, the same scaling bindViews applies on the next load.
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    iconColorText.setBackgroundColor(picker.getColor());
                                    iconColorText.setAlpha(picker.getColorAlpha() / 100f);
                                }
                            });
                        } else if (type == focusType) {
                            setPref(14, picker.getColor());
                            setPref(23, picker.getOriginalColor());
                            setPref(19, picker.getColorAlpha());
                            data = new ArrayList<Integer>();
                            data.add(14);
                            data.add(picker.getColor());
                            data.add(19);
                            data.add(picker.getColorAlpha());
                            intent = new Intent(context, ServiceSimplePie.class);
                            // Focus and background colours share the "PIECOLORREFRESH" action. The
                            // two are told apart only by the keys in the list: 14 and 19 here
                            // against 15 and 18 below.
                            intent.putIntegerArrayListExtra("PIECOLORREFRESH", data);
                            context.startService(intent);
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    focusColorText.setBackgroundColor(picker.getColor());
                                    focusColorText.setAlpha(picker.getColorAlpha() / 100f);
                                }
                            });
                        } else if (type == backType) {
                            // Background keys: colour 15, original colour 22, alpha 18. The alpha
                            // keys do not follow type order, since the focus alpha is 19.
                            setPref(15, picker.getColor());
                            setPref(22, picker.getOriginalColor());
                            setPref(18, picker.getColorAlpha());
                            data = new ArrayList<Integer>();
                            data.add(15);
                            data.add(picker.getColor());
                            data.add(18);
                            data.add(picker.getColorAlpha());
                            intent = new Intent(context, ServiceSimplePie.class);
                            intent.putIntegerArrayListExtra("PIECOLORREFRESH", data);
                            context.startService(intent);
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    backColorText.setBackgroundColor(picker.getColor());
                                    backColorText.setAlpha(picker.getColorAlpha() / 100f);
                                }
                            });
                        }
                        // One save covers all three writes of whichever branch ran. For any other
                        // type nothing is written, but savePieData still runs.
                        prefs.savePieData();
                    }
                }).start();
            }
        });
        // Cancel leaves prefs and the swatch untouched.
        picker.setButton2(resources.getString(android.R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        picker.show();
    }

    /**
     * @param key Pref key
     * @return Pref value
     */
    private boolean getBoolPref(int key) {
        // Turns the stored int for key into a boolean through DeviceUtils.isSwitchOn. Here it is
        // used only for key 7, the animation switch.
        return DeviceUtils.isSwitchOn(getPref(key));
    }

    /**
     * @param key Pref key
     * @return Pref value
     */
    private int getPref(int key) {
        return prefs.getPie(key);
    }

    /**
     * Load data
     */
    private void initData() {
        // Registers this view with AppController. The activity obtained here opens the colour
        // dialogs and receives UI work posted from worker threads.
        AppController.getInstance(context).setOptionSetView(this);

        activity = AppController.getInstance(context).getActivity();

        resources = context.getResources();

        prefs = AppController.getInstance(context).getDataStore();

        // One BorderDrawable, 9dp converted to pixels, is shared by the three swatch images.
        borderDrawable = new BorderDrawable((int) DeviceUtils.dipToPixels(resources, 9.0F));
    }

    /**
     * Bind view
     */
    private void bindViews() {
        opLayout = (LinearLayout) rootView.findViewById(R.id.ll_op);
        containerLayout = (LinearLayout) rootView.findViewById(R.id.ll_containerop);
        animSwitch = (SwitchCompat) rootView.findViewById(R.id.sw_anim);
        sizeBar = (SeekBar) rootView.findViewById(R.id.sb_sizeop);
        innerSizeBar = (SeekBar) rootView.findViewById(R.id.sb_innersizeop);
        focusVibrationBar = (SeekBar) rootView.findViewById(R.id.sb_vibrationfocus);
        selectVibrationBar = (SeekBar) rootView.findViewById(R.id.sb_vibrationselect);
        expandIcon = (ImageView) rootView.findViewById(R.id.iv_expendop);
        iconColorFrame = (FrameLayout) rootView.findViewById(R.id.fl_iconcolorop);
        focusColorFrame = (FrameLayout) rootView.findViewById(R.id.fl_focuscolorop);
        backColorFrame = (FrameLayout) rootView.findViewById(R.id.fl_backcolorop);
        iconColorImage = (ImageView) rootView.findViewById(R.id.iv_iconcolorop);
        focusColorImage = (ImageView) rootView.findViewById(R.id.iv_focuscolorop);
        backColorImage = (ImageView) rootView.findViewById(R.id.iv_backcolorop);
        iconColorText = (TextView) rootView.findViewById(R.id.tv_iconcolorop);
        focusColorText = (TextView) rootView.findViewById(R.id.tv_focuscolorop);
        backColorText = (TextView) rootView.findViewById(R.id.tv_backcolorop);

        // Seek bar ranges come from resources, so the size bars run in pixels up to pie_max_size
        // and pie_max_innersize. Both vibration bars share pie_max_vibration.
        sizeBar.setMax(resources.getDimensionPixelSize(R.dimen.pie_max_size));
        innerSizeBar.setMax(resources.getDimensionPixelSize(R.dimen.pie_max_innersize));
        focusVibrationBar.setMax(resources.getInteger(R.integer.pie_max_vibration));
        selectVibrationBar.setMax(resources.getInteger(R.integer.pie_max_vibration));

        iconColorImage.setBackground(borderDrawable);
        focusColorImage.setBackground(borderDrawable);
        backColorImage.setBackground(borderDrawable);

        // colors and alphas
        iconColorText.setBackgroundColor(getPref(13));
        // Alphas are stored on a 0–100 scale and divided by 100f, e.g. 100 gives full opacity. The
        // focus alpha is key 19 and the background alpha key 18.
        focusColorText.setBackgroundColor(getPref(14));
        backColorText.setBackgroundColor(getPref(15));
        iconColorText.setAlpha(getPref(17) / 100f);
        focusColorText.setAlpha(getPref(19) / 100f);
        backColorText.setAlpha(getPref(18) / 100f);

        // animation, size, inner size, focus and select vibration
        animSwitch.setChecked(getBoolPref(7));
        // These values are set before bindListeners runs in init, so they do not write back to
        // prefs. Key 11 feeds the focus bar and key 10 the select bar.
        sizeBar.setProgress(getPref(8));
        innerSizeBar.setProgress(getPref(9));
        focusVibrationBar.setProgress(getPref(11));
        selectVibrationBar.setProgress(getPref(10));
    }

    // --------- UI listeners

    private View.OnClickListener expandListener = new View.OnClickListener() {
        // Toggles the option container between VISIBLE and GONE and swaps the arrow icon. Any
        // state other than GONE, INVISIBLE included, is treated as shown and gets hidden.
        @Override
        public void onClick(View v) {
            if (containerLayout.getVisibility() == View.GONE) {
                containerLayout.setVisibility(View.VISIBLE);
                expandIcon.setImageDrawable(resources.getDrawable(R.drawable.ic_expand_less_white_36dp));
            } else {
                containerLayout.setVisibility(View.GONE);
                expandIcon.setImageDrawable(resources.getDrawable(R.drawable.ic_expand_more_white_36dp));
            }
        }
    };

    /**
     * Bind listeners
     */
    private void bindListeners() {
        // Shared by init and refresh. refresh detaches every listener except the expand one first,
        // and this call reattaches them after the widgets have been reset.
        opLayout.setOnClickListener(expandListener);
        animSwitch.setOnCheckedChangeListener(animListener);
        sizeBar.setOnSeekBarChangeListener(sizeListener);
        innerSizeBar.setOnSeekBarChangeListener(innerSizeListener);
        focusVibrationBar.setOnSeekBarChangeListener(focusVibrationListener);
        selectVibrationBar.setOnSeekBarChangeListener(selectVibrationListener);
        iconColorFrame.setOnClickListener(iconColorListener);
        focusColorFrame.setOnClickListener(focusColorListener);
        backColorFrame.setOnClickListener(backColorListener);
    }

    /**
     * The switch is disabled while the worker saves key 7 and notifies the service, then enabled
     * again, to block further toggles until the write is done.
     */
    private CompoundButton.OnCheckedChangeListener animListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // The list becomes [7, 1] when checked or [7, 0] when unchecked, and it is
                    // sent under "OPREFRESH".
                    final ArrayList<Integer> data = new ArrayList<Integer>();
                    data.add(7);

                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            buttonView.setEnabled(false);
                        }
                    });

                    if (isChecked) {
                        setPref(7, 1);
                        data.add(1);
                    } else {
                        setPref(7, 0);
                        data.add(0);
                    }
                    // Saved before the service is started, the same order the seek bars use.
                    prefs.savePieData();
                    Intent intent = new Intent(context, ServiceSimplePie.class);
                    intent.putIntegerArrayListExtra("OPREFRESH", data);
                    context.startService(intent);

                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            buttonView.setEnabled(true);
                        }
                    });
                }
            }).start();
        }
    };
    /**
     * Each swatch reads its colour, original colour and alpha keys from prefs at click time: 13,
     * 21 and 17 for icons; 14, 23 and 19 for focus; 15, 22 and 18 for background.
     */
    private View.OnClickListener iconColorListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            showColorPicker(getPref(13), getPref(21), getPref(17), iconType);
        }
    };
    private View.OnClickListener focusColorListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            showColorPicker(getPref(14), getPref(23), getPref(19), focusType);
        }
    };
    private View.OnClickListener backColorListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            showColorPicker(getPref(15), getPref(22), getPref(18), backType);
        }
    };
    /**
     * Only onStopTrackingTouch acts, so dragging does nothing and a single write happens when the
     * finger lifts. A programmatic setProgress never reaches that callback.
     */
    private SeekBar.OnSeekBarChangeListener sizeListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(final SeekBar seekBar, int progress, boolean fromUser) {

        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(final SeekBar seekBar) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // The bar is disabled for the duration of the write and the service call, then
                    // enabled again. Both changes are posted because this code runs off the UI
                    // thread.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            seekBar.setEnabled(false);
                        }
                    });
                    // The progress is stored under key 8 and sent as [8, progress], e.g. [8, 120]
                    // for a 120 pixel size.
                    setPref(8, seekBar.getProgress());
                    prefs.savePieData();
                    ArrayList<Integer> data = new ArrayList<Integer>();
                    data.add(8);
                    data.add(seekBar.getProgress());
                    Intent intent = new Intent(context, ServiceSimplePie.class);
                    intent.putIntegerArrayListExtra("OPREFRESH", data);
                    context.startService(intent);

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
     * Same flow as sizeListener, but for key 9, the inner size, bounded by pie_max_innersize.
     */
    private SeekBar.OnSeekBarChangeListener innerSizeListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(final SeekBar seekBar, int progress, boolean fromUser) {
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(final SeekBar seekBar) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            seekBar.setEnabled(false);
                        }
                    });

                    setPref(9, seekBar.getProgress());
                    prefs.savePieData();
                    ArrayList<Integer> data = new ArrayList<Integer>();
                    data.add(9);
                    data.add(seekBar.getProgress());
                    Intent intent = new Intent(context, ServiceSimplePie.class);
                    intent.putIntegerArrayListExtra("OPREFRESH", data);
                    context.startService(intent);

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
     * Same flow for key 11, the vibration strength on focus, bounded by pie_max_vibration.
     */
    private SeekBar.OnSeekBarChangeListener focusVibrationListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(final SeekBar seekBar, int progress, boolean fromUser) {
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(final SeekBar seekBar) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            seekBar.setEnabled(false);
                        }
                    });
                    setPref(11, seekBar.getProgress());
                    prefs.savePieData();
                    ArrayList<Integer> data = new ArrayList<Integer>();
                    data.add(11);
                    data.add(seekBar.getProgress());
                    Intent intent = new Intent(context, ServiceSimplePie.class);
                    intent.putIntegerArrayListExtra("OPREFRESH", data);
                    context.startService(intent);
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
     * Same flow for key 10, the vibration strength on select. All four bars send under "OPREFRESH"
     * and differ only in the key.
     */
    private SeekBar.OnSeekBarChangeListener selectVibrationListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(final SeekBar seekBar, int progress, boolean fromUser) {
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(final SeekBar seekBar) {
            new Thread(new Runnable() {
                @Override
                public void run() {

                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            seekBar.setEnabled(false);
                        }
                    });

                    setPref(10, seekBar.getProgress());
                    prefs.savePieData();
                    ArrayList<Integer> data = new ArrayList<Integer>();
                    data.add(10);
                    data.add(seekBar.getProgress());
                    Intent intent = new Intent(context, ServiceSimplePie.class);
                    intent.putIntegerArrayListExtra("OPREFRESH", data);
                    context.startService(intent);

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

    // --------- UI component init

    /**
     * View initialisation
     */
    public void init() {
        // Must run once before refresh, since refresh uses the fields that bindViews assigns.
        AppLog.debug(tag, "init");
        initData();
        bindViews();
        bindListeners();
    }

    // -------- Adapter call

    /**
     * View reset
     */
    public void refresh() {
        // Listeners are detached first so that setChecked below does not fire animListener, which
        // would rewrite key 7 and start the service again. The expand listener stays attached.
        animSwitch.setOnCheckedChangeListener(null);
        sizeBar.setOnSeekBarChangeListener(null);
        innerSizeBar.setOnSeekBarChangeListener(null);
        focusVibrationBar.setOnSeekBarChangeListener(null);
        selectVibrationBar.setOnSeekBarChangeListener(null);
        iconColorFrame.setOnClickListener(null);
        focusColorFrame.setOnClickListener(null);
        backColorFrame.setOnClickListener(null);

        // init views
        iconColorText.setBackgroundColor(getPref(13));
        // Same reads as in bindViews, so the two must stay in step if a key changes.
        focusColorText.setBackgroundColor(getPref(14));
        backColorText.setBackgroundColor(getPref(15));
        iconColorText.setAlpha(getPref(17) / 100f);
        focusColorText.setAlpha(getPref(19) / 100f);
        backColorText.setAlpha(getPref(18) / 100f);

        animSwitch.setChecked(getBoolPref(7));
        sizeBar.setProgress(getPref(8));
        innerSizeBar.setProgress(getPref(9));
        focusVibrationBar.setProgress(getPref(11));
        selectVibrationBar.setProgress(getPref(10));

        // Listeners go back only after every widget holds its stored value.
        bindListeners();
    }
}
