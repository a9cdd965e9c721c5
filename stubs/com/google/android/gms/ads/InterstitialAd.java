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

    /** Sets the ad unit id. */
    public void a(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    /** Loads an ad. */
    public void a(AdRequest request) {
        main.post(new Runnable() {
            @Override
            public void run() {
                loaded = true;
                if (listener != null) {
                    listener.a();
                }
            }
        });
    }

    public void a(AdListener listener) {
        this.listener = listener;
    }

    /** Whether a loaded ad is waiting to be shown. */
    public boolean a() {
        return loaded;
    }

    /** Shows the loaded ad (once); it closes right away. Without a loaded ad nothing happens. */
    public void b() {
        if (!loaded) {
            return;
        }
        loaded = false;
        main.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.b();
                }
            }
        });
    }
}
