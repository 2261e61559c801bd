/*
 * Wraps the AppLovin MAX SDK as a lazily created singleton. init starts the SDK and Audience
 * Network, then begins loading one interstitial, which is reloaded after each close.
 * showInterstitialAd either shows that ad or calls the caller's close listener at once. The banner
 * methods create ad views inside a shimmer placeholder and a container found by fixed view IDs,
 * and swap the two when the load succeeds or fails. Native ads go through static fields that every
 * caller shares. init has to run before showInterstitialAd, because the ready check reads the
 * interstitial that init creates.
 */
package com.GarmeBex.wallpapers.ads;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.GarmeBex.wallpapers.R;
import com.GarmeBex.wallpapers.ads.interfaces.natives.OnLoadMediumNativesApplovinMax;
import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxAdViewAdListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.ads.MaxAdView;
import com.applovin.mediation.ads.MaxInterstitialAd;
import com.applovin.mediation.nativeAds.MaxNativeAdListener;
import com.applovin.mediation.nativeAds.MaxNativeAdLoader;
import com.applovin.mediation.nativeAds.MaxNativeAdView;
import com.applovin.mediation.nativeAds.MaxNativeAdViewBinder;
import com.applovin.sdk.AppLovinSdk;
import com.facebook.ads.AdSettings;
import com.facebook.ads.AudienceNetworkAds;
import com.facebook.shimmer.ShimmerFrameLayout;
import com.google.android.gms.ads.nativead.NativeAd;

import java.util.concurrent.TimeUnit;

/**
 * The static fields hold loaders and views tied to an Activity, which is what this lint warning is
 * about.
 */
@SuppressLint({"StaticFieldLeak"})
public class ApplovinManager {
    // The single interstitial in use; loadMaxInterstitial reuses it while it is set, and
    // onAdDisplayed clears it so the next hide builds a fresh one.
    private MaxInterstitialAd maxInterstitialAd;
    // Consecutive interstitial load failures; reset to 0 on a successful load, and it sets the
    // retry delay.
    private int retryAttempt;
    // Created without locking, so getInstance should be called from one thread to avoid two
    // instances.
    private static ApplovinManager instance;
    // Close listener from the latest showInterstitialAd call; the interstitial callbacks call it
    // when the ad is hidden or fails to display.
    private AdCloseListener adCloseListener;
    // Replaced on every MediumNativeMax call, so the loaded callback always uses the newest
    // loader.
    private static MaxNativeAdLoader nativeAdLoader;
    // The native ad shown last, kept so it can be destroyed when the next one arrives.
    private static MaxAd nativeAdMax;
    private static MaxNativeAdView nativeAdView;

    private static NativeAd nativeAd;
    // Optional callback that callers set before MediumNativeMax; each native event checks it for
    // null first.
    public static OnLoadMediumNativesApplovinMax onLoadMediumNativesApplovinMax;


    private ApplovinManager() {
    }

    public static ApplovinManager getInstance() {
        if (instance == null) {
            instance = new ApplovinManager();
        }
        return instance;
    }

    public void init(Activity context) {
        AdSettings.setDataProcessingOptions(new String[]{  });
        // Initialize the AppLovin SDK
        AppLovinSdk.getInstance(context).setMediationProvider("max");

        // The completion callback is empty, so nothing waits for initialisation and the
        // interstitial load below starts right away.
        AppLovinSdk.initializeSdk(context, configuration -> { });
        AppLovinSdk appLovinSdk = AppLovinSdk.getInstance(context);
        // Flips the muted flag relative to its current value rather than setting a fixed one, so
        // the result depends on the state before init.
        appLovinSdk.getSettings().setMuted(!appLovinSdk.getSettings().isMuted());

        AudienceNetworkAds.buildInitSettings(context).
                withInitListener(s -> Log.d("FBAudienceNetwork", s.getMessage()))
                .initialize();

        loadMaxInterstitial(context);

    }

    // Returns early while an interstitial exists, so repeated calls reuse the one loading or
    // loaded; the captured Activity is reused for every reload.
    private void loadMaxInterstitial(final Activity context) {
        if (maxInterstitialAd != null) {
            return;
        }
        // Create the interstitial ad
        maxInterstitialAd = new MaxInterstitialAd(ConfigAds.APPLOVIN_INTERS, context);
        maxInterstitialAd.loadAd();
        maxInterstitialAd.setListener(new MaxAdListener() {
            @Override
            public void onAdLoaded(MaxAd ad) {
                retryAttempt = 0;
            }

            @Override
            public void onAdDisplayed(MaxAd ad) {
                // Set the Interstitial Ad to null after displaying it
                maxInterstitialAd = null;
            }

            @Override
            public void onAdHidden(MaxAd ad) {
                // handle Ad hidden
                adCloseListener.onAdClosed();
                // The field was cleared in onAdDisplayed, so the guard passes and a new
                // interstitial is created and loaded.
                loadMaxInterstitial(context);
            }

            @Override
            public void onAdClicked(MaxAd ad) {

            }

            @Override
            public void onAdLoadFailed(String adUnitId, MaxError error) {
                // Interstitial ad failed to load
                // We recommend retrying with exponentially higher delays up to a maximum delay (in this case 64 seconds)
                retryAttempt++;
                // The delay is 2^min(6, attempts) seconds: 1 failure gives 2000 ms, 3 give 8000
                // ms, and 6 or more stay at 64000 ms.
                long delayMillis = TimeUnit.SECONDS.toMillis((long) Math.pow(2, Math.min(6, retryAttempt)));
                new Handler(Looper.getMainLooper()).postDelayed(() -> {
                    // Re-reads the field when the delay ends and reloads whichever interstitial is
                    // current then.
                    if (maxInterstitialAd != null) {
                        maxInterstitialAd.loadAd();
                    }
                }, delayMillis);
            }

            @Override
            public void onAdDisplayFailed(MaxAd ad, MaxError error) {
                // Interstitial ad failed to display: the ad is used up, so a fresh one is loaded
                adCloseListener.onAdClosed();
                maxInterstitialAd.loadAd();
            }
        });
    }

    // The listener is stored only when an ad is shown; otherwise it runs synchronously before this
    // returns.
    public void showInterstitialAd(Activity context, final AdCloseListener listener) {
        if (!canShowInterstitialMax(context)) {
            listener.onAdClosed();
            return;
        }
        adCloseListener = listener;
        maxInterstitialAd.showAd();
    }

    private boolean canShowInterstitialMax(Context context) {
        // isReady is true only after a load completes; with the Activity passed in, the instanceof
        // test fails only for null.
        return maxInterstitialAd.isReady() && context instanceof Activity;
    }

    // Needs a layout with a ShimmerFrameLayout shimmer_container and a FrameLayout
    // banner_container; each call creates and adds a new banner view.
    public void showBannerMax(Activity activity) {
        ShimmerFrameLayout containerShimmer = activity.findViewById(R.id.shimmer_container);
        containerShimmer.setVisibility(View.VISIBLE);
        // Starts the shimmer only if it is stopped, so a repeated call does not restart the
        // animation.
        if (!containerShimmer.isShimmerStarted()) {
            containerShimmer.startShimmer();
        }
        FrameLayout adContainer = activity.findViewById(R.id.banner_container);
        MaxAdView adView = new MaxAdView(ConfigAds.APPLOVIN_BANNER, activity);
        adView.setListener(new MaxAdViewAdListener() {
            @Override
            public void onAdLoaded(MaxAd ad) {
                if (containerShimmer.isShimmerStarted()) {
                    containerShimmer.stopShimmer();
                }
                containerShimmer.setVisibility(View.GONE);
                adContainer.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAdLoadFailed(String adUnitId, MaxError error) {
                // INVISIBLE rather than GONE, so the container keeps its layout space while the
                // placeholder disappears.
                adContainer.setVisibility(View.INVISIBLE);
                containerShimmer.stopShimmer();
                containerShimmer.setVisibility(View.GONE);
            }

            @Override
            public void onAdDisplayed(MaxAd ad) {

            }

            @Override
            public void onAdHidden(MaxAd ad) {

            }

            @Override
            public void onAdClicked(MaxAd ad) {

            }

            @Override
            public void onAdExpanded(MaxAd ad) {

            }

            @Override
            public void onAdCollapsed(MaxAd ad) {

            }

            @Override
            public void onAdDisplayFailed(MaxAd ad, MaxError error) {

            }
        });
        // Full width and a fixed pixel height from the banner_height dimension.
        int height = activity.getResources().getDimensionPixelSize(R.dimen.banner_height);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
        adView.setLayoutParams(layoutParams);
        adContainer.addView(adView);
        adView.loadAd();
    }

    // Same as showBannerMax, but the views are looked up in the given rootView; the Activity is
    // only used for the ad view and resources.
    public void showBannerMaxFragment(Activity activity, View rootView) {
        ShimmerFrameLayout containerShimmer = rootView.findViewById(R.id.shimmer_container);
        containerShimmer.setVisibility(View.VISIBLE);
        if (!containerShimmer.isShimmerStarted()) {
            containerShimmer.startShimmer();
        }
        FrameLayout adContainer = rootView.findViewById(R.id.banner_container);
        MaxAdView adView = new MaxAdView(ConfigAds.APPLOVIN_BANNER, activity);
        adView.setListener(new MaxAdViewAdListener() {
            @Override
            public void onAdLoaded(MaxAd ad) {
                if (containerShimmer.isShimmerStarted()) {
                    containerShimmer.stopShimmer();
                }
                containerShimmer.setVisibility(View.GONE);
                adContainer.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAdLoadFailed(String adUnitId, MaxError error) {
                adContainer.setVisibility(View.INVISIBLE);
                containerShimmer.stopShimmer();
                containerShimmer.setVisibility(View.GONE);
            }

            @Override
            public void onAdDisplayed(MaxAd ad) {

            }

            @Override
            public void onAdHidden(MaxAd ad) {

            }

            @Override
            public void onAdClicked(MaxAd ad) {

            }

            @Override
            public void onAdExpanded(MaxAd ad) {

            }

            @Override
            public void onAdCollapsed(MaxAd ad) {

            }

            @Override
            public void onAdDisplayFailed(MaxAd ad, MaxError error) {

            }
        });
        int height = activity.getResources().getDimensionPixelSize(R.dimen.banner_height);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
        adView.setLayoutParams(layoutParams);
        adContainer.addView(adView);
        adView.loadAd();
    }

    // Static; the binder maps the max_big_native layout's view IDs, and each call replaces the
    // shared loader and view before loading.
    public static void MediumNativeMax(Activity context, RelativeLayout layNative, String keyNative) {
        MaxNativeAdViewBinder binder = new MaxNativeAdViewBinder.Builder(R.layout.max_big_native)
                .setTitleTextViewId(R.id.title_text_view)
                .setBodyTextViewId(R.id.body_text_view)
                .setAdvertiserTextViewId(R.id.advertiser_textView)
                .setIconImageViewId(R.id.icon_image_view)
                .setMediaContentViewGroupId(R.id.media_view_container)
                .setOptionsContentViewGroupId(R.id.ad_options_view)
                .setCallToActionButtonId(R.id.cta_button)
                .build();
        nativeAdView = new MaxNativeAdView(binder, context);

        nativeAdLoader = new MaxNativeAdLoader(keyNative, context);
        nativeAdLoader.setRevenueListener(ad -> {
        });

        nativeAdLoader.setNativeAdListener(new MaxNativeAdListener() {
            @Override
            public void onNativeAdLoaded(final MaxNativeAdView nativeAdView, final MaxAd ad) {
                if (onLoadMediumNativesApplovinMax != null) {
                    onLoadMediumNativesApplovinMax.onNativeAdLoaded();
                }
                // Keeps only one native ad alive by destroying the previous one through the loader
                // held at callback time.
                if (nativeAdMax != null) {
                    nativeAdLoader.destroy(nativeAdMax);
                }
                nativeAdMax = ad;
                // Clears the container first, so it holds only the newly filled view.
                layNative.removeAllViews();
                layNative.addView(nativeAdView);
            }

            @Override
            public void onNativeAdLoadFailed(final String adUnitId, final MaxError error) {
                if (onLoadMediumNativesApplovinMax != null) {
                    // Passes an empty string, not the MaxError details.
                    onLoadMediumNativesApplovinMax.onNativeAdLoadFailed("");
                }
            }

            @Override
            public void onNativeAdClicked(final MaxAd ad) {
                if (onLoadMediumNativesApplovinMax != null) {
                    onLoadMediumNativesApplovinMax.onNativeAdClicked();
                }
            }
        });
        // Loads into the prebuilt view, which the loaded callback receives already filled.
        nativeAdLoader.loadAd(nativeAdView);

    }


    // Called when the interstitial flow ends: after the ad is hidden, when it fails to display, or
    // at once when none is ready.
    public interface AdCloseListener {
        void onAdClosed();
    }

}
