package com.telvolio.webapp;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.webkit.WebView;

import com.telvolio.webapp.activity.MainActivity;
import com.telvolio.webapp.browser.Bridge;
import com.telvolio.webapp.fragment.WebFragment;

import org.robolectric.Robolectric;

import java.time.Duration;

/** What the tests share: the main screen as the app opens it, and the page's side of the bridge. */
public final class AppTestSupport {

    private AppTestSupport() {
    }

    /** Runs the main looper for the given time. */
    public static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** MainActivity created, started and resumed, with its first tab's page loaded. */
    public static MainActivity startMain() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle(500);
        return activity;
    }

    /** The system WebView of the current tab's page (X5's inner view when X5 is the engine). */
    public static WebView webView(MainActivity activity) {
        WebFragment fragment = activity.getWebFragment();
        return fragment.getLocalBrowser() != null ? fragment.getLocalBrowser()
                : (WebView) fragment.getX5Browser().getView();
    }

    /** The Bridge the app registered on the current page, as the page sees it. */
    public static Bridge bridge(MainActivity activity) {
        return (Bridge) shadowOf(webView(activity)).getJavascriptInterface("local_telvolio_obj");
    }

    /** Reports the current page's last URL as started and finished, as the WebView engine would. */
    public static void pageLoaded(MainActivity activity) {
        WebView view = webView(activity);
        String url = shadowOf(view).getLastLoadedUrl();
        shadowOf(view).getWebViewClient().onPageStarted(view, url, null);
        shadowOf(view).getWebChromeClient().onProgressChanged(view, 100);
        shadowOf(view).getWebChromeClient().onReceivedTitle(view, "页面标题");
        shadowOf(view).getWebViewClient().onPageFinished(view, url);
        idle(500);
    }

    /** The last URL the current page loaded, e.g. the javascript: answer to a bridge call. */
    public static String lastUrl(MainActivity activity) {
        idle(100);
        return shadowOf(webView(activity)).getLastLoadedUrl();
    }
}
