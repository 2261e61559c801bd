/*
 * Wraps the IronSource SDK as a lazily created singleton. init starts IronSource and Audience
 * Network, then begins an interstitial load that restarts after each close, show failure or load
 * failure. Readiness lives in the static isReady flag, which the ready callback sets and
 * showInterstitialAd clears before showing. The banner and rectangle methods place ads in a
 * shimmer placeholder layout. Both share one banner field, so either call destroys the banner the
 * previous call made.
 */
package com.GarmeBex.wallpapers.ads;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.GarmeBex.wallpapers.R;
import com.facebook.ads.AudienceNetworkAds;
import com.facebook.shimmer.ShimmerFrameLayout;
import com.ironsource.mediationsdk.ISBannerSize;
import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.IronSourceBannerLayout;
import com.ironsource.mediationsdk.integration.IntegrationHelper;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.sdk.BannerListener;
import com.ironsource.mediationsdk.sdk.InterstitialListener;

public class IronSourceManager {

    /**
     * Static and package-visible; set back to false when a show uses the ad.
     */
    static boolean isReady;
    /**
     * The one live banner, shared by showBannerIronSource and showMRCIronSource.
     */
    private IronSourceBannerLayout adViewIron;
    private static IronSourceManager instance;
    private AdCloseListener adCloseListener;

    private int retryAttempt;


    private IronSourceManager() {
    }

    public static IronSourceManager getInstance() {
        if (instance == null) {
            instance = new IronSourceManager();
        }
        return instance;
    }

    /**
     * IRON_SOURCE_APP_KEY and IRON_SOURCE_INTERS must already be set, because they are read here
     * and during the first load.
     */
    public void init(Activity context) {


        IronSource.init(context, ConfigAds.IRON_SOURCE_APP_KEY);
        // Khởi tạo các lớp FACEBOOK ADS
        AudienceNetworkAds.initialize(context);
        // Makes IronSource check its adapter integration and log the results.
        IntegrationHelper.validateIntegration(context);
        loadIronSourceInterstitial(context);


    }

    /**
     * Each call installs a new interstitial listener that captures this Activity for later
     * reloads.
     */
    public void loadIronSourceInterstitial(Activity context) {


        // The capping result is discarded, so loading goes on whatever it returns.
        IronSource.isInterstitialPlacementCapped(ConfigAds.IRON_SOURCE_INTERS);
        IronSource.setInterstitialListener(new InterstitialListener() {
            @Override
            public void onInterstitialAdReady() {
                // Read by canShowInterstitialIronSource; this is the only place the flag is set
                // true.
                isReady = true;
            }

            @Override
            public void onInterstitialAdLoadFailed(IronSourceError ironSourceError) {
                // Restarts loading at once, with no delay between attempts.
                loadIronSourceInterstitial(context);

            }

            @Override
            public void onInterstitialAdOpened() {

            }

            @Override
            public void onInterstitialAdClosed() {
                // Hands control back to the caller first, then starts loading the next
                // interstitial.
                adCloseListener.onAdClosed();
                loadIronSourceInterstitial(context);

            }

            @Override
            public void onInterstitialAdShowSucceeded() {

            }

            @Override
            public void onInterstitialAdShowFailed(IronSourceError ironSourceError) {
                adCloseListener.onAdClosed();
                loadIronSourceInterstitial(context);

            }

            @Override
            public void onInterstitialAdClicked() {

            }

        });
        // Called after the listener is installed, so the ready and failure callbacks reach that
        // listener.
        IronSource.loadInterstitial();

    }

    /**
     * Any exception from the check or the show also runs the listener, so the caller's flow still
     * continues.
     */
    public void showInterstitialAd(Activity context, final AdCloseListener listener) {
        try {
            if (!canShowInterstitialIronSource(context)) {
                listener.onAdClosed();
                return;
            }
            // Cleared before showing, so a second call before the next ready callback falls back
            // to the listener.
            isReady = false;
            IronSource.showInterstitial(ConfigAds.IRON_SOURCE_INTERS);
            adCloseListener = listener;
        } catch (Exception e) {
            listener.onAdClosed();
        }
    }
    private boolean canShowInterstitialIronSource(Context context) {
        // With the Activity passed in, the instanceof test fails only for null.
        return isReady && context instanceof Activity;
    }

    /**
     * Needs shimmer_container and banner_container in the Activity layout, and replaces any banner
     * from an earlier call.
     */
    public void showBannerIronSource(Activity activity) {
        ShimmerFrameLayout containerShimmer = activity.findViewById(R.id.shimmer_container);
        containerShimmer.setVisibility(View.VISIBLE);
        if (!containerShimmer.isShimmerStarted()) {
            containerShimmer.startShimmer();
        }
        FrameLayout adContainer = activity.findViewById(R.id.banner_container);

        if (adViewIron != null) {
            IronSource.destroyBanner(adViewIron);
        }

        adViewIron = IronSource.createBanner(activity, ISBannerSize.BANNER);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        // Index 0 puts the banner first among the container's children, full width and wrapped
        // height.
        adContainer.addView(adViewIron, 0, layoutParams);

        adViewIron.setBannerListener(new BannerListener() {
            @Override
            public void onBannerAdLoaded() {

                if (containerShimmer.isShimmerStarted()) {
                    containerShimmer.stopShimmer();
                }
                containerShimmer.setVisibility(View.GONE);
                adContainer.setVisibility(View.VISIBLE);
            }

            @Override
            public void onBannerAdLoadFailed(IronSourceError ironSourceError) {

                // INVISIBLE keeps the container's space while the placeholder goes.
                adContainer.setVisibility(View.INVISIBLE);
                containerShimmer.stopShimmer();
                containerShimmer.setVisibility(View.GONE);
            }


            @Override
            public void onBannerAdClicked() {

            }

            @Override
            public void onBannerAdScreenPresented() {


            }

            @Override
            public void onBannerAdScreenDismissed() {


            }

            @Override
            public void onBannerAdLeftApplication() {

            }
        });

        // Loads with the IRON_SOURCE_BANNER placement name.
        IronSource.loadBanner(adViewIron, ConfigAds.IRON_SOURCE_BANNER);
    }

    /**
     * Rectangle variant placed in image_rec_layout; it also uses the IRON_SOURCE_BANNER placement
     * and shares the banner field.
     */
    public void showMRCIronSource(Activity activity) {
        ShimmerFrameLayout containerShimmer = activity.findViewById(R.id.shimmer_container);
        containerShimmer.setVisibility(View.VISIBLE);
        if (!containerShimmer.isShimmerStarted()) {
            containerShimmer.startShimmer();
        }
        RelativeLayout adContainer = activity.findViewById(R.id.image_rec_layout);

        if (adViewIron != null) {
            IronSource.destroyBanner(adViewIron);
        }

        // RECTANGLE size instead of BANNER; otherwise the flow matches showBannerIronSource.
        adViewIron = IronSource.createBanner(activity, ISBannerSize.RECTANGLE);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        adContainer.addView(adViewIron, 0, layoutParams);

        adViewIron.setBannerListener(new BannerListener() {
            @Override
            public void onBannerAdLoaded() {

                if (containerShimmer.isShimmerStarted()) {
                    containerShimmer.stopShimmer();
                }
                containerShimmer.setVisibility(View.GONE);
                adContainer.setVisibility(View.VISIBLE);
            }

            @Override
            public void onBannerAdLoadFailed(IronSourceError ironSourceError) {

                adContainer.setVisibility(View.INVISIBLE);
                containerShimmer.stopShimmer();
                containerShimmer.setVisibility(View.GONE);
            }


            @Override
            public void onBannerAdClicked() {

            }

            @Override
            public void onBannerAdScreenPresented() {


            }

            @Override
            public void onBannerAdScreenDismissed() {


            }

            @Override
            public void onBannerAdLeftApplication() {

            }
        });

        IronSource.loadBanner(adViewIron, ConfigAds.IRON_SOURCE_BANNER);

    }


    /**
     * Called once the interstitial is closed, fails to show, is not ready, or the show throws.
     */
    public interface AdCloseListener {
        void onAdClosed();
    }
}
