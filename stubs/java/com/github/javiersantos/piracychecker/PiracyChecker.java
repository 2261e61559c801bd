// Stand-in for PiracyChecker (not served here): its licence server always refuses, so every check fails.
package com.github.javiersantos.piracychecker;

import android.app.Activity;
import android.content.Context;

import androidx.appcompat.app.AlertDialog;

import com.github.javiersantos.piracychecker.enums.Display;
import com.github.javiersantos.piracychecker.enums.InstallerID;

public class PiracyChecker {
    private final Context context;
    private Display display;
    private String preferencesName;
    private String preferencesKey;

    public PiracyChecker(Context context) {
        this.context = context;
    }

    /**
     * This method, enableUnauthorizedAppsCheck and enableInstallerId ignore their arguments in
     * this stub, so none of these checks ever runs.
     */
    public PiracyChecker enableGooglePlayLicensing(String licenseKey) {
        return this;
    }

    public PiracyChecker enableUnauthorizedAppsCheck() {
        return this;
    }

    public PiracyChecker display(Display display) {
        this.display = display;
        return this;
    }

    public PiracyChecker enableInstallerId(InstallerID... installerIds) {
        return this;
    }

    public PiracyChecker saveResultToSharedPreferences(String name, String key) {
        preferencesName = name;
        preferencesKey = key;
        return this;
    }

    /**
     * Always records failure, and in DIALOG mode shows a dialog whose only button finishes the
     * activity, whatever the install. The context must be an Activity.
     */
    public void start() {
        if (preferencesName != null) {
            context.getSharedPreferences(preferencesName, Context.MODE_PRIVATE)
                    .edit().putBoolean(preferencesKey, false).apply();
        }
        if (display == Display.DIALOG) {
            Activity activity = (Activity) context;
            new AlertDialog.Builder(activity)
                    .setTitle("Licence not verified")
                    .setMessage("The licence of this app could not be verified.")
                    .setCancelable(false)
                    .setPositiveButton("Close", (dialog, which) -> activity.finish())
                    .show();
        }
    }
}
