/*
 * Launches MainActivity as the launcher would, against the stub server, and follows what it does
 * with the data it fetches. It either fills the static AdsManager and ConfigAds fields and opens
 * HomeActivity, or shows a sheet with a message and two buttons. setUp empties those fields so the
 * tests can wait for a launch to fill them again. serve writes an edited config.json to a
 * temporary folder and sets the stub.data property to it; tearDown clears that property. sheet
 * waits for a showing dialog other than the one passed, because getLatestDialog still returns the
 * previous launch's sheet.
 */
package com.GarmeBex.wallpapers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.widget.TextView;

import com.GarmeBex.wallpapers.ads.AdsManager;
import com.GarmeBex.wallpapers.ads.ConfigAds;
import com.GarmeBex.wallpapers.ui.activity.HomeActivity;
import com.GarmeBex.wallpapers.ui.activity.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    private static final String LINK = "https://example.com/new-wallpapers-app";

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        TestSupport.startServer();
        // Empty strings and a zero interval mean that any value seen later was set by the launch,
        // not left over from another test.
        AdsManager.KEYWORD_HOMEFRAGMENT = AdsManager.SHOW_CATEGORY = AdsManager.LINK_REDIRECT = "";
        AdsManager.INTERVAL = 0;
        ConfigAds.NETWORK_BNR = "";
    }

    @After
    public void tearDown() {
        System.clearProperty("stub.data");
    }

    @Test
    public void launchFillsSettingsAndOpensHome() {
        MainActivity activity = launch();
        // The data arrives on background threads, so the looper runs until the activity has
        // finished and both fields are non-empty before the values are compared.
        TestSupport.waitFor(() -> activity.isFinishing() && !ConfigAds.NETWORK_BNR.isEmpty()
                && !AdsManager.LINK_REDIRECT.isEmpty());
        assertEquals("nature", AdsManager.KEYWORD_HOMEFRAGMENT);
        assertEquals("1", AdsManager.SHOW_CATEGORY);
        assertEquals(3, AdsManager.INTERVAL);
        assertEquals(LINK, AdsManager.LINK_REDIRECT);
        assertEquals("applovin", ConfigAds.NETWORK_BNR);
        assertEquals(HomeActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void statusOneShowsNoticeWithLaterAndDownload() throws Exception {
        // With status_app "1" the launch shows the notice sheet instead of going straight to
        // HomeActivity.
        serve("\"status_app\": \"0\"", "\"status_app\": \"1\"");
        MainActivity later = launch();
        Dialog sheet = sheet(null);
        assertEquals(app.getString(R.string.message), text(sheet));
        // btn1 finishes the activity without starting any other.
        sheet.findViewById(R.id.btn1).performClick();
        assertTrue(later.isFinishing());
        assertNull(nextStarted());

        // The second launch reads the same edited config. btn2 opens LINK, which must first be
        // loaded into LINK_REDIRECT, hence the wait.
        MainActivity download = launch();
        Dialog second = sheet(sheet);
        TestSupport.waitFor(() -> !AdsManager.LINK_REDIRECT.isEmpty());
        second.findViewById(R.id.btn2).performClick();
        Intent view = nextStarted();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(LINK, view.getDataString());
        assertTrue(download.isFinishing());
    }

    @Test
    public void noNetworkAndRequestErrorShowErrorSheets() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = cm.getActiveNetworkInfo();
        // The old network info is kept so that it can be restored before the retry.
        shadowOf(cm).setActiveNetworkInfo(null);

        MainActivity exit = launch();
        Dialog sheet = sheet(null);
        assertEquals("No internet connections!", text(sheet));
        sheet.findViewById(R.id.btn1).performClick();
        assertTrue(exit.isFinishing());

        MainActivity retry = launch();
        Dialog second = sheet(sheet);
        shadowOf(cm).setActiveNetworkInfo(network);
        // btn2 fetches again; with the network back, the launch goes on to HomeActivity.
        second.findViewById(R.id.btn2).performClick();
        TestSupport.waitFor(retry::isFinishing);
        assertEquals(HomeActivity.class.getName(), nextStarted().getComponent().getClassName());

        // With an empty folder as stub.data, the launch is expected to show the failure sheet.
        System.setProperty("stub.data", tmp.newFolder().getPath());
        launch();
        assertEquals("Failed to retrieve data", text(sheet(second)));
    }

    @Test
    public void badCounterShowsErrorAndLateFailureShowsNothing() throws Exception {
        // Only interstitial_counter is emptied in config.json, and that alone must lead to the
        // failure sheet.
        serve("\"interstitial_counter\": \"3\"", "\"interstitial_counter\": \"\"");
        launch();
        Dialog sheet = sheet(null);
        assertEquals("Failed to retrieve data", text(sheet));

        System.clearProperty("stub.data");
        // The fields are emptied again so that the wait below sees this launch refill them.
        ConfigAds.NETWORK_BNR = AdsManager.LINK_REDIRECT = "";
        MainActivity done = launch();
        TestSupport.waitFor(() -> done.isFinishing() && !ConfigAds.NETWORK_BNR.isEmpty()
                && !AdsManager.LINK_REDIRECT.isEmpty());
        // The status request fails after HomeActivity was opened.
        System.setProperty("stub.data", tmp.newFolder().getPath());
        // loadStatuData is run again by reflection after HomeActivity was started, with the data
        // now failing. waitForPost waits until its thread posts, and idle runs the post. The
        // latest dialog must still be the earlier sheet.
        ReflectionHelpers.callInstanceMethod(done, "loadStatuData");
        TestSupport.waitForPost();
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(sheet, ShadowDialog.getLatestDialog());
    }

    // Serves config.json with one value replaced.
    private void serve(String from, String to) throws Exception {
        // status.json is copied as it is; only config.json gets the replacement.
        File dir = tmp.newFolder();
        Path data = Paths.get("stubs/server/data");
        Files.copy(data.resolve("status.json"), dir.toPath().resolve("status.json"));
        Files.writeString(dir.toPath().resolve("config.json"), Files.readString(data.resolve("config.json"))
                .replace(from, to));
        System.setProperty("stub.data", dir.getPath());
    }

    private MainActivity launch() {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    private static Dialog sheet(Dialog before) {
        // Requires a new dialog that is showing, not just any latest dialog.
        TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }

    private Intent nextStarted() {
        return shadowOf(app).getNextStartedActivity();
    }

    private static String text(Dialog sheet) {
        return ((TextView) sheet.findViewById(R.id.msg)).getText().toString();
    }
}
