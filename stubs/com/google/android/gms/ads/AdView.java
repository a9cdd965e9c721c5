// Stand-in for Google Mobile Ads' AdView: a grey placeholder box with the word "Ad".
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;

/**
 * Nothing is loaded from the network; a load is reported to the listener on the main looper.
 */
public class AdView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private AdListener listener;
    private boolean paused;
    private boolean loadPending;
    private boolean destroyed;

    public AdView(Context context) {
        super(context);
    }

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    /** Loads an ad: the placeholder is always available, reported once the main looper runs. */
    public void loadAd(AdRequest request) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                loadPending = true;
                reportLoaded();
            }
        });
    }

    /** A load that finished while paused is reported now. */
    public void resume() {
        paused = false;
        reportLoaded();
    }

    public void pause() {
        paused = true;
    }

    /** No more reports. */
    public void destroy() {
        destroyed = true;
        listener = null;
    }

    private void reportLoaded() {
        if (loadPending && !paused && !destroyed && listener != null) {
            loadPending = false;
            listener.onAdLoaded();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        setMeasuredDimension(resolveSize((int) (320 * density), widthMeasureSpec),
                resolveSize((int) (50 * density), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        paint.setColor(Color.LTGRAY);
        canvas.drawRect(0, 0, getWidth(), getHeight(), paint);
        paint.setColor(Color.DKGRAY);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(getHeight() / 2f);
        float baseline = (getHeight() - paint.ascent() - paint.descent()) / 2f;
        canvas.drawText("Ad", getWidth() / 2f, baseline, paint);
    }
}
