// Stand-in for the IronSource SDK (not served here): interstitials and banners answering after a delay.
package com.ironsource.mediationsdk;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.sdk.InterstitialListener;

public class IronSource {
    private static String appKey = "";
    private static InterstitialListener interstitialListener;
    private static boolean interstitialReady;

    /**
     * Only stores the key, and a blank key makes every later load fail; the IronSource SDK instead
     * starts its own initialisation here.
     */
    public static void init(Activity activity, String key) {
        appKey = key;
    }

    public static void setInterstitialListener(InterstitialListener listener) {
        interstitialListener = listener;
    }

    public static void loadInterstitial() {
        later(() -> {
            if (appKey.isEmpty()) {
                interstitialListener.onInterstitialAdLoadFailed(new IronSourceError(508, "No app key"));
            } else {
                interstitialReady = true;
                interstitialListener.onInterstitialAdReady();
            }
        });
    }

    /**
     * Always false in this stub, whereas IronSource returns true once the placement's capping
     * limit is reached.
     */
    public static boolean isInterstitialPlacementCapped(String placementName) {
        return false;
    }

    public static void showInterstitial(String placementName) {
        if (!interstitialReady) {
            later(() -> interstitialListener.onInterstitialAdShowFailed(new IronSourceError(509, "No ads to show")));
            return;
        }
        interstitialReady = false;
        later(() -> {
            Log.i("IronSource", "Interstitial shown: " + placementName);
            interstitialListener.onInterstitialAdOpened();
            interstitialListener.onInterstitialAdShowSucceeded();
            later(() -> interstitialListener.onInterstitialAdClosed());
        });
    }

    public static IronSourceBannerLayout createBanner(Activity activity, ISBannerSize size) {
        return new IronSourceBannerLayout(activity);
    }

    public static void loadBanner(IronSourceBannerLayout banner, String placementName) {
        later(() -> {
            if (appKey.isEmpty()) {
                banner.listener.onBannerAdLoadFailed(new IronSourceError(606, "No app key"));
                return;
            }
            TextView placeholder = new TextView(banner.getContext());
            placeholder.setText("Ad");
            placeholder.setGravity(Gravity.CENTER);
            placeholder.setBackgroundColor(Color.rgb(178, 223, 219));
            banner.addView(placeholder, new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
            banner.listener.onBannerAdLoaded();
        });
    }

    /**
     * Only detaches the view here; IronSource's destroyBanner also frees the banner's ad.
     */
    public static void destroyBanner(IronSourceBannerLayout banner) {
        ViewGroup parent = (ViewGroup) banner.getParent();
        if (parent != null) {
            parent.removeView(banner);
        }
    }

    private static void later(Runnable r) {
        new Handler(Looper.getMainLooper()).postDelayed(r, 300);
    }
}
