/*
 * Keeps references to the edge touch areas (left, right, bottom) and the four corner areas of the
 * activity's layout, and lets callers place, show, hide and resize them. init() must run before
 * any other call, because findViews fills the fields and the position and size setters use them
 * without null checks. The visibility setters skip views that were not found. Each corner is built
 * from two strips, one named Width and one named Height, and the corner setters change them as a
 * group.
 */
package ace.jun.view;

import ace.jun.simplepie.R;
import ace.jun.tool.AppLog;
import ace.jun.tool.DeviceUtils;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

public class AreaView {

	private final String TAG = "AreaView";
	private Activity activity;
	/**
	 * Each corner pair's Width strip takes its length from setCornerWidth, and its Height strip
	 * takes its length from setCornerHeight; setCornerWeight sets the cross thickness of both.
	 */
	private View left, right, bottom,
			topLeftWidth, topRightWidth, bottomLeftWidth, bottomRightWidth,
			topLeftHeight, topRightHeight, bottomLeftHeight, bottomRightHeight;

	public AreaView(Activity activity) {
		this.activity = activity;
	}

	private void findViews() {
		this.left = this.activity.findViewById(R.id.v_left);
		this.right = this.activity.findViewById(R.id.v_right);
		this.bottom = this.activity.findViewById(R.id.v_bottom);

		this.topLeftWidth = this.activity.findViewById(R.id.v_topleftW);
		this.topLeftHeight = this.activity.findViewById(R.id.v_topleftH);
		this.topRightWidth = this.activity.findViewById(R.id.v_toprightW);
		this.topRightHeight = this.activity.findViewById(R.id.v_toprightH);
		this.bottomLeftWidth = this.activity.findViewById(R.id.v_bottomleftW);
		this.bottomLeftHeight = this.activity.findViewById(R.id.v_bottomleftH);
		this.bottomRightWidth = this.activity.findViewById(R.id.v_bottomrightW);
		this.bottomRightHeight = this.activity.findViewById(R.id.v_bottomrightH);
	}

	public void init() {
		AppLog.debug(TAG, "init");
		findViews();
	}

	/**
	 * The move is posted so it runs after layout, when getHeight() has a measured value. For
	 * example, position 500, a status bar of 48 and a view height of 200 give a centre of 524 and
	 * Y 424.
	 */
	public void setLeftPosition(final float position) {
		this.left.post(new Runnable() {
			public void run() {
				float center = position + DeviceUtils.getStatusBarHeight(left) / 2;
				left.setY(center - left.getHeight() / 2);
				AppLog.debug(TAG, "setLeftPosition : " + left.getY());
			}
		});
	}

	public void setLeftVisibility(int visibility){
		if (this.left != null) {
			this.left.setVisibility(visibility);
		}
	}

	public void setRightPosition(final float position) {
		this.right.post(new Runnable() {
			public void run() {
				// The status-bar offset here is measured through the left view, not the right one.
				float center = position + DeviceUtils.getStatusBarHeight(left) / 2;
				right.setY(center - right.getHeight() / 2);
				AppLog.debug(TAG, "setRightPosition : " + right.getY());
			}
		});
	}

	public void setRightVisibility(int visibility){
		if (this.right != null){
			this.right.setVisibility(visibility);
		}
	}

	/**
	 * Centres the bottom area horizontally on position less half of getStartX. For example,
	 * position 540, start x 100 and width 300 give a centre of 490 and X 340.
	 */
	public void setBottomPosition(final float position) {
		this.bottom.post(new Runnable() {
			public void run() {
				float center = position - DeviceUtils.getStartX(bottom) / 2;
				bottom.setX(center - bottom.getWidth() / 2);
				AppLog.debug(TAG, "setBottomPosition : " + bottom.getX());
			}
		});
	}

	public void setBottomVisibility(int visibility){
		if (this.bottom != null){
			this.bottom.setVisibility(visibility);
		}
	}


	public void setTopLeftVisibility(int visibility){
		// A corner is shown or hidden only as a pair, and each strip is checked for null on its
		// own.
		if (this.topLeftWidth != null) {		// topLeftWidth && topLeftHeight
			this.topLeftWidth.setVisibility(visibility);
		}
		if (this.topLeftHeight != null) {
			this.topLeftHeight.setVisibility(visibility);
		}
	}

	public void setTopRightVisibility(int visibility){
		if (this.topRightWidth != null) {		// topRightWidth && topRightHeight
			this.topRightWidth.setVisibility(visibility);
		}
		if (this.topRightHeight != null) {
			this.topRightHeight.setVisibility(visibility);
		}
	}

	public void setBottomLeftVisibility(int visibility){
		if (this.bottomLeftWidth != null) {		// bottomLeftWidth && bottomLeftHeight
			this.bottomLeftWidth.setVisibility(visibility);
		}
		if (this.bottomLeftHeight != null) {
			this.bottomLeftHeight.setVisibility(visibility);
		}
	}

	public void setBottomRightVisibility(int visibility){
		if (this.bottomRightWidth != null) {	// bottomRightWidth && bottomRightHeight
			this.bottomRightWidth.setVisibility(visibility);
		}
		if (this.bottomRightHeight != null) {
			this.bottomRightHeight.setVisibility(visibility);
		}
	}

	/**
	 * The edge size setters hand the changed params back with setLayoutParams, which triggers a
	 * new layout.
	 */
	public void setLeftHeight(int height) {
		AppLog.debug(TAG, "setLeftHeight : " + height);
		ViewGroup.LayoutParams params = this.left.getLayoutParams();
		params.height = height;
		this.left.setLayoutParams(params);
	}

	public void setRightHeight(int height) {
		AppLog.debug(TAG, "setRightHeight : " + height);
		ViewGroup.LayoutParams params = this.right.getLayoutParams();
		params.height = height;
		this.right.setLayoutParams(params);
	}

	public void setBottomHeight(int height) {
		AppLog.debug(TAG, "setBottomHeight : " + height);
		ViewGroup.LayoutParams params = this.bottom.getLayoutParams();
		params.height = height;
		this.bottom.setLayoutParams(params);
	}

	public void setLeftWidth(int width) {
		AppLog.debug(TAG, "setLeftWidth : " + width);
		ViewGroup.LayoutParams params = this.left.getLayoutParams();
		params.width = width;
		this.left.setLayoutParams(params);
	}

	public void setRightWidth(int width) {
		AppLog.debug(TAG, "setRightWidth : " + width);
		ViewGroup.LayoutParams params = this.right.getLayoutParams();
		params.width = width;
		this.right.setLayoutParams(params);
	}


	public void setBottomWidth(int width) {
		AppLog.debug(TAG, "setBottomWidth : " + width);
		ViewGroup.LayoutParams params = this.bottom.getLayoutParams();
		params.width = width;
		this.bottom.setLayoutParams(params);
	}

	/**
	 * The corner setters change the params in place, so each changed strip needs its own
	 * requestLayout call for the new size to take effect.
	 */
	public void setCornerWidth(int width) {
		AppLog.debug(TAG, "setCornerWidth : " + width);
		this.topLeftWidth.getLayoutParams().width = width;
		this.topRightWidth.getLayoutParams().width = width;
		this.bottomLeftWidth.getLayoutParams().width = width;
		this.bottomRightWidth.getLayoutParams().width = width;
		this.topLeftWidth.requestLayout();
		this.topRightWidth.requestLayout();
		this.bottomLeftWidth.requestLayout();
		this.bottomRightWidth.requestLayout();
	}

	public void setCornerHeight(int height) {
		AppLog.debug(TAG, "setCornerHeight : " + height);
		this.topLeftHeight.getLayoutParams().height = height;
		this.topRightHeight.getLayoutParams().height = height;
		this.bottomLeftHeight.getLayoutParams().height = height;
		this.bottomRightHeight.getLayoutParams().height = height;
		this.topLeftHeight.requestLayout();
		this.topRightHeight.requestLayout();
		this.bottomLeftHeight.requestLayout();
		this.bottomRightHeight.requestLayout();
	}

	/**
	 * Sets the thickness of every corner strip: the height of the Width strips and the width of
	 * the Height strips. All eight strips are then laid out again.
	 */
	public void setCornerWeight(int weight) {
		AppLog.debug(TAG, "setCornerWeight : " + weight);
		this.topLeftWidth.getLayoutParams().height = weight;
		this.topLeftHeight.getLayoutParams().width = weight;
		this.topRightWidth.getLayoutParams().height = weight;
		this.topRightHeight.getLayoutParams().width = weight;
		this.bottomLeftWidth.getLayoutParams().height = weight;
		this.bottomLeftHeight.getLayoutParams().width = weight;
		this.bottomRightWidth.getLayoutParams().height = weight;
		this.bottomRightHeight.getLayoutParams().width = weight;
		this.topLeftWidth.requestLayout();
		this.topRightWidth.requestLayout();
		this.bottomLeftWidth.requestLayout();
		this.bottomRightWidth.requestLayout();
		this.topLeftHeight.requestLayout();
		this.topRightHeight.requestLayout();
		this.bottomLeftHeight.requestLayout();
		this.bottomRightHeight.requestLayout();
	}
}
