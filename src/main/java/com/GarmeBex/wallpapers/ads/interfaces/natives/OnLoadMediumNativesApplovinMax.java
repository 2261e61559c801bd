package com.GarmeBex.wallpapers.ads.interfaces.natives;

/**
 * Told by ApplovinManager.MediumNativeMax how its native ad load went.
 */
public interface OnLoadMediumNativesApplovinMax {
    void onNativeAdLoaded();

    void onNativeAdLoadFailed(String error);

    void onNativeAdClicked();
}
