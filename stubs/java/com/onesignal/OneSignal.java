// Stand-in for the OneSignal push SDK (not served here): remembers its settings, sends nothing.
package com.onesignal;

import android.content.Context;

public class OneSignal {

    public enum LOG_LEVEL {
        NONE, FATAL, ERROR, WARN, INFO, DEBUG, VERBOSE
    }

    static LOG_LEVEL logLevel;
    static LOG_LEVEL visualLogLevel;
    static Context appContext;
    static String appId;

    public static void setLogLevel(LOG_LEVEL logCatLevel, LOG_LEVEL visualLevel) {
        logLevel = logCatLevel;
        visualLogLevel = visualLevel;
    }

    public static void initWithContext(Context context) {
        appContext = context.getApplicationContext();
    }

    public static void setAppId(String id) {
        appId = id;
    }

    /**
     * Does nothing here; OneSignal asks the user for notification permission.
     */
    public static void promptForPushNotifications() {
    }
}
