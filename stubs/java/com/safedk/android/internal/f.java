// Stand-in for SafeDK's tracked input stream (not served here): a stream tied to its connection until released.
package com.safedk.android.internal;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;

public class f extends FilterInputStream {
    private HttpURLConnection connection;

    public f(InputStream in) {
        super(in);
    }

    public void a(HttpURLConnection connection) {
        this.connection = connection;
    }

    public void a() throws IOException {
        connection = null;
        close();
    }
}
