package com.GarmeBex.wallpapers.util;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;
import android.view.View;

import androidx.core.content.FileProvider;

import com.GarmeBex.wallpapers.R;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Small helpers shared by the screens: the button press animation and the file work behind save,
 * share and "set with".
 */
public class Tools {

    // Shrinks the view a little and brings it back, in 200 ms.
    public static void animateHeartButton(View view) {
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(
                ObjectAnimator.ofFloat(view, View.SCALE_X, 1f, 0.8f, 1f),
                ObjectAnimator.ofFloat(view, View.SCALE_Y, 1f, 0.8f, 1f));
        animatorSet.setDuration(200);
        animatorSet.start();
    }

    // Every character other than a letter, a digit, '-' or '_' becomes '_'.
    public static String createName(String name) {
        if (name == null) {
            return "";
        }
        return name.replaceAll("[^A-Za-z0-9_-]", "_");
    }

    public static byte[] getBytesFromFile(File file) throws IOException {
        byte[] bytes = new byte[(int) file.length()];
        try (DataInputStream in = new DataInputStream(new FileInputStream(file))) {
            in.readFully(bytes);
        }
        return bytes;
    }

    // Writes into Pictures/<app name>/ and has the media scanner add the file to the gallery.
    public static void saveImage(Context context, byte[] bytes, String name, String mime) throws IOException {
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), context.getString(R.string.app_name));
        dir.mkdirs();
        File file = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(bytes);
        }
        MediaScannerConnection.scanFile(context, new String[]{file.getAbsolutePath()}, new String[]{mime}, null);
    }

    public static void shareImage(Context context, byte[] bytes, String name, String mime) throws IOException {
        Uri uri = writeSharedFile(context, bytes, name);
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType(mime);
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        context.startActivity(Intent.createChooser(intent, "Share"));
    }

    public static void setWallpaperFromOtherApp(Context context, byte[] bytes, String name) throws IOException {
        Uri uri = writeSharedFile(context, bytes, name);
        Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("mimeType", "image/*");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        context.startActivity(Intent.createChooser(intent, "Set as"));
    }

    // Writes the bytes to <cache>/shared/<name> and returns the FileProvider Uri other apps can read.
    private static Uri writeSharedFile(Context context, byte[] bytes, String name) throws IOException {
        File dir = new File(context.getCacheDir(), "shared");
        dir.mkdirs();
        File file = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(bytes);
        }
        return FileProvider.getUriForFile(context, "com.GarmeBex.wallpapers.provider", file);
    }
}
