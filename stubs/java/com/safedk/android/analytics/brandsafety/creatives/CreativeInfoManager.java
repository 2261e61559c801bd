// Stand-in for SafeDK's CreativeInfoManager (not served here): passes network data through unchanged.
package com.safedk.android.analytics.brandsafety.creatives;

import android.webkit.WebView;

import com.safedk.android.internal.f;
import com.safedk.android.utils.Logger;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.Map;

public class CreativeInfoManager {

    public static InputStream a(String packageName, String url, InputStream stream, Map<String, List<String>> headers) {
        return stream == null ? null : new f(stream);
    }

    public static OutputStream a(String packageName, String url, OutputStream stream) {
        return stream;
    }

    public static void a(String baseUrl, String data, WebView webView, String packageName) {
        Logger.d("CreativeInfoManager", packageName + " loads data into a WebView, base " + baseUrl);
    }
}
