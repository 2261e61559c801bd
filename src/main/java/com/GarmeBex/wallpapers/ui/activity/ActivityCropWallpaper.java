/*
 * Loads a wallpaper image from the URL in the launching intent, shows a blurred copy next to a
 * cropper, and applies the user's crop to the home screen, the lock screen or both. onCreate binds
 * the views and starts loadWallpaper. The Glide callback fills the cropper and only then wires the
 * set button, which opens dialogOptionSetWallpaper with the cropped bitmap. A successful apply is
 * followed by a fixed 2.5 second wait before showSuccessDialog, whose button closes the screen and
 * shows an interstitial ad.
 */
package com.GarmeBex.wallpapers.ui.activity;

import android.app.WallpaperManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.GarmeBex.wallpapers.R;
import com.GarmeBex.wallpapers.ads.AdsManager;
import com.GarmeBex.wallpapers.util.BlurImage;
import com.GarmeBex.wallpapers.util.Tools;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.android.material.snackbar.Snackbar;
import com.theartofdev.edmodo.cropper.CropImageView;

import java.io.IOException;

public class ActivityCropWallpaper extends AppCompatActivity {

    /**
     * Set from the "image_url" intent extra in onCreate and read only by loadWallpaper as the
     * Glide model.
     */
    private String image_url;
    private CoordinatorLayout parent_view;
    private TextView txtDetail;
    private LinearLayout layLoading;
    private ImageView imgBlur;
    private CropImageView cropImageView;
    /**
     * Text of the option currently ticked in the apply dialog; reset to the first entry each time
     * the dialog opens and compared against the three option strings when OK is pressed.
     */
    private String single_choice_selected;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_crop_wallpaper);
        image_url = getIntent().getStringExtra("image_url");

        AdsManager.BannerAds(this, findViewById(R.id.rlBanner));

        findViewById(R.id.backPres).setOnClickListener(v -> {
            Tools.animateHeartButton(v);
            onBackPressed();
        });

        parent_view = findViewById(R.id.coordinatorLayout);
        txtDetail = findViewById(R.id.txtDetail);
        layLoading = findViewById(R.id.layLoading);
        // Hidden here, but loadWallpaper shows it again straight away with the preparing text.
        layLoading.setVisibility(View.GONE);

        imgBlur = findViewById(R.id.imgBlur);
        cropImageView = findViewById(R.id.cropImageView);

        // Must run after the views above are bound, since the Glide callbacks use layLoading,
        // cropImageView, imgBlur and parent_view.
        loadWallpaper();
    }

    private void loadWallpaper() {
        layLoading.setVisibility(View.VISIBLE);
        txtDetail.setText(getString(R.string.snack_bar_preparing));

        // Tied to this activity, so the load is cleared when it is destroyed.
        // DiskCacheStrategy.ALL caches both the source and the decoded result.
        Glide.with(this)
                .asBitmap()
                .load(image_url)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(new CustomTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                        // The same decoded bitmap feeds both views: a copy blurred at intensity 25
                        // goes to imgBlur, and the unblurred one goes to the cropper.
                        BlurImage.with(ActivityCropWallpaper.this).load(resource).intensity(25).Async(true).into(imgBlur);

                        layLoading.setVisibility(View.GONE);
                        cropImageView.setImageBitmap(resource);

                        // The button is bound only once the bitmap has arrived, so taps before
                        // that do nothing, and the handler receives the part of it that the user
                        // cropped.
                        findViewById(R.id.btn_set_wallpaper).setOnClickListener(v -> {
                            Tools.animateHeartButton(v);
                            dialogOptionSetWallpaper(cropImageView.getCroppedImage());
                        });
                    }

                    @Override
                    public void onLoadFailed(@Nullable Drawable errorDrawable) {
                        // On failure the set button keeps no listener, so the screen offers only
                        // back navigation after the error snackbar.
                        layLoading.setVisibility(View.GONE);
                        Snackbar.make(parent_view, getString(R.string.snack_bar_error), Snackbar.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onLoadCleared(@Nullable Drawable placeholder) {
                    }
                });
    }

    private void dialogOptionSetWallpaper(Bitmap bitmap) {
        String[] choiceArray = getResources().getStringArray(R.array.dialog_set_crop_wallpaper);
        // Matches the pre-checked index 0 passed to setSingleChoiceItems, so pressing OK without
        // touching the list applies the first option.
        single_choice_selected = choiceArray[0];
        new AlertDialog.Builder(ActivityCropWallpaper.this, R.style.AlertDialogTheme)
                .setTitle(getString(R.string.dialog_set_title))
                .setSingleChoiceItems(choiceArray, 0, (dialog, pos) -> single_choice_selected = choiceArray[pos])
                .setPositiveButton(getString(R.string.dialog_option_ok), (dialog, which) -> {
                    layLoading.setVisibility(View.VISIBLE);
                    txtDetail.setText(getString(R.string.snack_bar_applying));

                    // The choice is identified by its text, so a branch runs only when the array
                    // entry equals set_home_screen, set_lock_screen or set_both.
                    if (single_choice_selected.equals(getResources().getString(R.string.set_home_screen))) {
                        try {
                            // A null crop hint uses the whole cropped bitmap, true allows backup,
                            // and FLAG_SYSTEM limits it to the home screen. setBitmap runs on the
                            // UI thread and returns once the wallpaper is set, so the 2500 ms post
                            // only delays the success dialog.
                            WallpaperManager.getInstance(ActivityCropWallpaper.this).setBitmap(bitmap, null, true, WallpaperManager.FLAG_SYSTEM);
                            new Handler(Looper.getMainLooper()).postDelayed(() -> {
                                layLoading.setVisibility(View.GONE);
                                showSuccessDialog();
                            }, 2500);
                        } catch (IOException e) {
                            // On an IOException the loading panel is hidden and no success dialog
                            // is posted.
                            layLoading.setVisibility(View.GONE);
                            Snackbar.make(parent_view, getString(R.string.snack_bar_failed), Snackbar.LENGTH_SHORT).show();
                            e.printStackTrace();
                        }
                    } else if (single_choice_selected.equals(getResources().getString(R.string.set_lock_screen))) {
                        try {
                            // Same as the home branch but with FLAG_LOCK, so only the lock screen
                            // changes.
                            WallpaperManager.getInstance(ActivityCropWallpaper.this).setBitmap(bitmap, null, true, WallpaperManager.FLAG_LOCK);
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
                            // The one-argument setBitmap applies the image to both the home and
                            // the lock screen.
                            WallpaperManager.getInstance(ActivityCropWallpaper.this).setBitmap(bitmap);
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
                }).setNegativeButton(getString(R.string.dialog_option_cancel), null).show();
    }

    public void showSuccessDialog() {
        // The delayed apply may end after the user has left this screen.
        if (isFinishing()) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(ActivityCropWallpaper.this, R.style.AlertDialogTheme);
        View v = LayoutInflater.from(this).inflate(R.layout.dialog_success, null);
        builder.setView(v);
        // Not cancelable, so the done button is the only way to close this dialog.
        builder.setCancelable(false);
        final AlertDialog dialog = builder.create();
        TextView yesbtn = v.findViewById(R.id.btn_done);
        // Waits 250 ms before dismissing, finishing and showing the interstitial. new Handler()
        // binds to the looper of the thread the click arrives on, which is the main thread.
        yesbtn.setOnClickListener(view -> new Handler().postDelayed(() -> {
            dialog.dismiss();
            ActivityCropWallpaper.this.finish();
            AdsManager.ShowInterstitial(ActivityCropWallpaper.this);
        }, 250));
        dialog.show();
    }
}
