/*
 * Runs a splash screen that checks connectivity, then starts three independent Volley GET requests
 * that fill static settings in AdsManager and ConfigAds from remote JSON while the logo bounces.
 * Only the settings reply handled in loadData drives navigation: goHome either opens a blocking
 * dialog when the status flag is "1" or replaces the task with HomeActivity. Each request has its
 * own queue and nothing orders their replies, so the download button may run before loadStatuData
 * has stored its link. Failures go to showError, whose retry button starts all three requests
 * again.
 */
package com.GarmeBex.wallpapers.ui.activity;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.animation.BounceInterpolator;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;

import com.GarmeBex.wallpapers.Config;
import com.GarmeBex.wallpapers.R;
import com.GarmeBex.wallpapers.ads.AdmobManager;
import com.GarmeBex.wallpapers.ads.AdsManager;
import com.GarmeBex.wallpapers.ads.ApplovinManager;
import com.GarmeBex.wallpapers.ads.ConfigAds;
import com.GarmeBex.wallpapers.ads.IronSourceManager;
import com.GarmeBex.wallpapers.util.SharedPref;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        //checking the network connections
        if (checkConnectivity()) {
            // The order of these calls does not set the order of the replies, because each request
            // runs on a separate queue and answers whenever its response arrives.
            loadStatuData();
            loadAdsData(); // Load ads data
            loadData();
        } else {
            // No request is sent here; the dialog's retry button is the only way to start loading
            // later.
            showError("No internet connections!");
        }

        // to set the dark theme
        setDarkMode();

        // Initialize and start the bounce animation
        LinearLayout logoImageView = findViewById(R.id.iv_logo);
        doBounceAnimation(logoImageView);
    }

    // Method to perform the bounce animation
    private void doBounceAnimation(View targetView) {
        // The keyframes move the logo 100 pixels down and back, starting 500 ms after onCreate and
        // ending about 3000 ms after it.
        ObjectAnimator animator = ObjectAnimator.ofFloat(targetView, "translationY", 0f, 100f, 0f);
        animator.setInterpolator(new BounceInterpolator());
        animator.setStartDelay(500); // Delay before the animation starts (in milliseconds)
        animator.setDuration(2500); // Duration of the animation (in milliseconds)
        animator.start();
    }

    private void setDarkMode() {
        SharedPref sharedPref = new SharedPref(this);
        // Changing the default night mode can make AppCompat recreate running activities, which
        // would run onCreate and its requests again.
        if (sharedPref.isNightMode()) {
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
        } else {
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
        }
    }

    private void loadData() {
        StringRequest stringRequest = new StringRequest(Request.Method.GET, Config.URL_JSON,
                response -> {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        JSONArray jsonArray = jsonObject.getJSONArray("Setting");
                        // Each element overwrites the same static fields, so the last element of
                        // "Setting" wins, and an empty array leaves them as they were but still
                        // reaches goHome.
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject obj = jsonArray.getJSONObject(i);
                            AdsManager.STATUS_APP = obj.getString("status_app");
                            // The counter arrives as a string, so "3" becomes 3, while "3.5" or ""
                            // throws NumberFormatException and ends in the error dialog below.
                            AdsManager.INTERVAL = Integer.parseInt(obj.getString("interstitial_counter"));
                            AdsManager.SHOW_CATEGORY = obj.getString("show_category");
                            AdsManager.KEYWORD_HOMEFRAGMENT = obj.getString("keyword_home_fragment");
                        }
                        // Navigation happens only after every element has been read without an
                        // exception.
                        goHome();
                    } catch (JSONException | NumberFormatException e) {
                        // A malformed reply, such as a non-numeric interstitial_counter.
                        showError("Failed to retrieve data");
                        e.printStackTrace();
                    }
                }, error -> {
            showError("Failed to retrieve data");
        });

        RequestQueue requestQueue = Volley.newRequestQueue(this);
        // Clearing the cache makes each launch fetch fresh settings instead of reusing an earlier
        // reply.
        requestQueue.getCache().clear();
        requestQueue.add(stringRequest);
    }

    private void loadStatuData() {
        StringRequest stringRequest = new StringRequest(Request.Method.GET, Config.URL_Statu,
                response -> {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        JSONArray jsonArray = jsonObject.getJSONArray("Setting");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject obj = jsonArray.getJSONObject(i);
                            // A parse error here is only logged and shows no dialog, but a network
                            // error still opens the error dialog below.
                            AdsManager.LINK_REDIRECT = obj.getString("link_redirect");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }, error -> {
            showError("Failed to retrieve data");
        });

        RequestQueue requestQueue = Volley.newRequestQueue(this);
        requestQueue.getCache().clear();
        requestQueue.add(stringRequest);
    }

    // Method to load ads data from JSON
    private void loadAdsData() {
        // Fetches the same URL as loadData again, without clearing the cache, and reads the "Ads"
        // array instead of "Setting".
        StringRequest adsRequest = new StringRequest(Request.Method.GET, Config.URL_JSON,
                response -> {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        JSONArray adsJsonArray = jsonObject.getJSONArray("Ads");
                        // Any missing key throws before the managers below are initialized, so a
                        // partial reply leaves all three uninitialized, and the last element of
                        // the array wins for every field.
                        for (int i = 0; i < adsJsonArray.length(); i++) {
                            JSONObject adObj = adsJsonArray.getJSONObject(i);
                            ConfigAds.Inter_Ad1 = adObj.getString("Interstitial1");
                            ConfigAds.Inter_Ad2 = adObj.getString("Interstitial2");
                            ConfigAds.Inter_Ad3 = adObj.getString("Interstitial3");
                            ConfigAds.Inter_Ad4 = adObj.getString("Interstitial4");
                            ConfigAds.NETWORK_BNR = adObj.getString("Baner_Ads");
                            ConfigAds.ADMOB_BANNER = adObj.getString("admob_banner");
                            ConfigAds.ADMOB_INTERS = adObj.getString("admob_inters");
                            ConfigAds.APPLOVIN_BANNER = adObj.getString("applovin_banner");
                            ConfigAds.APPLOVIN_INTERS = adObj.getString("applovin_inters");
                            ConfigAds.APPLOVIN_NATIVE = adObj.getString("applovin_native");
                            ConfigAds.IRON_SOURCE_APP_KEY = adObj.getString("iron_source_app_key");
                            ConfigAds.IRON_SOURCE_BANNER = adObj.getString("iron_source_banner");
                            ConfigAds.IRON_SOURCE_INTERS = adObj.getString("iron_source_inters");
                        }

                        // Initialize ads managers
                        AdmobManager.getInstance().init(this);
                        ApplovinManager.getInstance().init(this);
                        IronSourceManager.getInstance().init(this);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }, error -> {
        });

        // The error listener above is empty, so a failed ads request shows nothing and does not
        // block navigation to HomeActivity.
        RequestQueue requestQueue = Volley.newRequestQueue(this);
        requestQueue.add(adsRequest);
    }

    private void showNotif() {
        final BottomSheetDialog dialog = new BottomSheetDialog(this);
        final View view = getLayoutInflater().inflate(R.layout.dialog_ban, null);
        dialog.setContentView(view);
        // Because the sheet cannot be cancelled, the user can leave only through one of the two
        // buttons, and both of them finish the activity.
        dialog.setCancelable(false);

        TextView msg = view.findViewById(R.id.msg);
        msg.setText(getResources().getString(R.string.message));

        Button btn1 = view.findViewById(R.id.btn1);
        btn1.setText("LATER");
        btn1.setOnClickListener(v -> {
            dialog.dismiss();
            finish();
        });

        Button btn2 = view.findViewById(R.id.btn2);
        btn2.setText("DOWNLOAD");
        btn2.setOnClickListener(v -> {
            // The link comes from loadStatuData and is opened by whatever app handles ACTION_VIEW
            // for that URI.
            MainActivity.this.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(AdsManager.LINK_REDIRECT)));
            finish();
        });

        dialog.show();
    }

    private void showError(String msg) {
        // A reply that fails after HomeActivity was opened shows nothing.
        if (isFinishing()) {
            return;
        }
        // Both dialogs reuse the dialog_ban layout, and btn1 and btn2 take different labels and
        // actions in each.
        final BottomSheetDialog dialog = new BottomSheetDialog(this);
        final View view = getLayoutInflater().inflate(R.layout.dialog_ban, null);
        dialog.setContentView(view);
        dialog.setCancelable(false);

        TextView msgTv = view.findViewById(R.id.msg);
        msgTv.setText(msg);

        Button btn_no = view.findViewById(R.id.btn1);
        btn_no.setText("EXIT");
        btn_no.setOnClickListener(v -> {
            dialog.dismiss();
            finish();
        });

        Button btn_retry = view.findViewById(R.id.btn2);
        btn_retry.setText("RETRY");
        btn_retry.setOnClickListener(v -> {
            //checking the network connections
            if (checkConnectivity()) {
                loadAdsData(); // Also retry loading ads data
                loadStatuData();
                loadData();
            } else {
                showError("No internet connections!");
            }
            // Dismissing after starting the requests is enough, since their replies arrive later
            // and can open a new dialog.
            dialog.dismiss();
        });

        dialog.show();
    }

    private void goHome() {
        // Only the exact string "1" blocks the app; any other value, such as "0", opens
        // HomeActivity.
        if (AdsManager.STATUS_APP.equals("1")) {
            showNotif();
        } else {
            Intent home = new Intent(MainActivity.this, HomeActivity.class);
            // NEW_TASK together with CLEAR_TASK empties the back stack, so pressing back in
            // HomeActivity does not return to this splash screen.
            home.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            MainActivity.this.startActivity(home);
            overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
            // After finish, isFinishing returns true, so later failing replies show no error
            // dialog.
            finish();
        }
    }

    //checking the network connections
    private boolean checkConnectivity() {
        ConnectivityManager cm = (ConnectivityManager) this.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        // All three checks must pass, and with no active network, for example in airplane mode,
        // getActiveNetworkInfo returns null and the method returns false.
        return activeNetwork != null && activeNetwork.isConnected() && activeNetwork.isAvailable();
    }
}
