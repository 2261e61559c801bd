/*
 * Wraps the AdMob SDK behind one shared instance that keeps at most one interstitial and builds
 * banners on request. init starts the SDK and begins the first interstitial load, and the load
 * callback later stores the ad or clears the field. showInterstitialAd takes the stored ad, shows
 * it and starts the next load once it is dismissed or fails to show. After a failed load the field
 * stays null, so each later show calls the listener at once until init runs again. showBannerAdmob
 * shows a shimmer placeholder and swaps it for the banner when the banner loads or fails.
 */
package com.GarmeBex.wallpapers.ads;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;

import com.GarmeBex.wallpapers.R;
import com.facebook.shimmer.ShimmerFrameLayout;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

/**
 * Singleton for AdMob interstitials and banners; holds at most one loaded interstitial.
 */
public class AdmobManager {
    /**
     * The loaded interstitial that has not been shown yet. It is null until the first load
     * completes, after a failed load, and from the moment a show takes it until the next load
     * succeeds.
     */
    private InterstitialAd interstitialAd;
    private static AdmobManager instance;

    private AdmobManager() {
    }

    /**
     * The instance is made on the first call and reused after that, so every caller shares the one
     * interstitial field.
     */
    public static AdmobManager getInstance() {
        if (instance == null) {
            instance = new AdmobManager();
        }
        return instance;
    }

    /**
     * The load finishes later through its callback, so a show made right after init still finds
     * null and closes at once.
     */
    public void init(Activity context) {
        MobileAds.initialize(context);
        loadAdmobInterstitial(context);
    }

    private void loadAdmobInterstitial(Activity context) {
        // The ad unit id is read on each load, so a change to ConfigAds.ADMOB_INTERS takes effect
        // from the next load.
        InterstitialAd.load(context, ConfigAds.ADMOB_INTERS, new AdRequest.Builder().build(), new InterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(InterstitialAd ad) {
                interstitialAd = ad;
            }

            @Override
            public void onAdFailedToLoad(LoadAdError error) {
                // Clearing the field here makes the next showInterstitialAd skip the ad and call
                // the listener straight away.
                interstitialAd = null;
            }
        });
    }

    // The listener is called once: at once when no ad is ready, or later on dismiss or show failure.
    public void showInterstitialAd(Activity context, final AdCloseListener listener) {
        if (interstitialAd == null) {
            listener.onAdClosed();
            return;
        }
        // An ad shows only once, so the field is cleared before showing it.
        InterstitialAd ad = interstitialAd;
        interstitialAd = null;
        ad.setFullScreenContentCallback(new FullScreenContentCallback() {
            @Override
            public void onAdDismissedFullScreenContent() {
                listener.onAdClosed();
                // The next load uses the activity that was passed to this show.
                loadAdmobInterstitial(context);
            }

            @Override
            public void onAdFailedToShowFullScreenContent(AdError adError) {
                listener.onAdClosed();
                loadAdmobInterstitial(context);
            }
        });
        ad.show(context);
    }

    // Needs shimmer_container and banner_container in the activity layout.
    public void showBannerAdmob(Activity activity) {
        // Each call adds a new AdView to banner_container, so the placeholder and container state
        // apply to this one banner request.
        ShimmerFrameLayout containerShimmer = activity.findViewById(R.id.shimmer_container);
        containerShimmer.setVisibility(View.VISIBLE);
        if (!containerShimmer.isShimmerStarted()) {
            containerShimmer.startShimmer();
        }
        FrameLayout adContainer = activity.findViewById(R.id.banner_container);
        AdView adView = new AdView(activity);
        adView.setAdUnitId(ConfigAds.ADMOB_BANNER);
        adView.setAdSize(AdSize.BANNER);
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                if (containerShimmer.isShimmerStarted()) {
                    containerShimmer.stopShimmer();
                }
                containerShimmer.setVisibility(View.GONE);
                // The container becomes visible only here, once the banner has content to show.
                adContainer.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAdFailedToLoad(LoadAdError error) {
                // INVISIBLE keeps the container's layout space, unlike the GONE set on the
                // shimmer.
                adContainer.setVisibility(View.INVISIBLE);
                containerShimmer.stopShimmer();
                containerShimmer.setVisibility(View.GONE);
            }
        });
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        adContainer.addView(adView, layoutParams);
        adView.loadAd(new AdRequest.Builder().build());
    }

    public interface AdCloseListener {
        void onAdClosed();
    }
}
