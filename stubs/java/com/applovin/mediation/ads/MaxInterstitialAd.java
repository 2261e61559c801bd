// Stand-in for the AppLovin MAX SDK (not served here): an interstitial answering after a delay, as over the network.
package com.applovin.mediation.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxErrorImpl;

public class MaxInterstitialAd {
    private final String adUnitId;
    private MaxAdListener listener;
    private MaxAd ad;

    /**
     * The activity argument is ignored in this stub.
     */
    public MaxInterstitialAd(String adUnitId, Activity activity) {
        this.adUnitId = adUnitId;
    }

    public void setListener(MaxAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        later(() -> {
            if (adUnitId.isEmpty()) {
                listener.onAdLoadFailed(adUnitId, new MaxErrorImpl(-5001, "No ad unit id"));
            } else {
                ad = new MaxAd();
                listener.onAdLoaded(ad);
            }
        });
    }

    public boolean isReady() {
        return ad != null;
    }

    /**
     * Display and hide are both posted automatically, 300 ms apart; the real interstitial is
     * hidden only when the user closes it.
     */
    public void showAd() {
        MaxAd shown = ad;
        ad = null;
        if (shown == null) {
            later(() -> listener.onAdDisplayFailed(null, new MaxErrorImpl(-23, "Ad not ready")));
            return;
        }
        later(() -> {
            Log.i("AppLovin", "Interstitial shown: " + adUnitId);
            listener.onAdDisplayed(shown);
            later(() -> listener.onAdHidden(shown));
        });
    }

    private static void later(Runnable r) {
        new Handler(Looper.getMainLooper()).postDelayed(r, 300);
    }
}
