/*
 * Opens the home feed fragment and the results grid against the stub search service, and compares
 * wallpaper ids read by reflection from the adapter's imageList. Paging is driven by scrolling the
 * RecyclerView past its end, and refresh by calling the SwipeRefreshLayout's listener directly.
 * Failures come from an empty stub.data folder or an empty home keyword. tearDown clears stub.data
 * and resets Glide.
 */
package com.GarmeBex.wallpapers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.GarmeBex.wallpapers.ads.AdsManager;
import com.GarmeBex.wallpapers.ads.ConfigAds;
import com.GarmeBex.wallpapers.async.Image;
import com.GarmeBex.wallpapers.ui.activity.HomeActivity;
import com.GarmeBex.wallpapers.ui.activity.WallGridActivity;
import com.GarmeBex.wallpapers.ui.adapter.WallSubAdapter;
import com.GarmeBex.wallpapers.ui.fragment.HomeFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

/** Jobs 4 and 5: the home feed and the results grid, from the stub search service. */
@RunWith(RobolectricTestRunner.class)
public class WallpaperListTest {

    /**
     * These ids must never reach any page of the home feed.
     */
    private static final List<String> LICENSED =
            Arrays.asList("n03", "n09", "n14", "n22", "n27", "n31", "n38", "n43");

    @Before
    public void setUp() throws Exception {
        TestSupport.startServer();
        AdsManager.SHOW_CATEGORY = "1";
        AdsManager.KEYWORD_HOMEFRAGMENT = "nature";
        ConfigAds.NETWORK_BNR = "";
        // Only the native ad unit is set, so the ad row in the feed can fill while the banner
        // network stays empty.
        ConfigAds.APPLOVIN_NATIVE = "max-native-1";
    }

    @After
    public void tearDown() {
        System.clearProperty("stub.data");
        TestSupport.resetGlide();
    }

    @Test
    public void homeFeedPagesWithAdRowAndRefresh() throws Exception {
        View root = homeFeed();
        RecyclerView list = root.findViewById(R.id.wallpaperList);
        TestSupport.waitFor(() -> list.getChildCount() > 0);
        List<String> ids = ids(list);
        // The first page has 18 entries. Position 12 holds the ad row, an entry with an empty id
        // that the adapter gives the ADS_VIEW type.
        assertEquals(18, ids.size());
        assertEquals("n01", ids.get(0));
        assertFalse(ids.stream().anyMatch(LICENSED::contains));
        assertEquals(12, ids.indexOf(""));
        assertEquals(WallSubAdapter.ADS_VIEW, list.getAdapter().getItemViewType(12));

        list.scrollToPosition(12);
        // Waits until the ad row is bound and its native container has been filled.
        TestSupport.waitFor(() -> list.findViewHolderForAdapterPosition(12) != null && ((ViewGroup)
                list.findViewHolderForAdapterPosition(12).itemView.findViewById(R.id.layNative))
                .getChildCount() > 0);

        View more = root.findViewById(R.id.relative_layout_load_more_movies_fragment);
        // Scrolling far past the end asks for the next page and shows the loading view.
        list.scrollBy(0, 100000);
        assertTrue(TestSupport.shown(more));
        // The page reaches the list only on the main thread.
        TestSupport.waitForPost();
        // Until the main looper runs the posted page, the count must still be the old 18.
        assertEquals(18, list.getAdapter().getItemCount());
        TestSupport.waitFor(() -> !TestSupport.shown(more));
        // The second page takes the list from 18 to 35 entries, again without any licensed id.
        assertEquals(35, list.getAdapter().getItemCount());
        assertFalse(ids(list).stream().anyMatch(LICENSED::contains));

        refresh(root).onRefresh();
        list.scrollBy(0, -300);
        // After the refresh the list is back to its first 18 entries, starting at n01.
        TestSupport.waitFor(() -> list.getAdapter().getItemCount() == 18);
        assertEquals("n01", ids(list).get(0));
    }

    @Test
    public void homeFeedFailureShowsMessage() {
        // With no keyword the request fails, and the feed must toast "Missing query" and show the
        // no_wallpaper view.
        AdsManager.KEYWORD_HOMEFRAGMENT = "";
        View root = homeFeed();
        TestSupport.waitFor(() -> "Missing query".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(TestSupport.shown(root.findViewById(R.id.no_wallpaper)));
    }

    @Test
    public void resultsGridListsQuery() {
        Activity activity = results("city");
        assertEquals("city", ((TextView) activity.findViewById(R.id.title_toolbar)).getText().toString());
        RecyclerView list = activity.findViewById(R.id.wallpaperList);
        TestSupport.waitFor(() -> list.getChildCount() > 0);
        // The grid lists these ids, in this order, and uses the query as its toolbar title.
        assertEquals(Arrays.asList("c01", "c03", "c04"), ids(list));
        activity.findViewById(R.id.backPres).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void resultsGridRefreshAndRetriedPage() throws Exception {
        Activity activity = results("nature");
        RecyclerView list = activity.findViewById(R.id.wallpaperList);
        TestSupport.waitFor(() -> list.getChildCount() > 0);
        refresh(activity.getWindow().getDecorView()).onRefresh();
        list.scrollBy(0, 300);
        TestSupport.waitForPost();
        // Right after the refresh the adapter is empty, until the main looper receives the
        // reloaded first page.
        assertEquals(0, list.getAdapter().getItemCount());
        TestSupport.waitFor(() -> list.getAdapter().getItemCount() == 18);

        // A next page that fails is asked for again on the next scroll.
        View more = activity.findViewById(R.id.relative_layout_load_more_movies_fragment);
        // An empty folder makes the next page fail, and the loading view hides. After stub.data is
        // cleared, scrolling up and then to the end again must ask for that page anew and reach
        // 35.
        System.setProperty("stub.data", Files.createTempDirectory("empty").toString());
        list.scrollBy(0, 100000);
        TestSupport.waitFor(() -> !TestSupport.shown(more));
        System.clearProperty("stub.data");
        list.scrollBy(0, -300);
        list.scrollBy(0, 100000);
        TestSupport.waitFor(() -> list.getAdapter().getItemCount() == 35);
    }

    @Test
    public void resultsGridWithoutMatch() {
        Activity activity = results("zzzz");
        TestSupport.waitFor(() -> TestSupport.shown(activity.findViewById(R.id.no_wallpaper)));
        // A query with no match shows the no_wallpaper view and leaves the adapter empty.
        assertEquals(0, ((RecyclerView) activity.findViewById(R.id.wallpaperList)).getAdapter().getItemCount());
    }

    private View homeFeed() {
        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // The fragments are added after setup, so the looper runs until one exists.
        TestSupport.waitFor(() -> !activity.getSupportFragmentManager().getFragments().isEmpty());
        return activity.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof HomeFragment).findFirst().get().requireView();
    }

    private Activity results(String query) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WallGridActivity.class)
                .putExtra("titlecat", query);
        return Robolectric.buildActivity(WallGridActivity.class, intent).setup().get();
    }

    private static SwipeRefreshLayout.OnRefreshListener refresh(View root) {
        // mListener is a private field of SwipeRefreshLayout; calling it runs a refresh without a
        // swipe gesture.
        return ReflectionHelpers.getField(root.findViewById(R.id.swipe_refresh_layout_movies_fragment), "mListener");
    }

    private static List<String> ids(RecyclerView list) {
        // imageList is read by reflection from the adapter, so the ids include the ad row's empty
        // one.
        List<Image> images = ReflectionHelpers.getField(list.getAdapter(), "imageList");
        return images.stream().map(Image::getId).collect(Collectors.toList());
    }
}
