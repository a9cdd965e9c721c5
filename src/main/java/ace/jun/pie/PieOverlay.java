/*
 * Turns stored pie settings into two pie-menu setups, a top ring and a bottom ring, each with its
 * own button group, ConfigData and PieStyle, and drives one full-screen PieMenu overlay window
 * with them. attach() must run first: it builds the PieMenu, fills both rings through
 * refreshButtons and adds the view hidden. After that, onTouch forwards touches from the area
 * views; a down event picks the ring for the touched area and shows the menu. The update methods
 * recompute ring geometry, colours and clock styles from the same AreaPrefs keys, deriving
 * bottom-ring values from the top ones.
 */
package ace.jun.pie;

import ace.jun.cache.AreaPrefs;
import ace.jun.cache.ConfigData;
import ace.jun.cache.PieStyle;
import ace.jun.tool.AppLog;
import ace.jun.tool.DeviceUtils;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.os.Build;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import java.util.ArrayList;

public class PieOverlay {

	private Context context;
	private WindowManager windowManager;
	private WindowManager.LayoutParams layoutParams;
	private PieMenu pieView;
	/**
	 * Set on ACTION_DOWN; while false, ACTION_MOVE events are not forwarded to the menu.
	 */
	private boolean touchActive;
	/**
	 * Ring used for areas 0 to 2; openArea hands it to the PieMenu together with topConfig and
	 * topPieStyle.
	 */
	private ItemGroup topRing;
	private ItemGroup bottomRing;
	private ConfigData topConfig;
	private ConfigData bottomConfig;
	private PieStyle topPieStyle;
	private PieStyle bottomPieStyle;
	private AreaPrefs settings;


	public PieOverlay(Context context, WindowManager windowManager, AreaPrefs settings) {
		this.context = context;
		this.windowManager = windowManager;
		this.settings = settings;
		initRings();
	}

	// areas 0-2 use the top ring, areas 4-7 the bottom ring
	private void openArea(int id) {

		// Any other id, including 3, leaves whatever pie data the menu already had.
		if(id == 0) {
			pieView.setPieData(topRing, topConfig, topPieStyle);
			AppLog.info("openArea", "0");
		} else if (id == 1) {
			pieView.setPieData(topRing, topConfig, topPieStyle);
			AppLog.info("openArea", "1");
		} else if (id == 2) {
			pieView.setPieData(topRing, topConfig, topPieStyle);
			AppLog.info("openArea", "2");
		} else if (id == 4) {
			pieView.setPieData(bottomRing, bottomConfig, bottomPieStyle);
			AppLog.info("openArea", "4");
		} else if (id == 5) {
			pieView.setPieData(bottomRing, bottomConfig, bottomPieStyle);
			AppLog.info("openArea", "5");
		} else if (id == 6) {
			pieView.setPieData(bottomRing, bottomConfig, bottomPieStyle);
			AppLog.info("openArea", "6");
		} else if (id == 7) {
			pieView.setPieData(bottomRing, bottomConfig, bottomPieStyle);
			AppLog.info("openArea", "7");
		}
	}

	/**
	 * All settings come from AreaPrefs pie slots keyed by small integers; the keys are shared with
	 * ButtonSetView, which writes slots 1 to 6.
	 */
	private int readSetting(int key) {
		return settings.getPie(key);
	}

	private boolean isEnabled(int key) {
		return DeviceUtils.isSwitchOn(readSetting(key));
	}

	/**
	 * Called from the constructor, so the rings, configs and layout params exist before attach()
	 * or any update method runs.
	 */
	private void initRings() {
		topRing = new ItemGroup();
		bottomRing = new ItemGroup();
		topConfig = new ConfigData();
		bottomConfig = new ConfigData();
		topPieStyle = new PieStyle();
		bottomPieStyle = new PieStyle();

		topRing.items = new ArrayList<>();
		// Both rings start with maxLevel 1 and a two-slot levelCounts array; refreshButtons
		// writes the visible button total into slot 1.
		topRing.maxLevel = 1;
		topRing.levelCounts = new int[2];

		bottomRing.items = new ArrayList<>();
		bottomRing.maxLevel = 1;
		bottomRing.levelCounts = new int[2];

		initLayoutParams();
	}

	private void initLayoutParams() {
		layoutParams = new WindowManager.LayoutParams();
		layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
		layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
		// FLAG_NOT_TOUCHABLE lets touches pass through the overlay window; the menu receives input
		// only through onTouch, which forwards events from other views.
		layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
				| WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;
		// Overlay windows need TYPE_APPLICATION_OVERLAY from Android O on; earlier releases use
		// TYPE_SYSTEM_ALERT.
		layoutParams.type = Build.VERSION_CODES.O <= Build.VERSION.SDK_INT
				? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
				: WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
		layoutParams.format = PixelFormat.TRANSLUCENT;
	}

	// converts a percentage setting into a 0-255 alpha value
	public int alphaOf(int key) {
		// Integer arithmetic truncates: 50 gives 12750 / 100 = 127, and 100 gives 255.
		return readSetting(key) * 255 / 100;
	}

	/**
	 * Keeps the red, green and blue of color and replaces its alpha with the percentage stored
	 * under alphaKey.
	 */
	public int colorOf(int color, int alphaKey) {
		return Color.argb(
				alphaOf(alphaKey),
				Color.red(color),
				Color.green(color),
				Color.blue(color)
		);
	}

	/**
	 * The PieMenu must exist before show(), which does nothing while pieView is null.
	 */
	public void attach() {
		pieView = new PieMenu(this.context, this.windowManager,
				this.layoutParams, this);
		refreshButtons();
		show();
	}

	public void onTouch(View view, int gravity, MotionEvent motionEvent) {
		switch (motionEvent.getAction()) {

			case MotionEvent.ACTION_DOWN:
				this.touchActive = true;
				// The view's tag must be an Integer area id; the same id picks the menu position
				// and, in openArea, the ring.
				pieView.setPosition((int) view.getTag(), gravity);
				openArea((int) view.getTag());
				pieView.setVisibility(View.VISIBLE);
				pieView.setPieEvent(motionEvent);
				break;

			// setTouchActive(false) stops move forwarding until the next down event.
			case MotionEvent.ACTION_MOVE:
				if (this.touchActive) {
					pieView.setPieEvent(motionEvent);
				}
				break;

			// Up events are forwarded even when touchActive is false; other actions, such as
			// cancel, are ignored.
			case MotionEvent.ACTION_UP:
				pieView.setPieEvent(motionEvent);
				break;
		}
	}

	public void setTouchActive(boolean active) {
		this.touchActive = active;
	}

	/**
	 * Both rings get identical but separate buttons; a setting of 3 leaves that button out, and
	 * the total of included buttons, 0 to 3, goes into levelCounts[1].
	 */
	public void refreshButtons() {
		// Each ring gets its own FloatingButton instances, so no button object is shared between
		// the two rings.
		int slots = 0;
		topRing.items.clear();
		bottomRing.items.clear();

		if (readSetting(1) != 3) {
			// Setting keys 1 to 3 map to button indices 0 to 2; with settings 0, 3 and 1, only
			// buttons 0 and 2 are added and slots ends at 2.
			topRing.items.add(new FloatingButton(this.context, 0, settings));
			bottomRing.items.add(new FloatingButton(this.context, 0, settings));
			slots++;
		}
		if (readSetting(2) != 3) {
			topRing.items.add(new FloatingButton(this.context, 1, settings));
			bottomRing.items.add(new FloatingButton(this.context, 1, settings));
			slots++;
		}
		if (readSetting(3) != 3) {
			topRing.items.add(new FloatingButton(this.context, 2, settings));
			bottomRing.items.add(new FloatingButton(this.context, 2, settings));
			slots++;
		}
		topRing.levelCounts[1] = slots;
		bottomRing.levelCounts[1] = slots;
	}

	/**
	 * The view is added and then set to GONE, so the menu stays invisible until a down event in
	 * onTouch.
	 */
	public void show() {
		if (this.windowManager != null && this.pieView != null) {
			this.windowManager.addView(this.pieView, this.layoutParams);
			this.pieView.setVisibility(View.GONE);
		}
	}

	public void hide() {
		this.windowManager.removeView(this.pieView);
	}

	/**
	 * Example with setting 8 at 100 and setting 9 at 50: top innerRadius 40, iconSize 100,
	 * ringWidth 50; bottom innerRadius 35, iconSize 110, ringWidth 65. The float casts truncate.
	 */
	public void updateRingConfigs() {
		topConfig.openAnimation = isEnabled(7);
		topConfig.feedbackType = readSetting(10);
		topConfig.normalColor = colorOf(readSetting(15), 18);
		topConfig.selectedColor = colorOf(readSetting(14), 19);
		topConfig.innerRadius = (int) (readSetting(8) * 0.4f);
		topConfig.iconSize = readSetting(8);
		topConfig.ringWidth = readSetting(9);
		topConfig.selectVibration = readSetting(11);
		topConfig.actionVibration = readSetting(10);
		topConfig.longPressDelay = readSetting(12);

		bottomConfig.openAnimation = isEnabled(7);
		// Feedback type and both colours are copied from the top config, so the top ring must be
		// filled first.
		bottomConfig.feedbackType = topConfig.feedbackType;
		bottomConfig.normalColor = topConfig.normalColor;
		bottomConfig.selectedColor = topConfig.selectedColor;
		bottomConfig.innerRadius = (int) (readSetting(8) * 0.35f);
		bottomConfig.iconSize = (int) (readSetting(8) * 1.1f);
		bottomConfig.ringWidth = (int) (readSetting(9) * 1.3f);
		bottomConfig.selectVibration = readSetting(11);
		bottomConfig.actionVibration = readSetting(10);
		bottomConfig.longPressDelay = readSetting(12);
	}

	/**
	 * Both styles read the same switches; only the bottom text size is scaled, for example 20
	 * becomes 18.
	 */
	public void updateClockStyles() {
		topPieStyle.showClock = isEnabled(25);
		topPieStyle.showBattery = isEnabled(26);
		topPieStyle.largeBattery = isEnabled(27);
		topPieStyle.use24HourFormat = isEnabled(28);
		topPieStyle.textSize = readSetting(29);
		topPieStyle.textColor = colorOf(readSetting(30), 31);
		topPieStyle.batteryColor = colorOf(readSetting(33), 34);

		bottomPieStyle.showClock = isEnabled(25);
		bottomPieStyle.showBattery = isEnabled(26);
		bottomPieStyle.largeBattery = isEnabled(27);
		bottomPieStyle.use24HourFormat = isEnabled(28);
		bottomPieStyle.textSize = (int) (readSetting(29) * 0.9f);
		// Copied after the top colours are computed, so the order of these blocks matters.
		bottomPieStyle.textColor = topPieStyle.textColor;
		bottomPieStyle.batteryColor = topPieStyle.batteryColor;
	}

	/**
	 * Tints every drawable in both rings by multiplying it with the colour from key 13 at the
	 * key-17 alpha. Buttons created by a later refreshButtons call are not touched by this pass.
	 */
	public void applyColorFilter() {
		int filterColor = colorOf(readSetting(13), 17);

		for (FloatingButton button : topRing.items) {
			button.getImageView().getDrawable()
					.setColorFilter(filterColor, PorterDuff.Mode.MULTIPLY);
			button.getImageView().getDrawable().setAlpha(alphaOf(17));
		}
		for (FloatingButton button : bottomRing.items) {
			button.getImageView().getDrawable()
					.setColorFilter(filterColor, PorterDuff.Mode.MULTIPLY);
			button.getImageView().getDrawable().setAlpha(alphaOf(17));
		}
	}

	/**
	 * The menu becomes visible now, and the posted runnable sets it back to GONE when the view's
	 * message queue reaches it.
	 */
	public void hideDelayed() {
		if (this.windowManager != null && this.pieView != null) {
			this.pieView.setVisibility(View.VISIBLE);
			this.pieView.post(new Runnable() {
				public void run() {
					pieView.setVisibility(View.GONE);
				}
			});
		}
	}
}
