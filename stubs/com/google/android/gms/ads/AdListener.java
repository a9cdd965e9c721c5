// Stand-in for Google Mobile Ads' AdListener: ad events, a() = onAdLoaded and b() = onAdClosed.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void a() {
    }

    public void b() {
    }
}
