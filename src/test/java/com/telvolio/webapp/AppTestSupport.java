package com.telvolio.webapp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.webkit.WebView;

import com.telvolio.webapp.activity.MainActivity;
import com.telvolio.webapp.browser.Bridge;
import com.telvolio.webapp.fragment.WebFragment;

import com.telvolio.webapp.config.AppConfig;
import com.telvolio.webapp.constants.AppConstants;
import com.telvolio.webapp.manager.ActivityStack;

import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelbase.BaseResp;

import org.greenrobot.eventbus.EventBus;
import org.junit.rules.TestRule;
import org.junit.runners.model.Statement;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

/** What the tests share: the main screen as the app opens it, and the page's side of the bridge. */
public final class AppTestSupport {

    /**
     * AppConstants' static non-final fields, with the values they held when this class loaded.
     */
    private static final Map<Field, Object> CONSTANTS = new HashMap<>();

    static {
        for (Field field : AppConstants.class.getDeclaredFields()) {
            // Final fields are left out; they cannot change between tests.
            if (Modifier.isStatic(field.getModifiers()) && !Modifier.isFinal(field.getModifiers())) {
                try {
                    CONSTANTS.put(field, field.get(null));
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
    }

    /**
     * Robolectric keeps static state from one test to the next within a run; this rule gives the next
     * test the app's fresh singletons (config, activity stack, event bus) and AppConstants' first values.
     */
    public static final TestRule RESET = (base, description) -> new Statement() {
        @Override
        public void evaluate() throws Throwable {
            try {
                // The reset sits in finally, so a failing test still leaves fresh state for the
                // next one.
                base.evaluate();
            } finally {
                // These names must match the classes' static fields. A rename makes clearStatic
                // throw NoSuchFieldException.
                clearStatic(AppConfig.class, "instance");
                clearStatic(ActivityStack.class, "instance");
                clearStatic(EventBus.class, "defaultInstance");
                for (Map.Entry<Field, Object> entry : CONSTANTS.entrySet()) {
                    entry.getKey().set(null, entry.getValue());
                }
            }
        }
    };

    private AppTestSupport() {
    }

    /** Sets a static field back to null, so that its singleton is built anew. */
    public static void clearStatic(Class<?> type, String name) throws ReflectiveOperationException {
        Field field = type.getDeclaredField(name);
        // Needed because the singleton fields may be private.
        field.setAccessible(true);
        field.set(null, null);
    }

    /** Runs the main looper for the given time. */
    public static void idle(long millis) {
        // Advances the paused main looper's clock and runs every task due within that time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** MainActivity created, started and resumed, with its first tab's page loaded. */
    public static MainActivity startMain() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Gives posted work, such as the first tab's page load, time to run.
        idle(500);
        return activity;
    }

    /** The system WebView of the current tab's page (X5's inner view when X5 is the engine). */
    public static WebView webView(MainActivity activity) {
        WebFragment fragment = activity.getWebFragment();
        // The local browser wins when present. Otherwise the X5 browser's view is cast to WebView.
        return fragment.getLocalBrowser() != null ? fragment.getLocalBrowser()
                : (WebView) fragment.getX5Browser().getView();
    }

    /** The Bridge the app registered on the current page, as the page sees it. */
    public static Bridge bridge(MainActivity activity) {
        // The name must match the one the app registers. The shadow answers null when no interface
        // has that name.
        return (Bridge) shadowOf(webView(activity)).getJavascriptInterface("local_telvolio_obj");
    }

    /** Reports the current page's last URL as started and finished, as the WebView engine would. */
    public static void pageLoaded(MainActivity activity) {
        WebView view = webView(activity);
        String url = shadowOf(view).getLastLoadedUrl();
        // Same order as the engine: started, progress 100, title, finished.
        shadowOf(view).getWebViewClient().onPageStarted(view, url, null);
        shadowOf(view).getWebChromeClient().onProgressChanged(view, 100);
        shadowOf(view).getWebChromeClient().onReceivedTitle(view, "页面标题");
        shadowOf(view).getWebViewClient().onPageFinished(view, url);
        idle(500);
    }

    /** WeChat's answer, sent as WeChat sends it to one of the app's wxapi entry activities, which is set up. */
    public static <T extends Activity> T answerFromWechat(Class<T> entry, BaseResp resp) {
        Bundle bundle = new Bundle();
        resp.toBundle(bundle);
        bundle.putString("wx_token_key", "com.tencent.mm.openapi.token");
        // send() starts the named entry activity. The shadow records that Intent, and the activity
        // is built from it.
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = RuntimeEnvironment.getApplication().getPackageName();
        args.targetClassName = entry.getName();
        args.content = "weixin://sendresp";
        args.bundle = bundle;
        MMessageActV2.send(RuntimeEnvironment.getApplication(), args);
        Intent fromWechat = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return Robolectric.buildActivity(entry, fromWechat).setup().get();
    }

    /** The last URL the current page loaded, e.g. the javascript: answer to a bridge call. */
    public static String lastUrl(MainActivity activity) {
        // Lets posted loadUrl calls land before the URL is read.
        idle(100);
        return shadowOf(webView(activity)).getLastLoadedUrl();
    }
}
