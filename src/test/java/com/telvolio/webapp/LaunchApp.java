/*
 * Drives the app through Robolectric's main looper in 100 ms steps, following the app's own start
 * requests. Each step reads the activity intents recorded on the current activity and drains the
 * service intents recorded on the application. Control thus passes from the first activity to
 * whatever the app opens next. System properties choose the entry point, run length, repeats and
 * AppConfig overrides, and the last foreground activity's views are then printed and rendered to a
 * PNG.
 */
package com.telvolio.webapp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.telvolio.webapp.activity.SplashActivity;
import com.telvolio.webapp.config.AppConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;

/**
 * Starts the app under Robolectric, the host here: builds SplashActivity (or the activity that
 * -Dlaunch.uri=com.telvolio.kjfvkht://url=... resolves to), runs the main looper, starts each activity
 * the app asks for and each service it starts, then prints the foreground screen and writes target/screen.png.
 * -Dlaunch.times=2 starts SplashActivity again afterwards (a repeat launch); -Dapp.<field>=value sets an
 * AppConfig field first, e.g. -Dapp.adApiUrl=http://localhost:8080/ad.
 * Run: mvn -B test -Dtest=LaunchApp [-Dlaunch.uri=...] [-Dlaunch.seconds=8] (the test run leaves it out)
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class LaunchApp {

    @Test
    public void launch() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Overrides go into the instance getInstance returns before any activity is built, so the
        // first screen already sees them.
        applySettings(AppConfig.getInstance(app));
        // a device's external storage is mounted (the splash ad is cached there)
        ShadowEnvironment.setExternalStorageState(app.getExternalCacheDir(), Environment.MEDIA_MOUNTED);
        Activity activity;
        String uri = System.getProperty("launch.uri");
        // An empty launch.uri counts as unset, and the splash is used.
        if (uri != null && !uri.isEmpty()) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
            // Limiting the intent to this package makes it resolve only to the app's own
            // activities.
            intent.setPackage(RuntimeEnvironment.getApplication().getPackageName());
            activity = start(intent);
        } else {
            activity = Robolectric.buildActivity(SplashActivity.class).setup().get();
        }
        activity = run(app, activity);
        // launch.times defaults to 1, which gives no extra run; 2 gives one more full run of
        // launch.seconds.
        for (int i = 1; i < Integer.getInteger("launch.times", 1); i++) {
            activity = run(app, Robolectric.buildActivity(SplashActivity.class).setup().get());
        }
        System.out.println("Foreground activity: " + activity.getClass().getName());
        screen(activity);
    }

    /** Runs the main looper for launch.seconds, starting what the app asks for; answers the foreground. */
    private Activity run(Application app, Activity activity) throws Exception {
        int seconds = Integer.getInteger("launch.seconds", 8);
        // Ten 100 ms steps per second: the default 8 gives 80 steps, about 8 s of both wall time
        // and looper time.
        for (int i = 0; i < seconds * 10; i++) {
            Thread.sleep(100); // the splash countdown runs on a java.util.Timer, in real time
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            // Only intents with a component are followed; an intent left to resolve by action is
            // not started here.
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next != null && next.getComponent() != null) {
                activity = start(next);
            }
            Intent service;
            // Drains every service started so far, creating each one and giving it one start
            // command with flags and start id 0.
            while ((service = shadowOf(app).getNextStartedService()) != null) {
                Robolectric.buildService(Class.forName(service.getComponent().getClassName())
                        .asSubclass(Service.class), service).create().startCommand(0, 0);
            }
        }
        return activity;
    }

    private void screen(Activity activity) throws Exception {
        View decor = activity.getWindow().getDecorView();
        print(decor);
        // An exact 360 by 640 measure and layout give the decor a size even if nothing laid it
        // out, so the bitmap holds the whole screen.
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

    /** -Dapp.<AppConfig field>=value */
    private static void applySettings(AppConfig config) throws ReflectiveOperationException {
        for (String name : System.getProperties().stringPropertyNames()) {
            if (name.startsWith("app.")) {
                // getField finds only public fields, so an unknown or non-public name throws and
                // fails the launch. Booleans and ints are parsed, and any other type gets the raw
                // string, e.g. -Dapp.launchTime=0 stores "0".
                Field field = AppConfig.class.getField(name.substring(4));
                String value = System.getProperty(name);
                field.set(config, field.getType() == boolean.class ? (Object) Boolean.valueOf(value)
                        : field.getType() == int.class ? (Object) Integer.valueOf(value) : value);
            }
        }
    }

    private Activity start(Intent intent) {
        Class<? extends Activity> type;
        try {
            // An explicit component names the class; otherwise the package manager resolves it,
            // and a failed lookup ends as the IllegalStateException below.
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
        // A hidden or gone view is skipped together with its whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Empty text views print nothing.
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
