/*
 * Robolectric tests of the home screen's category page. setUp makes every ShowInterstitial call
 * show an AppLovin interstitial, keeps banners off and drops the cached AppLovin manager. The
 * first test opens the page from the bottom navigation and checks the five categories in a
 * two-column grid. It then clicks one and expects the results screen for that category and a
 * logged interstitial. The second test starts offline to check the empty state, then reloads
 * online and waits for the adapter to be notified. Last, it starts a failing load and destroys the
 * activity before that load ends.
 */
package com.GarmeBex.wallpapers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.GarmeBex.wallpapers.ads.AdsManager;
import com.GarmeBex.wallpapers.ads.ApplovinManager;
import com.GarmeBex.wallpapers.ads.ConfigAds;
import com.GarmeBex.wallpapers.async.CatImage;
import com.GarmeBex.wallpapers.ui.activity.HomeActivity;
import com.GarmeBex.wallpapers.ui.activity.WallGridActivity;
import com.GarmeBex.wallpapers.ui.fragment.CategoryFragment;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

/** Job 6: the categories page of the home screen. */
@RunWith(RobolectricTestRunner.class)
public class CategoryTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.startServer();
        AdsManager.SHOW_CATEGORY = "1";
        // With 1, every call reaches a show, so the single category click must show an ad.
        AdsManager.INTERVAL = 1;
        ConfigAds.NETWORK_BNR = "";
        ConfigAds.APPLOVIN_INTERS = "max-inters-1";
        // All four turns name AppLovin, so the ad comes from AppLovin whichever turn the rotation
        // is on.
        ConfigAds.Inter_Ad1 = ConfigAds.Inter_Ad2 = ConfigAds.Inter_Ad3 = ConfigAds.Inter_Ad4 = "applovin";
        // A fresh manager: the one of an earlier test holds an ad of a finished activity.
        ReflectionHelpers.setStaticField(ApplovinManager.class, "instance", null);
    }

    @After
    public void tearDown() {
        // Cleared so the property set by the empty-state test does not reach later tests.
        System.clearProperty("stub.data");
        TestSupport.resetGlide();
    }

    @Test
    public void categoryOpensResultsAndCountsInterstitial() {
        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Inited with this activity so the interstitial load belongs to it; the idle below gives
        // the load time to finish.
        ApplovinManager.getInstance().init(activity);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        ((BottomNavigationView) activity.findViewById(R.id.navigation)).setSelectedItemId(R.id.l_item_category);
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        // Five bound items, the number of categories in the expected list below.
        TestSupport.waitFor(() -> list.getChildCount() == 5);
        List<CatImage> data = ReflectionHelpers.getField(list.getAdapter(), "data");
        // Compared in order, so any reordering in the adapter fails the test.
        assertEquals(Arrays.asList("city", "space", "animals", "abstract", "nature"),
                data.stream().map(CatImage::getTitle_search).collect(Collectors.toList()));
        assertEquals(2, ((GridLayoutManager) list.getLayoutManager()).getSpanCount());

        // Position 1 is "space" in the list checked above.
        list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.wallpaper_image).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(WallGridActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("space", started.getStringExtra("titlecat"));
        // Only the AppLovin tag is searched, the one network the setup names for every turn.
        TestSupport.waitFor(() -> ShadowLog.getLogsForTag("AppLovin").stream()
                .anyMatch(log -> log.msg.startsWith("Interstitial shown")));
    }

    @Test
    public void emptyStatesAndReloadTellTheAdapter() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Saved so the connection can be restored after the offline part.
        NetworkInfo network = cm.getActiveNetworkInfo();
        // With no active network, the page must show its empty view and hide the shimmer right
        // after setup.
        shadowOf(cm).setActiveNetworkInfo(null);
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class).setup();
        CategoryFragment page = (CategoryFragment) home.get().getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof CategoryFragment).findFirst().get();
        View empty = page.requireView().findViewById(R.id.no_wallpaper);
        assertTrue(TestSupport.shown(empty));
        assertFalse(TestSupport.shown(page.requireView().findViewById(R.id.shimmer_view_container)));

        shadowOf(cm).setActiveNetworkInfo(network);
        RecyclerView list = page.requireView().findViewById(R.id.recycler_view);
        boolean[] told = new boolean[1];
        // onChanged fires for notifyDataSetChanged; range notifications such as item inserts would
        // not set the flag.
        list.getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                told[0] = true;
            }
        });
        // loadUrlData is private, so reflection is used to force a reload.
        ReflectionHelpers.callInstanceMethod(page, "loadUrlData");
        TestSupport.waitFor(() -> told[0] && !TestSupport.shown(empty));

        // A request that fails after the user has left the screen.
        System.setProperty("stub.data", Files.createTempDirectory("empty").toString());
        ReflectionHelpers.callInstanceMethod(page, "loadUrlData");
        // The activity is destroyed while the request is still running; the empty view must still
        // be shown when the request fails.
        home.pause().stop().destroy();
        TestSupport.waitFor(() -> TestSupport.shown(empty));
    }
}
