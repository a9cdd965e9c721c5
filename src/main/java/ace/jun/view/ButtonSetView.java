/*
 * Settings panel section for the three pie buttons, each with a tap-action spinner and a
 * long-press spinner. init() registers this object with AppController, takes the activity and the
 * AreaPrefs store from it, finds the views and chooses the long-press option list and its id table
 * by API level. It then restores the stored selections and attaches the listeners. Each spinner
 * listener works on a new thread: it disables the spinner, writes and saves one pie slot, sends
 * the slot and value to ServiceSimplePie as a BUTTONREFRESH extra, and enables the spinner again.
 * Tap spinners store the position itself in slots 1 to 3, while long-press spinners store
 * eventValues[position] in slots 4 to 6.
 */
package ace.jun.view;

import ace.jun.cache.AreaPrefs;
import ace.jun.prefs.AppController;
import ace.jun.prefs.IdTables;
import ace.jun.service.ServiceSimplePie;
import ace.jun.simplepie.R;
import ace.jun.tool.AppLog;
import ace.jun.tool.OnItemClickSpinner;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Build;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.ArrayList;

public class ButtonSetView{

	private final String TAG = "ButtonSetView";
	private View view;
	private Activity activity;
	private Context context;
	private Resources resources;
	private AreaPrefs settings;
	private LinearLayout buttonLayout, containerLayout;
	private ImageView expandButton;
	private OnItemClickSpinner firstSpinner, secondSpinner, thirdSpinner,
			firstLongSpinner, secondLongSpinner, thirdLongSpinner;
	// event ids matching the long-click spinner entries
	private int[] eventValues;

	/**
	 * Only the root view and its context are kept here; activity, resources and settings stay null
	 * until init().
	 */
	public ButtonSetView(View view) {
		this.context = view.getContext();
		this.view = view;
	}

	/**
	 * Toggles the button container open and closed and swaps the arrow icon. Any state other than
	 * GONE, including INVISIBLE, counts as open and is hidden.
	 */
	private View.OnClickListener buttonClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			if (containerLayout.getVisibility() == View.GONE) {
				containerLayout.setVisibility(View.VISIBLE);
				expandButton.setImageDrawable(resources.getDrawable(R.drawable.ic_expand_less_white_36dp));
			} else {
				containerLayout.setVisibility(View.GONE);
				expandButton.setImageDrawable(resources.getDrawable(R.drawable.ic_expand_more_white_36dp));
			}
		}
	};

	private AdapterView.OnItemClickListener firstItemListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
			// The settings write and save run off the UI thread, and changes to the spinner are
			// posted back with runOnUiThread. Because both posts go to the same queue, the disable
			// runs before the re-enable.
			new Thread(new Runnable() {
				@Override
				public void run() {
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							parent.setEnabled(false);
						}
					});
					// The spinner position is stored as-is. PieOverlay.refreshButtons leaves a
					// button out when its slot holds 3, so the fourth entry of a tap spinner
					// removes button 0.
					settings.setPie(1, position);
					settings.savePieData();
					ArrayList<Integer> integers = new ArrayList<>();
					integers.add(1);
					integers.add(position);
					Intent intent = new Intent(context, ServiceSimplePie.class);
					// The list holds the slot key followed by the new value, here 1 and the
					// position.
					intent.putIntegerArrayListExtra("BUTTONREFRESH", integers);
					context.startService(intent);
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							parent.setEnabled(true);
						}
					});
				}
			}).start();
		}
	};

	private AdapterView.OnItemClickListener firstLongItemListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							parent.setEnabled(false);
						}
					});
					// Stores the event id rather than the position. For example, selecting
					// position 2 saves eventValues[2] in slot 4, and indexOfValue maps it back to
					// 2 on restore.
					settings.setPie(4, eventValues[position]);
					settings.savePieData();
					ArrayList<Integer> integers = new ArrayList<>();
					integers.add(4);
					integers.add(eventValues[position]);
					Intent intent = new Intent(context, ServiceSimplePie.class);
					intent.putIntegerArrayListExtra("BUTTONREFRESH", integers);
					context.startService(intent);
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							parent.setEnabled(true);
						}
					});
				}
			}).start();
		}
	};

	private AdapterView.OnItemClickListener secondItemListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							parent.setEnabled(false);
						}
					});
					settings.setPie(2, position);
					settings.savePieData();
					ArrayList<Integer> integers = new ArrayList<>();
					integers.add(2);
					integers.add(position);
					Intent intent = new Intent(context, ServiceSimplePie.class);
					intent.putIntegerArrayListExtra("BUTTONREFRESH", integers);
					context.startService(intent);
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							parent.setEnabled(true);
						}
					});
				}
			}).start();
		}
	};

	private AdapterView.OnItemClickListener secondLongItemListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							parent.setEnabled(false);
						}
					});
					// Same flow as the first long-press listener, but writes slot 5 for the second
					// button.
					settings.setPie(5, eventValues[position]);
					settings.savePieData();
					ArrayList<Integer> integers = new ArrayList<>();
					integers.add(5);
					integers.add(eventValues[position]);
					Intent intent = new Intent(context, ServiceSimplePie.class);
					intent.putIntegerArrayListExtra("BUTTONREFRESH", integers);
					context.startService(intent);
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							parent.setEnabled(true);
						}
					});
				}
			}).start();
		}
	};

	private AdapterView.OnItemClickListener thirdItemListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							parent.setEnabled(false);
						}
					});
					settings.setPie(3, position);
					settings.savePieData();
					ArrayList<Integer> integers = new ArrayList<>();
					integers.add(3);
					integers.add(position);
					Intent intent = new Intent(context, ServiceSimplePie.class);
					intent.putIntegerArrayListExtra("BUTTONREFRESH", integers);
					context.startService(intent);
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							parent.setEnabled(true);
						}
					});
				}
			}).start();
		}
	};

	private AdapterView.OnItemClickListener thirdLongItemListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							parent.setEnabled(false);
						}
					});
					// Same flow, writing slot 6 for the third button.
					settings.setPie(6, eventValues[position]);
					settings.savePieData();
					ArrayList<Integer> integers = new ArrayList<>();
					integers.add(6);
					integers.add(eventValues[position]);
					Intent intent = new Intent(context, ServiceSimplePie.class);
					intent.putIntegerArrayListExtra("BUTTONREFRESH", integers);
					context.startService(intent);
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							parent.setEnabled(true);
						}
					});
				}
			}).start();
		}
	};

	public void init() {
		AppLog.debug(TAG, "init");

		// AppController supplies the activity and the settings store, so this registration and
		// lookup must come before the listeners can fire.
		AppController.getInstance(context).setButtonSetView(this);
		this.activity = AppController.getInstance(context).getActivity();
		this.resources = context.getResources();
		this.settings = AppController.getInstance(context).getDataStore();

		this.buttonLayout = this.view.findViewById(R.id.ll_button);
		this.containerLayout = this.view.findViewById(R.id.ll_containerbutton);

		this.firstSpinner = this.view.findViewById(R.id.sp_first);
		this.secondSpinner = this.view.findViewById(R.id.sp_second);
		this.thirdSpinner = this.view.findViewById(R.id.sp_third);

		this.firstLongSpinner = this.view.findViewById(R.id.sp_firstlong);
		this.secondLongSpinner = this.view.findViewById(R.id.sp_secondlong);
		this.thirdLongSpinner = this.view.findViewById(R.id.sp_thirdlong);

		this.expandButton = this.view.findViewById(R.id.iv_expendbt);

		// The string array and the id table chosen in each branch must have the same length and
		// order, because one spinner position indexes both. The three long-press spinners share
		// one adapter.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {

			ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<String>
					(context, android.R.layout.simple_spinner_item,
							this.resources.getStringArray(R.array.longclick_event_nugat));

			spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			this.firstLongSpinner.setAdapter(spinnerAdapter);
			this.secondLongSpinner.setAdapter(spinnerAdapter);
			this.thirdLongSpinner.setAdapter(spinnerAdapter);

			// Nougat and later use FULL_IDS, Lollipop to Marshmallow use EXTENDED_IDS, and older
			// releases use BASIC_IDS.
			this.eventValues = IdTables.FULL_IDS;
			this.firstLongSpinner.setSelection(indexOfValue(this.settings.getPie(4)));
			this.secondLongSpinner.setSelection(indexOfValue(this.settings.getPie(5)));
			this.thirdLongSpinner.setSelection(indexOfValue(this.settings.getPie(6)));

		} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

			ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<String>
					(context, android.R.layout.simple_spinner_item,
							this.resources.getStringArray(R.array.longclick_event_lollipop));

			spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			this.firstLongSpinner.setAdapter(spinnerAdapter);
			this.secondLongSpinner.setAdapter(spinnerAdapter);
			this.thirdLongSpinner.setAdapter(spinnerAdapter);

			this.eventValues = IdTables.EXTENDED_IDS;
			this.firstLongSpinner.setSelection(indexOfValue(this.settings.getPie(4)));
			this.secondLongSpinner.setSelection(indexOfValue(this.settings.getPie(5)));
			this.thirdLongSpinner.setSelection(indexOfValue(this.settings.getPie(6)));

		} else {

			ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<String>
					(context, android.R.layout.simple_spinner_item,
							this.resources.getStringArray(R.array.longclick_event));

			spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			this.firstLongSpinner.setAdapter(spinnerAdapter);
			this.secondLongSpinner.setAdapter(spinnerAdapter);
			this.thirdLongSpinner.setAdapter(spinnerAdapter);

			this.eventValues = IdTables.BASIC_IDS;
			this.firstLongSpinner.setSelection(indexOfValue(this.settings.getPie(4)));
			this.secondLongSpinner.setSelection(indexOfValue(this.settings.getPie(5)));
			this.thirdLongSpinner.setSelection(indexOfValue(this.settings.getPie(6)));
		}

		// Tap slots hold positions directly, so they are restored without a table lookup.
		this.firstSpinner.setSelection(this.settings.getPie(1));
		this.secondSpinner.setSelection(this.settings.getPie(2));
		this.thirdSpinner.setSelection(this.settings.getPie(3));

		// Listeners are attached only after the stored selections are restored.
		this.buttonLayout.setOnClickListener(buttonClickListener);

		this.firstSpinner.setOnItemClickListener(firstItemListener);
		this.secondSpinner.setOnItemClickListener(secondItemListener);
		this.thirdSpinner.setOnItemClickListener(thirdItemListener);

		this.firstLongSpinner.setOnItemClickListener(firstLongItemListener);
		this.secondLongSpinner.setOnItemClickListener(secondLongItemListener);
		this.thirdLongSpinner.setOnItemClickListener(thirdLongItemListener);
	}

	/**
	 * Reloads every spinner from the stored slots; it needs init() to have set settings and
	 * eventValues.
	 */
	public void refreshSelections() {
		this.firstSpinner.setSelection(this.settings.getPie(1));
		this.secondSpinner.setSelection(this.settings.getPie(2));
		this.thirdSpinner.setSelection(this.settings.getPie(3));
		this.firstLongSpinner.setSelection(indexOfValue(this.settings.getPie(4)));
		this.secondLongSpinner.setSelection(indexOfValue(this.settings.getPie(5)));
		this.thirdLongSpinner.setSelection(indexOfValue(this.settings.getPie(6)));
	}

	/**
	 * Linear search returning the first index whose id matches. An id missing from the current
	 * table, for example one saved under another API level's table, falls back to index 0.
	 */
	private int indexOfValue(int value) {
		for (int index = 0; index < this.eventValues.length; index++) {
			if (this.eventValues[index] == value) {
				return index;
			}
		}
		return 0;
	}
}
