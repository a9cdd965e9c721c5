// Stand-in for Google Mobile Ads' InterstitialAd: a local ad that shows nothing.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * A load is reported on the main looper; showing it reports it closed at once.
 */
public class InterstitialAd {
    private final Handler main = new Handler(Looper.getMainLooper());
    private String adUnitId;
    private AdListener listener;
    private boolean loaded;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void loadAd(AdRequest request) {
        main.post(new Runnable() {
            @Override
            public void run() {
                loaded = true;
                if (listener != null) {
                    listener.onAdLoaded();
                }
            }
        });
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    /** Whether a loaded ad is waiting to be shown. */
    public boolean isLoaded() {
        return loaded;
    }

    /** Shows the loaded ad (once); it closes right away. Without a loaded ad nothing happens. */
    public void show() {
        if (!loaded) {
            return;
        }
        loaded = false;
        main.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onAdClosed();
                }
            }
        });
    }
}
