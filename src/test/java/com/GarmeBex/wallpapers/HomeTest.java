/*
 * Drives the home activity under Robolectric against the stub server, with the static ad settings
 * set before each launch so that the category page and the banner are on. Each test builds a
 * HomeActivity in setUp and clicks its views directly. It then reads the results from
 * Robolectric's shadows: the latest dialog, the next started intent and the toasts shown. The
 * search tests share the bar and query views found once in setUp. assertOpened checks that a
 * search started the results grid with the trimmed query and hid the bar again.
 */
package com.GarmeBex.wallpapers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.FragmentPagerAdapter;

import com.GarmeBex.wallpapers.ads.AdsManager;
import com.GarmeBex.wallpapers.ads.ConfigAds;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Jobs 2 and 3: the home screen (pager and menu, banner, licence and exit dialogs) and its search bar. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    private HomeActivity activity;
    private View bar;
    private EditText query;

    @Before
    public void setUp() throws Exception {
        TestSupport.startServer();
        // These fields are static and are read when the activity is built, so they must be set
        // before buildActivity. Here "1" gives the four-page layout that
        // menuAndPagerFollowEachOther expects.
        AdsManager.SHOW_CATEGORY = "1";
        AdsManager.KEYWORD_HOMEFRAGMENT = "nature";
        ConfigAds.NETWORK_BNR = "applovin";
        ConfigAds.APPLOVIN_BANNER = "max-banner-1";
        // setup() takes the activity through create, start and resume, so its views exist and the
        // start dialogs are already shown.
        activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
        bar = activity.findViewById(R.id.search_bar);
        query = activity.findViewById(R.id.et_search);
    }

    @After
    public void tearDown() {
        TestSupport.resetGlide();
    }

    @Test
    public void startShowsBannerAndLicenceDialog() {
        ViewGroup banner = activity.findViewById(R.id.banner_container);
        assertEquals(1, banner.getChildCount());
        // The banner holds one child at once, but that child's own content arrives later, so the
        // looper runs until it has children before visibility is checked.
        TestSupport.waitFor(() -> ((ViewGroup) banner.getChildAt(0)).getChildCount() > 0);
        assertTrue(TestSupport.shown(banner));
        assertFalse(TestSupport.shown(activity.findViewById(R.id.shimmer_container)));
        // At start the newest dialog is the licence dialog; only the presence of the word
        // "licence" in its message is checked.
        Dialog licence = ShadowDialog.getLatestDialog();
        assertTrue(licence.isShowing());
        TextView message = licence.findViewById(android.R.id.message);
        assertTrue(message.getText().toString().contains("licence"));
    }

    @Test
    public void menuAndPagerFollowEachOther() {
        BottomNavigationView navigation = activity.findViewById(R.id.navigation);
        Menu menu = navigation.getMenu();
        assertEquals(4, menu.size());
        String[] titles = {"Home", "Category", "Favorite", "Setting"};
        for (int i = 0; i < 4; i++) {
            assertEquals(titles[i], menu.getItem(i).getTitle().toString());
        }
        assertEquals(4, activity.viewPager.getAdapter().getCount());

        // With the category page on, the pages are Home 0, Category 1, Favorite 2 and Setting 3.
        // The link must hold both ways: a menu pick moves the pager, and a pager move checks the
        // matching item and unchecks the old one.
        navigation.setSelectedItemId(R.id.l_item_favorite);
        assertEquals(2, activity.viewPager.getCurrentItem());
        activity.viewPager.setCurrentItem(3);
        assertTrue(menu.findItem(R.id.l_item_setting).isChecked());
        assertFalse(menu.findItem(R.id.l_item_favorite).isChecked());
    }

    @Test
    public void withoutCategoryThreePages() {
        // With "0" the category item and page both go, so Favorite moves to index 1 and no page
        // may be a CategoryFragment.
        AdsManager.SHOW_CATEGORY = "0";
        HomeActivity other = Robolectric.buildActivity(HomeActivity.class).setup().get();
        BottomNavigationView navigation = other.findViewById(R.id.navigation);
        assertEquals(3, navigation.getMenu().size());
        assertEquals(3, other.viewPager.getAdapter().getCount());
        navigation.setSelectedItemId(R.id.l_item_favorite);
        assertEquals(1, other.viewPager.getCurrentItem());
        for (int i = 0; i < 3; i++) {
            assertFalse(((FragmentPagerAdapter) other.viewPager.getAdapter()).getItem(i) instanceof CategoryFragment);
        }
    }

    @Test
    public void backOpensExitDialog() {
        activity.onBackPressed();
        Dialog exit = ShadowDialog.getLatestDialog();
        assertTrue(exit.isShowing());
        // The "later" button only has to finish the activity; nothing else is checked for it.
        exit.findViewById(R.id.later).performClick();
        assertTrue(activity.isFinishing());

        // A fresh activity is needed because the first is already finishing. Its "more" button
        // must start a VIEW intent whose data is the play_more_apps string, and must also finish.
        HomeActivity other = Robolectric.buildActivity(HomeActivity.class).setup().get();
        other.onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(R.id.more).performClick();
        Intent started = shadowOf(other).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals(other.getString(R.string.play_more_apps), started.getDataString());
        assertTrue(other.isFinishing());
    }

    @Test
    public void searchBarShowsHidesAndClears() {
        activity.findViewById(R.id.searchBtn).performClick();
        assertTrue(TestSupport.shown(bar));
        query.setText("city");
        activity.findViewById(R.id.image_view_close_search).performClick();
        // Close empties the query but leaves the bar up; only the back button hides it, with GONE
        // rather than INVISIBLE.
        assertEquals("", query.getText().toString());
        activity.findViewById(R.id.image_view_back).performClick();
        assertEquals(View.GONE, bar.getVisibility());
    }

    @Test
    public void searchOpensResults() {
        activity.findViewById(R.id.searchBtn).performClick();
        // The padding around "city" must be trimmed off before it becomes the results title.
        query.setText("  city ");
        activity.findViewById(R.id.btnSearch).performClick();
        assertOpened("city");

        // The bar is opened again because the first search hid it. The keyboard's search action
        // must behave like the button.
        activity.findViewById(R.id.searchBtn).performClick();
        query.setText("space");
        query.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertOpened("space");
    }

    @Test
    public void emptySearchShowsToast() {
        activity.findViewById(R.id.searchBtn).performClick();
        // A blank query and an empty one each give one no_write toast, so the count is 2 and no
        // activity is started.
        query.setText("   ");
        activity.findViewById(R.id.btnSearch).performClick();
        query.setText("");
        query.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals(2, ShadowToast.shownToastCount());
        assertEquals(activity.getString(R.string.no_write), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    /**
     * getNextStartedActivity removes the intent it returns, so each call reads the intent of the
     * search just made.
     */
    private void assertOpened(String title) {
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(WallGridActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(title, started.getStringExtra("titlecat"));
        assertEquals(View.GONE, bar.getVisibility());
    }
}
