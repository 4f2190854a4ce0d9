/*
 * Exercises the web page fragment shown by the main screen. It covers load, error and reload
 * handling, the loading and load-timer dialogs, pull to refresh, per-URL part config, the
 * long-press sheet, scroll-driven bar hiding, file upload, stacked windows and the
 * open-in-another-browser chooser. Several tests loop over both browser kinds, "0" and "1", which
 * start writes into AppConfig.webViewType before each launch. Page events are driven by calling
 * the WebViewClient and WebChromeClient that ShadowWebView captured, and results are read back
 * from shadows, dialogs, toasts and views. The helpers at the end build the request, error and
 * file-chooser objects those callbacks take.
 */
package com.telvolio.webapp.fragment;

import static com.telvolio.webapp.AppTestSupport.bridge;
import static com.telvolio.webapp.AppTestSupport.idle;
import static com.telvolio.webapp.AppTestSupport.webView;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import com.telvolio.kjfvkht.R;
import com.telvolio.webapp.AppTestSupport;
import com.telvolio.webapp.activity.MainActivity;
import com.telvolio.webapp.config.AppConfig;
import com.telvolio.webapp.eventbus.WebFragmentHook;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class WebFragmentTest {

    @Rule
    public final TestRule reset = AppTestSupport.RESET;

    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * The config singleton is fetched when the test instance is built. Tests change its fields
     * before start, so the activity launched afterwards reads the changed values.
     */
    private final AppConfig config = AppConfig.getInstance(app);

    /**
     * The browser kind has to be written before startMain, since the fragment and its browser are
     * created during that launch.
     */
    private MainActivity start(String webViewType) {
        config.webViewType = webViewType;
        return AppTestSupport.startMain();
    }

    /**
     * Simulates a finished load of url. loadUrl records it as the last loaded URL, the chrome
     * client is told that progress reached 100 and given the title 页面标题, and idle lets posted UI
     * work run, so title, bar colour and refresh state can be checked afterwards.
     */
    private static void progress(WebView view, String url) {
        view.loadUrl(url);
        shadowOf(view).getWebChromeClient().onProgressChanged(view, 100);
        shadowOf(view).getWebChromeClient().onReceivedTitle(view, "页面标题");
        idle(500);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void bothBrowserKindsLoadTheTabUrlWithTheBridge() {
        for (String type : new String[]{"0", "1"}) {
            MainActivity main = start(type);
            // Kind "1" leaves getLocalBrowser null, while kind "0" has one. Both load the first
            // tab's URL and expose a bridge.
            assertEquals("1".equals(type), main.getWebFragment().getLocalBrowser() == null);
            assertEquals("https://m.example.com/", AppTestSupport.lastUrl(main));
            assertNotNull(AppTestSupport.bridge(main));
            AppTestSupport.pageLoaded(main);
            assertEquals("首页", main.title.getText().toString());
            // Each iteration finishes its screen, so the next start begins with a new one.
            main.finish();
        }
    }

    /** Keeps what the app last set for remote debugging of web contents. */
    @Implements(WebView.class)
    public static class DebuggingWebView extends ShadowWebView {
        /**
         * Static so the test can read what any shadow instance recorded. It stays null until the
         * app calls the setter, so both assertEquals checks fail if the app never calls it.
         */
        static Boolean debugging;

        @Implementation
        public static void setWebContentsDebuggingEnabled(boolean enabled) {
            debugging = enabled;
        }
    }

    @Test
    @Config(shadows = DebuggingWebView.class)
    public void remoteDebuggingOfThePageIsOnOnlyInADebuggableBuild() {
        // FLAG_DEBUGGABLE is cleared before the first start and set before the second. Getting
        // false and then true shows the flag is read at each launch.
        app.getApplicationInfo().flags &= ~ApplicationInfo.FLAG_DEBUGGABLE;
        start("0").finish();
        assertEquals(false, DebuggingWebView.debugging);
        app.getApplicationInfo().flags |= ApplicationInfo.FLAG_DEBUGGABLE;
        start("0");
        assertEquals(true, DebuggingWebView.debugging);
    }

    @Test
    public void pageErrorShowsTheErrorLayoutAndReloadBringsThePageBack() {
        for (String type : new String[]{"0", "1"}) {
            MainActivity main = start(type);
            WebView view = webView(main);
            String url = shadowOf(view).getLastLoadedUrl();
            // onPageStarted is followed by a main-frame error with code -7. The fragment hides the
            // browser, shows the error layout with the code and maps -7 to the timeout message.
            shadowOf(view).getWebViewClient().onPageStarted(view, url, null);
            shadowOf(view).getWebViewClient().onReceivedError(view, request(url), error(-7));
            View root = main.getWebFragment().getRootView();
            View browser = main.getWebFragment().getBrowser();
            assertEquals(View.GONE, browser.getVisibility());
            assertEquals("错误代码: -7", text(root, R.id.errorCode));
            assertEquals("网络连接超时", text(root, R.id.error));

            // The error layout's reload button reloads the WebView once and switches its cache
            // mode to LOAD_NO_CACHE.
            root.findViewById(R.id.reload).performClick();
            assertEquals(1, shadowOf(view).getReloadInvocations());
            assertEquals(WebSettings.LOAD_NO_CACHE, view.getSettings().getCacheMode());
            shadowOf(view).getWebViewClient().onPageFinished(view, url); // the failed load ends
            AppTestSupport.pageLoaded(main); // the reload
            assertEquals(View.VISIBLE, browser.getVisibility());
            // The error views are checked through the parent of errorCode, the container that
            // holds the whole error layout.
            assertEquals(View.GONE, ((View) root.findViewById(R.id.errorCode).getParent()).getVisibility());
            main.finish();
        }
    }

    @Test
    public void loadingDialogAndTheLoadTimerFailureDialogThatReloads() throws Exception {
        // loadingType "1" selects the loading dialog. loadingTime70 "0" leaves the load timer no
        // time to reach 70 percent progress, so the failure dialog comes at once.
        config.loadingType = "1";
        config.loadingTime70 = "0";
        MainActivity main = start("0");
        WebView view = webView(main);
        shadowOf(view).getWebViewClient().onPageStarted(view, shadowOf(view).getLastLoadedUrl(), null);
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        Thread.sleep(300); // the timer thread finds progress under 70 at once
        // Lets the timer's outcome reach the UI before the latest dialog is read.
        idle(100);
        Dialog failed = ShadowDialog.getLatestDialog();
        // A second, different dialog must be showing, and its 重新加载 button reloads the page once.
        assertNotSame(loading, failed);
        assertTrue(failed.isShowing());
        clickText(failed.getWindow().getDecorView(), "重新加载");
        assertEquals(1, shadowOf(view).getReloadInvocations());
    }

    @Test
    public void pullToRefreshReloadsWithoutCacheAndNoNetworkToasts() {
        MainActivity main = start("0");
        WebView view = webView(main);
        WebFragment fragment = main.getWebFragment();
        // null is passed as the refresh layout argument. With a network present, refresh reloads
        // once without cache.
        fragment.onRefresh(null);
        assertEquals(1, shadowOf(view).getReloadInvocations());
        assertEquals(WebSettings.LOAD_NO_CACHE, view.getSettings().getCacheMode());

        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, refresh only shows the 暂无网络 toast, and the reload count stays at
        // the 1 left by the first refresh.
        shadowOf(cm).setActiveNetworkInfo(null);
        fragment.onRefresh(null);
        assertEquals("暂无网络", ShadowToast.getTextOfLatestToast());
        assertEquals(1, shadowOf(view).getReloadInvocations());
    }

    @Test
    public void partConfigAppliesForAMatchingUrlAndIsUndoneForAnother() {
        MainActivity main = start("0");
        WebView view = webView(main);
        View refresh = main.getWebFragment().getRootView().findViewById(R.id.refreshLayout);
        // This URL matches a part config that sets the title 发现页 and the nav colour 0xFF4CAF50 and
        // turns pull to refresh off. /news matches none, so the page title, config.navBarColor and
        // refresh all come back.
        progress(view, "https://m.example.com/find/list");
        assertEquals("发现页", main.title.getText().toString());
        assertEquals(0xFF4CAF50, background(main.mNavigateLayout));
        assertFalse(refreshOn(refresh));

        progress(view, "https://m.example.com/news");
        assertEquals("页面标题", main.title.getText().toString());
        assertEquals(config.navBarColor, background(main.mNavigateLayout));
        assertTrue(refreshOn(refresh));
    }

    /**
     * Reads the private mEnableRefresh field of the refresh layout by reflection. A missing field
     * fails the test with an AssertionError instead of passing silently.
     */
    private static boolean refreshOn(View layout) {
        try {
            java.lang.reflect.Field field = layout.getClass().getDeclaredField("mEnableRefresh");
            field.setAccessible(true);
            return field.getBoolean(layout);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Assumes the nav bar background is a plain ColorDrawable; any other drawable fails the cast.
     */
    private static int background(View view) {
        return ((android.graphics.drawable.ColorDrawable) view.getBackground()).getColor();
    }

    @Test
    public void longPressSheetRowsFollowTheHitTypeAndCopyFillsTheClipboard() {
        // With QR scanning off, the image sheet must hide its QR row.
        config.qrCodeEnabled = false;
        MainActivity main = start("0");
        WebView view = webView(main);
        WebFragment fragment = main.getWebFragment();
        shadowOf(view).setHitTestResult(ShadowWebView.createHitTestResult(
                WebView.HitTestResult.IMAGE_TYPE, "https://m.example.com/a.png"));
        // An image hit is handled. The sheet shows save, hides the QR and source-image rows, and
        // its copy row puts the image URL on the clipboard.
        assertTrue(fragment.onLongClick(view));
        View sheet = ShadowDialog.getLatestDialog().findViewById(R.id.type1);
        View root = sheet.getRootView();
        assertEquals(View.VISIBLE, root.findViewById(R.id.saveImage).getVisibility());
        assertEquals(View.GONE, root.findViewById(R.id.qrCode).getVisibility());
        assertEquals(View.GONE, root.findViewById(R.id.srcImageLayout).getVisibility());
        root.findViewById(R.id.copyImageUrl).performClick();
        assertEquals("https://m.example.com/a.png", clip());

        // A link hit hides the image section type1 and leaves copyUrl, which copies the link's
        // URL.
        shadowOf(view).setHitTestResult(ShadowWebView.createHitTestResult(
                WebView.HitTestResult.SRC_ANCHOR_TYPE, "https://m.example.com/link"));
        assertTrue(fragment.onLongClick(view));
        root = ShadowDialog.getLatestDialog().findViewById(R.id.type1).getRootView();
        assertEquals(View.GONE, root.findViewById(R.id.type1).getVisibility());
        root.findViewById(R.id.copyUrl).performClick();
        assertEquals("https://m.example.com/link", clip());

        Dialog last = ShadowDialog.getLatestDialog();
        shadowOf(view).setHitTestResult(ShadowWebView.createHitTestResult(
                WebView.HitTestResult.EDIT_TEXT_TYPE, null));
        // An edit-text hit is not handled: onLongClick returns false, and the latest dialog
        // staying the same object shows that no sheet opened.
        assertFalse(fragment.onLongClick(view));
        assertSame(last, ShadowDialog.getLatestDialog());
    }

    /**
     * Reads the first item of the primary clip, which the copy rows just set.
     */
    private String clip() {
        ClipboardManager cm = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        return cm.getPrimaryClip().getItemAt(0).getText().toString();
    }

    @Test
    public void aLongDragHidesTheNavBarUnlessThePageTookItOver() {
        MainActivity main = start("0");
        WebView view = webView(main);
        // A 200 px upward drag hides the nav bar and sets touchHide, and a 200 px downward drag
        // shows it again.
        drag(view, 200);
        idle(500);
        assertTrue(main.touchHide);
        assertEquals(View.GONE, main.mNavigateLayout.getVisibility());
        drag(view, -200);
        idle(500);
        assertFalse(main.touchHide);
        assertEquals(View.VISIBLE, main.mNavigateLayout.getVisibility());

        // While jsNavCallGone is set, an upward drag leaves the nav bar visible.
        main.jsNavCallGone = true;
        drag(view, 200);
        idle(500);
        assertEquals(View.VISIBLE, main.mNavigateLayout.getVisibility());

        main.jsNavCallGone = false; // the page turns hiding on scroll off, then on again for the nav bar
        drag(view, -200);
        // "0" for both bars turns hiding on scroll off, so the next upward drag leaves nav and tab
        // bars visible. Sending "1" for the nav bar afterwards brings its hiding back.
        bridge(main).controlNavBarHide("0");
        bridge(main).controlTabBarHide("0");
        drag(view, 200);
        idle(500);
        assertEquals(View.VISIBLE, main.mNavigateLayout.getVisibility());
        assertEquals(View.VISIBLE, main.mTabHost.getVisibility());
        drag(view, -200);
        bridge(main).controlNavBarHide("1");
        drag(view, 200);
        idle(500);
        assertEquals(View.GONE, main.mNavigateLayout.getVisibility());
    }

    /**
     * Makes one gesture at x 10, stamped with a single time: down at y 500, a move to 500 - up,
     * and up at the same point. A positive up means the finger moves toward the top of the screen.
     */
    private static void drag(View view, float up) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 500, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 10, 500 - up, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 10, 500 - up, 0));
    }

    @Test
    public void anUploadReachesThePageAndCancelSendsNull() {
        for (String type : new String[]{"0", "1"}) {
            MainActivity main = start(type);
            WebView view = webView(main);
            // got starts as "none", so a null delivered on cancel can be told apart from no call
            // at all.
            final Object[] got = {"none"};
            ValueCallback<Uri[]> callback = value -> got[0] = value;
            shadowOf(view).getWebChromeClient().onShowFileChooser(view, callback, params());
            // The chooser dialog's 图片 row starts the photo picker for a result.
            clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "图片");
            Intent picker = shadowOf(main).getNextStartedActivityForResult().intent;
            Intent data = new Intent().putStringArrayListExtra("SELECTED_PHOTOS",
                    new ArrayList<>(Collections.singletonList("/sdcard/a.png")));
            shadowOf(main).receiveResult(picker, Activity.RESULT_OK, data);
            assertEquals(Uri.parse("file:///sdcard/a.png"), ((Uri[]) got[0])[0]);

            shadowOf(view).getWebChromeClient().onShowFileChooser(view, callback, params());
            // Cancelling the chooser dialog must still answer the callback, with null, since
            // WebView expects each file-chooser callback to be answered.
            ShadowDialog.getLatestDialog().cancel();
            idle(100);
            assertNull(got[0]);
            main.finish();
        }
    }

    /**
     * Minimal FileChooserParams for one image in MODE_OPEN. createIntent returns null, so the
     * picker intent the test sees is built by the app.
     */
    private static WebChromeClient.FileChooserParams params() {
        return new WebChromeClient.FileChooserParams() {
            public int getMode() { return MODE_OPEN; }
            public String[] getAcceptTypes() { return new String[]{"image/*"}; }
            public boolean isCaptureEnabled() { return false; }
            public CharSequence getTitle() { return null; }
            public String getFilenameHint() { return null; }
            public Intent createIntent() { return null; }
        };
    }

    /**
     * Depth-first search from root that clicks every TextView whose text equals text, not only the
     * first, and skips views that are neither TextView nor ViewGroup.
     */
    private static void clickText(View root, String text) {
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            root.performClick();
        } else if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                clickText(((ViewGroup) root).getChildAt(i), text);
            }
        }
    }

    @Test
    public void createWindowsStacksAPageForItsUrlAndBackPopsIt() {
        for (String type : new String[]{"0", "1"}) {
            MainActivity main = start(type);
            WebFragment index = main.getWebFragment();
            // createWindows stacks a new fragment for the URL. Its hook reports isResit true and
            // the index page's hook false, and after back the index is current again with its hook
            // reporting true.
            AppTestSupport.bridge(main).createWindows("https://m.example.com/new");
            idle(500);
            WebFragment window = main.getWebFragment();
            assertNotSame(index, window);
            assertEquals("https://m.example.com/new", AppTestSupport.lastUrl(main));
            assertTrue(((WebFragmentHook) window.getEventBus()).isResit());
            assertFalse(((WebFragmentHook) index.getEventBus()).isResit());

            main.onBackPressed();
            idle(500);
            assertSame(index, main.getWebFragment());
            assertTrue(((WebFragmentHook) index.getEventBus()).isResit());
            main.finish();
        }
    }

    @Test
    public void otherBrowserListsTheInstalledBrowsersAndOpensTheUrl() {
        MainActivity main = start("0");
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new android.content.pm.ActivityInfo();
        browser.activityInfo.packageName = "com.example.browser";
        browser.activityInfo.name = "com.example.browser.Main";
        browser.activityInfo.applicationInfo = new android.content.pm.ApplicationInfo();
        browser.activityInfo.applicationInfo.packageName = "com.example.browser";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_VIEW, Uri.parse("http://")).addCategory(Intent.CATEGORY_BROWSABLE), browser);
        main.getWebFragment().onAwakeOtherBrowser("https://m.example.com/page");
        idle(500);
        // Picking the first entry starts that browser's activity with the page URL as its data.
        shadowOf((android.app.AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals("com.example.browser.Main", opened.getComponent().getClassName());
        assertEquals("https://m.example.com/page", opened.getDataString());
    }

    /**
     * A main-frame GET request for url, because the error under test belongs to the page itself.
     */
    private static WebResourceRequest request(final String url) {
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Collections.emptyMap(); }
        };
    }

    /**
     * An error carrying the given code and a fixed description. Only the code is asserted, shown
     * by the fragment as 错误代码: -7.
     */
    private static WebResourceError error(final int code) {
        return new WebResourceError() {
            public int getErrorCode() { return code; }
            public CharSequence getDescription() { return "error"; }
        };
    }
}
