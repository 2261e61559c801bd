/*
 * Ad-network keys and ad unit names, kept as public mutable statics that the managers read when
 * they init, create or show ads, so values must be set beforehand.
 */
package com.GarmeBex.wallpapers.ads;

import com.GarmeBex.wallpapers.Config;

public class ConfigAds {

/**
 * Copied once, when this class loads; later reassignments of Config.URL_JSON are not seen here.
 */
public static String LINK_JSON = Config.URL_JSON;

    /************** IronSource ********************/
    public static String IRON_SOURCE_APP_KEY ="";
    public static String IRON_SOURCE_BANNER = "";
    public static String IRON_SOURCE_INTERS ="";

    /************** Applovin ********************/
    public static String APPLOVIN_BANNER = "";
    public static String APPLOVIN_INTERS = "";
    public static String APPLOVIN_NATIVE = "";

    /************** Admob ********************/
    public static String ADMOB_BANNER = "";
    public static String ADMOB_INTERS ="";


    public static String NETWORK_BNR = "";
    public static String Inter_Ad1 = "Interstitial1";
    public static String Inter_Ad2 = "Interstitial2";
    public static String Inter_Ad3 = "Interstitial3";
    public static String Inter_Ad4 = "Interstitial4";



}
