/*
 * Robolectric tests that drive SetwallpaperActivity, ActivityCropWallpaper and the Favorite page
 * of HomeActivity, loading images from URLs built on Config.SERVER after TestSupport.startServer
 * runs. Before each test, setUp resets the static AdsManager fields, empties the favourites table
 * and clears the FileProvider root cache. After each test, tearDown resets Glide. Helpers open a
 * screen and wait for its loading overlay to hide, pick an entry in the set-wallpaper dialog and
 * press OK, then read the resulting bitmaps back from ShadowWallpaperManager. Screens load
 * asynchronously, so assertions on loaded content go through waitFor rather than checking at once.
 */
package com.GarmeBex.wallpapers;

import static android.app.WallpaperManager.FLAG_LOCK;
import static android.app.WallpaperManager.FLAG_SYSTEM;
import static com.GarmeBex.wallpapers.TestSupport.shown;
import static com.GarmeBex.wallpapers.TestSupport.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.WallpaperManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.GarmeBex.wallpapers.ads.AdsManager;
import com.GarmeBex.wallpapers.ads.ConfigAds;
import com.GarmeBex.wallpapers.database.FavoriteDao;
import com.GarmeBex.wallpapers.database.FavoriteDatabase;
import com.GarmeBex.wallpapers.database.FavoriteImage;
import com.GarmeBex.wallpapers.ui.activity.ActivityCropWallpaper;
import com.GarmeBex.wallpapers.ui.activity.HomeActivity;
import com.GarmeBex.wallpapers.ui.activity.SetwallpaperActivity;
import com.GarmeBex.wallpapers.ui.fragment.FavoriteFragment;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.theartofdev.edmodo.cropper.CropImageView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWallpaperManager;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

/** Jobs 7, 8 and 9: the wallpaper screen, the crop screen and the Favorite page. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WallpaperTest {

    /**
     * Full-size image of wallpaper n01. The crop intent must carry this URL, and the save test
     * compares the saved file with the bytes read from it.
     */
    private static final String FULL = Config.SERVER + "full/n01.png";

    private Application app;
    private FavoriteDao dao;

    @Before
    public void setUp() throws Exception {
        TestSupport.startServer();
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ConfigAds.NETWORK_BNR = "";
        AdsManager.SHOW_CATEGORY = "1";
        AdsManager.INTERVAL = 3;
        // The counter is static, so it is zeroed here; otherwise the check that it equals 1 after
        // Done would depend on earlier tests.
        ReflectionHelpers.setStaticField(AdsManager.class, "counter", 0);
        dao = FavoriteDatabase.getDb(app).get();
        // Favourites are deleted one by one through the DAO so that no entry from an earlier test
        // appears on the Favorite page or in getfav.
        for (FavoriteImage f : dao.getAllFavorite()) {
            dao.deleteFavorite(f.id);
        }
        // FileProvider caches its roots, which hold the first test's cache directory.
        ReflectionHelpers.setStaticField(FileProvider.class, "sCache", new HashMap<>());
    }

    @After
    public void tearDown() {
        // Glide is reset after every test.
        TestSupport.resetGlide();
    }

    @Test
    public void showsFullImageOverBlur() {
        Activity a = open("n01");
        ImageView image = a.findViewById(R.id.image_view);
        // The main image is decoded from the server image at a width of 360 px. The blur view is
        // filled later, so it is polled instead of asserted.
        assertEquals(360, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());
        waitFor(() -> ((ImageView) a.findViewById(R.id.imgBlur)).getDrawable() != null);
    }

    @Test
    public void favouriteToggleShowsOnFavoritePage() {
        View fav = open("n01").findViewById(R.id.imgFav);
        // The first click stores a favourite whose title comes from the "title" extra that
        // intent() sets.
        fav.performClick();
        assertEquals("Green Valley", dao.getfav("n01").title);
        RecyclerView list = favoritePage().findViewById(R.id.wallpaperList);
        // The Favorite list fills asynchronously, so the test waits for exactly one row before
        // tapping it.
        waitFor(() -> list.getChildCount() == 1);
        list.getChildAt(0).findViewById(R.id.wallpaper_image).performClick();
        // Tapping the thumbnail must start the wallpaper screen with the same "imageid" extra.
        assertEquals("n01", shadowOf(app).getNextStartedActivity().getStringExtra("imageid"));

        // A second click removes the favourite. A new HomeActivity is then opened, so the page
        // shows the empty view instead of the list.
        fav.performClick();
        assertNull(dao.getfav("n01"));
        View page = favoritePage();
        assertTrue(shown(page.findViewById(R.id.no_wallpaper)));
        assertFalse(shown(page.findViewById(R.id.wallpaperList)));
    }

    @Test
    public void unknownWallpaperShowsMessageAndKeepsLoading() {
        // The activity is built directly instead of through open(), because open() waits for the
        // loading overlay to hide, and for an unknown id it stays shown.
        Activity a = Robolectric.buildActivity(SetwallpaperActivity.class, intent("zz9")).setup().get();
        waitFor(() -> "Unknown wallpaper: zz9".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(shown(a.findViewById(R.id.layLoading)));
    }

    @Test
    public void sharesThenSavesAndDoneCloses() throws Exception {
        Activity a = open("n01");
        a.findViewById(R.id.btn_share_wallpaper).performClick();
        // nextStarted() returns the chooser intent, and the intent it wraps under EXTRA_INTENT is
        // the actual share.
        Intent send = nextStarted().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertPng(send.getParcelableExtra(Intent.EXTRA_STREAM));

        a.findViewById(R.id.btn_save).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        // The image is expected under Pictures/<app name> in public external storage, and the test
        // compares the first file listed there.
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                a.getString(R.string.app_name));
        try (InputStream in = new URL(FULL).openStream()) {
            assertArrayEquals(in.readAllBytes(), Files.readAllBytes(dir.listFiles()[0].toPath()));
        }
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_done).performClick();
        waitFor(a::isFinishing);
        // Pressing Done in the saved dialog finishes the screen and raises the AdsManager counter
        // from 0 to 1.
        assertEquals(1, (int) ReflectionHelpers.getStaticField(AdsManager.class, "counter"));
    }

    @Test
    public void failedSaveDownloadHidesLoading() {
        Activity a = open("n01");
        // Calls the private download method with a URL the server does not serve. The overlay
        // shows at once and hides once the download fails.
        ReflectionHelpers.callInstanceMethod(a, "downloadWallpaper",
                ReflectionHelpers.ClassParameter.from(String.class, Config.SERVER + "missing"));
        assertTrue(shown(a.findViewById(R.id.layLoading)));
        waitFor(() -> !shown(a.findViewById(R.id.layLoading)));
    }

    @Test
    public void setWallpaperChoices() throws Exception {
        Activity a = open("n01");
        // Dialog positions as these checks show: 0 sets only the home wallpaper, 1 only the lock
        // wallpaper, 2 both, 3 opens the crop screen with FULL, and 4 opens a chooser for
        // ACTION_ATTACH_DATA.
        choose(a, 0);
        assertEquals(360, wallpaper(FLAG_SYSTEM).getWidth());
        assertWallpapers(true, false);
        // ShadowWallpaperManager keeps the bitmaps from earlier choices, so it is reset before
        // each check of which flags were set.
        ShadowWallpaperManager.reset();
        choose(a, 1);
        assertWallpapers(false, true);
        ShadowWallpaperManager.reset();
        choose(a, 2);
        assertWallpapers(true, true);

        choose(a, 3);
        Intent crop = shadowOf(app).getNextStartedActivity();
        assertEquals(ActivityCropWallpaper.class.getName(), crop.getComponent().getClassName());
        assertEquals(FULL, crop.getStringExtra("image_url"));

        choose(a, 4);
        Intent attach = nextStarted().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_ATTACH_DATA, attach.getAction());
        assertPng(attach.getData());
    }

    @Test
    public void cropSetsLockWallpaper() {
        Intent i = new Intent(app, ActivityCropWallpaper.class).putExtra("image_url", FULL);
        Activity a = Robolectric.buildActivity(ActivityCropWallpaper.class, i).setup().get();
        CropImageView crop = a.findViewById(R.id.cropImageView);
        waitFor(() -> crop.getDrawable() != null);
        waitFor(() -> ((ImageView) a.findViewById(R.id.imgBlur)).getDrawable() != null);
        // The crop rectangle is 100 wide (110 - 10) and 50 high (70 - 20), so the lock wallpaper
        // must be 100 x 50.
        crop.setCropRect(new Rect(10, 20, 110, 70));
        choose(a, 1);
        // The crop screen's dialog lists only 3 entries, unlike the 5 used on the wallpaper
        // screen.
        assertEquals(3, dialog().getListView().getCount());
        assertEquals(100, wallpaper(FLAG_LOCK).getWidth());
        assertEquals(50, wallpaper(FLAG_LOCK).getHeight());
        assertWallpapers(false, true);
        waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.btn_done) != null);

        // Back while the wallpaper is being applied: no dialog on the closed screen.
        choose(a, 0);
        // Back is pressed right after choosing the home wallpaper. After 3 seconds of idling, the
        // latest dialog must still be the choice dialog, which has no btn_done view, so no saved
        // dialog opened on the closed screen.
        a.findViewById(R.id.backPres).performClick();
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertNull(ShadowDialog.getLatestDialog().findViewById(R.id.btn_done));
    }

    /**
     * Builds the intent that the wallpaper screen reads: the id, the thumbnail URL img/<id>.png
     * and the title.
     */
    private Intent intent(String id) {
        return new Intent(app, SetwallpaperActivity.class).putExtra("imageid", id)
                .putExtra("image", Config.SERVER + "img/" + id + ".png").putExtra("title", "Green Valley");
    }

    private Activity open(String id) {
        Activity a = Robolectric.buildActivity(SetwallpaperActivity.class, intent(id)).setup().get();
        // The screen counts as ready once the loading overlay is no longer shown.
        waitFor(() -> !shown(a.findViewById(R.id.layLoading)));
        return a;
    }

    // Opens HomeActivity and selects the Favorite tab, which resumes its page.
    private static View favoritePage() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        ((BottomNavigationView) home.findViewById(R.id.navigation)).setSelectedItemId(R.id.l_item_favorite);
        // The Favorite tab is page 2 of the ViewPager. Its fragment is then found among the added
        // fragments.
        waitFor(() -> home.viewPager.getCurrentItem() == 2);
        for (Fragment f : home.getSupportFragmentManager().getFragments()) {
            if (f instanceof FavoriteFragment) {
                return f.requireView();
            }
        }
        throw new AssertionError("no Favorite page");
    }

    private Bitmap wallpaper(int which) {
        // Null means no wallpaper was set for that flag, and assertWallpapers relies on this.
        return shadowOf(WallpaperManager.getInstance(app)).getBitmap(which);
    }

    private void assertWallpapers(boolean home, boolean lock) {
        assertEquals(home, wallpaper(FLAG_SYSTEM) != null);
        assertEquals(lock, wallpaper(FLAG_LOCK) != null);
    }

    private static AlertDialog dialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    // Opens the set-wallpaper dialog, picks item pos and presses OK.
    private static void choose(Activity a, int pos) {
        a.findViewById(R.id.btn_set_wallpaper).performClick();
        ListView list = dialog().getListView();
        // Clicking the adapter's view for pos selects the item as a tap would. OK is then pressed,
        // and idling the main looper runs the work it posted.
        list.performItemClick(list.getAdapter().getView(pos, null, list), pos, pos);
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Intent nextStarted() {
        // A one-element array lets the lambda store the intent it polls for, since a lambda cannot
        // assign a local variable.
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null);
        assertEquals(Intent.ACTION_CHOOSER, next[0].getAction());
        return next[0];
    }

    private void assertPng(Uri uri) throws Exception {
        // A content URI with the listed four-byte PNG header shows the image was shared as a PNG
        // file through a content provider.
        assertEquals("content", uri.getScheme());
        try (InputStream in = app.getContentResolver().openInputStream(uri)) {
            byte[] head = new byte[4];
            assertEquals(4, in.read(head));
            assertArrayEquals(new byte[] {(byte) 0x89, 'P', 'N', 'G'}, head);
        }
    }
}
