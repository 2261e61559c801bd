/*
 * Wraps URLConnection, HttpURLConnection and WebView calls so that the URL, headers, streams and
 * loaded HTML are passed to CreativeInfoManager and SafeDKWebAppInterface, always tagged with
 * PACKAGE_NAME, before the caller gets the result. When urlConnectionGetInputStream returns an f
 * stream for an HttpURLConnection, the pair is stored in NetworkBridge.a.
 * httpUrlConnectionDisconnect later removes that entry and calls a() on the stream before the real
 * disconnect. That cleanup only finds something if the input stream was fetched through this class
 * first.
 */
package com.safedk.android.internal.partials;

import android.webkit.WebView;

import com.safedk.android.analytics.brandsafety.creatives.CreativeInfoManager;
import com.safedk.android.internal.SafeDKWebAppInterface;
import com.safedk.android.internal.f;
import com.safedk.android.utils.Logger;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URLConnection;
import java.util.List;
import java.util.Map;

public class SuperAwesomeNetworkBridge {

    /**
     * Sent as the package tag with every CreativeInfoManager and SafeDKWebAppInterface call below.
     */
    private static final String PACKAGE_NAME = "tv.superawesome";

		/* --------   URLConnection   -------- */

    public static InputStream urlConnectionGetInputStream(URLConnection thisObject) throws IOException {
        Logger.d("SuperAwesomeNetwork|SafeDK: Partial-Network> Lcom/safedk/android/internal/partials/SuperAwesomeNetworkBridge;->urlConnectionGetInputStream(Ljava/net/URLConnection;)Ljava/io/InputStream;");

        String urlString = thisObject.getURL().toString();
        Logger.d("SafeDKNetwork", "urlConnectionGetInputStream : " + urlString);

        // Headers are read before the body stream is opened.
        Map<String, List<String>> headers = thisObject.getHeaderFields();

        InputStream stream;
        // A failing getInputStream is logged and rethrown, so the caller gets the IOException.
        try {
            stream = thisObject.getInputStream();
        }
        catch (Throwable th) {
            Logger.d("SafeDKNetwork", "Exception in urlConnectionGetInputStream : " + th.getMessage());
            throw th;
        }

        // The caller gets ret, not the stream it opened, so reads go through whatever object this
        // call returns.
        InputStream ret = CreativeInfoManager.a(PACKAGE_NAME, urlString, stream, headers);

        // keep track of the wrapped stream so it can be released when the connection disconnects
        if ((thisObject instanceof HttpURLConnection) && (ret instanceof f)) {
            Logger.d("SafeDKNetwork", "following HttpURLConnection:" + thisObject + " and stream: " + ret);
            f sis = (f) ret;
            HttpURLConnection connection = (HttpURLConnection) thisObject;
            // The same connection object is the key that httpUrlConnectionDisconnect uses to
            // remove this entry.
            NetworkBridge.a.put(connection, sis);
            sis.a(connection);
        }

        return ret;
    }

    public static OutputStream urlConnectionGetOutputStream(URLConnection thisObject) throws IOException {
        Logger.d("SuperAwesomeNetwork|SafeDK: Partial-Network> Lcom/safedk/android/internal/partials/SuperAwesomeNetworkBridge;->urlConnectionGetOutputStream(Ljava/net/URLConnection;)Ljava/io/OutputStream;");

        // The stream is opened before the URL is read or logged, so if it fails nothing is logged
        // and the IOException reaches the caller unchanged.
        OutputStream originalOS = thisObject.getOutputStream();
        String url = thisObject.getURL().toString();

        Logger.d("SafeDKNetwork", "urlConnectionGetOutputStream url=" + url);
        return CreativeInfoManager.a(PACKAGE_NAME, url, originalOS);
    }

		/*  --------  HttpUrlConnection   --------  */

    public static int httpUrlConnectionGetResponseCode(HttpURLConnection thisObject) throws IOException {
        Logger.d("SuperAwesomeNetwork|SafeDK: Partial-Network> Lcom/safedk/android/internal/partials/SuperAwesomeNetworkBridge;->httpUrlConnectionGetResponseCode(Ljava/net/HttpURLConnection;)I");

        int responseCode = thisObject.getResponseCode(); // will generate exception for illegal responses

        // if we are here - response is legal
        if (responseCode >= 200 && responseCode < 300) {
            String urlString = thisObject.getURL().toString();
            Logger.d("SafeDKNetwork", "httpUrlConnectionGetResponseCode url=" + urlString);
            // The stream returned here is discarded; the caller only gets the response code, and
            // an IOException from getInputStream now escapes this method even though
            // getResponseCode succeeded.
            CreativeInfoManager.a(PACKAGE_NAME, urlString, thisObject.getInputStream(), thisObject.getHeaderFields());
        }

        return responseCode;
    }


    public static void httpUrlConnectionDisconnect(HttpURLConnection thisObject) {
        Logger.d("SuperAwesomeNetwork|SafeDK: Partial-Network> Lcom/safedk/android/internal/partials/SuperAwesomeNetworkBridge;->httpUrlConnectionDisconnect(Ljava/net/HttpURLConnection;)V");

        // Anything thrown while removing or releasing the tracked stream is swallowed, so the real
        // disconnect below always runs.
        try {
            Logger.d("SafeDKNetwork", "httpUrlConnectionDisconnect");
            // Because the entry is removed here, a second disconnect of the same connection finds
            // null and skips the release.
            f sis = NetworkBridge.a.remove(thisObject);
            if (null != sis) {
                sis.a();
            }
        } catch (Throwable th) {
            //No-op
        }

        thisObject.disconnect();
    }

    /*  --------  WebView   --------  */

    public static void webviewLoadDataWithBaseURL(WebView thisObject, String baseURL, String data, String mimeType, String encoding, String historyURL) {
        Logger.d("SuperAwesomeNetwork|SafeDK: Partial-Network> Lcom/safedk/android/internal/partials/SuperAwesomeNetworkBridge;->webviewLoadDataWithBaseURL(Landroid/webkit/WebView;Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;)V");

        Logger.d("SafeDKNetwork", "webviewLoadDataWithBaseURL: " + baseURL +", WebView address : " + thisObject.toString());
        // Both calls see the data before the WebView gets it, and the WebView then loads the
        // caller's arguments as passed.
        CreativeInfoManager.a(baseURL, data, thisObject, PACKAGE_NAME);
        SafeDKWebAppInterface.a(PACKAGE_NAME, thisObject, data);
        thisObject.loadDataWithBaseURL(baseURL, data, mimeType, encoding, historyURL);
    }
}
