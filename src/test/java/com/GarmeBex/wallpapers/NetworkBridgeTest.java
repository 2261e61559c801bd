/*
 * Calls the static wrappers of SuperAwesomeNetworkBridge directly on real HttpURLConnection
 * objects opened to the stub server, and on a Robolectric WebView, and checks that results and
 * failures pass through unchanged. The first test also checks NetworkBridge.a: it must return the
 * opened stream for its connection until disconnect, and after that must no longer hold the
 * connection as a key. The stub server is started in setUp on the address Config names.
 */
package com.GarmeBex.wallpapers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.safedk.android.internal.f;
import com.safedk.android.internal.partials.NetworkBridge;
import com.safedk.android.internal.partials.SuperAwesomeNetworkBridge;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

@RunWith(RobolectricTestRunner.class)
public class NetworkBridgeTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.startServer();
    }

    @Test
    public void inputStreamReadsBodyAndIsTrackedUntilDisconnect() throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(Config.URL_JSON).openConnection();
        assertEquals(200, SuperAwesomeNetworkBridge.httpUrlConnectionGetResponseCode(connection));
        InputStream in = SuperAwesomeNetworkBridge.urlConnectionGetInputStream(connection);
        assertTrue(in instanceof f);
        // The stream must be the very object that NetworkBridge.a returns for this connection, not
        // an equal copy.
        assertSame(in, NetworkBridge.a.get(connection));

        // SERVER ends in a slash, which substring drops. The expected body is therefore the file
        // with each {base} replaced by the server address without that slash.
        String expected = Files.readString(Paths.get("stubs/server/data/config.json"))
                .replace("{base}", Config.SERVER.substring(0, Config.SERVER.length() - 1));
        assertEquals(expected, new String(in.readAllBytes(), StandardCharsets.UTF_8));

        SuperAwesomeNetworkBridge.httpUrlConnectionDisconnect(connection);
        assertFalse(NetworkBridge.a.containsKey(connection));
    }

    @Test
    public void inputStreamFailureReachesCaller() throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(Config.SERVER + "missing").openConnection();
        // A path the server does not have must surface as an IOException through the wrapper, not
        // be swallowed.
        assertThrows(IOException.class, () -> SuperAwesomeNetworkBridge.urlConnectionGetInputStream(connection));
    }

    @Test
    public void outputStreamWritesAndWebViewLoadsData() throws Exception {
        HttpURLConnection post = (HttpURLConnection) new URL(Config.URL_JSON).openConnection();
        // HttpURLConnection refuses getOutputStream unless output has been enabled first.
        post.setDoOutput(true);
        OutputStream out = SuperAwesomeNetworkBridge.urlConnectionGetOutputStream(post);
        out.write("q=1".getBytes(StandardCharsets.UTF_8));
        out.close();
        // Only checks that a response came back after the write, not its code or body.
        assertTrue(post.getResponseCode() > 0);

        WebView webView = new WebView(RuntimeEnvironment.getApplication());
        // The shadow records the last call, so each of the five arguments can be checked except
        // the encoding.
        SuperAwesomeNetworkBridge.webviewLoadDataWithBaseURL(webView, "http://ads.test/", "<p>ad</p>",
                "text/html", "UTF-8", "http://ads.test/history");
        ShadowWebView.LoadDataWithBaseURL loaded = shadowOf(webView).getLastLoadDataWithBaseURL();
        assertEquals("http://ads.test/", loaded.baseUrl);
        assertEquals("<p>ad</p>", loaded.data);
        assertEquals("text/html", loaded.mimeType);
        assertEquals("http://ads.test/history", loaded.historyUrl);
    }
}
