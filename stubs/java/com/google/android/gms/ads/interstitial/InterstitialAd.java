// Stand-in for Google Mobile Ads (not served here): a one-shot interstitial answering after a delay.
package com.google.android.gms.ads.interstitial;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;

public abstract class InterstitialAd {
    private FullScreenContentCallback callback;
    private boolean shown;

    public static void load(Context context, String adUnitId, AdRequest request, InterstitialAdLoadCallback loadCallback) {
        later(() -> {
            if (adUnitId.isEmpty()) {
                loadCallback.onAdFailedToLoad(new LoadAdError(1, "Invalid request: no ad unit id"));
            } else {
                loadCallback.onAdLoaded(new InterstitialAd() {
                });
            }
        });
    }

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        this.callback = callback;
    }

    /**
     * The stub dismisses the ad by itself 300 ms after showing it. In Google Mobile Ads, dismissal
     * comes when the user closes the ad.
     */
    public void show(Activity activity) {
        if (shown) {
            later(() -> callback.onAdFailedToShowFullScreenContent(new AdError(1, "The ad has already been shown")));
            return;
        }
        shown = true;
        later(() -> {
            Log.i("AdMob", "Interstitial shown");
            callback.onAdShowedFullScreenContent();
            later(() -> callback.onAdDismissedFullScreenContent());
        });
    }

    private static void later(Runnable r) {
        new Handler(Looper.getMainLooper()).postDelayed(r, 300);
    }
}
