package com.GarmeBex.wallpapers;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import com.bumptech.glide.Glide;

import org.robolectric.shadows.ShadowLooper;

import java.io.IOException;
import java.net.BindException;
import java.net.URI;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

/** Shared by the tests and the start: the stub server, and waiting on the app's own threads. */
public final class TestSupport {

    private static boolean started;

    private TestSupport() {
    }

    /** Starts the stub server of stubs/ once, on the port that Config names. */
    public static synchronized void startServer() throws IOException {
        if (!started) {
            try {
                StubServer.start(URI.create(Config.SERVER).getPort());
            } catch (BindException e) {
                // Already running (started by hand): use that one.
            }
            started = true;
        }
    }

    /** Runs the main looper, moving its clock on, until the condition holds. */
    public static void waitFor(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 15000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Waits, not running the main looper, until a background thread has posted to it. */
    public static void waitForPost() throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (shadowOf(Looper.getMainLooper()).isIdle() && System.currentTimeMillis() < end) {
            Thread.sleep(5);
        }
        Thread.sleep(200);
    }

    public static boolean shown(View view) {
        return view.getVisibility() == View.VISIBLE;
    }

    /** Glide keeps the first test's application: each test starts it anew. */
    public static void resetGlide() {
        Glide.tearDown();
    }
}
