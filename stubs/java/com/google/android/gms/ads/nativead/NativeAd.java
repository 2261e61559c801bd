// Stand-in for Google Mobile Ads (not served here): a native ad, only used as a field type.
package com.google.android.gms.ads.nativead;

public abstract class NativeAd {
}
