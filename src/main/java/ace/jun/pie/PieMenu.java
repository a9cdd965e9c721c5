/*
 * Draws and drives a touch-operated pie menu anchored to a screen edge or corner, with optional
 * battery and clock arcs outside its rings. A touch down places the center from the raw touch
 * point, shows the menu and lays the items of each level out as equal angular sectors. Moves are
 * turned into polar coordinates and hit-tested against those sectors to select an item and arm a
 * long-press message, and lifting sends the selected item's key and hides the menu. setPosition
 * and setPieData must both run before the first touch, since they set the anchor angles, item
 * levels, config and touch listener. Drawing rotates one cached ring wedge per level to each
 * item's start angle.
 */
package ace.jun.pie;

import ace.jun.area.ShortcutActions;
import ace.jun.cache.ConfigData;
import ace.jun.cache.PieStyle;
import ace.jun.simplepie.R;
import ace.jun.tool.AppLog;
import ace.jun.tool.DeviceUtils;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.List;

public class PieMenu extends RelativeLayout {
	private static final String logTag = "PieMenu";
	/**
	 * Length in milliseconds of each fan-in and fan-out animation; the open animation uses its own
	 * 200 ms instead.
	 */
	private static final long animDuration = 100; // millis
	private ConfigData config;
	private PieStyle style;
	private boolean animating, menuShown;
	
	// anchor of the menu: 0 left, 1 right, 2 bottom, 4 top left, 5 top right, 6 bottom left, 7 bottom right
	private int position;
	/**
	 * Angular margin in radians left before the first item of each ring; updateAngles sets it to
	 * minAngle for edge anchors and to defaultAngle for corners.
	 */
	private float startAngle;
	/**
	 * Degrees added to both ends of every ring wedge path; applyConfig sets it to 0, so wedges
	 * match the item sectors exactly.
	 */
	private int angleOffset;
	/**
	 * rightAngleOffset and diagonalOffset are radian shifts for bottom and corner anchors;
	 * minAngle and defaultAngle are the two startAngle choices.
	 */
	private float rightAngleOffset, diagonalOffset, minAngle,defaultAngle;
	
	/**
	 * Indexed by level number from 1, so layoutItems reads levelCounts[1] through
	 * levelCounts[maxLevel].
	 */
	private int[] levelCounts; // items count in each level
	private int maxLevel; // the depth of level
	/**
	 * innerRadius and ringWidth come from the config, outerRadius bounds the touch band, and
	 * ringInset trims each ring by that many pixels on both sides.
	 */
	private int innerRadius, ringWidth, ringInset, ringGap, outerRadius, touchLineWidth;
	private Point center; // center of the menu
	/**
	 * The touch offsets are measured again on each touch down and subtracted from raw coordinates;
	 * slopThreshold decides whether the center counts as being on the left edge.
	 */
	private int touchOffsetX, touchOffsetY, slopThreshold;
	
	
	/**
	 * Items currently hit-tested and drawn; setShown(true) resets this to rootItems.
	 */
	private List<FloatingButton> currentItems;
	private ArrayList<FloatingButton> rootItems;
	/**
	 * selectedItem is the item under the finger; expandedItem, when set, is drawn last and makes
	 * an out-of-band move animate back to the root items.
	 */
	private FloatingButton selectedItem, expandedItem;
	/**
	 * One wedge per level, built by layoutItems starting at 270 degrees and rotated per item when
	 * drawn; loadValues also uses its length as the number of levels.
	 */
	private Path[] ringPaths; // paint path from ring layers
	private PieOverlay callback;
	private Paint normalPaint, selectedPaint;
	private Context context;
	

	public PieMenu(Context context, WindowManager windowManager,
			WindowManager.LayoutParams layoutParams, PieOverlay callback) {
		super(context);
		this.context = context;

		this.windowManager = windowManager;
		this.layoutParams = layoutParams;
		this.callback = callback;

		setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		initResources(context);
	}

	/**
	 * Example: phi 0 gives 270 degrees, straight up on the canvas, and phi π/2 gives 180, pointing
	 * left, so phi runs from straight up toward the left.
	 */
	private float toScreenAngle(double phi) {
		// Returns Android screen angle in degrees from radian measure angle.
		return (float) (270.0 - phi * 180.0 / Math.PI);
	}
	
	private WindowManager windowManager;
	private WindowManager.LayoutParams layoutParams;
	/**
	 * emptyRadius includes the default battery stroke width; setBatteryDraw picks which of the two
	 * becomes textGap.
	 */
	private int emptyRadius, emptyRadiusNoBattery; // inner space between the
													// circle of the pie view
	private int defaultStrokeWidth, batteryStrokeWidth; // stroke width of the
														// time's view progress 
	private int dateTextSize, textGap, textRadius; // text gap, text size
														// is depend of the
														// actual stroke width,
														// etc.
	private int batteryGap, batteryRadius, batteryLevel;
	/**
	 * Degrees trimmed from the battery arc ends and the time arc start; updateAngles sets it to
	 * emptyAngle for edge anchors and 0 for corners, and setBatteryDraw copies it into angleGap.
	 */
	private int edgeAngle;
	/**
	 * These are canvas angles in degrees, unlike the radian angles used for items and touches.
	 */
	private float angleGap, timeStartAngle, timeArcSweep, batteryStartAngle, batteryArcSweep,batteryLevelSweep;
	
	private Paint timePaint, batteryStrokePaint,batteryTextPaint, datePaint;
	private String timeText, dateText;
	private Path arcPath;
	private int emptyColor;
	

	/**
	 * Returns the first item in currentItems whose sector contains the polar point, or null when
	 * none matches or no items are set.
	 */
	private FloatingButton findItemAt(PointF polar) {
		if (currentItems == null)
			return null;

		for (FloatingButton item : currentItems) {
			if (hitTest(polar, item)) {
				return item;
			}
		}

		return null;
	}

	/**
	 * Forms an annular sector: the outer arc runs from startAngle to endAngle after a fresh move,
	 * the inner arc runs back, and close joins them. In layoutItems the sweep is negative, e.g.
	 * 270 to 225 for a sector of π/4.
	 */
	private Path buildRingPath(float startAngle, float endAngle,
			int outerRadius, int innerRadius, Point center) {
		RectF outerBox = new RectF(center.x - outerRadius, center.y
				- outerRadius, center.x + outerRadius, center.y + outerRadius);
		RectF innerBox = new RectF(center.x - innerRadius, center.y
				- innerRadius, center.x + innerRadius, center.y + innerRadius);

		Path path = new Path();
		path.arcTo(outerBox, startAngle, endAngle - startAngle, true);
		path.arcTo(innerBox, endAngle, startAngle - endAngle);
		path.close();
		return path;
	}

	/**
	 * Returns x as the angle in radians measured from straight up at the center and y as the
	 * distance. Example: center (1080, 1000) and point (980, 900) give dx 100, dy 100, distance
	 * about 141.4 and angle asin(0.707) = π/4. A point level with the center keeps π/2, and the
	 * division only runs when dy is nonzero, so the distance is positive there.
	 */
	private PointF toPolar(float x, float y) {
		PointF polar = new PointF();
		// angle in quadrant 1
		polar.x = (float) (Math.PI / 2);

		float dx = center.x - x;
		// On the left edge dx is negated so both sides share the same angles.
		if (center.x < slopThreshold)
			dx = -dx;// flip left side
		float dy = center.y - y;
		polar.y = (float) Math.sqrt(dx * dx + dy * dy);

		if (dy > 0) {
			polar.x = (float) Math.asin(dx / polar.y);
		} else if (dy < 0) {
			// obtuse angle
			polar.x = (float) (Math.PI - Math.asin(dx / polar.y));
		}
		return polar;
	}

	/**
	 * Returns the bounding square of a circle of this radius about the center, for addArc; an
	 * anchor not listed here, such as 3, leaves the rectangle empty.
	 */
	private RectF buildArcRect(int radius) {
			RectF r = new RectF();
			if (position == 1) {
				r.set(center.x - radius, center.y - radius,center.x + radius, center.y + radius);
			} else if (position == 0) {
				// The right side here is radius itself, not center.x + radius. With center.x = 0 for
				// this anchor the two are equal.
				r.set(center.x - radius, center.y - radius, radius, center.y + radius);
			} else if (position == 2) {
				r.set(center.x - radius, center.y - radius, center.x + radius, center.y + radius);
			} else if (position == 5 || position == 4) {
				r.set(center.x - radius, center.y - radius, center.x + radius, center.y + radius);
			} else if (position == 7 || position == 6) {
				r.set(center.x - radius, center.y - radius, center.x + radius, center.y + radius);
			}
			return r;
	}

	private void initPaints() {
		normalPaint = new Paint();
		normalPaint.setAntiAlias(true);

		selectedPaint = new Paint();
		selectedPaint.setAntiAlias(true);
	}

	/**
	 * Must run after maxLevel is set, as outerRadius depends on it: innerRadius 100, ringWidth 80,
	 * maxLevel 2 and touchLineWidth 20 give 280. setBatteryDraw reads edgeAngle, so setPosition
	 * should come first.
	 */
	private void applyConfig(ConfigData data, PieStyle style) {
		// The touch handling below is attached only here, when pie data is supplied.
		setOnTouchListener(touchListener);
		config = data;
		this.style = style;	
		ShortcutActions.getInstance(context).setConfig(data);

		//layout config
		setBatteryDraw(this.style);
		setPaint(this.style);
		
		innerRadius = data.innerRadius;
		ringWidth = data.ringWidth;

		outerRadius = innerRadius + ringWidth * maxLevel + touchLineWidth;
		// Each ring loses one pixel on both sides, leaving a 2-pixel gap between neighbouring
		// rings.
		ringInset = 1;
		angleOffset = 0;	
	}

	/**
	 * Deselects the previous item. A non-null item vibrates, plays a click and arms message 0
	 * after longPressDelay when it is long-clickable, while a null item cancels that pending
	 * message.
	 */
	private void selectItem(FloatingButton item) {

		if (selectedItem != null) {
			selectedItem.setSelected(false);
		}

		if (item != null) {
			DeviceUtils.vibrate(context, config.selectVibration);

			if (item.isLongClickable()) {
				handler.sendEmptyMessageDelayed(0, config.longPressDelay);
			}

			playSoundEffect(0);
			item.setSelected(true);
			selectedItem = item;
		} else {
			handler.removeMessages(0);
			selectedItem = null;
		}
	}
	boolean dismissed;

	/**
	 * Handles the delayed long-press message on the main thread. If an item is still selected, it
	 * sends that item's long key, and unless the long key code is 10 it vibrates, hides the menu
	 * and turns off touch handling via the callback. Touch down, up, cancel and each selection
	 * change remove message 0, so it fires only while the finger stays on one item.
	 */
	Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			if (selectedItem != null) {

				selectedItem.sendLongKey();
				int longKeyCode = selectedItem.getLongKeyCode();
				if (longKeyCode != 10) {
					DeviceUtils.vibrate(context, config.actionVibration);
					setShown(false);
					callback.setTouchActive(false);
				}
			}
		}
	};

	/**
	 * This is the same test toPolar uses to mirror angles: a center x below slopThreshold pixels
	 * counts as the left edge.
	 */
	private boolean isLeftSide() {
		return (center.x < slopThreshold);
	}

	/**
	 * Time text is right-aligned along a (90 - angleGap) degree arc and shifted back by a third of
	 * textGap. The date uses the following quadrant, because getDateOffset is always getTimeOffset
	 * plus 90, and is shifted forward by a third of textGap.
	 */
	private void drawClockText(Canvas canvas) {
		arcPath.reset();
		arcPath.addArc(buildArcRect(textRadius), timeStartAngle,timeArcSweep);
		canvas.drawTextOnPath(timeText, arcPath, -textGap/3, 0, timePaint);

		arcPath.reset();
		arcPath.addArc(buildArcRect(textRadius), getDateOffset(), timeArcSweep);
		canvas.drawTextOnPath(dateText, arcPath, textGap/3, 0, datePaint);
	}
	
	/**
	 * The empty arc spans batteryArcSweep and the coloured arc spans batteryLevelSweep from the
	 * same start, so the level reads as the filled fraction. The percentage is right-aligned on
	 * the progress path so it ends where the fill ends.
	 */
	private void drawBattery(Canvas canvas) {
		batteryStrokePaint.setStrokeWidth(batteryStrokeWidth);
		
		//draw background arc
		arcPath.reset();
		arcPath.addArc(buildArcRect(batteryRadius), batteryStartAngle,batteryArcSweep);
		batteryStrokePaint.setColor(emptyColor);
		canvas.drawPath(arcPath, batteryStrokePaint);
		
		//draw progress arc
		arcPath.reset();
		arcPath.addArc(buildArcRect(batteryRadius), batteryStartAngle,batteryLevelSweep);
		batteryStrokePaint.setColor(style.batteryColor);
		canvas.drawPath(arcPath, batteryStrokePaint);
		
		String bText = batteryLevel + "%";
		
		//estimate text position
		if (position != 6 && position != 7 && position != 4 && position != 5) {

			if (batteryLevel < 3) {
				arcPath.reset();
				arcPath.addArc(buildArcRect(batteryRadius), batteryStartAngle, 6);
			}

		} else {
			if (batteryLevel < 8) {
				arcPath.reset();
				arcPath.addArc(buildArcRect(batteryRadius), batteryStartAngle, 7);
			}
		}
		
		if (style.largeBattery)
			canvas.drawTextOnPath(bText, arcPath, 0, (float) (-batteryStrokeWidth / 1.9), batteryTextPaint);
		else
			canvas.drawTextOnPath(bText, arcPath, 0, (float) (batteryTextPaint.descent()*1.5), batteryTextPaint);	
		
	}

	/**
	 * Bounds are compared through FloatingButton's accessors, using the values set by setGeometry in
	 * layoutItems. Each anchor family shifts the polar coordinates by its own offset so that
	 * touch angles line up with the rotated ring layout.
	 */
	private boolean hitTest(PointF polar, FloatingButton item) {
		// Comparisons are strict, so a point exactly on the boundary shared by two sectors matches
		// neither item.
		if (position == 2) {
			if (item.getInnerRadius() < polar.y + rightAngleOffset
					&& item.getOuterRadius() > polar.y + rightAngleOffset
					&& item.getAnimatedStartAngle() < polar.x + rightAngleOffset
					&& item.getAnimatedStartAngle() + item.getSweep() > polar.x
							+ rightAngleOffset) {

				return true;
			}
		} else if (position == 0 || position == 1) {
			if (item.getInnerRadius() < polar.y && item.getOuterRadius() > polar.y
					&& item.getAnimatedStartAngle() < polar.x
					&& item.getAnimatedStartAngle() + item.getSweep() > polar.x) {

				return true;
			}
		} else if (position == 6 || position == 7) {
			if (item.getInnerRadius() < polar.y + diagonalOffset
					&& item.getOuterRadius() > polar.y + diagonalOffset
					&& item.getAnimatedStartAngle() < polar.x + diagonalOffset
					&& item.getAnimatedStartAngle() + item.getSweep() > polar.x
							+ diagonalOffset) {

				return true;
			}
		} else {
			if (item.getInnerRadius() < polar.y - diagonalOffset
					&& item.getOuterRadius() > polar.y - diagonalOffset
					&& item.getAnimatedStartAngle() < polar.x - diagonalOffset
					&& item.getAnimatedStartAngle() + item.getSweep() > polar.x
							- diagonalOffset) {

				return true;
			}
		}
		return false;
	}
	
	/**
	 * Pins the center to the anchor. Edge anchors keep the touch coordinate along their edge,
	 * corner anchors use the display corner, and bottom anchors are raised by touchOffsetY. An
	 * unlisted value such as 3 keeps the previous center.
	 */
	private void updateCenter(int x, int y) {
				
		if (position == 0) {		
			center.x = 0;
			center.y = y;
			
		} else if (position == 2) {	
			center.x = x;
			center.y = getDisplayHeight() - touchOffsetY;
			
		} else if (position == 1) {
			
			center.x = getDisplayWidth();
			center.y = y;
			
		} else if (position == 6) {
			
			center.x = 0;
			center.y = getDisplayHeight() - touchOffsetY;
			
		} else if (position == 7) {
			
			center.x = getDisplayWidth();
			center.y = getDisplayHeight() - touchOffsetY;
			
		} else if (position == 4) {
			
			center.x = 0;
			center.y = 0;
			
		} else if (position == 5) {
			
			center.x = getDisplayWidth();
			center.y = 0;
		}
	}

	/**
	 * Start angle in canvas degrees of the battery arc per anchor. For the left edge, 270
	 * (straight up) sweeps clockwise over the right half-circle, toward the screen. The right edge
	 * and top right fall to the default 90.
	 */
	private int getBatteryOffset() {
		int ty = 90; 
		if (position == 0) {
			ty = 270;
		} else if (position == 2) {
			ty = 180;
		} else if (position == 6) {
			ty = 270;
		} else if (position == 7) {
			ty = 180;
		} else if (position == 4) {
			ty = 0;
		}
		
		return ty;
	}
	
	//total sweep angle level 
	private int totalSweep;
	
	/**
	 * Start angle of the time arc for each anchor; top right (5) falls to the default 45.
	 */
	private int getTimeOffset() {
		int a = 45;

		if (position == 1) {
			a = 90;
		} else if (position == 0) {
			a = 270;
		} else if (position == 2) {
			a = 180;
		} else if (position == 6) {
			a = 225;
		} else if (position == 7) {
			a = 135;
		} else if (position == 4) {
			a = -45;
		}

		return a;
	}

	/**
	 * Always getTimeOffset() plus 90 for the same anchor, e.g. 270 and 360 for the left edge, so
	 * the date sits in the quadrant after the time.
	 */
	private int getDateOffset() {
		int a = 135;

		if (position == 1) {
			a = 180;
		} else if (position == 0) {
			a = 360;
		} else if (position == 2) {
			a = 270;
		} else if (position == 6) {
			a = 315;
		} else if (position == 7) {
			a = 225;
		} else if (position == 4) {
			a = 45;
		}

		return a;
	}
	
	private int getDisplayWidth() {
		return windowManager.getDefaultDisplay().getWidth();
	}

	private int getDisplayHeight() {
		return windowManager.getDefaultDisplay().getHeight();
	}

	/**
	 * Rebuilds arcPath and the text and battery paints; colours and most text sizes are set
	 * afterwards by setPaint. The constructor runs this, so emptyAngle is loaded before
	 * setPosition copies it into edgeAngle.
	 */
	private void loadResources() {
		Resources res = context.getResources();

		float timeShadow = res.getDimensionPixelSize(R.dimen.time_shadow_size);
		float dateShadow = res.getDimensionPixelSize(R.dimen.date_shadow_size);
		float batteryShadow = res.getDimensionPixelSize(R.dimen.battery_shadow_size);
		
		arcPath = new Path();
		emptyAngle = res.getInteger(R.integer.pietime_emptyangle);
		
		defaultStrokeWidth = res.getDimensionPixelSize(R.dimen.pietime_battery_stroke);
		// Adding the battery stroke width lets the clock text clear the battery ring.
		emptyRadius = defaultStrokeWidth + res.getDimensionPixelSize(R.dimen.pietime_emptyradius);
		
		emptyRadiusNoBattery = res.getDimensionPixelSize(R.dimen.pietime_emptyradius_nobattery);
		emptyColor = Color.argb(50, 100, 100, 100);
				
		timePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		timePaint.setAntiAlias(true);		
		timePaint.setTextAlign(Paint.Align.RIGHT);
		timePaint.setShadowLayer(timeShadow, 0, 0, Color.DKGRAY);

		datePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		datePaint.setAntiAlias(true);
		datePaint.setShadowLayer(dateShadow, 0, 0, Color.DKGRAY);

		batteryTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		batteryTextPaint.setAntiAlias(true);
		batteryTextPaint.setStyle(Paint.Style.FILL_AND_STROKE);
		batteryTextPaint.setTextSize(res.getDimensionPixelSize(R.dimen.pietime_batterytext_size));
		batteryTextPaint.setTextAlign(Paint.Align.RIGHT);
		batteryTextPaint.setShadowLayer(batteryShadow, 0, 0, Color.DKGRAY);

		batteryStrokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		batteryStrokePaint.setAntiAlias(true);
		batteryStrokePaint.setStyle(Paint.Style.STROKE);
	}

	/**
	 * Must run after layoutItems, since it takes ringPaths.length as the number of levels; the
	 * touch-down handler calls setShown(true) first for that reason. Example: totalSweep 180 and
	 * angleGap 10 give batteryArcSweep 160, and a level of 50 gives batteryLevelSweep 80.
	 */
	private void loadValues() {

		textRadius = innerRadius + textGap + ringWidth * ringPaths.length;

		timeStartAngle = getTimeOffset() + angleGap;
		timeArcSweep = 90 - angleGap;
		
		if (style.use24HourFormat) {
			timeText = DeviceUtils.formatCurrentTime24Hour(context);
		} else {
			timeText = DeviceUtils.formatCurrentTime(context);
		}
		
		batteryRadius = innerRadius + batteryGap + ringWidth * ringPaths.length;
		batteryStartAngle = getBatteryOffset() + angleGap;
		batteryArcSweep = totalSweep - angleGap * 2;
		batteryLevel = DeviceUtils.getBatteryLevel(context);
		batteryLevelSweep = batteryArcSweep*batteryLevel / 100;

		dateText = DeviceUtils.formatCurrentDateLong(context);
	}
	
	private void refreshResources() {
		loadResources();
	}

	/**
	 * Readings are refreshed only when the clock or battery is shown.
	 */
	private void refreshValues() {
		if (style.showClock || style.showBattery) {
			loadValues();
		}
	}

	/**
	 * Large example: textSize 36 gives stroke 36, batteryGap (int)(36 / 1.8) = 20 and textGap 20 /
	 * 3 = 6. Otherwise the gap is the default stroke over 1.6, and textGap depends on whether the
	 * battery is shown.
	 */
	private void setBatteryDraw(PieStyle s) {		
		if (s.largeBattery) {
			batteryStrokeWidth = s.textSize;
			batteryGap = (int) (batteryStrokeWidth / 1.8);
			textGap = batteryGap / 3;
			
			angleGap = edgeAngle;
		} else {
			batteryStrokeWidth = defaultStrokeWidth;
			angleGap = edgeAngle;
			batteryGap = (int) (batteryStrokeWidth / 1.6);
			if (s.showBattery)
				textGap = emptyRadius;
			else
				textGap = emptyRadiusNoBattery;
		}
	}
	
	/**
	 * Needs config already set, which applyConfig does before calling this; the date text is half
	 * the time text size, e.g. 36 gives 18.
	 */
	private void setPaint(PieStyle s) {
		dateTextSize = s.textSize / 2;
		
		//menu paints
        normalPaint.setColor(config.normalColor);
		selectedPaint.setColor(config.selectedColor);

		//text paints
		timePaint.setColor(s.textColor);
		timePaint.setTextSize(s.textSize);
		
		datePaint.setColor(s.textColor);
		datePaint.setTextSize(dateTextSize);		
		
		//battery draws
		batteryStrokePaint.setColor(s.batteryColor);		
		batteryTextPaint.setColor(s.textColor);
	}

	/**
	 * Must come before setPieData, because updateAngles sets edgeAngle, which applyConfig copies
	 * into angleGap. The gravity is only stored in the shared layout params.
	 */
	public void setPosition(int position, int gravity) {
		this.position = position;
		updateAngles();
	
		layoutParams.gravity = gravity;
	}

	/**
	 * levelCounts needs an entry at every index from 1 to maxLevel for layoutItems.
	 */
	public void setPieData(ItemGroup data, ConfigData c, PieStyle s) {
		this.rootItems = data.items;
		this.maxLevel = data.maxLevel;
		this.levelCounts = data.levelCounts;
		
		applyConfig(c, s);
		AppLog.info("itemsize", "" + rootItems.size());
		AppLog.info("maxlevel", "" + maxLevel);
		AppLog.info("counts", "" + levelCounts.length);
	}

	/**
	 * Called by the constructor. The offsets are radians used to rotate hit tests and icon
	 * placement for bottom and corner anchors.
	 */
	public void initResources(Context context) {
		Resources res  = context.getResources();
		
		//offset angles
		rightAngleOffset = (float) (Math.PI / 2);
		diagonalOffset = (float) (Math.PI / 4);
		
		minAngle = 0.0001f;

		defaultAngle = (float) (Math.PI / 4);

		slopThreshold = res.getDimensionPixelSize(R.dimen.qc_slop);

		ringGap = res.getDimensionPixelSize(R.dimen.pie_default_rgap);	
		touchLineWidth = res.getDimensionPixelSize(R.dimen.pie_touchline);
		
		menuShown = false;

		center = new Point();
		// A ViewGroup skips onDraw unless this is cleared, and all of the menu is drawn in onDraw.
		setWillNotDraw(false);
		setDrawingCacheEnabled(false);

		initPaints();	
		loadResources();
	}

	/**
	 * Example for an edge anchor with four items on level 1: a = (π - 0.0002) / 4 ≈ 0.785 rad, and
	 * the first item's centre is at about 0.393, with each later one a further a along. Each item
	 * of level n gets the sector (ctrA - a/2, a) between r1 and r2, which grow by ringWidth per
	 * level. Within a level, items keep their order in currentItems.
	 */
	private void layoutItems() {
		ringPaths = new Path[maxLevel];
		// inner radius of the ring
		int r1 = innerRadius + ringInset;
		// outer radius of the ring
		int r2 = innerRadius + ringWidth - ringInset;

		for (int i = 0; i < maxLevel; i++) {
			int level = i + 1;
			// get an angle per row with equal spacing
			float a = (float) (Math.PI - 2 * startAngle) / levelCounts[level];
			// get center angle of first item
			float ctrA = startAngle + a / 2;

			// get the ring paths from each level ring
			ringPaths[i] = buildRingPath(toScreenAngle(0.0) - angleOffset,
					toScreenAngle(a) + angleOffset, r2, r1, center);

			for (FloatingButton lvitem : currentItems) {
				if (lvitem.getLevel() == level) {
					View v = lvitem.getImageView();
					if (v != null) {
						int imgS = config.iconSize;
						// The icon sits a little beyond the middle of the ring band, since the
						// band is divided by 1.9 rather than 2.
						int midD = (int) (r1 + (r2 - r1) / 1.9);

						// The per-anchor angle shifts match those in hitTest and drawItem, so the
						// icon lands on its item's sector.
						int iconX = 0;
						if (position == 2) {
							iconX = (int) (midD * Math.sin(ctrA - rightAngleOffset));
						} else if (position == 0 || position == 1) {
							iconX = (int) (midD * Math.sin(ctrA));
						} else if (position == 6 || position == 7) {
							iconX = (int) (midD * Math.sin(ctrA - diagonalOffset));
						} else if (position == 4 || position == 5) {
							iconX = (int) (midD * Math.sin(ctrA + diagonalOffset));
						}

						int iconY = 0;

						if (position == 2) {
							iconY = center.y- (int) (midD * Math.cos(ctrA - rightAngleOffset)) - imgS / 2;
						} else if (position == 0 || position == 1) {
							iconY = center.y - (int) (midD * Math.cos(ctrA)) - imgS / 2;
						} else if (position == 6 || position == 7) {
							iconY = center.y - (int) (midD * Math.cos(ctrA - diagonalOffset)) - imgS / 2;
						} else if (position == 4 || position == 5) {
							iconY = center.y - (int) (midD * Math.cos(ctrA + diagonalOffset)) - imgS / 2;
						}

						int imgX = 0;
						// On the left edge the offset is added instead of subtracted, mirroring
						// the icons as drawItem's scale(-1, 1) mirrors the wedges.
						if (isLeftSide()) {
							imgX = center.x + iconX - imgS / 2;
						} else {
							imgX = center.x - iconX - imgS / 2;
						}

						v.layout(imgX, iconY, imgX + imgS, iconY + imgS);
					}

					// set item bounds
					lvitem.setGeometry(ctrA - a / 2, a, r1, r2);
					ctrA += a;
				}
			}

			r1 += ringWidth;
			r2 += ringWidth;
		}
	}

	/**
	 * Fans the current items onto the expanded item's start, then swaps in rootItems and fans them
	 * back out from that point. animating stays true until the second animation ends, which makes
	 * move handling skip every event meanwhile.
	 */
	private void collapseToParent() {
		animating = true;
		if (selectedItem != null) {
			selectedItem.setSelected(false);
		}

		animateFanOut(expandedItem, new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {

				for (FloatingButton i : currentItems) {
					i.setAnimationOffset(0);
				}

				currentItems = rootItems;

				PieMenu.this.animateFanIn(expandedItem,
						new AnimatorListenerAdapter() {
							@Override
							public void onAnimationEnd(Animator animation) {
								for (FloatingButton b : currentItems) {
									b.setAnimationOffset(0);
								}
								animating = false;
								expandedItem = null;
								selectedItem = null;
							}
						});
			}
		});
	}

	/**
	 * Clears the selection at once with no animation, and shows the root items again when an item
	 * was expanded.
	 */
	private void returnToRoot() {
		if (selectedItem != null) {
			selectedItem.setSelected(false);
		}

		if (expandedItem != null) {
			expandedItem = null;
			currentItems = rootItems;
		}
		selectedItem = null;
	}

	/**
	 * Each other item's offset starts at targetPoint minus its start and shrinks to 0 over
	 * animDuration, spreading the items from the given item's edge back to their sectors. With a
	 * null item nothing runs and the listener is never called.
	 */
	private void animateFanIn(final FloatingButton item,
			Animator.AnimatorListener l) {
		if (currentItems == null || item == null) {
			return;
		}

		// move all items back from the item's edge
		final float targetPoint = item.getAnimatedStartAngle();
		ValueAnimator t = ValueAnimator.ofFloat(0, 1);
		t.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {

				for (FloatingButton lvitem : currentItems) {
					if (lvitem == item) {
						continue;
					}
					float factor = 1 - animation.getAnimatedFraction();
					lvitem.setAnimationOffset(factor * (targetPoint - lvitem.getStartAngle()));
				}

				invalidate();
			}
		});

		t.setDuration(animDuration);
		t.addListener(l);
		t.start();
	}

	/**
	 * The offset grows from 0 to targetPoint minus the item's start, e.g. an item starting at 0.5
	 * rad with target 1.2 has offset 0.35 halfway through; the given item stays put.
	 */
	private void animateFanOut(final FloatingButton item,
			Animator.AnimatorListener l) {
		if (currentItems == null || item == null) {
			return;
		}

		// move all items towards the item's edge
		final float targetPoint = item.getAnimatedStartAngle();
		ValueAnimator t = ValueAnimator.ofFloat(0, 1);
		t.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {

				for (FloatingButton lvitem : currentItems) {
					if (lvitem == item)
						continue;
					lvitem.setAnimationOffset(animation.getAnimatedFraction()
							* (targetPoint - lvitem.getStartAngle()));
				}

				invalidate();
			}
		});

		t.setDuration(animDuration);
		t.addListener(l);
		t.start();
	}

	/**
	 * Runs for 200 ms with no end listener, so animating stays false and touches are handled while
	 * it plays.
	 */
	private void animateOpen() {
		AppLog.info("animateOpen", "open");
		ValueAnimator t = ValueAnimator.ofFloat(0, 1);
		t.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				for (FloatingButton item : currentItems) {
					float factor = 1 - animation.getAnimatedFraction();
					// Items start shifted by -startAngle and settle at their laid-out position as the
					// fraction reaches 1.
					item.setAnimationOffset(factor * -item.getStartAngle());
				}
				invalidate();
			}
		});
		t.setDuration(200);
		t.start();
	}

	/**
	 * Exceptions from clock or battery drawing are logged and the paints are rebuilt from
	 * resources and style, so the next frame starts with fresh paints.
	 */
	private void drawContent(Canvas canvas) {
		try {
			if (style.showBattery)
				drawBattery(canvas);

			if (style.showClock)
				drawClockText(canvas);

		} catch (Exception e) {
			AppLog.debug("viewPieClockAble", "" + e);
			//reload if exception occured
			loadResources();
			setPaint(style);
		}
	}

	
	private int emptyAngle;
	
	/**
	 * Edge anchors use a half circle with edgeAngle trimmed from the battery and clock arcs.
	 * Corner anchors use a quarter circle and start items π/4 in, since layoutItems spreads items
	 * over π minus twice startAngle.
	 */
	private void updateAngles() {
		// determine the start angle and the total sweep
		if (position == 0 || position == 1 || position == 2) {

			startAngle = minAngle;
			totalSweep = 180;
			edgeAngle = emptyAngle;
			
		} else {
			startAngle = defaultAngle;
			totalSweep = 90;
			edgeAngle = 0;
		}
	}
	
	/**
	 * For edge menus rot is minus the start angle in degrees, e.g. a start of π/4 turns the
	 * 270-degree wedge by -45 to begin at 225. Items without an image view are skipped. save and
	 * restoreToCount keep the mirroring and rotation from reaching the icon.
	 */
	private void drawItem(Canvas canvas, FloatingButton item) {
		if (item.getImageView() != null) {

			Paint p = item.isSelected() ? selectedPaint : normalPaint;

			int r = canvas.save();
			float rot = 0;

			if (isLeftSide()) {
				canvas.scale(-1, 1);
			}

			if (position == 2) {
				rot = toScreenAngle(item.getAnimatedStartAngle()) - 180;
			} else if (position == 0 || position == 1) {
				rot = toScreenAngle(item.getAnimatedStartAngle()) - 270;
			} else if (position == 6 || position == 7) {
				rot = toScreenAngle(item.getAnimatedStartAngle()) - 225;
			} else if (position == 4 || position == 5) {
				rot = toScreenAngle(item.getAnimatedStartAngle()) - 315;
			}

			canvas.rotate(rot, center.x, center.y);
			// The ring path index is the item's level minus 1, so levels must run from 1 to
			// maxLevel.
			canvas.drawPath(ringPaths[item.getLevel() - 1], p);
			canvas.restoreToCount(r);

			// render the item's icon or text label
			View v = item.getImageView();
			r = canvas.save();

			canvas.translate(v.getX(), v.getY());
			v.draw(canvas);
			canvas.restoreToCount(r);
		}
	}

	/**
	 * Showing resets selection, expansion and animation state, returns to the root items, lays
	 * them out about the current center and optionally animates them in. Hiding stops any
	 * repeating shortcut action, and the next onDraw clears the view and sets it GONE.
	 */
	public void setShown(boolean shown) {
		menuShown = shown;

		if (menuShown) {
			animating = false;
			expandedItem = null;
			selectedItem = null;
			currentItems = rootItems;

			for (FloatingButton item : currentItems) {
				item.setSelected(false);
			}
			layoutItems();
			if (config.openAnimation) {
				animateOpen();
			}
		} else {
			ShortcutActions.getInstance(context).stopRepeating();
			dismissed = false;
		}
		invalidate();
	}

	/**
	 * The active item, meaning the expanded one if any and otherwise the selected one, is drawn
	 * last so it lies over its neighbours; battery and clock are drawn over all items.
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		if (menuShown) {

			FloatingButton active = selectedItem;
			if (expandedItem != null) {
				active = expandedItem;
			}
			
			// draws all the iems besides active one
			for (FloatingButton item : currentItems) {
				if (item == active) {
					continue;
				}
				drawItem(canvas, item);
			}

			// draw active one last so that it will be on top of other items
			if (active != null) {
				drawItem(canvas, active);
			}
			//draw content
			drawContent(canvas);
		} else {
			AppLog.info(logTag, "clear canvas");
			canvas.drawColor(0, PorterDuff.Mode.CLEAR);
			setVisibility(View.GONE);
		}
	}
	
	/**
	 * Raw screen coordinates are shifted by the status bar height and start offset measured on
	 * touch down before any center or polar maths.
	 */
	private OnTouchListener touchListener = new OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent e) {

			boolean consume = false;
			float x = e.getRawX();
			float y = e.getRawY();
			switch (e.getActionMasked()) {

			case MotionEvent.ACTION_DOWN:
				AppLog.debug("PieMenu_ACTION_DOWN", x + ", " + y);
				touchOffsetY = DeviceUtils.getStatusBarHeight(v); // offset
				touchOffsetX = DeviceUtils.getStartX(v);

				handler.removeMessages(0);			

				// The center must be set before setShown(true), because layoutItems places wedges
				// and icons about it.
				updateCenter((int)x - touchOffsetX, (int)y-touchOffsetY);
				setShown(true);

				// This runs after setShown, so ringPaths already exists when loadValues reads it.
				if (x >= 0) {
					// refresh clock and battery values
					refreshValues();
				}
				consume = true;
				break;
			case MotionEvent.ACTION_MOVE:
				AppLog.debug("PieMenuACTION_MOVE", x + ", " + y);
				// With no levels there is nothing to hit, so the move is not consumed.
				if (maxLevel == 0)
					return false;
				if (animating)
					break;
			
				PointF polar = toPolar(x - touchOffsetX, y - touchOffsetY);

				// outside the rings
				if (polar.y < innerRadius || polar.y > outerRadius) {
					// A move outside the band from innerRadius to outerRadius drops the selection,
					// animated when a child level is expanded, and the event is not consumed.
					if (expandedItem != null) {
						collapseToParent();
					} else if (!animating) {
						returnToRoot();
						invalidate();
					}
					return false;
				}

				// finds the item that the touch event is being made on
				FloatingButton item = findItemAt(polar);
				// if an item is found and not yet selected
				if (item != null && selectedItem != item) {
					// The old long-press timer and any repeating shortcut are stopped before the
					// new item is selected.
					handler.removeMessages(0);
					ShortcutActions.getInstance(context).stopRepeating();
					selectItem(item);
					invalidate();
				}
				break;
			case MotionEvent.ACTION_UP:
				AppLog.debug("PieMenuACTION_UP", x + ", " + y);
				handler.removeMessages(0);

				if (menuShown) {
					// The selection is saved first because returnToRoot clears selectedItem.
					FloatingButton oldSelection = selectedItem;
					if (!animating) {
						returnToRoot();
					}

					// The key is sent only for an item with a view, when nothing is animating or
					// it is the expanded item, and not while a shortcut action is running; the
					// menu hides either way.
					if (oldSelection != null && oldSelection.getImageView() != null
							&& (oldSelection == expandedItem || !animating)) {
						
						DeviceUtils.vibrate(context, config.actionVibration);
						if(!ShortcutActions.getInstance(context).isRunning())
							oldSelection.sendKey();
					}
					
					setShown(false);
				}
				consume = true;
				break;
			case MotionEvent.ACTION_CANCEL:
				AppLog.debug("PieMenu_ACTION_CANCEL", x + ", " + y);
				// Cancel hides the menu and resets the selection without sending a key, and the
				// event is not consumed.
				handler.removeMessages(0);
				if (menuShown) {
					setShown(false);
				}
				if (!animating) {
					returnToRoot();
					invalidate();
				}
				break;
			}

			return consume;
		}
	};

	/**
	 * Passes an outside event through normal dispatch, which reaches the touch listener installed
	 * by applyConfig.
	 */
	public void setPieEvent(MotionEvent e) {
		dispatchTouchEvent(e);
	}

}
