/*
 * Checks that the dark mode switch on the settings page stores the choice with SharedPref and
 * applies it to AppCompat's default night mode, and that MainActivity applies the stored choice
 * again at launch. The default night mode is static in AppCompatDelegate, so tearDown puts it back
 * to follow-system and later tests start from the same state.
 */
package com.GarmeBex.wallpapers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.collection.ArraySet;

import com.GarmeBex.wallpapers.ads.AdsManager;
import com.GarmeBex.wallpapers.ads.ConfigAds;
import com.GarmeBex.wallpapers.ui.activity.HomeActivity;
import com.GarmeBex.wallpapers.ui.activity.MainActivity;
import com.GarmeBex.wallpapers.util.SharedPref;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.startServer();
        AdsManager.SHOW_CATEGORY = "1";
        AdsManager.KEYWORD_HOMEFRAGMENT = "nature";
        ConfigAds.NETWORK_BNR = "applovin";
        // Earlier tests' activities stay registered with AppCompat, and a night mode change would
        // recreate them too.
        ((ArraySet<?>) ReflectionHelpers.getStaticField(AppCompatDelegate.class, "sActivityDelegates")).clear();
    }

    @After
    public void tearDown() {
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
        TestSupport.resetGlide();
    }

    @Test
    public void darkModeSwitchIsSavedAppliedAndReadAtLaunch() {
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class).setup();
        // The setting item is clicked first so that the settings page and its switch are on
        // screen.
        home.get().findViewById(R.id.l_item_setting).performClick();
        home.get().findViewById(R.id.switch_dark_mode).performClick();
        assertTrue(new SharedPref(home.get()).isNightMode());
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());

        // The mode is forced to NO before the launch, so the YES read afterwards must come from
        // the stored preference.
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
        Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());

        // A second click must turn both the stored flag and the applied mode back off.
        home.get().findViewById(R.id.switch_dark_mode).performClick();
        assertFalse(new SharedPref(home.get()).isNightMode());
        assertEquals(AppCompatDelegate.MODE_NIGHT_NO, AppCompatDelegate.getDefaultNightMode());
    }
}
