/*
 * Builds eleven touchable overlay windows at the screen edges and corners, and keeps their
 * visibility, size and position in step with integer-keyed values in an AreaPrefs store, which
 * holds separate key sets for portrait and landscape. createAllAreas adds the windows: one strip
 * each on the left, right and bottom, and two windows per corner that together form an L. The
 * public entry points write values to the store and then push them into each window's LayoutParams
 * through updateViewLayout. setVerticalArea and setHorizontalArea reapply a whole orientation's
 * stored set at once. Touches on any window pass through one shared listener to the PieOverlay
 * callback, together with an edge gravity. Call createAllAreas, updateInsets and setCallback
 * before the setters, the orientation methods or any touch; removeAllAreas removes every window.
 */
package ace.jun.area;

import ace.jun.cache.AreaPrefs;
import ace.jun.pie.PieOverlay;
import ace.jun.simplepie.R;
import ace.jun.tool.AppLog;
import ace.jun.tool.DeviceUtils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.PixelFormat;
import android.os.Build;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RelativeLayout;

public class ActiveArea
{
	private static final String logTag = "ActiveArea";

	private Context context;
	private Resources resources;
	private WindowManager windowManager;
	/**
	 * Integer values addressed by number. Keys 0-5 hold edge visibility (left, right, bottom for
	 * portrait, then for landscape). Keys 6-14 and 15-23 hold edge height, width and position for
	 * portrait and landscape. Keys 24-31 hold corner visibility, and keys 32-37 hold corner
	 * height, width and weight.
	 */
	private AreaPrefs valueStore;

	/**
	 * The three edge strips serve both orientations; only the stored values applied to them change
	 * with orientation. Each strip has its own params object, which the setters change before
	 * calling updateViewLayout.
	 */
	private RelativeLayout leftLayout, rightLayout, bottomLayout;
	private WindowManager.LayoutParams leftParams, rightParams, bottomParams;

	/**
	 * Each corner is two windows. A is the horizontal arm: its width comes from the corner width
	 * key and its height from the weight. B is the vertical arm: its height comes from the corner
	 * height key and its width from the weight. Both halves of a corner are always shown or hidden
	 * together.
	 */
	private RelativeLayout topLeftLayoutA, topLeftLayoutB;
	private RelativeLayout topRightLayoutA, topRightLayoutB;
	private RelativeLayout bottomLeftLayoutA, bottomLeftLayoutB;
	private RelativeLayout bottomRightLayoutA, bottomRightLayoutB;
	private WindowManager.LayoutParams topLeftParamsA, topLeftParamsB, topRightParamsA, topRightParamsB;
	private WindowManager.LayoutParams bottomLeftParamsA, bottomLeftParamsB, bottomRightParamsA, bottomRightParamsB;

	/**
	 * Each of these is half a display dimension, set only by updateInsets and zero until then.
	 * Subtracting one from a stored position gives the y offset (x for the bottom strip) from the
	 * centred place that the window's gravity leaves it in.
	 */
	private int verticalInset, verticalBottomInset;
	private int horizontalInset, horizontalBottomInset;
	private boolean isTouching;

	/**
	 * Receives every forwarded touch and is set by setCallback. The listener calls it without a
	 * null check, so it must be set before any window is touched; the orientation methods do check
	 * it for null.
	 */
	private PieOverlay callback;

	/**
	 * One listener shared by all eleven windows. DOWN, MOVE and UP go to the callback with the
	 * view and the gravity from gravityOf, and DOWN also raises isTouching. Other actions, such as
	 * CANCEL, are not forwarded.
	 */
	public View.OnTouchListener touchListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View view, MotionEvent event) {
			switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					isTouching = true;
					callback.onTouch(view, gravityOf(view), event);
					break;
				case MotionEvent.ACTION_MOVE:
					callback.onTouch(view, gravityOf(view), event);
					break;
				case MotionEvent.ACTION_UP:
					callback.onTouch(view, gravityOf(view), event);
					break;
			}
			// Returning false leaves the event unconsumed by this listener, so the view's own
			// onTouchEvent still receives it.
			return false;
		}
	};

	/**
	 * Only stores its collaborators; no window exists until createAllAreas runs.
	 */
	public ActiveArea(Context context, Resources resources, WindowManager wm, AreaPrefs values)
	{
		this.context = context;
		this.resources = resources;
		this.windowManager = wm;
		this.valueStore = values;
	}

	/**
	 * Maps a window to a gravity by comparing references. The bottom strip and all eight corner
	 * windows fall through to BOTTOM, so gravity alone cannot tell a corner from the bottom strip;
	 * the callback still receives the view itself.
	 */
	private int gravityOf(View view)
	{
		if (view == leftLayout)
			return Gravity.LEFT;
		else if (view == rightLayout)
			return Gravity.RIGHT;
		else
			return Gravity.BOTTOM;
	}

	//======================
	// Set Area View methods
	//======================

	private void setLeftVisibility(int visibility)
	{
		// Changes only the view. The store is written by setAreaVisible before it calls this, not
		// here.
		leftLayout.setVisibility(visibility);
	}

	/**
	 * Stores the value first, then applies it to the window that matches a portrait key. Keys
	 * outside the cases are still stored but change no window. Positions have verticalInset
	 * removed: on a 1920-pixel-high display the inset is 960, so a stored left position of 1200
	 * gives y = 240, which is 240 pixels below the centre.
	 */
	private void applyVerticalValue(int key, int value)
	{
		valueStore.setArea(key, value);
		// Keys 6-14: height, width and position of left, right and bottom; 32-34: corner height, width and size
		switch (key) {
			case 6:
				setLeftHeight(value);
				break;
			case 7:
				setLeftWidth(value);
				break;
			case 8:
				setLeftPosition(value-verticalInset);
				break;
			case 9:
				setRightHeight(value);
				break;
			case 10:
				setRightWidth(value);
				break;
			case 11:
				setRightPosition(value-verticalInset);
				break;
			case 12:
				setBottomHeight(value);
				break;
			case 13:
				setBottomWidth(value);
				break;
			case 14:
				// The bottom strip slides sideways, so its offset uses verticalBottomInset, which
				// is half the display width.
				setBottomPosition(value - verticalBottomInset);
				break;
			case 32:
				setCornerHeight(value);
				break;
			case 33:
				setCornerWidth(value);
				break;
			case 34:
				setCornerWeight(value);
				break;
		}
	}

	private void setRightVisibility(int visibility)
	{
		rightLayout.setVisibility(visibility);
	}

	/**
	 * Landscape counterpart of applyVerticalValue for keys 15-23 and 35-37, with the same
	 * store-then-apply order. The corner keys drive the same eight corner windows as the portrait
	 * corner keys.
	 */
	private void applyHorizontalValue(int key, int value)
	{
		valueStore.setArea(key, value);
		// Keys 15-23: height, width and position of left, right and bottom; 35-37: corner height, width and size
		switch(key) {
			case 15:
				setLeftHeight(value);
				break;
			case 16:
				setLeftWidth(value);
				break;
			case 17:
				setLeftPosition(value - horizontalInset);
				break;
			case 18:
				setRightHeight(value);
				break;
			case 19:
				setRightWidth(value);
				break;
			case 20:
				setRightPosition(value - horizontalInset);
				break;
			case 21:
				setBottomHeight(value);
				break;
			case 22:
				setBottomWidth(value);
				break;
			case 23:
				// horizontalBottomInset is half the display height as measured when updateInsets
				// last ran.
				setBottomPosition(value - horizontalBottomInset);
				break;
			case 35:
				setCornerHeight(value);
				break;
			case 36:
				setCornerWidth(value);
				break;
			case 37:
				setCornerWeight(value);
				break;
		}
	}

	private void setBottomVisibility(int visibility)
	{
		bottomLayout.setVisibility(visibility);
	}

	// Corner Area methods

	private void setTopLeftVisibility(int visibility)
	{
		// Both halves of the L take the same visibility, so a corner is never half shown.
		topLeftLayoutB.setVisibility(visibility);
		topLeftLayoutA.setVisibility(visibility);
	}

	private void setTopRightVisibility(int visibility)
	{
		topRightLayoutB.setVisibility(visibility);
		topRightLayoutA.setVisibility(visibility);
	}

	private void setBottomLeftVisibility(int visibility)
	{
		bottomLeftLayoutB.setVisibility(visibility);
		bottomLeftLayoutA.setVisibility(visibility);
	}

	private void setBottomRightVisibility(int visibility)
	{
		bottomRightLayoutB.setVisibility(visibility);
		bottomRightLayoutA.setVisibility(visibility);
	}

	//================
	// Configure Areas
	//================

	// Left Area

	private void createLeftArea()
	{
		// Adds the left strip as its own overlay window. From the addView call onward the setters
		// below may call updateViewLayout on it.
		leftLayout = new RelativeLayout(context);
		leftParams = new WindowManager.LayoutParams();

		leftParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
		leftParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
		// LEFT has no vertical part, so the window is centred vertically and the y set in
		// setLeftPosition is an offset from the middle.
		leftParams.gravity = Gravity.LEFT;
		leftParams.format = PixelFormat.TRANSLUCENT;
		// Android O and later require TYPE_APPLICATION_OVERLAY for app overlays in place of
		// TYPE_SYSTEM_ALERT; older versions lack that constant.
		if (Build.VERSION_CODES.O <= Build.VERSION.SDK_INT) {
			leftParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
		} else {
			leftParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
		}
		// NOT_FOCUSABLE sends key input to the windows beneath. NO_LIMITS lets the window extend
		// past the screen edges, so offsets near the ends are not pulled back on screen.
		leftParams.flags = WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
				| WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;

		// Tags 0, 1 and 2 mark the edge strips and tags 4-7 mark the corners, with both halves of
		// a corner sharing one tag. gravityOf compares view references instead of reading tags.
		leftLayout.setTag(0);
		leftLayout.setOnTouchListener(touchListener);
		windowManager.addView(leftLayout, leftParams);
	}

	/**
	 * Each setter changes the shared params object and then calls updateViewLayout, because
	 * changing the fields alone does not resize or move a window that is already attached.
	 */
	private void setLeftHeight(int height)
	{
		AppLog.debug(logTag,"setLeftHeight : " + height);
		leftParams.height = height;
		windowManager.updateViewLayout(leftLayout, leftParams);
	}

	private void setLeftWidth(int width)
	{
		AppLog.debug(logTag,"setLeftWidth : " + width);
		leftParams.width = width;
		windowManager.updateViewLayout(leftLayout, leftParams);
	}

	/**
	 * Only y changes. x stays 0, so the strip stays against the left edge.
	 */
	private void setLeftPosition(int position)
	{
		AppLog.debug(logTag,"setLeftPosition : " + position);
		leftParams.y = position;
		windowManager.updateViewLayout(leftLayout, leftParams);
	}

	// Right Area

	private void createRightArea()
	{
		// Same setup as createLeftArea, but anchored with RIGHT gravity, so y is again an offset
		// from the vertical centre.
		rightLayout = new RelativeLayout(context);
		rightParams = new WindowManager.LayoutParams();

		rightParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
		rightParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
		rightParams.gravity = Gravity.RIGHT;
		rightParams.format = PixelFormat.TRANSLUCENT;
		if (Build.VERSION_CODES.O <= Build.VERSION.SDK_INT) {
			rightParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
		} else {
			rightParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
		}
		rightParams.flags = WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
				| WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;

		rightLayout.setTag(1);
		rightLayout.setOnTouchListener(touchListener);
		windowManager.addView(rightLayout, rightParams);
	}

	private void setRightHeight(int height)
	{
		AppLog.debug(logTag, "setRightHeight : " + height);
		rightParams.height = height;
		windowManager.updateViewLayout(rightLayout, rightParams);
	}

	private void setRightWidth(int width)
	{
		AppLog.debug(logTag, "setRightWidth : " + width);
		rightParams.width = width;
		windowManager.updateViewLayout(rightLayout, rightParams);
	}

	private void setRightPosition(int position)
	{
		AppLog.debug(logTag, "setRightPosition : " + position);
		rightParams.y = position;
		windowManager.updateViewLayout(rightLayout, rightParams);
	}

	// Bottom Area

	private void createBottomArea()
	{
		// Anchored to the bottom edge and centred horizontally, which is why setBottomPosition
		// moves x rather than y.
		bottomLayout = new RelativeLayout(context);
		bottomParams = new WindowManager.LayoutParams();

		bottomParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
		bottomParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
		bottomParams.gravity = Gravity.BOTTOM;
		bottomParams.format = PixelFormat.TRANSLUCENT;
		if (Build.VERSION_CODES.O <= Build.VERSION.SDK_INT) {
			bottomParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
		} else {
			bottomParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
		}
		bottomParams.flags = WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
				| WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;

		bottomLayout.setTag(2);
		bottomLayout.setOnTouchListener(touchListener);
		windowManager.addView(bottomLayout, bottomParams);
	}

	private void setBottomHeight(int height)
	{
		AppLog.debug(logTag, "setBottomHeight : " + height);
		bottomParams.height = height;
		windowManager.updateViewLayout(bottomLayout, bottomParams);
	}

	private void setBottomWidth(int width)
	{
		AppLog.debug(logTag, "setBottomWidth : " + width);
		bottomParams.width = width;
		windowManager.updateViewLayout(bottomLayout, bottomParams);
	}

	private void setBottomPosition(int position)
	{
		AppLog.debug(logTag, "setBottomPosition : " + position);
		// x shifts the strip from the horizontal centre; a negative value moves it left.
		bottomParams.x = position;
		windowManager.updateViewLayout(bottomLayout, bottomParams);
	}

	// Corner Area

	private void createTopLeftAreas()
	{
		// Both halves use TOP|LEFT gravity, so they are pinned in the same corner and their sizes
		// alone shape the L. Unlike the edge strips they lack FLAG_LAYOUT_NO_LIMITS, so they are
		// laid out within the usual screen bounds.
		topLeftLayoutA = new RelativeLayout(context);
		topLeftLayoutB = new RelativeLayout(context);

		topLeftParamsA = new WindowManager.LayoutParams();
		topLeftParamsA.width = ViewGroup.LayoutParams.WRAP_CONTENT;
		topLeftParamsA.height = ViewGroup.LayoutParams.WRAP_CONTENT;
		topLeftParamsA.gravity = Gravity.TOP | Gravity.LEFT;
		topLeftParamsA.format = PixelFormat.TRANSLUCENT;
		if (Build.VERSION_CODES.O <= Build.VERSION.SDK_INT) {
			topLeftParamsA.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
		} else {
			topLeftParamsA.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
		}
		topLeftParamsA.flags =
			WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;

		topLeftParamsB = new WindowManager.LayoutParams();
		topLeftParamsB.width = ViewGroup.LayoutParams.WRAP_CONTENT;
		topLeftParamsB.height = ViewGroup.LayoutParams.WRAP_CONTENT;
		topLeftParamsB.gravity = Gravity.TOP | Gravity.LEFT;
		topLeftParamsB.format = PixelFormat.TRANSLUCENT;
		if (Build.VERSION_CODES.O <= Build.VERSION.SDK_INT) {
			topLeftParamsB.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
		} else {
			topLeftParamsB.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
		}
		topLeftParamsB.flags =
			WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;

		topLeftLayoutA.setTag(4);
		topLeftLayoutA.setOnTouchListener(touchListener);

		topLeftLayoutB.setTag(4);
		topLeftLayoutB.setOnTouchListener(touchListener);

		windowManager.addView(topLeftLayoutA, topLeftParamsA);
		windowManager.addView(topLeftLayoutB, topLeftParamsB);
	}

	private void createTopRightAreas()
	{
		// Mirror of createTopLeftAreas with TOP|RIGHT gravity and tag 5.
		topRightLayoutA = new RelativeLayout(context);
		topRightLayoutB = new RelativeLayout(context);

		topRightParamsA = new WindowManager.LayoutParams();
		topRightParamsA.width = ViewGroup.LayoutParams.WRAP_CONTENT;
		topRightParamsA.height = ViewGroup.LayoutParams.WRAP_CONTENT;
		topRightParamsA.gravity = Gravity.TOP | Gravity.RIGHT;
		topRightParamsA.format = PixelFormat.TRANSLUCENT;
		if (Build.VERSION_CODES.O <= Build.VERSION.SDK_INT) {
			topRightParamsA.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
		} else {
			topRightParamsA.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
		}
		topRightParamsA.flags =
			WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;

		topRightParamsB = new WindowManager.LayoutParams();
		topRightParamsB.width = ViewGroup.LayoutParams.WRAP_CONTENT;
		topRightParamsB.height = ViewGroup.LayoutParams.WRAP_CONTENT;
		topRightParamsB.gravity = Gravity.TOP | Gravity.RIGHT;
		topRightParamsB.format = PixelFormat.TRANSLUCENT;
		if (Build.VERSION_CODES.O <= Build.VERSION.SDK_INT) {
			topRightParamsB.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
		} else {
			topRightParamsB.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
		}
		topRightParamsB.flags =
			WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;

		topRightLayoutA.setTag(5);
		topRightLayoutA.setOnTouchListener(touchListener);

		topRightLayoutB.setTag(5);
		topRightLayoutB.setOnTouchListener(touchListener);

		windowManager.addView(topRightLayoutA, topRightParamsA);
		windowManager.addView(topRightLayoutB, topRightParamsB);
	}

	private void createBottomLeftAreas()
	{
		// Mirror of createTopLeftAreas with BOTTOM|LEFT gravity and tag 6.
		bottomLeftLayoutA = new RelativeLayout(context);
		bottomLeftLayoutB = new RelativeLayout(context);

		bottomLeftParamsA = new WindowManager.LayoutParams();
		bottomLeftParamsA.width = ViewGroup.LayoutParams.WRAP_CONTENT;
		bottomLeftParamsA.height = ViewGroup.LayoutParams.WRAP_CONTENT;
		bottomLeftParamsA.gravity = Gravity.BOTTOM | Gravity.LEFT;
		bottomLeftParamsA.format = PixelFormat.TRANSLUCENT;
		if (Build.VERSION_CODES.O <= Build.VERSION.SDK_INT) {
			bottomLeftParamsA.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
		} else {
			bottomLeftParamsA.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
		}
		bottomLeftParamsA.flags =
			WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;

		bottomLeftParamsB = new WindowManager.LayoutParams();
		bottomLeftParamsB.width = ViewGroup.LayoutParams.WRAP_CONTENT;
		bottomLeftParamsB.height = ViewGroup.LayoutParams.WRAP_CONTENT;
		bottomLeftParamsB.gravity = Gravity.BOTTOM | Gravity.LEFT;
		bottomLeftParamsB.format = PixelFormat.TRANSLUCENT;
		if (Build.VERSION_CODES.O <= Build.VERSION.SDK_INT) {
			bottomLeftParamsB.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
		} else {
			bottomLeftParamsB.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
		}
		bottomLeftParamsB.flags =
			WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;

		bottomLeftLayoutA.setTag(6);
		bottomLeftLayoutA.setOnTouchListener(touchListener);

		bottomLeftLayoutB.setTag(6);
		bottomLeftLayoutB.setOnTouchListener(touchListener);

		windowManager.addView(bottomLeftLayoutA, bottomLeftParamsA);
		windowManager.addView(bottomLeftLayoutB, bottomLeftParamsB);
	}

	private void createBottomRightAreas()
	{
		// Mirror of createTopLeftAreas with BOTTOM|RIGHT gravity and tag 7.
		bottomRightLayoutA = new RelativeLayout(context);
		bottomRightLayoutB = new RelativeLayout(context);

		bottomRightParamsA = new WindowManager.LayoutParams();
		bottomRightParamsA.width = ViewGroup.LayoutParams.WRAP_CONTENT;
		bottomRightParamsA.height = ViewGroup.LayoutParams.WRAP_CONTENT;
		bottomRightParamsA.gravity = Gravity.BOTTOM | Gravity.RIGHT;
		bottomRightParamsA.format = PixelFormat.TRANSLUCENT;
		if (Build.VERSION_CODES.O <= Build.VERSION.SDK_INT) {
			bottomRightParamsA.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
		} else {
			bottomRightParamsA.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
		}
		bottomRightParamsA.flags =
			WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;

		bottomRightParamsB = new WindowManager.LayoutParams();
		bottomRightParamsB.width = ViewGroup.LayoutParams.WRAP_CONTENT;
		bottomRightParamsB.height = ViewGroup.LayoutParams.WRAP_CONTENT;
		bottomRightParamsB.gravity = Gravity.BOTTOM | Gravity.RIGHT;
		bottomRightParamsB.format = PixelFormat.TRANSLUCENT;
		if (Build.VERSION_CODES.O <= Build.VERSION.SDK_INT) {
			bottomRightParamsB.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
		} else {
			bottomRightParamsB.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
		}
		bottomRightParamsB.flags =
			WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;

		bottomRightLayoutA.setTag(7);
		bottomRightLayoutA.setOnTouchListener(touchListener);

		bottomRightLayoutB.setTag(7);
		bottomRightLayoutB.setOnTouchListener(touchListener);

		windowManager.addView(bottomRightLayoutA, bottomRightParamsA);
		windowManager.addView(bottomRightLayoutB, bottomRightParamsB);
	}

	// Higher level methods

	private void copyLeftToRightVertical()
	{
		// Copies the portrait left keys 6-8 to the right keys 9-11 in the store. It then posts the
		// window update to rightLayout, so updateViewLayout runs on the UI thread even though
		// postAreaUpdate calls this from a worker thread. The runnable rereads the store instead
		// of capturing values, so it applies whatever is stored when it runs. The absolute
		// position is copied, so both strips end up at the same height.
		valueStore.setArea(9, getStoredValue(6));
		valueStore.setArea(10, getStoredValue(7));
		valueStore.setArea(11, getStoredValue(8));
		rightLayout.post(new Runnable() {
			@Override
			public void run() {
				setRightHeight(getStoredValue(9));
				setRightWidth(getStoredValue(10));
				setRightPosition(getStoredValue(11) - verticalInset);
			}
		});
	}

	/**
	 * Reverse of copyLeftToRightVertical: keys 9-11 go to keys 6-8, and the update is posted to
	 * leftLayout.
	 */
	private void copyRightToLeftVertical()
	{
		valueStore.setArea(6, getStoredValue(9));
		valueStore.setArea(7, getStoredValue(10));
		valueStore.setArea(8, getStoredValue(11));
		leftLayout.post(new Runnable() {
			@Override
			public void run() {
				setLeftHeight(getStoredValue(6));
				setLeftWidth(getStoredValue(7));
				setLeftPosition(getStoredValue(8) - verticalInset);
			}
		});
	}

	/**
	 * Landscape version of copyLeftToRightVertical: keys 15-17 go to keys 18-20, and
	 * horizontalInset is removed from the position.
	 */
	private void copyLeftToRightHorizontal()
	{
		valueStore.setArea(18, getStoredValue(15));
		valueStore.setArea(19, getStoredValue(16));
		valueStore.setArea(20, getStoredValue(17));
		rightLayout.post(new Runnable() {
			@Override
			public void run() {
				setRightHeight(getStoredValue(18));
				setRightWidth(getStoredValue(19));
				setRightPosition(getStoredValue(20) - horizontalInset);
			}
		});
	}

	/**
	 * Landscape reverse copy: keys 18-20 go to keys 15-17, and the update is posted to leftLayout.
	 */
	private void copyRightToLeftHorizontal()
	{
		valueStore.setArea(15, getStoredValue(18));
		valueStore.setArea(16, getStoredValue(19));
		valueStore.setArea(17, getStoredValue(20));
		leftLayout.post(new Runnable() {
			@Override
			public void run() {
				setLeftHeight(getStoredValue(15));
				setLeftWidth(getStoredValue(16));
				setLeftPosition(getStoredValue(17) - horizontalInset);
			}
		});
	}

	/**
	 * Sets the length of the vertical arm (B) of all four corners at once; corner sizes are
	 * shared, not per corner. It reads each params object back through getLayoutParams instead of
	 * the stored params fields, then pushes it with updateViewLayout.
	 */
	private void setCornerHeight(int cornerHeight)
	{
		topLeftLayoutB.getLayoutParams().height = cornerHeight;
		topRightLayoutB.getLayoutParams().height = cornerHeight;
		bottomLeftLayoutB.getLayoutParams().height = cornerHeight;
		bottomRightLayoutB.getLayoutParams().height = cornerHeight;

		windowManager.updateViewLayout(topLeftLayoutB, topLeftLayoutB.getLayoutParams());
		windowManager.updateViewLayout(topRightLayoutB, topRightLayoutB.getLayoutParams());
		windowManager.updateViewLayout(bottomLeftLayoutB, bottomLeftLayoutB.getLayoutParams());
		windowManager.updateViewLayout(bottomRightLayoutB, bottomRightLayoutB.getLayoutParams());
	}

	/**
	 * Sets the length of the horizontal arm (A) of all four corners at once, in the same way as
	 * setCornerHeight.
	 */
	private void setCornerWidth(int cornerWidth)
	{
		topLeftLayoutA.getLayoutParams().width = cornerWidth;
		topRightLayoutA.getLayoutParams().width = cornerWidth;
		bottomLeftLayoutA.getLayoutParams().width = cornerWidth;
		bottomRightLayoutA.getLayoutParams().width = cornerWidth;

		windowManager.updateViewLayout(topLeftLayoutA, topLeftLayoutA.getLayoutParams());
		windowManager.updateViewLayout(topRightLayoutA, topRightLayoutA.getLayoutParams());
		windowManager.updateViewLayout(bottomLeftLayoutA, bottomLeftLayoutA.getLayoutParams());
		windowManager.updateViewLayout(bottomRightLayoutA, bottomRightLayoutA.getLayoutParams());
	}

	/**
	 * Weight is the thickness of both arms of the L: B's width and A's height. For example,
	 * height 300, width 300 and weight 20 give a 20x300 strip and a 300x20 strip meeting in the
	 * corner.
	 */
	private void setCornerWeight(int cornerWeight)
	{
		topLeftLayoutB.getLayoutParams().width = cornerWeight;
		topLeftLayoutA.getLayoutParams().height = cornerWeight;
		topRightLayoutB.getLayoutParams().width = cornerWeight;
		topRightLayoutA.getLayoutParams().height = cornerWeight;
		bottomLeftLayoutB.getLayoutParams().width = cornerWeight;
		bottomLeftLayoutA.getLayoutParams().height = cornerWeight;
		bottomRightLayoutB.getLayoutParams().width = cornerWeight;
		bottomRightLayoutA.getLayoutParams().height = cornerWeight;

		// All eight windows are pushed, because the weight changed one dimension on each of them.
		windowManager.updateViewLayout(topLeftLayoutA, topLeftLayoutA.getLayoutParams());
		windowManager.updateViewLayout(topRightLayoutA, topRightLayoutA.getLayoutParams());
		windowManager.updateViewLayout(bottomLeftLayoutA, bottomLeftLayoutA.getLayoutParams());
		windowManager.updateViewLayout(bottomRightLayoutA, bottomRightLayoutA.getLayoutParams());
		windowManager.updateViewLayout(topLeftLayoutB, topLeftLayoutB.getLayoutParams());
		windowManager.updateViewLayout(topRightLayoutB, topRightLayoutB.getLayoutParams());
		windowManager.updateViewLayout(bottomLeftLayoutB, bottomLeftLayoutB.getLayoutParams());
		windowManager.updateViewLayout(bottomRightLayoutB, bottomRightLayoutB.getLayoutParams());
	}

	// Getters
	private int getStoredValue(int key)
	{
		// Every reapply path reads through this, so windows always take their values from the
		// store rather than from the params fields.
		return valueStore.getArea(key);
	}

	//---------------
	// Public methods
	//---------------

	public void createAllAreas()
	{
		// Adds all eleven windows. It must run before any setter, visibility or orientation
		// method, since those use the layouts and params it creates. Calling it again without
		// removeAllAreas adds a second set of windows and overwrites the references to the first.
		createLeftArea();
		createRightArea();
		createBottomArea();
		createTopLeftAreas();
		createTopRightAreas();
		createBottomLeftAreas();
		createBottomRightAreas();
	}

	/**
	 * Writes default values for one area id, taken from dimension resources and the display size,
	 * then reapplies that area. Ids 0-5 are the edges (left, right, bottom in portrait, then
	 * landscape); 14 and 15 are the portrait and landscape corners. Any other id reads the
	 * resources but changes nothing.
	 */
	public void resetArea(int id)
	{
		int default_height = resources.getDimensionPixelSize(R.dimen.area_default_height);
		int default_width = resources.getDimensionPixelSize(R.dimen.area_default_width);
		int default_height_Bottom = resources.getDimensionPixelSize(R.dimen.area_defaultbottom_height);
		int default_width_Bottom = resources.getDimensionPixelSize(R.dimen.area_defaultbottom_width);

		// The default position is the display midpoint, so once updateInsets has run on the same
		// display it cancels out. A height of 1920 stores 960, and 960 - 960 gives y = 0, a
		// centred strip.
		int default_position = DeviceUtils.getDisplayHeight(windowManager) / 2;
		int default_position_Bottom = DeviceUtils.getDisplayWidth(windowManager) / 2;

		// Landscape defaults swap the axes: the side strips take half the width and the bottom
		// strip half the height. This matches how horizontalInset and horizontalBottomInset are
		// computed, so they also centre.
		int default_position_H = DeviceUtils.getDisplayWidth(windowManager) / 2;
		int default_position_H_Bottom = DeviceUtils.getDisplayHeight(windowManager) / 2;

		// Corner defaults: cornerSize becomes both the height and the width keys, and the weight
		// becomes the weight key. Each corner L is therefore cornerSize long and cornerWeight thick.
		int cornerSize = context.getResources().getDimensionPixelSize(R.dimen.area_corner_defalut_size);
		int cornerWeight = context.getResources().getDimensionPixelSize(R.dimen.area_corner_defalut_weight);

		switch (id) {
			case 0:
				AppLog.debug(logTag,"resetArea : LEFTV");
				valueStore.setArea(6, default_height);
				valueStore.setArea(7, default_width);
				valueStore.setArea(8, default_position);
				// Applied at once to the shared left window, whatever the current orientation; the
				// same holds for the other edge cases.
				setLeftHeight(getStoredValue(6));
				setLeftWidth(getStoredValue(7));
				setLeftPosition(getStoredValue(8) - verticalInset);
				break;
			case 1:
				AppLog.debug(logTag,"resetArea : RIGHTV");
				valueStore.setArea(9, default_height);
				valueStore.setArea(10, default_width);
				valueStore.setArea(11, default_position);
				setRightHeight(getStoredValue(9));
				setRightWidth(getStoredValue(10));
				setRightPosition(getStoredValue(11) - verticalInset);
				break;
			case 2:
				AppLog.debug(logTag,"resetArea : BOTTOMV");
				valueStore.setArea(12, default_height_Bottom);
				valueStore.setArea(13, default_width_Bottom);
				valueStore.setArea(14, default_position_Bottom);
				setBottomHeight(getStoredValue(12));
				setBottomWidth(getStoredValue(13));
				setBottomPosition(getStoredValue(14) - verticalBottomInset);
				break;
			case 3:
				AppLog.debug(logTag,"resetArea : LEFTH");
				valueStore.setArea(15, default_height);
				valueStore.setArea(16, default_width);
				valueStore.setArea(17, default_position_H);
				setLeftHeight(getStoredValue(15));
				setLeftWidth(getStoredValue(16));
				setLeftPosition(getStoredValue(17) - horizontalInset);
				break;
			case 4:
				AppLog.debug(logTag,"resetArea : RIGHTH");
				valueStore.setArea(18, default_height);
				valueStore.setArea(19, default_width);
				valueStore.setArea(20, default_position_H);
				setRightHeight(getStoredValue(18));
				setRightWidth(getStoredValue(19));
				setRightPosition(getStoredValue(20) - horizontalInset);
				break;
			case 5:
				AppLog.debug(logTag,"resetArea : BOTTOMH");
				valueStore.setArea(21, default_height_Bottom);
				valueStore.setArea(22, default_width_Bottom);
				valueStore.setArea(23, default_position_H_Bottom);
				setBottomHeight(getStoredValue(21));
				setBottomWidth(getStoredValue(22));
				setBottomPosition(getStoredValue(23) - horizontalBottomInset);
				break;
			case 14:
				AppLog.debug(logTag,"resetArea : CORNERV");
				valueStore.setArea(32, cornerSize);
				valueStore.setArea(33, cornerSize);
				valueStore.setArea(34, cornerWeight);
				setCornerHeight(getStoredValue(32));
				setCornerWidth(getStoredValue(33));
				setCornerWeight(getStoredValue(34));
				break;
			case 15:
				AppLog.debug(logTag,"resetArea : CORNERH");
				valueStore.setArea(35, cornerSize);
				valueStore.setArea(36, cornerSize);
				valueStore.setArea(37, cornerWeight);
				setCornerHeight(getStoredValue(35));
				setCornerWidth(getStoredValue(36));
				setCornerWeight(getStoredValue(37));
				break;
		}
	}

	/**
	 * Maps an area id to its store key and window. Ids 0-5 use the same number as their key, and
	 * ids 6-13 use keys 24-31 (id + 18). The value goes unchanged to View.setVisibility, so it
	 * should be VISIBLE, INVISIBLE or GONE. Ids outside 0-13 do nothing. Portrait and landscape
	 * ids for the same window, such as 0 and 3, both act on it immediately in either orientation.
	 */
	public void setAreaVisible(int id, int visibility)
	{
		switch (id) {
			case 0:
				AppLog.debug(logTag, "onoffArea-LEFTV : " + visibility);
				valueStore.setArea(0, visibility);
				setLeftVisibility(visibility);
				break;
			case 1:
				AppLog.debug(logTag, "onoffArea-RIGHTV : " + visibility);
				valueStore.setArea(1, visibility);
				setRightVisibility(visibility);
				break;
			case 2:
				AppLog.debug(logTag, "onoffArea-BOTTOMV : " + visibility);
				valueStore.setArea(2, visibility);
				setBottomVisibility(visibility);
				break;
			case 3:
				AppLog.debug(logTag, "onoffArea-LEFTH : " + visibility);
				valueStore.setArea(3, visibility);
				setLeftVisibility(visibility);
				break;
			case 4:
				AppLog.debug(logTag, "onoffArea-RIGHTH : " + visibility);
				valueStore.setArea(4, visibility);
				setRightVisibility(visibility);
				break;
			case 5:
				AppLog.debug(logTag, "onoffArea-BOTTOMH : " + visibility);
				valueStore.setArea(5, visibility);
				setBottomVisibility(visibility);
				break;
			case 6:
				AppLog.debug(logTag, "onoffArea-TOPLEFTV : " + visibility);
				valueStore.setArea(24, visibility);
				setTopLeftVisibility(visibility);
				break;
			case 7:
				AppLog.debug(logTag, "onoffArea-TOPRIGHTV : " + visibility);
				valueStore.setArea(25, visibility);
				setTopRightVisibility(visibility);
				break;
			case 8:
				AppLog.debug(logTag, "onoffArea-BOTTOMLEFTV : " + visibility);
				valueStore.setArea(26, visibility);
				setBottomLeftVisibility(visibility);
				break;
			case 9:
				AppLog.debug(logTag, "onoffArea-BOTTOMRIGHTV : " + visibility);
				valueStore.setArea(27, visibility);
				setBottomRightVisibility(visibility);
				break;
			case 10:
				AppLog.debug(logTag, "onoffArea-TOPLEFTH : " + visibility);
				valueStore.setArea(28, visibility);
				setTopLeftVisibility(visibility);
				break;
			case 11:
				AppLog.debug(logTag, "onoffArea-TOPRIGHTH : " + visibility);
				valueStore.setArea(29, visibility);
				setTopRightVisibility(visibility);
				break;
			case 12:
				AppLog.debug(logTag, "onoffArea-BOTTOMLEFTH : " + visibility);
				valueStore.setArea(30, visibility);
				setBottomLeftVisibility(visibility);
				break;
			case 13:
				AppLog.debug(logTag, "onoffArea-BOTTOMRIGHTH : " + visibility);
				valueStore.setArea(31, visibility);
				setBottomRightVisibility(visibility);
				break;
		}
	}

	/**
	 * Replaces any earlier callback; later touches go to the new one.
	 */
	public void setCallback(PieOverlay overlay)
	{
		callback = overlay;
	}

	/**
	 * Reapplies the full stored set, corners included, for whichever orientation
	 * DeviceUtils.isPortrait reports at the time of the call.
	 */
	public void applyOrientation()
	{
		// Apply proper layout
		if (DeviceUtils.isPortrait(context))
			setVerticalArea();
		else
			setHorizontalArea();
	}

	/**
	 * Each call runs the copy on a new thread, so the store writes happen off the UI thread while
	 * window changes are posted back through the target view. Two quick calls run on separate
	 * threads with no ordering between them.
	 */
	public void postAreaUpdate(final int direction)
	{
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Directions 0-3 pick the copy direction and orientation. Any other value starts a
				// thread that does nothing.
				switch (direction) {
					case 0:
						copyLeftToRightVertical();
						break;
					case 1:
						copyRightToLeftVertical();
						break;
					case 2:
						copyLeftToRightHorizontal();
						break;
					case 3:
						copyRightToLeftHorizontal();
						break;
				}
			}
		}).start();
	}

	/**
	 * Routes a key and value to the portrait or landscape handler by the current orientation. The
	 * key must come from the matching set: a portrait key such as 6 sent while in landscape falls
	 * through applyHorizontalValue's switch, so it is stored but no window changes.
	 */
	public void applyAreaValue(int key, int value)
	{
		if (DeviceUtils.isPortrait(context))
			applyVerticalValue(key, value);
		else
			applyHorizontalValue(key, value);
	}

	//------------
	// Orientation
	//------------

	public void setVerticalArea()
	{
		// Reapplies every portrait value in a fixed order, reading each from the store:
		// visibility, heights, widths, positions, then corners. Each size or position setter makes
		// its own updateViewLayout call. When a callback is set, it is asked to hide after a
		// delay.
		AppLog.debug(logTag, "setVerticalArea");

		// Setup state - Visibility
		setLeftVisibility(getStoredValue(0));
		setRightVisibility(getStoredValue(1));
		setBottomVisibility(getStoredValue(2));

		// Setup state - Height
		setLeftHeight(getStoredValue(6));
		setRightHeight(getStoredValue(9));
		setBottomHeight(getStoredValue(12));

		// Setup state - Width
		setLeftWidth(getStoredValue(7));
		setRightWidth(getStoredValue(10));
		setBottomWidth(getStoredValue(13));

		// Setup state - Position
		setLeftPosition(getStoredValue(8) - verticalInset);
		setRightPosition(getStoredValue(11) - verticalInset);
		setBottomPosition(getStoredValue(14) - verticalBottomInset);

		applyVerticalCorners();

		if (callback != null)
			callback.hideDelayed();
	}

	/**
	 * Landscape twin of setVerticalArea. It reads keys 3-5 and 15-23, then keys 28-31 and 35-37
	 * through applyHorizontalCorners.
	 */
	public void setHorizontalArea()
	{
		AppLog.debug(logTag, "setHorizontalArea");

		// Setup state - Visibility
		setLeftVisibility(getStoredValue(3));
		setRightVisibility(getStoredValue(4));
		setBottomVisibility(getStoredValue(5));

		// Setup state - Height
		setLeftHeight(getStoredValue(15));
		setRightHeight(getStoredValue(18));
		setBottomHeight(getStoredValue(21));

		// Setup state - Width
		setLeftWidth(getStoredValue(16));
		setRightWidth(getStoredValue(19));
		setBottomWidth(getStoredValue(22));

		// Setup state - Position
		setLeftPosition(getStoredValue(17) - horizontalInset);
		setRightPosition(getStoredValue(20) - horizontalInset);
		setBottomPosition(getStoredValue(23) - horizontalBottomInset);

		applyHorizontalCorners();

		if (callback != null)
			callback.hideDelayed();
	}

	/**
	 * Shows or hides each corner from keys 24-27, then sizes them from keys 32-34. One height,
	 * width and weight serve all four corners.
	 */
	public void applyVerticalCorners()
	{
		// Setup state - Visibility
		setTopLeftVisibility(getStoredValue(24));
		setTopRightVisibility(getStoredValue(25));
		setBottomLeftVisibility(getStoredValue(26));
		setBottomRightVisibility(getStoredValue(27));

		// Setup state - Value
		setCornerHeight(getStoredValue(32));
		setCornerWidth(getStoredValue(33));
		setCornerWeight(getStoredValue(34));
	}

	/**
	 * Landscape twin of applyVerticalCorners, using keys 28-31 for visibility and keys 35-37 for
	 * size.
	 */
	public void applyHorizontalCorners()
	{
		// Setup state - Visibility
		setTopLeftVisibility(getStoredValue(28));
		setTopRightVisibility(getStoredValue(29));
		setBottomLeftVisibility(getStoredValue(30));
		setBottomRightVisibility(getStoredValue(31));

		// Setup state - Value
		setCornerHeight(getStoredValue(35));
		setCornerWidth(getStoredValue(36));
		setCornerWeight(getStoredValue(37));
	}

	/**
	 * Recomputes the four half-dimension offsets from the current display size; nothing else
	 * updates them. Before the first call they are 0, so stored positions are applied as raw
	 * offsets from the centre. On a 1080x1920 display this gives verticalInset 960,
	 * verticalBottomInset 540, horizontalInset 540 and horizontalBottomInset 960.
	 */
	public void updateInsets()
	{
		verticalInset = DeviceUtils.getDisplayHeight(windowManager) / 2;
		verticalBottomInset = DeviceUtils.getDisplayWidth(windowManager) / 2;
		horizontalInset = DeviceUtils.getDisplayWidth(windowManager) / 2;
		horizontalBottomInset = DeviceUtils.getDisplayHeight(windowManager) / 2;
	}

	/**
	 * Removes all eleven windows and clears the layout references while keeping the params fields.
	 * createAllAreas must run again before any method that touches a window.
	 */
	public void removeAllAreas()
	{
		windowManager.removeView(leftLayout);
		windowManager.removeView(rightLayout);
		windowManager.removeView(bottomLayout);
		windowManager.removeView(topLeftLayoutA);  // Corner Areas
		windowManager.removeView(topLeftLayoutB);
		windowManager.removeView(topRightLayoutA);
		windowManager.removeView(topRightLayoutB);
		windowManager.removeView(bottomLeftLayoutA);
		windowManager.removeView(bottomLeftLayoutB);
		windowManager.removeView(bottomRightLayoutA);
		windowManager.removeView(bottomRightLayoutB);

		leftLayout = null;
		rightLayout = null;
		bottomLayout = null;
		topLeftLayoutA = null; // Corner Areas
		topLeftLayoutB = null;
		topRightLayoutA = null;
		topRightLayoutB = null;
		bottomLeftLayoutA = null;
		bottomLeftLayoutB = null;
		bottomRightLayoutA = null;
		bottomRightLayoutB = null;
	}
}
