/*
 * Launches the app at SplashActivity under Robolectric and follows it to the in-app screen it ends
 * on. It saves that screen as a PNG and prints its class. For three seconds of real time it runs
 * the main looper and builds each activity of this app's package that nextActivity reports, so the
 * last one built is the one drawn.
 */
package com.teltator.carhelper;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.time.Duration;

/**
 * Starts the app from its launcher with the backend stand-in, launches each activity it asks
 * for, saves a screenshot of the screen reached (target/screen.png) and prints its name.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class StartApp extends AppTest {

    @Test
    public void start() throws Exception {
        Activity activity = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Moves the paused main looper 1100 ms ahead, so posts delayed by up to that much run now.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        // Sleeping 50 ms between passes lets other threads, such as Kalle's executor, post results
        // for the next idle() to run.
        for (long end = System.currentTimeMillis() + 3000; System.currentTimeMillis() < end; Thread.sleep(50)) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = nextActivity();
            // Intents with no component, or with another package's component, are skipped, so only
            // this app's own activities are built.
            if (next != null && next.getComponent() != null && next.getComponent().getPackageName().equals(activity.getPackageName())) {
                activity = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
            }
        }
        View screen = activity.getWindow().getDecorView();
        // 360 dp × 3 (xxhdpi) = 1080 px and 640 dp × 3 = 1920 px, so the screen is drawn at the
        // configured size.
        screen.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        screen.layout(0, 0, 1080, 1920);
        Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Started: " + activity.getClass().getName() + " (screenshot: target/screen.png)");
    }
}
