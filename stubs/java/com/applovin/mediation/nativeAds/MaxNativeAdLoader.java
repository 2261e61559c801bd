// Stand-in for the AppLovin MAX SDK (not served here): loads a placeholder native ad into a view after a delay.
package com.applovin.mediation.nativeAds;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxErrorImpl;

public class MaxNativeAdLoader {
    private final String adUnitId;
    private MaxAdRevenueListener revenueListener;
    private MaxNativeAdListener nativeAdListener;

    public MaxNativeAdLoader(String adUnitId, Context context) {
        this.adUnitId = adUnitId;
    }

    public void setRevenueListener(MaxAdRevenueListener listener) {
        revenueListener = listener;
    }

    public void setNativeAdListener(MaxNativeAdListener listener) {
        nativeAdListener = listener;
    }

    /**
     * Only the title is filled with fixed text. Unlike the real loader, which fetches ad assets,
     * nothing else is loaded.
     */
    public void loadAd(MaxNativeAdView view) {
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            if (adUnitId.isEmpty()) {
                nativeAdListener.onNativeAdLoadFailed(adUnitId, new MaxErrorImpl(-5001, "No ad unit id"));
                return;
            }
            MaxAd ad = new MaxAd();
            view.titleTextView.setText("Sponsored wallpaper app");
            nativeAdListener.onNativeAdLoaded(view, ad);
            revenueListener.onAdRevenuePaid(ad);
        }, 300);
    }

    /**
     * Empty in this stub; the real loader releases the ad's resources here.
     */
    public void destroy(MaxAd ad) {
    }
}
