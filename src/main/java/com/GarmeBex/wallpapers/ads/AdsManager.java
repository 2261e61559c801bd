package com.GarmeBex.wallpapers.ads;

import android.app.Activity;
import android.widget.RelativeLayout;

/**
 * Settings filled by MainActivity from the config, and the entry points the screens use to show
 * ads from the network the config names.
 */
public class AdsManager {

    public static String STATUS_APP = "0";
    public static int INTERVAL = 3;
    public static String SHOW_CATEGORY = "1";
    public static String KEYWORD_HOMEFRAGMENT = "";
    public static String LINK_REDIRECT = "";

    private static int counter;
    private static int nextInter;

    // The applovin banner is looked up inside layBanner; the other two look in the activity.
    public static void BannerAds(Activity activity, RelativeLayout layBanner) {
        switch (ConfigAds.NETWORK_BNR) {
            case "applovin":
                ApplovinManager.getInstance().showBannerMaxFragment(activity, layBanner);
                break;
            case "ironsource":
                IronSourceManager.getInstance().showBannerIronSource(activity);
                break;
            case "admob":
                AdmobManager.getInstance().showBannerAdmob(activity);
                break;
        }
    }

    // Every INTERVAL-th call shows one interstitial, taking Inter_Ad1..Inter_Ad4 in turn.
    public static void ShowInterstitial(Activity activity) {
        counter++;
        if (counter < INTERVAL) {
            return;
        }
        counter = 0;
        String[] networks = {ConfigAds.Inter_Ad1, ConfigAds.Inter_Ad2, ConfigAds.Inter_Ad3, ConfigAds.Inter_Ad4};
        String network = networks[nextInter];
        nextInter = (nextInter + 1) % networks.length;
        switch (network) {
            case "applovin":
                ApplovinManager.getInstance().showInterstitialAd(activity, () -> { });
                break;
            case "ironsource":
                IronSourceManager.getInstance().showInterstitialAd(activity, () -> { });
                break;
            case "admob":
                AdmobManager.getInstance().showInterstitialAd(activity, () -> { });
                break;
        }
    }

    public static void NativeAds(Activity activity, RelativeLayout layNative) {
        ApplovinManager.MediumNativeMax(activity, layNative, ConfigAds.APPLOVIN_NATIVE);
    }
}
