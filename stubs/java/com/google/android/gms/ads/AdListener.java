// Stand-in for Google Mobile Ads (not served here): banner callbacks, no-op by default.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(LoadAdError error) {
    }
}
