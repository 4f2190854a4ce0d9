package com.telvolio.webapp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.telvolio.webapp.activity.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * Starts the app under Robolectric, the host here: builds SplashActivity (or the activity that
 * -Dlaunch.uri=com.telvolio.kjfvkht://url=... resolves to), runs the main looper, starts each activity
 * the app asks for, then prints the foreground screen and writes target/screen.png.
 * Run: mvn -B test -Dtest=LaunchApp [-Dlaunch.uri=...] [-Dlaunch.seconds=8] (the test run leaves it out)
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class LaunchApp {

    @Test
    public void launch() throws Exception {
        Activity activity;
        String uri = System.getProperty("launch.uri");
        if (uri != null && !uri.isEmpty()) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
            intent.setPackage(RuntimeEnvironment.getApplication().getPackageName());
            activity = start(intent);
        } else {
            activity = Robolectric.buildActivity(SplashActivity.class).setup().get();
        }
        int seconds = Integer.getInteger("launch.seconds", 8);
        for (int i = 0; i < seconds * 10; i++) {
            Thread.sleep(100); // the splash countdown runs on a java.util.Timer, in real time
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next != null && next.getComponent() != null) {
                activity = start(next);
            }
        }
        System.out.println("Foreground activity: " + activity.getClass().getName());
        View decor = activity.getWindow().getDecorView();
        print(decor);
        decor.measure(View.MeasureSpec.makeMeasureSpec(360, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(640, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, 360, 640);
        Bitmap bitmap = Bitmap.createBitmap(360, 640, Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File png = new File("target/screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen written to " + png.getAbsolutePath());
    }

    private Activity start(Intent intent) {
        Class<? extends Activity> type;
        try {
            String name = intent.getComponent() != null ? intent.getComponent().getClassName()
                    : RuntimeEnvironment.getApplication().getPackageManager()
                    .resolveActivity(intent, 0).activityInfo.name;
            type = Class.forName(name).asSubclass(Activity.class);
        } catch (Exception e) {
            throw new IllegalStateException("no activity for " + intent, e);
        }
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private void print(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("Text: " + ((TextView) view).getText());
        }
        if (view instanceof WebView) {
            System.out.println("Web view loaded: " + shadowOf((WebView) view).getLastLoadedUrl());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
