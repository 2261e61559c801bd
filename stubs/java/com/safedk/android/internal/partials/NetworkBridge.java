// Stand-in for SafeDK's NetworkBridge (not served here): the streams followed per open connection.
package com.safedk.android.internal.partials;

import com.safedk.android.internal.f;

import java.net.HttpURLConnection;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class NetworkBridge {
    public static final Map<HttpURLConnection, f> a = new ConcurrentHashMap<>();
}
