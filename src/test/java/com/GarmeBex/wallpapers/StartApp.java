/*
 * Each pass builds the activity named by the current intent and waits up to five seconds for it to
 * start another one. It then saves a picture of its window and follows the started intent. The
 * loop stops when nothing is started in time, or when the started intent names no component.
 * Native graphics mode makes drawing into the bitmap produce real pixels.
 */
package com.GarmeBex.wallpapers;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.GarmeBex.wallpapers.ui.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * The start (README): the host's part only. Brings up the stub server, launches MainActivity with
 * the launcher intent, starts each activity that the app starts, runs the main looper until each
 * screen settles and writes target/screens/NAME.png. No taps, no checks.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        TestSupport.startServer();
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(RuntimeEnvironment.getApplication(), MainActivity.class);
        while (intent != null) {
            Class<? extends Activity> screen = Class.forName(intent.getComponent().getClassName())
                    .asSubclass(Activity.class);
            Activity activity = Robolectric.buildActivity(screen, intent).setup().get();
            // A one-element array lets the lambda hand the intent out, since a lambda can only
            // capture effectively final locals.
            Intent[] next = new Intent[1];
            long end = System.currentTimeMillis() + 5000;
            // The five-second limit inside the condition ends the wait before waitFor's own
            // fifteen-second failure. Each call also removes the intent it returns.
            TestSupport.waitFor(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication())
                    .getNextStartedActivity()) != null || System.currentTimeMillis() > end);
            save(activity.getWindow().getDecorView(), screen.getSimpleName());
            // An intent without a component, such as a VIEW intent for a link, cannot be built as
            // an activity, so the walk stops there.
            intent = next[0] != null && next[0].getComponent() != null ? next[0] : null;
        }
    }

    private static void save(View view, String name) throws IOException {
        // createBitmap throws on a zero width or height, so this relies on setup having laid the
        // window out.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        dir.mkdirs();
        try (OutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
            // PNG is lossless, so the quality value of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen: " + new File(dir, name + ".png").getAbsolutePath());
    }
}
