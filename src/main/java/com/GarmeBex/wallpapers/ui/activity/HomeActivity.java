/*
 * Main screen of the app: a ViewPager of fragments kept in step with a bottom navigation bar, a
 * search bar that opens WallGridActivity for a typed query, and an exit dialog on back. onCreate
 * also starts banner ads, OneSignal push setup, an optional license check, a Play in-app update
 * check and an in-app review request. The pages and the menu depend on AdsManager.SHOW_CATEGORY,
 * and the navigation listener maps menu ids to page indexes to match. The update listener is
 * registered in checkUpdate and removed in onDestroy, and it turns a finished download into a
 * restart snackbar.
 */
package com.GarmeBex.wallpapers.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.GarmeBex.wallpapers.Config;
import com.GarmeBex.wallpapers.R;
import com.GarmeBex.wallpapers.ads.AdsManager;
import com.GarmeBex.wallpapers.ui.fragment.CategoryFragment;
import com.GarmeBex.wallpapers.ui.fragment.FavoriteFragment;
import com.GarmeBex.wallpapers.ui.fragment.HomeFragment;
import com.GarmeBex.wallpapers.ui.fragment.SettingFragment;
import com.GarmeBex.wallpapers.util.Tools;
import com.github.javiersantos.piracychecker.PiracyChecker;
import com.github.javiersantos.piracychecker.enums.Display;
import com.github.javiersantos.piracychecker.enums.InstallerID;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.bottomnavigation.LabelVisibilityMode;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.install.InstallStateUpdatedListener;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.InstallStatus;
import com.google.android.play.core.install.model.UpdateAvailability;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.google.android.play.core.tasks.Task;
import com.onesignal.OneSignal;
import com.safedk.android.utils.Logger;

import java.util.ArrayList;
import java.util.List;

public class HomeActivity extends AppCompatActivity {

    public static final String TAG = "HomeActivity";

    private ReviewManager manager;
    private ReviewInfo reviewInfo;
    /**
     * Request code handed to startUpdateFlowForResult for the flexible update flow.
     */
    private static final int MY_REQUEST_CODE = 17326;
    private AppUpdateManager appUpdateManager;

    private EditText etSearch;

    private RelativeLayout search_bar;

    /**
     * Registered with appUpdateManager in checkUpdate. It is called on each install state change
     * but acts only once a download has completed, offering a restart.
     */
    private final InstallStateUpdatedListener listener = state -> {
        if (state.installStatus() == InstallStatus.DOWNLOADED)
            notifyUser();
    };
    private BottomNavigationView navigation;
    public ViewPager viewPager;
    /**
     * Last menu item checked by the page listener, so the next page change can uncheck it. It is
     * null until the first change, when item 0 is unchecked instead.
     */
    private MenuItem prevMenuItem;
    /**
     * Backing list for ViewPagerAdapter; the order in which fragments are added fixes each page's
     * index.
     */
    private final List<Fragment> mFragmentList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);

        AdsManager.BannerAds(this, findViewById(R.id.rlBanner));

        OneSignal.setLogLevel(OneSignal.LOG_LEVEL.VERBOSE, OneSignal.LOG_LEVEL.NONE);
        // OneSignal is initialised with this context and the app id from resources, then asks the
        // user for notification permission.
        OneSignal.initWithContext(this);
        OneSignal.setAppId(getString(R.string.One_signal));
        OneSignal.promptForPushNotifications();

        // The license check runs only when Config.PLAY_PROTECT is true.
        if (Config.PLAY_PROTECT){
            initPiracy();
        }

        etSearch = findViewById(R.id.et_search);
        // Needs etSearch bound first. Its handlers also use search_bar, which is bound a few lines
        // below, before any tap can reach them.
        searchBar();

        checkUpdate();
        inAppReview();

        search_bar = findViewById(R.id.search_bar);
        findViewById(R.id.searchBtn).setOnClickListener(v -> {
            Tools.animateHeartButton(v);
            search_bar.setVisibility(View.VISIBLE);
        });
        findViewById(R.id.image_view_back).setOnClickListener(v -> search_bar.setVisibility(View.GONE));
        findViewById(R.id.image_view_close_search).setOnClickListener(v -> etSearch.getText().clear());

        ViewPagerAdapter viewpagerAdapter = new ViewPagerAdapter(getSupportFragmentManager());
        navigation = findViewById(R.id.navigation);
        // Clearing first leaves exactly one of the two menus inflated, matching the fragments
        // added below.
        navigation.getMenu().clear();
        viewpagerAdapter.addFragment(new HomeFragment());
        // Example: with SHOW_CATEGORY "1" the pages are Home 0, Category 1, Favorite 2 and Setting
        // 3; otherwise they are Home 0, Favorite 1 and Setting 2.
        if (AdsManager.SHOW_CATEGORY.equals("1")){
            navigation.inflateMenu(R.menu.bottom_nav_category);
            viewpagerAdapter.addFragment(new CategoryFragment());
        }else {
            navigation.inflateMenu(R.menu.bottom_nav_nocategory);
        }
        viewpagerAdapter.addFragment(new FavoriteFragment());
        viewpagerAdapter.addFragment(new SettingFragment());
        navigation.setLabelVisibilityMode(LabelVisibilityMode.LABEL_VISIBILITY_LABELED);
        viewPager = findViewById(R.id.vp_horizontal_ntb);
        // A limit of 100 exceeds the three or four pages, so every fragment stays created once
        // built instead of being destroyed when swiped away.
        viewPager.setOffscreenPageLimit(100);
        viewPager.setAdapter(viewpagerAdapter);
        viewPager.setCurrentItem(0);

        // Returning true marks the tapped item selected; an id not handled for the current menu
        // falls through to false.
        navigation.setOnItemSelectedListener(item -> {
            if (AdsManager.SHOW_CATEGORY.equals("1")){
                switch (item.getItemId()) {
                    case R.id.l_item_home:
                        viewPager.setCurrentItem(0);
                        return true;
                    case R.id.l_item_category:
                        viewPager.setCurrentItem(1);
                        return true;
                    case R.id.l_item_favorite:
                        viewPager.setCurrentItem(2);
                        return true;
                    case R.id.l_item_setting:
                        viewPager.setCurrentItem(3);
                        return true;
                }
            }else {
                switch (item.getItemId()) {
                    case R.id.l_item_home:
                        viewPager.setCurrentItem(0);
                        return true;
                    case R.id.l_item_favorite:
                        viewPager.setCurrentItem(1);
                        return true;
                    case R.id.l_item_setting:
                        viewPager.setCurrentItem(2);
                        return true;
                }
            }
            return false;
        });

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int arg0) {
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageSelected(int position) {
                // Unchecks the previous item and checks the one at the new page index, which
                // relies on menu item order matching page order.
                if (prevMenuItem != null) {
                    prevMenuItem.setChecked(false);
                } else {
                    navigation.getMenu().getItem(0).setChecked(false);
                }
                navigation.getMenu().getItem(position).setChecked(true);
                prevMenuItem = navigation.getMenu().getItem(position);
            }
        });
    }

    private void initPiracy() {
        // Combines Play licensing using the key from Config, a check for unauthorized apps and an
        // installer check that accepts the three listed stores. Failures show as a dialog, and the
        // result is saved in the "my_app_preferences" file under "valid_license".
        new PiracyChecker(this)
                .enableGooglePlayLicensing(Config.BASE_64_LICENSE_KEY)
                .enableUnauthorizedAppsCheck()
                .display(Display.DIALOG)
                .enableInstallerId(InstallerID.GOOGLE_PLAY, InstallerID.AMAZON_APP_STORE, InstallerID.GALAXY_APPS)
                .saveResultToSharedPreferences("my_app_preferences", "valid_license")
                .start();
    }

    class ViewPagerAdapter extends FragmentPagerAdapter {
        public ViewPagerAdapter(FragmentManager manager) {
            // With this behaviour only the visible page is resumed; the other pages stay at
            // STARTED.
            super(manager, FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        }

        @NonNull
        @Override
        public Fragment getItem(int position) {
            // Returns the stored instance, so the adapter never creates fragments itself; every
            // addFragment call has to happen before setAdapter.
            return mFragmentList.get(position);
        }

        @Override
        public int getCount() {
            return mFragmentList.size();
        }

        public void addFragment(Fragment fragment) {
            mFragmentList.add(fragment);
        }
    }

    private void searchBar() {
        etSearch.setText("");
        etSearch.setOnEditorActionListener((v, actionId, event) -> {
            // Because && binds tighter than ||, the third test is a non-null Enter key-down event.
            // A search or done action matches whatever the event is.
            if (actionId == EditorInfo.IME_ACTION_SEARCH
                    || actionId == EditorInfo.IME_ACTION_DONE
                    || event != null
                    && event.getAction() == KeyEvent.ACTION_DOWN
                    && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {

                // Trimmed, so a query of only spaces counts as empty and shows the no_write toast.
                String query = etSearch.getText().toString().trim();
                if (query.length() > 0) {
                    hideKeyBoard();
                    Intent intent = new Intent(HomeActivity.this, WallGridActivity.class);
                    intent.putExtra("titlecat", query);
                    safedk_HomeActivity_startActivity_8dd51da30ad028a724b0552a06beca34(this, intent);
                    overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                    // Clearing and hiding after the launch leaves the bar closed and empty when
                    // the user comes back.
                    etSearch.getText().clear();
                    search_bar.setVisibility(View.GONE);
                } else {
                    showShortToast(getResources().getString(R.string.no_write));
                    hideKeyBoard();
                }
            }
            // Returning false lets the editor also carry out its default handling of the action.
            return false;
        });

        // Same flow as the editor action, for the search button.
        findViewById(R.id.btnSearch).setOnClickListener(v -> {
            String query = etSearch.getText().toString().trim();
            if (query.length() > 0) {
                hideKeyBoard();
                Intent intent = new Intent(HomeActivity.this, WallGridActivity.class);
                intent.putExtra("titlecat", query);
                safedk_HomeActivity_startActivity_8dd51da30ad028a724b0552a06beca34(this, intent);
                overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                etSearch.getText().clear();
                search_bar.setVisibility(View.GONE);
            } else {
                showShortToast(getResources().getString(R.string.no_write));
                hideKeyBoard();
            }
        });
    }

    private void showShortToast(String msg) {
        final Toast toast = Toast.makeText(this, msg, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
        // Cancels the toast after 500 ms, cutting it shorter than LENGTH_SHORT.
        new Handler(Looper.getMainLooper()).postDelayed(toast::cancel, 500);
    }

    private void hideKeyBoard() {
        // The window token comes from the focused view; with no focused view the keyboard is left
        // as is.
        View view = HomeActivity.this.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    @Override
    public void onBackPressed() {
        // Back never leaves the screen directly; the exit dialog decides.
        exitDialog();
    }

    private void exitDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(HomeActivity.this, R.style.AlertDialogTheme);
        View v = LayoutInflater.from(HomeActivity.this).inflate(R.layout.exitdialog, null);
        builder.setView(v);
        builder.setCancelable(false);
        final AlertDialog dialog = builder.create();
        // The "later" button closes the dialog and finishes; the "more" button opens the
        // play_more_apps URL and finishes as well.
        Button exitbtn = v.findViewById(R.id.later);
        exitbtn.setOnClickListener(view -> {
            dialog.dismiss();
            finish();
        });
        Button yesbtn = v.findViewById(R.id.more);
        yesbtn.setOnClickListener(view -> {
            safedk_HomeActivity_startActivity_8dd51da30ad028a724b0552a06beca34(this,
                    new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.play_more_apps))));
            finish();
        });
        // Consumes every key while the dialog is up: back dismisses it and returns to the screen,
        // and other keys are ignored.
        dialog.setOnKeyListener((dialog1, keyCode, event) -> {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                dialog.dismiss();
            }
            return true;
        });
        dialog.show();
    }

    private void checkUpdate() {
        appUpdateManager = AppUpdateManagerFactory.create(HomeActivity.this);
        // Registered before the info request, so a download started from this check reports to the
        // listener.
        appUpdateManager.registerListener(listener);

        Task<AppUpdateInfo> appUpdateInfoTask = appUpdateManager.getAppUpdateInfo();

        appUpdateInfoTask.addOnSuccessListener(appUpdateInfo -> {
            // Only flexible updates are requested. An update already downloaded goes straight to
            // the restart prompt; one still downloading gets it from the listener.
            if (appUpdateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE
                    && appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.FLEXIBLE)) {
                requestUpdate(appUpdateInfo);
            } else if (appUpdateInfo.installStatus() == InstallStatus.DOWNLOADED) {
                notifyUser();
            } else {
                Log.d(TAG, "No Update Available");
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // appUpdateManager is set by checkUpdate in onCreate, so it is non-null here.
        appUpdateManager.unregisterListener(listener);
    }

    private void requestUpdate(AppUpdateInfo appUpdateInfo) {
        try {
            // Starts the flexible flow with this activity. resume then queries the status again,
            // so an update that is already downloaded still gets the restart snackbar.
            appUpdateManager.startUpdateFlowForResult(appUpdateInfo, AppUpdateType.FLEXIBLE, this,
                    MY_REQUEST_CODE);
            this.resume();
        } catch (IntentSender.SendIntentException e) {
            e.printStackTrace();
        }
    }

    private void notifyUser() {
        // LENGTH_INDEFINITE keeps the snackbar up until the user acts or it is replaced.
        Snackbar snackbar = Snackbar.make(findViewById(R.id.coordinatorLayout), "An update has just been downloaded.", Snackbar.LENGTH_INDEFINITE);
        // completeUpdate installs the downloaded update and restarts the app.
        snackbar.setAction("RESTART", view -> appUpdateManager.completeUpdate());
        snackbar.setActionTextColor(getResources().getColor(R.color.colorAccent));
        snackbar.show();
    }

    private void resume() {
        appUpdateManager.getAppUpdateInfo().addOnSuccessListener(appUpdateInfo -> {
            if (appUpdateInfo.installStatus() == InstallStatus.DOWNLOADED) {
                notifyUser();
            }
        });
    }

    private void inAppReview() {
        // A successful request yields a ReviewInfo, and the review flow is launched with it at
        // once. Play decides whether the review card actually appears, and the flow completes
        // either way, so the "Success" log does not mean a review was left.
        manager = ReviewManagerFactory.create(this);
        Task<ReviewInfo> request = manager.requestReviewFlow();
        request.addOnCompleteListener(task -> {
            if (task.isSuccessful()) {
                reviewInfo = task.getResult();
                Task<Void> flow = manager.launchReviewFlow(this, reviewInfo);
                flow.addOnFailureListener(e -> Log.d(TAG, "Rating Failed"));
                flow.addOnCompleteListener(task1 -> Log.d(TAG, "Success"));
            }
        });
        // Logs the exception when the review request itself fails; a failure skips the launch
        // above, because isSuccessful is false.
        request.addOnFailureListener(e -> Log.d(TAG, "In-App Request Failed " + e));
    }

    // Logs the call and starts the activity, skipping a null intent.
    public static void safedk_HomeActivity_startActivity_8dd51da30ad028a724b0552a06beca34(HomeActivity activity, Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Lcom/GarmeBex/wallpapers/ui/activity/HomeActivity;->startActivity(Landroid/content/Intent;)V");
        if (intent == null) {
            return;
        }
        activity.startActivity(intent);
    }
}
