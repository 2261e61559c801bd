// Stand-in for the AppLovin MAX SDK (not served here): told when an ad earns revenue.
package com.applovin.mediation;

public interface MaxAdRevenueListener {
    void onAdRevenuePaid(MaxAd ad);
}
