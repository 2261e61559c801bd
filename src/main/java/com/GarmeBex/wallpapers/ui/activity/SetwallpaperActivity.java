/*
 * Shows one wallpaper full screen and lets the user mark it as a favorite, save it, share it or
 * apply it. onCreate reads the image id, preview URL and title from the launching intent and sets
 * the heart icon from the favorites database. It also blurs the preview into the background and
 * asks the wallpaper instance for a direct URL to the full image. Only after that full image has
 * loaded does loadView wire the set, share and save buttons, so each action uses the full bitmap
 * and its URL. Save, share and the "set with" choice download the file through Glide and act on it
 * after a fixed 2.5 second delay on the main thread, while layLoading and txtDetail show progress;
 * successful saves and applies end in showSuccessDialog, which closes the screen.
 */
package com.GarmeBex.wallpapers.ui.activity;

import android.Manifest;
import android.app.WallpaperManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.app.ActivityCompat;

import com.GarmeBex.wallpapers.R;
import com.GarmeBex.wallpapers.ads.AdsManager;
import com.GarmeBex.wallpapers.async.Zedge;
import com.GarmeBex.wallpapers.database.FavoriteDao;
import com.GarmeBex.wallpapers.database.FavoriteDatabase;
import com.GarmeBex.wallpapers.util.BlurImage;
import com.GarmeBex.wallpapers.util.Tools;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.transition.Transition;
import com.github.chrisbanes.photoview.PhotoView;
import com.google.android.material.snackbar.Snackbar;
import com.safedk.android.utils.Logger;

import java.io.File;
import java.io.IOException;

public class SetwallpaperActivity extends AppCompatActivity {

    private PhotoView imageView;
    CoordinatorLayout parent_view;
    private LinearLayout layLoading;
    private ImageView imgFav,imgBlur;
    private FavoriteDao dbFav;
    private TextView txtDetail;
    /**
     * Label of the option picked in the set-wallpaper dialog. It is reset to the first item each
     * time the dialog opens, and on OK it is compared as text against string resources.
     */
    private String single_choice_selected;

    /**
     * Values from the launching intent. imgId keys both the favorites table and the direct-URL
     * lookup, and together with imgTitle it forms the file names used for saving, sharing and "set
     * with".
     */
    String imgId, urlImage, imgTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setwallpaper);

        AdsManager.BannerAds(this, findViewById(R.id.rlBanner));

        // The DAO is fetched once here and reused by the favorite toggle and by checkFav.
        dbFav = FavoriteDatabase.getDb(this).get();

        imgBlur = findViewById(R.id.imgBlur);
        imgFav = findViewById(R.id.imgFav);
        txtDetail = findViewById(R.id.txtDetail);
        layLoading = findViewById(R.id.layLoading);
        // The overlay stays up with the "please wait" text while the direct URL is being fetched.
        layLoading.setVisibility(View.VISIBLE);
        txtDetail.setText(getString(R.string.please_wait));

        Intent intent = getIntent();
        // An extra that is missing from the intent gives null here.
        imgId = intent.getStringExtra("imageid");
        urlImage = intent.getStringExtra("image");
        imgTitle = intent.getStringExtra("title");

        TextView textView = findViewById(R.id.title_toolbar);
        textView.setText(imgTitle);

        ImageView imageBack = findViewById(R.id.backPres);
        imageBack.setOnClickListener(v -> {
            Tools.animateHeartButton(v);
            onBackPressed();
        });

        // Sets the heart icon before any click, so it shows the stored state as soon as the screen
        // opens.
        checkFav(imgId);

        // Click Favorite
        imgFav.setOnClickListener(v -> {
            // The database decides whether this click adds or removes the favorite, not the
            // current icon, so repeated taps alternate between the two.
            boolean bStatus = dbFav.getfav(imgId) != null;
            if (bStatus) {
                dbFav.deleteFavorite(imgId);
                Toast.makeText(SetwallpaperActivity.this, getString(R.string.favorite_removed), Toast.LENGTH_SHORT).show();
                imgFav.setImageResource(R.drawable.asic_favorite);
            } else {
                dbFav.insertFavorite(
                        imgId,
                        urlImage,
                        false,
                        imgTitle);

                Toast.makeText(SetwallpaperActivity.this, getString(R.string.favorite_added), Toast.LENGTH_SHORT).show();

                imgFav.setImageResource(R.drawable.asic_favorite_full);
            }
            // Re-reads the database so the icon ends up matching what was actually stored. This
            // overrides the icon that was set just above.
            checkFav(imgId);
        });

        parent_view = findViewById(R.id.coordinatorLayout);
        imageView = findViewById(R.id.image_view);

        // The intent's URL is used only for the blurred background. It loads independently of the
        // full image fetched below, so either one may arrive first.
        Glide.with(getApplicationContext())
                .asBitmap()
                .load(urlImage)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(new CustomTarget<Bitmap>() {
                    @Override
                    public void onLoadCleared(Drawable placeholder) {

                    }

                    @Override
                    public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                        // The bitmap is blurred at intensity 25 in async mode and then placed into
                        // imgBlur behind the main image.
                        BlurImage.with(SetwallpaperActivity.this)
                                .load(resource)
                                .intensity(25)
                                .Async(true)
                                .into(imgBlur);
                    }
                });


        // Every UI change inside this callback is posted with runOnUiThread, so views are touched
        // only on the main thread whichever thread the lookup answers on. The lambda returns null
        // because the callback must produce a value, which is not used here.
        Zedge.Companion.getWallpaperInstance().directUrl(imgId, image -> {
            if (image.isSuccessful()) {

                runOnUiThread(() -> Glide.with(getApplicationContext())
                        .asBitmap()
                        .load(Uri.parse(image.getUrl()))
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .into(new CustomTarget<Bitmap>() {
                            @Override
                            public void onLoadCleared(Drawable placeholder) {

                            }

                            @Override
                            public void onResourceReady(final Bitmap resource, Transition<? super Bitmap> transition) {
                                // The full bitmap replaces the preview in the zoomable view. Only
                                // at this point are the action buttons wired, with this bitmap and
                                // its direct URL.
                                imageView.setImageBitmap(resource);

                                layLoading.setVisibility(View.GONE);

                                loadView(resource, image.getUrl());

                            }

                            @Override
                            public void onLoadFailed(Drawable errorDrawable) {
                                // On this path loadView is never called, so the set, share and
                                // save buttons stay unwired for this screen.
                                layLoading.setVisibility(View.GONE);
                                Snackbar.make(parent_view, getString(R.string.snack_bar_error), Snackbar.LENGTH_SHORT).show();
                            }
                        }));
            } else {
                // Shows the lookup's own error text.
                runOnUiThread(() -> Toast.makeText(SetwallpaperActivity.this, image.getContentText(), Toast.LENGTH_SHORT).show());
            }
            return null;
        });
    }

    /**
     * Sets the heart icon from whether a favorite row exists for id: the full heart when a row
     * exists, the outline heart otherwise.
     */
    private void checkFav(String id){
        boolean bStatus = dbFav.getfav(id) != null;
        if (bStatus) {
            imgFav.setImageResource(R.drawable.asic_favorite_full);
        }else {
            imgFav.setImageResource(R.drawable.asic_favorite);
        }
    }

    /**
     * Wires the three action buttons to the given full bitmap and URL. Setting a wallpaper needs
     * storage permission first. On API 24 (N) and above a dialog offers several targets, while
     * older versions go straight to setWallpapers.
     */
    private void loadView(final Bitmap resource, String urlz) {
        // set wallpaper action
        findViewById(R.id.btn_set_wallpaper).setOnClickListener(view -> {
            // When permission is missing, verifyPermissions requests it and this click is dropped,
            // so the user must tap again after granting.
            if (!verifyPermissions()) {
                return;
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                dialogOptionSetWallpaper(resource, urlz);
            } else {
                setWallpapers(resource);
            }
        });

        findViewById(R.id.btn_share_wallpaper).setOnClickListener(view -> {
            Tools.animateHeartButton(view);

            shareWallpaper(urlz);

        });

        findViewById(R.id.btn_save).setOnClickListener(view -> {
            Tools.animateHeartButton(view);

            downloadWallpaper(urlz);
        });
    }

    /**
     * Downloads the direct URL into Glide's cache and saves the bytes through Tools.saveImage as
     * "<title> - <id>.jpg" with MIME type image/jpg. The title and id each pass through
     * Tools.createName before being joined with " - ".
     */
    private void downloadWallpaper(String urlz) {

        if (!verifyPermissions()) {
            return;
        }

        // The overlay is shown with the saving text until the delayed runnable below hides it.
        layLoading.setVisibility(View.VISIBLE);
        txtDetail.setText(getString(R.string.snack_bar_saving));

        Glide.with(getApplicationContext())
                .download(urlz.replace("\"", ""))
                .listener(new RequestListener<File>() {
                    // Returning true tells Glide the result is handled here, so the target does
                    // not also receive it. The file is read and saved only after 2500 ms, on the
                    // main thread.
                    @Override
                    public boolean onResourceReady(File resource, Object model, Target<File> target, DataSource dataSource, boolean isFirstResource) {
                        // This will delay the loading process into 2.5 Seconds

                        new Handler(Looper.getMainLooper()).postDelayed(() -> {

                            layLoading.setVisibility(View.GONE);

                            try {
                                // Both reading and saving run inside the delayed runnable. An
                                // IOException from either shows a failure snackbar instead of the
                                // success dialog.
                                Tools.saveImage(SetwallpaperActivity.this, Tools.getBytesFromFile(resource),
                                        Tools.createName(imgTitle) + " - " + Tools.createName(imgId) + ".jpg",
                                        "image/jpg");
                                showSuccessDialog();
                            } catch (IOException e) {
                                Snackbar.make(parent_view, getString(R.string.snack_bar_failed), Snackbar.LENGTH_SHORT).show();
                                e.printStackTrace();
                            }
                        }, 2500);
                        return true;
                    }

                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target<File> target, boolean isFirstResource) {
                        // Glide calls this off the main thread.
                        runOnUiThread(() -> {
                            // The overlay is hidden and the error snackbar shown on the main
                            // thread, because this listener is not called there.
                            layLoading.setVisibility(View.GONE);
                            Snackbar.make(parent_view, getString(R.string.snack_bar_error), Snackbar.LENGTH_SHORT).show();
                        });
                        // Returning false lets Glide also pass the failure on to the target.
                        return false;
                    }
                }).submit();
    }

    /**
     * Follows the same download path as saving, but hands the bytes and the same kind of file name
     * to Tools.shareImage. No success dialog follows, so the screen stays open afterwards.
     */
    private void shareWallpaper(String urlz) {

        if (!verifyPermissions()) {
            return;
        }

        layLoading.setVisibility(View.VISIBLE);
        txtDetail.setText(getString(R.string.snack_bar_preparing));

        Glide.with(getApplicationContext())
                .download(urlz.replace("\"", ""))
                .listener(new RequestListener<File>() {
                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target<File> target, boolean isFirstResource) {
                        runOnUiThread(() -> layLoading.setVisibility(View.GONE));
                        Snackbar.make(parent_view, getString(R.string.snack_bar_error), Snackbar.LENGTH_SHORT).show();
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(File resource, Object model, Target<File> target, DataSource dataSource, boolean isFirstResource) {
                        new Handler(Looper.getMainLooper()).postDelayed(() -> {

                            layLoading.setVisibility(View.GONE);

                            try {
                                Tools.shareImage(SetwallpaperActivity.this, Tools.getBytesFromFile(resource),
                                        Tools.createName(imgTitle) + " - " + Tools.createName(imgId)+".jpg",
                                        "image/jpg");
                            } catch (IOException e) {
                                Snackbar.make(parent_view, getString(R.string.snack_bar_failed), Snackbar.LENGTH_SHORT).show();
                                e.printStackTrace();
                            }

                        }, 2500);
                        return true;
                    }
                }).submit();
    }

    /**
     * Shows a single-choice dialog built from R.array.dialog_set_wallpaper with the first item
     * preselected, and on OK acts on the chosen label. The label is matched as text against five
     * string resources, so each array entry must equal one of those strings for OK to do anything
     * beyond showing the overlay.
     */
    private void dialogOptionSetWallpaper(final Bitmap resource, final String urlz) {
        final String[] items = getResources().getStringArray(R.array.dialog_set_wallpaper);
        // Reset here so that pressing OK without touching the list uses the preselected first
        // item.
        single_choice_selected = items[0];
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AlertDialogTheme);
        builder.setTitle(R.string.dialog_set_title);
        builder.setSingleChoiceItems(items, 0, (dialog, item) -> single_choice_selected = items[item]);

        builder.setPositiveButton(R.string.dialog_option_ok, (dialog, which) -> {

            layLoading.setVisibility(View.VISIBLE);
            txtDetail.setText(getString(R.string.snack_bar_applying));

            if (single_choice_selected.equals(getResources().getString(R.string.set_home_screen))) {

                try {
                    // Home screen only: FLAG_SYSTEM, a null crop hint and true for allowBackup.
                    // setBitmap runs synchronously on the main thread, and the 2.5 s delay only
                    // keeps the overlay up before the success dialog appears.
                    WallpaperManager.getInstance(this).setBitmap(resource, null, true, WallpaperManager.FLAG_SYSTEM);

                    new Handler(Looper.getMainLooper()).postDelayed(() -> {
                        layLoading.setVisibility(View.GONE);

                        showSuccessDialog();
                    }, 2500);

                } catch (IOException e) {
                    // On an IOException the overlay is hidden at once and no success dialog is
                    // shown.
                    layLoading.setVisibility(View.GONE);
                    Snackbar.make(parent_view, getString(R.string.snack_bar_failed), Snackbar.LENGTH_SHORT).show();
                    e.printStackTrace();
                }

            } else if (single_choice_selected.equals(getResources().getString(R.string.set_lock_screen))) {
                try {
                    // Lock screen only, selected by FLAG_LOCK; otherwise this follows the same
                    // steps as the home-screen branch.
                    WallpaperManager.getInstance(this).setBitmap(resource, null, true, WallpaperManager.FLAG_LOCK);

                    new Handler(Looper.getMainLooper()).postDelayed(() -> {
                        layLoading.setVisibility(View.GONE);

                        showSuccessDialog();
                    }, 2500);

                } catch (IOException e) {
                    layLoading.setVisibility(View.GONE);
                    Snackbar.make(parent_view, getString(R.string.snack_bar_failed), Snackbar.LENGTH_SHORT).show();
                    e.printStackTrace();
                }
            } else if (single_choice_selected.equals(getResources().getString(R.string.set_both))) {
                try {
                    // The "both" choice uses the one-argument setBitmap, with no flag and no crop
                    // hint.
                    WallpaperManager.getInstance(this).setBitmap(resource);

                    new Handler(Looper.getMainLooper()).postDelayed(() -> {
                        layLoading.setVisibility(View.GONE);

                        showSuccessDialog();
                    }, 2500);

                } catch (IOException e) {
                    layLoading.setVisibility(View.GONE);
                    Snackbar.make(parent_view, getString(R.string.snack_bar_failed), Snackbar.LENGTH_SHORT).show();
                    e.printStackTrace();
                }
            } else if (single_choice_selected.equals(getResources().getString(R.string.set_crop))) {

                // Crop passes only the cleaned URL to ActivityCropWallpaper, under
                // KEY_INTENT_IMAGE_URL. This screen stays open and hides its overlay immediately.
                Intent i = new Intent(getApplicationContext(), ActivityCropWallpaper.class);
                i.putExtra(KEY_INTENT_IMAGE_URL, urlz.replace("\"", ""));
                safedk_SetwallpaperActivity_startActivity_892413f9d535cd2315f6248555343771(this, i);

                layLoading.setVisibility(View.GONE);
            } else if (single_choice_selected.equals(getResources().getString(R.string.set_with))) {

                layLoading.setVisibility(View.VISIBLE);
                // Replaces the "applying" text set above, since this branch first downloads the
                // file.
                txtDetail.setText(getString(R.string.snack_bar_download));

                // "Set with" downloads the file again and, after the usual delay, passes its bytes
                // and a "<title> - <id>.jpg" name to Tools.setWallpaperFromOtherApp.
                Glide.with(getApplicationContext())
                        .download(urlz.replace("\"", ""))
                        .listener(new RequestListener<File>() {
                            @Override
                            public boolean onLoadFailed(GlideException e, Object model, Target<File> target, boolean isFirstResource) {
                                runOnUiThread(() -> layLoading.setVisibility(View.GONE));
                                Snackbar.make(parent_view, getString(R.string.snack_bar_error), Snackbar.LENGTH_SHORT).show();
                                return false;
                            }

                            @Override
                            public boolean onResourceReady(File resource, Object model, Target<File> target, DataSource dataSource, boolean isFirstResource) {
                                new Handler(Looper.getMainLooper()).postDelayed(() -> {

                                    layLoading.setVisibility(View.GONE);

                                    try {
                                        Tools.setWallpaperFromOtherApp(SetwallpaperActivity.this,
                                                Tools.getBytesFromFile(resource),
                                                Tools.createName(imgTitle) + " - " + Tools.createName(imgId) + ".jpg");
                                    } catch (IOException e) {
                                        Snackbar.make(parent_view, getString(R.string.snack_bar_failed), Snackbar.LENGTH_SHORT).show();
                                        e.printStackTrace();
                                    }

                                }, 2500);
                                return true;
                            }
                        }).submit();
            }

        });

        // Cancel has no listener, so the dialog just closes and nothing is applied.
        builder.setNegativeButton(R.string.dialog_option_cancel, null);
        builder.show();
    }

    /**
     * Path for versions below N: applies the bitmap without a screen choice and shows the success
     * dialog after 2.5 s. An IOException hides the overlay at once and shows a failure snackbar
     * instead.
     */
    private void setWallpapers(final Bitmap resource) {
        layLoading.setVisibility(View.VISIBLE);
        txtDetail.setText(getString(R.string.snack_bar_preparing));

        try {
            WallpaperManager.getInstance(this).setBitmap(resource);

            new Handler(Looper.getMainLooper()).postDelayed(() -> {
                layLoading.setVisibility(View.GONE);

                showSuccessDialog();
            }, 2500);

        } catch (IOException e) {
            layLoading.setVisibility(View.GONE);
            Snackbar.make(parent_view, getString(R.string.snack_bar_failed), Snackbar.LENGTH_SHORT).show();
            e.printStackTrace();
        }
    }

    /**
     * Builds a non-cancelable dialog, so the done button is the only way out. That button waits
     * 250 ms, dismisses the dialog, finishes the activity and then asks AdsManager to show an
     * interstitial.
     */
    public void showSuccessDialog() {
        // The delayed save or apply may end after the user has left this screen.
        if (isFinishing()) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AlertDialogTheme);
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_success, null);
        builder.setView(view);
        builder.setCancelable(false);
        final AlertDialog alertDialog = builder.create();

        TextView tvOK = view.findViewById(R.id.btn_done);

        // new Handler() binds to the looper of the calling thread, which is the main thread here
        // because this runs in a click listener.
        tvOK.setOnClickListener(v -> new Handler().postDelayed(() -> {
            alertDialog.dismiss();
            finish();

            // Show Interstitial Ads
            AdsManager.ShowInterstitial(SetwallpaperActivity.this);
        }, 250));

        alertDialog.show();
    }

    /**
     * Returns true only when WRITE_EXTERNAL_STORAGE is already granted. Otherwise it starts a
     * permission request with request code 1 and returns false at once without waiting for the
     * answer, and the action that asked is not retried afterwards.
     */
    public Boolean verifyPermissions() {
        // This will return the current Status
        int permissionExternalMemory = ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);

        if (permissionExternalMemory != PackageManager.PERMISSION_GRANTED) {
            String[] STORAGE_PERMISSIONS = {
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
            };

            // If permission not granted then ask for permission real time.
            ActivityCompat.requestPermissions(this, STORAGE_PERMISSIONS, 1);
            return false;
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's home/up item behaves the same as the back button.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Intent extra key used when starting ActivityCropWallpaper with the cleaned image URL.
     */
    static final String KEY_INTENT_IMAGE_URL = "image_url";

    /**
     * Logs the call, then starts the activity from the given one. A null intent is ignored.
     */
    public static void safedk_SetwallpaperActivity_startActivity_892413f9d535cd2315f6248555343771(SetwallpaperActivity setwallpaperActivity, Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Lcom/GarmeBex/wallpapers/ui/activity/SetwallpaperActivity;->startActivity(Landroid/content/Intent;)V");
        if (intent == null) {
            return;
        }
        setwallpaperActivity.startActivity(intent);
    }
}
