/*
 * Drives the clock settings panel: it fills the switches, size bar and color swatches from integer
 * keys in the shared settings store, and turns each user change into a store write plus a service
 * start carrying the changed values. The constructor only keeps the view and its context. `init`
 * must run before anything else: it resolves `activity`, `resources` and `settings` from
 * `AppController`, looks up the views, loads their values, and only then attaches listeners. Each
 * change handler does its writes on a new worker thread and posts view updates back to the UI
 * thread. `reset` re-reads every value after the store has been replaced.
 */
package ace.jun.view;

import ace.jun.colorpicker.BorderDrawable;
import ace.jun.colorpicker.ColorPickerDialog;
import ace.jun.cache.AreaPrefs;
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

public class ClockSetView {

	private LinearLayout clockContainer;
	private LinearLayout clockRoot;
	private ImageView expandIcon;
	private SwitchCompat clockSwitch;
	private SwitchCompat batterySwitch;
	private SwitchCompat batteryBgSwitch;
	private SwitchCompat hourFormatSwitch;
	private FrameLayout textColorFrame;
	private FrameLayout batteryColorFrame;
	private ImageView textColorIcon;
	private ImageView batteryColorIcon;
	private TextView textColorView;
	private TextView batteryColorView;
	private SeekBar sizeSeekBar;
	private BorderDrawable borderDrawable;
	
	/**
	 * Stored values for the four switches: a checked switch is written as 1 and an unchecked one
	 * as 0; `isSwitchOn` turns them back into a checked state.
	 */
	private final int disabledValue = 0;
	private final int enabledValue = 1;
	
	private final String tag = "ClockSetView";
	
	/**
	 * `context` and `rootView` are set by the constructor; `activity`, `resources` and `settings`
	 * stay null until `bindSettings` runs inside `init`.
	 */
	private View rootView;
	private AreaPrefs settings;
	private Context context;
	private Activity activity;
	private Resources resources;
	
	public ClockSetView(View rootView) {
		context = rootView.getContext();
		this.rootView = rootView;
	}
	
	/**
	 * Writes and reads go to the pie section of `settings` by integer key; the handlers call
	 * `settings.savePieData` after their writes.
	 */
	private void saveValue(int key, int value) {
		settings.setPie(key, value);
	}

	private int loadValue(int key) {
		return settings.getPie(key);
	}
	
	private View.OnClickListener expandListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Only `GONE` opens the panel; `VISIBLE` or `INVISIBLE` both take the else branch and
			// collapse it, with the icon swapped to match.
			if (clockContainer.getVisibility() == View.GONE) {
				clockContainer.setVisibility(View.VISIBLE);
				expandIcon.setImageDrawable(resources.getDrawable(R.drawable.ic_expand_less_white_36dp));
			} else {
				clockContainer.setVisibility(View.GONE);
				expandIcon.setImageDrawable(resources.getDrawable(R.drawable.ic_expand_more_white_36dp));
			}
		}
	};

	// Each switch stores 1 or 0 under its setting key and sends the key/value pair to the service.
	private CompoundButton.OnCheckedChangeListener clockListener = new CompoundButton.OnCheckedChangeListener() {
		// Runs the store write and the service call on a worker thread. The switch is disabled at
		// once until both finish, so a second toggle cannot start while the first is still writing.
		@Override
		public void onCheckedChanged(final CompoundButton buttonView,
				final boolean isChecked) {
			// Disabled on the UI thread before the worker starts, so the switch is locked from the
			// moment of the tap.
			buttonView.setEnabled(false);
			new Thread(new Runnable() {
				@Override
				public void run() {
					// The extra sent to the service is a two-element list of key then value;
					// turning the clock switch on sends `[25, 1]`.
					final ArrayList<Integer> range = new ArrayList<Integer>();
					range.add(25);
					
					activity.runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							buttonView.setEnabled(false);							
						}
					});

					if (isChecked) {
						saveValue(25, enabledValue);
						range.add(enabledValue);
					} else {
						saveValue(25, disabledValue);
						range.add(disabledValue);
					}

					// The store is saved before the service is started, so the new value is
					// already written when the intent goes out.
					settings.savePieData();

					Intent intent = new Intent(context, ServiceSimplePie.class);
					intent.putIntegerArrayListExtra("CLOCKREFRESH", range);
					context.startService(intent);
					
					// Views may only be touched on the UI thread, so re-enabling is posted through
					// the activity rather than done on the worker.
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
	 * Same flow as the clock switch, using key 26; enabling it sends `[26, 1]`.
	 */
	private CompoundButton.OnCheckedChangeListener batteryListener = new CompoundButton.OnCheckedChangeListener() {
		
		@Override
		public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
			buttonView.setEnabled(false);
			new Thread(new Runnable() {
				
				@Override
				public void run() {
					final ArrayList<Integer> range = new ArrayList<Integer>();
					range.add(26);
					
					activity.runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							buttonView.setEnabled(false);							
						}
					});

					if (isChecked) {
						saveValue(26, enabledValue);
						range.add(enabledValue);
					} else {
						saveValue(26, disabledValue);
						range.add(disabledValue);
					}

					settings.savePieData();

					Intent intent = new Intent(context, ServiceSimplePie.class);
					intent.putIntegerArrayListExtra("CLOCKREFRESH", range);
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
	 * Same flow as the clock switch, using key 27.
	 */
	private CompoundButton.OnCheckedChangeListener batteryBgListener = new CompoundButton.OnCheckedChangeListener() {
		
		@Override
		public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
			buttonView.setEnabled(false);
			new Thread(new Runnable() {
				
				@Override
				public void run() {
					final ArrayList<Integer> range = new ArrayList<Integer>();
					range.add(27);
					
					activity.runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							buttonView.setEnabled(false);							
						}
					});

					if (isChecked) {
						saveValue(27, enabledValue);
						range.add(enabledValue);
					} else {
						saveValue(27, disabledValue);
						range.add(disabledValue);
					}

					settings.savePieData();

					Intent intent = new Intent(context, ServiceSimplePie.class);
					intent.putIntegerArrayListExtra("CLOCKREFRESH", range);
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
	 * Same flow as the clock switch, using key 28.
	 */
	private CompoundButton.OnCheckedChangeListener hourFormatListener = new CompoundButton.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(final CompoundButton buttonView,
				final boolean isChecked) {
			buttonView.setEnabled(false);
			new Thread(new Runnable() {

				@Override
				public void run() {
					final ArrayList<Integer> range = new ArrayList<Integer>();
					range.add(28);
					
					activity.runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							buttonView.setEnabled(false);							
						}
					});

					if (isChecked) {
						saveValue(28, enabledValue);
						range.add(enabledValue);
					} else {
						saveValue(28, disabledValue);
						range.add(disabledValue);
					}

					settings.savePieData();

					Intent intent = new Intent(context, ServiceSimplePie.class);
					intent.putIntegerArrayListExtra("CLOCKREFRESH", range);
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

	private View.OnClickListener textColorListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Passes the current color (key 30), the original color (key 32) and the alpha (key
			// 31); type 0 tells the OK handler to write the text-color keys.
			showColorDialog(loadValue(30), loadValue(32),
					loadValue(31), 0);
		}
	};
	
	private View.OnClickListener batteryColorListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// Battery color uses keys 33, 35 and 34 in the same roles; type 1 selects the battery
			// branch when OK is pressed.
			showColorDialog(loadValue(33), loadValue(35),
					loadValue(34), 1);
		}
	};

	private SeekBar.OnSeekBarChangeListener sizeListener = new SeekBar.OnSeekBarChangeListener() {
		@Override
		public void onStopTrackingTouch(final SeekBar seekBar) {
			seekBar.setEnabled(false);
			new Thread(new Runnable() {
				@Override
				public void run() {
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							seekBar.setEnabled(false);
						}
					});
					
					// The raw progress is stored, ranging from 0 to the maximum set in
					// `findViews`.
					saveValue(29, seekBar.getProgress());
					settings.savePieData();

					ArrayList<Integer> range = new ArrayList<Integer>();
					range.add(29);
					// The list carries key 29 and the progress; releasing at 40 sends `[29, 40]`.
					range.add(seekBar.getProgress());

					Intent intent = new Intent(context, ServiceSimplePie.class);
					intent.putIntegerArrayListExtra("CLOCKREFRESH", range);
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
		
		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
		}
		
		@Override
		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {
		}
	};

	private void showColorDialog(int color, int initColor, int alpha, final int type) {
		// The dialog opens on `initColor`, while `color` is shown as the old color for comparison.
		final ColorPickerDialog picker = new ColorPickerDialog(activity, initColor);
		picker.setOldColor(color);
		picker.setAlpha(alpha);
		picker.setAlphaVisibility(View.VISIBLE);
		picker.setButton(resources.getString(android.R.string.ok), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				AppLog.debug("setColor", "" + picker.getColor());
				// The OK handler moves the store writes and the service start onto a worker
				// thread; the swatch update is posted back to the UI thread.
				new Thread(new Runnable() {
					@Override
					public void run() {
						if (type == 0) {
							saveValue(30, picker.getColor());
							saveValue(32, picker.getOriginalColor());
							saveValue(31, picker.getColorAlpha());
							
							// The color extra lists key and value pairs in order: `[30, color, 31,
							// alpha]`. The original color is saved under key 32 but is not sent.
							ArrayList<Integer> range = new ArrayList<Integer>();
							range.add(30);
							range.add(picker.getColor());
							range.add(31);
							range.add(picker.getColorAlpha());

							Intent intent = new Intent(context, ServiceSimplePie.class);
							intent.putIntegerArrayListExtra("CLOCKCOLORREFRESH", range);
							context.startService(intent);
							
							activity.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									textColorView.setBackgroundColor(picker.getColor());
									// Alpha is divided by 100 to fit `View.setAlpha`'s 0–1 scale;
									// a stored 50 becomes 0.5f.
									textColorView.setAlpha(picker.getColorAlpha() / 100f);
								}
							});
						} else if (type == 1) {
							saveValue(33, picker.getColor());
							saveValue(35, picker.getOriginalColor());
							saveValue(34, picker.getColorAlpha());

							ArrayList<Integer> range = new ArrayList<Integer>();
							range.add(33);
							range.add(picker.getColor());
							range.add(34);
							range.add(picker.getColorAlpha());

							Intent intent = new Intent(context, ServiceSimplePie.class);
							intent.putIntegerArrayListExtra("CLOCKCOLORREFRESH", range);
							context.startService(intent);
							
							activity.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									batteryColorView.setBackgroundColor(picker.getColor());
									batteryColorView.setAlpha(picker.getColorAlpha() / 100f);
								}
							});
						}
						// Runs after either branch; a `type` other than 0 or 1 writes no keys, and
						// only this save happens.
						settings.savePieData();
					}					
				}).start();
			}
		});
		// Cancel writes nothing, so the stored colors and swatches stay as they were.
		picker.setButton2(resources.getString(android.R.string.cancel), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		picker.show();
	}

	private boolean isSwitchOn(int key) {
		// The stored 0/1 value is turned into a boolean through DeviceUtils.isSwitchOn.
		return DeviceUtils.isSwitchOn(loadValue(key));
	}
	
	/**
	 * Must run before findViews, which needs resources, settings and borderDrawable.
	 */
	private void bindSettings() {
		// Registers this instance so `DataBackupView` can fetch it through `getClockSetView()` and
		// call `reset` after a restore.
		AppController.getInstance(context).setClockSetView(this);
		activity = AppController.getInstance(context).getActivity();
		resources = context.getResources();
		settings = AppController.getInstance(context).getDataStore();
		// One border drawable, 9dp converted to pixels, is shared by both color icons.
		borderDrawable = new BorderDrawable((int) DeviceUtils.dipToPixels(
                resources, 9f));
	}

	private void findViews() {
		clockRoot = (LinearLayout) rootView.findViewById(R.id.ll_clock);
		clockContainer = (LinearLayout) rootView.findViewById(R.id.ll_containerclock);
		clockSwitch = (SwitchCompat) rootView.findViewById(R.id.sw_clock);
		batterySwitch = (SwitchCompat) rootView.findViewById(R.id.sw_battery);
		batteryBgSwitch = (SwitchCompat) rootView.findViewById(R.id.sw_batterybg);
		hourFormatSwitch = (SwitchCompat) rootView.findViewById(R.id.sw_hourformat);
		sizeSeekBar = (SeekBar) rootView.findViewById(R.id.sb_sizeclock);
		expandIcon = (ImageView) rootView.findViewById(R.id.iv_expendclock);
		textColorFrame = (FrameLayout) rootView.findViewById(R.id.fl_textcolor);
		batteryColorFrame = (FrameLayout) rootView.findViewById(R.id.fl_batterycolor);
		textColorIcon = (ImageView) rootView.findViewById(R.id.iv_textcolor);
		batteryColorIcon = (ImageView) rootView.findViewById(R.id.iv_batterycolor);
		textColorView = (TextView) rootView.findViewById(R.id.tv_textcolor);
		batteryColorView = (TextView) rootView.findViewById(R.id.tv_batterycolor);
		
		// The maximum is set before `setProgress` below because `SeekBar` clamps progress to its
		// max; a stored size above the default max would otherwise be cut down.
		sizeSeekBar.setMax(resources.getDimensionPixelSize(R.dimen.pietime_text_size_max));
		textColorIcon.setBackground(borderDrawable);
		batteryColorIcon.setBackground(borderDrawable);
		textColorView.setBackgroundColor(loadValue(30));
		batteryColorView.setBackgroundColor(loadValue(33));
		textColorView.setAlpha(loadValue(31) / 100f);
		batteryColorView.setAlpha(loadValue(34) / 100f);
		// These values are set before `bindListeners` runs, so loading them starts no threads,
		// writes or service calls.
		clockSwitch.setChecked(isSwitchOn(25));
		batterySwitch.setChecked(isSwitchOn(26));
		batteryBgSwitch.setChecked(isSwitchOn(27));
		hourFormatSwitch.setChecked(isSwitchOn(28));
		sizeSeekBar.setProgress(loadValue(29));
	}

	private void bindListeners() {
		clockRoot.setOnClickListener(expandListener);
		clockSwitch.setOnCheckedChangeListener(clockListener);
		batterySwitch.setOnCheckedChangeListener(batteryListener);
		batteryBgSwitch.setOnCheckedChangeListener(batteryBgListener);
		hourFormatSwitch.setOnCheckedChangeListener(hourFormatListener);
		sizeSeekBar.setOnSeekBarChangeListener(sizeListener);
		textColorFrame.setOnClickListener(textColorListener);
		batteryColorFrame.setOnClickListener(batteryColorListener);
	}
	
	/**
	 * The order matters: `findViews` needs `resources`, `settings` and `borderDrawable` from
	 * `bindSettings`, and `bindListeners` needs the views.
	 */
	public void init() {
		AppLog.debug(tag, "init");
		bindSettings();
		findViews();
		bindListeners();
	}
	
	public void reset() {
		// Listeners are detached first, so the `setChecked` and `setProgress` calls below don't
		// fire handlers that would write the values back and start the service.
		clockSwitch.setOnCheckedChangeListener(null);
		batterySwitch.setOnCheckedChangeListener(null);
		batteryBgSwitch.setOnCheckedChangeListener(null);
		hourFormatSwitch.setOnCheckedChangeListener(null);
		sizeSeekBar.setOnSeekBarChangeListener(null);
		textColorFrame.setOnClickListener(null);
		batteryColorFrame.setOnClickListener(null);

		textColorView.setBackgroundColor(loadValue(30));
		batteryColorView.setBackgroundColor(loadValue(33));
		textColorView.setAlpha(loadValue(31) / 100f);
		batteryColorView.setAlpha(loadValue(34) / 100f);

		clockSwitch.setChecked(isSwitchOn(25));
		batterySwitch.setChecked(isSwitchOn(26));
		batteryBgSwitch.setChecked(isSwitchOn(27));
		hourFormatSwitch.setChecked(isSwitchOn(28));
		sizeSeekBar.setProgress(loadValue(29));

		// Reattaches every listener, including the expand listener on `clockRoot`, which was never
		// removed.
		bindListeners();
	}
}
