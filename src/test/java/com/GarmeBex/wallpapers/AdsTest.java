/*
 * Robolectric tests that drive AdsManager against the three ad managers from WallGridActivity
 * screens. setUp gives every ad id a value and sets the interstitial rotation to AppLovin,
 * IronSource, AdMob and an unmatched name. It then resets AdsManager's static counters and the
 * manager singletons, and inits each manager so interstitials load before a test runs.
 * Interstitial shows are read from log messages tagged by network. Banners are checked through
 * container visibility and children, and native ads through the layout's child count or the
 * failure callback.
 */
package com.GarmeBex.wallpapers;

import static com.GarmeBex.wallpapers.TestSupport.shown;
import static com.GarmeBex.wallpapers.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.util.ReflectionHelpers.getField;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.GarmeBex.wallpapers.ads.AdmobManager;
import com.GarmeBex.wallpapers.ads.AdsManager;
import com.GarmeBex.wallpapers.ads.ApplovinManager;
import com.GarmeBex.wallpapers.ads.ConfigAds;
import com.GarmeBex.wallpapers.ads.IronSourceManager;
import com.GarmeBex.wallpapers.ads.interfaces.natives.OnLoadMediumNativesApplovinMax;
import com.GarmeBex.wallpapers.ui.activity.WallGridActivity;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxErrorImpl;
import com.applovin.mediation.ads.MaxInterstitialAd;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** Job 11: banners, interstitials and native ads through AdsManager. */
@RunWith(RobolectricTestRunner.class)
public class AdsTest {

    /**
     * The banner network names AdsManager.BannerAds switches on; the banner tests loop over them.
     */
    private static final String[] NETWORKS = {"applovin", "ironsource", "admob"};

    private Activity activity;

    @Before
    public void setUp() throws Exception {
        TestSupport.startServer();
        // Each id is non-empty so loads can succeed; bannerWithoutIdFails blanks some of them to
        // force failures.
        ConfigAds.APPLOVIN_BANNER = ConfigAds.APPLOVIN_INTERS = ConfigAds.APPLOVIN_NATIVE = "al-id";
        ConfigAds.IRON_SOURCE_APP_KEY = ConfigAds.IRON_SOURCE_BANNER = ConfigAds.IRON_SOURCE_INTERS = "is-id";
        ConfigAds.ADMOB_BANNER = ConfigAds.ADMOB_INTERS = "am-id";
        ConfigAds.Inter_Ad1 = "applovin";
        ConfigAds.Inter_Ad2 = "ironsource";
        ConfigAds.Inter_Ad3 = "admob";
        // No switch case matches this name, so every fourth interstitial turn shows nothing.
        ConfigAds.Inter_Ad4 = "none";
        // Empty matches no banner case, so the screens built here add no banner.
        ConfigAds.NETWORK_BNR = "";
        // With 2, every second ShowInterstitial call reaches a show.
        AdsManager.INTERVAL = 2;
        // counter and nextInter are static and outlive a test; without this reset the rotation
        // would start partway through a cycle.
        ReflectionHelpers.setStaticField(AdsManager.class, "counter", 0);
        ReflectionHelpers.setStaticField(AdsManager.class, "nextInter", 0);
        // Cleared so a callback set by the native ad test does not run in another test.
        ApplovinManager.onLoadMediumNativesApplovinMax = null;
        // Fresh managers: an earlier test may have left one waiting on a load that never came.
        ReflectionHelpers.setStaticField(ApplovinManager.class, "instance", null);
        ReflectionHelpers.setStaticField(IronSourceManager.class, "instance", null);
        ReflectionHelpers.setStaticField(AdmobManager.class, "instance", null);
        activity = grid();
        ApplovinManager.getInstance().init(activity);
        IronSourceManager.getInstance().init(activity);
        AdmobManager.getInstance().init(activity);
        // Runs the main-looper work posted by the three inits so the loads can complete before the
        // test body.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    @After
    public void tearDown() {
        // With an empty key IronSource retries its load forever.
        ConfigAds.IRON_SOURCE_APP_KEY = "is-id";
        IronSourceManager.getInstance().init(activity);
        TestSupport.resetGlide();
    }

    @Test
    public void interstitialEverySecondCallFromEachNetworkInTurn() {
        // Index k matches Inter_Ad(k+1); null marks the "none" turn, which logs no show.
        String[] tags = {"AppLovin", "IronSource", "AdMob", null};
        List<String> want = new ArrayList<>();
        // Two rounds: the second shows again only if each manager reloaded after the close.
        for (int call = 1; call <= 16; call++) {
            AdsManager.ShowInterstitial(activity);
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            // Trace: call 2 expects tags[0], AppLovin; call 4 IronSource; call 6 AdMob; call 8
            // nothing; call 10 wraps back to AppLovin. Odd calls only raise the counter.
            if (call % 2 == 0 && tags[(call / 2 - 1) % 4] != null) {
                want.add(tags[(call / 2 - 1) % 4]);
            }
            // The check runs after every call, so an extra or early show fails at that call
            // number.
            assertEquals("call " + call, want, shownInterstitials());
        }
    }

    @Test
    public void applovinReloadsAfterDisplayFailure() {
        ApplovinManager manager = ApplovinManager.getInstance();
        // The manager's private ad object is read to confirm the load from setUp made it ready.
        MaxInterstitialAd ad = getField(manager, "maxInterstitialAd");
        assertTrue(ad.isReady());
        // The show takes the ready ad, then fails to display it.
        ReflectionHelpers.setField(ad, "ad", null);
        ReflectionHelpers.setField(manager, "adCloseListener", (ApplovinManager.AdCloseListener) () -> { });
        ((MaxAdListener) getField(ad, "listener")).onAdDisplayFailed(null, new MaxErrorImpl(-23, "Display failed"));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // The ad is read again from the manager instead of reusing the local ad, so the check
        // holds whether the reload kept the object or replaced it.
        assertTrue(((MaxInterstitialAd) getField(manager, "maxInterstitialAd")).isReady());
    }

    @Test
    public void bannerFromTheNamedNetwork() {
        for (String network : NETWORKS) {
            ConfigAds.NETWORK_BNR = network;
            // Each network gets its own new screen, so one network's banner views do not mix with
            // another's.
            Activity a = grid();
            waitFor(() -> !shown(a.findViewById(R.id.shimmer_container)));
            ViewGroup banner = a.findViewById(R.id.banner_container);
            // The banner content sits inside the container's first child, which must hold at least
            // one view.
            assertTrue(network, shown(banner) && ((ViewGroup) banner.getChildAt(0)).getChildCount() > 0);
        }
        // No case matches this name, so no manager is asked for a banner.
        ConfigAds.NETWORK_BNR = "unknown";
        Activity a = grid();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(0, ((ViewGroup) a.findViewById(R.id.banner_container)).getChildCount());
        assertFalse(shown(a.findViewById(R.id.shimmer_container)));
    }

    @Test
    public void bannerWithoutIdFails() {
        // Blank ids for all three networks; IronSource is inited again with the blank key before
        // the banners are requested.
        ConfigAds.APPLOVIN_BANNER = ConfigAds.ADMOB_BANNER = ConfigAds.IRON_SOURCE_APP_KEY = "";
        IronSourceManager.getInstance().init(activity);
        for (String network : NETWORKS) {
            ConfigAds.NETWORK_BNR = network;
            Activity a = grid();
            View shimmer = a.findViewById(R.id.shimmer_container);
            waitFor(() -> !shown(shimmer));
            // Each network must leave the container INVISIBLE on failure, the same state
            // AdmobManager's failure callback sets.
            assertEquals(network, View.INVISIBLE, a.findViewById(R.id.banner_container).getVisibility());
            assertEquals(View.GONE, shimmer.getVisibility());
        }
    }

    @Test
    public void nativeAdFillsLayoutOrReportsFailure() {
        RelativeLayout lay = new RelativeLayout(activity);
        AdsManager.NativeAds(activity, lay);
        // One child means the native ad view was added to the layout.
        waitFor(() -> lay.getChildCount() == 1);

        String[] failed = new String[1];
        ApplovinManager.onLoadMediumNativesApplovinMax = new OnLoadMediumNativesApplovinMax() {
            public void onNativeAdLoaded() {
            }

            public void onNativeAdLoadFailed(String error) {
                failed[0] = error;
            }

            public void onNativeAdClicked() {
            }
        };
        // A blank unit id makes the native load fail, and the error string must reach the
        // callback.
        ConfigAds.APPLOVIN_NATIVE = "";
        AdsManager.NativeAds(activity, new RelativeLayout(activity));
        waitFor(() -> failed[0] != null);
    }

    /**
     * Opens the results screen with a category extra and runs it through its full lifecycle to
     * resumed.
     */
    private static Activity grid() {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), WallGridActivity.class)
                .putExtra("titlecat", "nature");
        return Robolectric.buildActivity(WallGridActivity.class, i).setup().get();
    }

    // The networks whose interstitial stand-in logged a show, in order.
    private static List<String> shownInterstitials() {
        List<String> shown = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            // Log lines are matched by prefix, so any text after "Interstitial shown" is ignored;
            // the log tag names the network.
            if (item.msg.startsWith("Interstitial shown")) {
                shown.add(item.tag);
            }
        }
        return shown;
    }
}
