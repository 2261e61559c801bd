// Stand-in for SafeDK's WebView hook (not served here): only logs.
package com.safedk.android.internal;

import android.webkit.WebView;

import com.safedk.android.utils.Logger;

public class SafeDKWebAppInterface {
    public static void a(String packageName, WebView webView, String data) {
        Logger.d("SafeDKWebAppInterface", packageName + " WebView " + webView);
    }
}
