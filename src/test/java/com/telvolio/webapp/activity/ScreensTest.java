/*
 * Drives the app's other screens under Robolectric: deep links go through HtmlOpenApp, and the
 * intent it sends on is used to build the target activity. Page loads are acted out by calling the
 * browser's WebViewClient callbacks by hand, since nothing loads for real here. finished pushes a
 * history entry before onPageStarted and onPageFinished, so screens that read the WebView history
 * already count that page, and then idles 100 ms so work posted by the callbacks has run before
 * assertions. page unwraps the WebView held by the X5Browser at R.id.browser, which is what
 * shadowOf acts on.
 */
package com.telvolio.webapp.activity;

import static com.telvolio.webapp.AppTestSupport.bridge;
import static com.telvolio.webapp.AppTestSupport.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.telvolio.kjfvkht.R;
import com.telvolio.webapp.AppTestSupport;
import com.telvolio.webapp.browser.x5.X5Browser;
import com.telvolio.webapp.manager.ActivityStack;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The app's other screens, each opened through the intent the app itself sends. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    /**
     * Every test class in this document uses this same rule object, so all of them share one reset
     * around each test.
     */
    @Rule
    public final TestRule reset = AppTestSupport.RESET;

    @Test
    public void aDeepLinkOpensWebActivityWithItsUrlAndBackLeadsToTheMainScreen() {
        // The target address follows url= in the link; the test expects HtmlOpenApp to send it on
        // to WebActivity.
        Intent web = openLink("com.telvolio.kjfvkht://url=https://m.example.com/news?id=7");
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());

        // setup() runs create, start and resume, so the first load has already been asked for by
        // the next assertion.
        ActivityController<WebActivity> controller = Robolectric.buildActivity(WebActivity.class, web).setup();
        WebActivity activity = controller.get();
        WebView page = page(activity);
        assertEquals("https://m.example.com/news?id=7", shadowOf(page).getLastLoadedUrl());
        // The title bar is compared with whatever title the WebView reports, and only after the
        // simulated finish and its idle.
        finished(page, "https://m.example.com/news?id=7");
        assertEquals(page.getTitle(), text(activity, R.id.navTitle));

        // newIntent goes to the running activity, so the same WebView is expected to load the new
        // url rather than a second screen opening.
        controller.newIntent(new Intent(activity, WebActivity.class).putExtra("url", "https://m.example.com/b"));
        assertEquals("https://m.example.com/b", shadowOf(page).getLastLoadedUrl());

        // No MainActivity was started in this test, so back is expected both to finish WebActivity
        // and to start the main screen; compare the test below, where back starts nothing.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        assertEquals(MainActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aDeepLinkKeepsAnHttpAddressInItsQuery() {
        // The query holds a second http address, and the whole rest after url= must come through
        // as the extra, not be cut at the inner scheme.
        Intent web = openLink("com.telvolio.kjfvkht://url=https://m.example.com/go?to=http://b.example.com/");
        assertEquals("https://m.example.com/go?to=http://b.example.com/", web.getStringExtra("url"));
    }

    @Test
    public void aLinkOfTheSchemeWithoutUrlOpensTheSplash() {
        // A link of the same scheme without a url= part is routed to SplashActivity instead.
        Intent next = openLink("com.telvolio.kjfvkht://open");
        assertEquals(SplashActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void overTheMainScreenBackOnlyClosesWebActivityAndFinishAllClosesBoth() {
        // startMain puts a MainActivity on the stack first, which is why the stack holds 2 once
        // WebActivity is set up.
        MainActivity main = AppTestSupport.startMain();
        WebActivity activity = Robolectric.buildActivity(WebActivity.class, new Intent(main, WebActivity.class)
                .putExtra("titleText", "公告").putExtra("url", "https://m.example.com/notice")).setup().get();
        assertEquals(2, ActivityStack.getInstance().size());
        assertEquals("公告", text(activity, R.id.navTitle));

        // With the main screen already beneath it, the back button finishes WebActivity and starts
        // nothing.
        activity.findViewById(R.id.ivBack).performClick();
        assertTrue(activity.isFinishing());
        assertNull(shadowOf(activity).getNextStartedActivity());

        // finishAll finishes every tracked activity, including main, and the stack drops from 2 to
        // 0.
        ActivityStack.getInstance().finishAll();
        assertTrue(main.isFinishing());
        assertEquals(0, ActivityStack.getInstance().size());
    }

    @Test
    public void aSecondPageErrorShowsTheErrorViewAgain() {
        WebActivity activity = Robolectric.buildActivity(WebActivity.class,
                new Intent().putExtra("url", "https://m.example.com/a")).setup().get();
        WebView page = page(activity);
        // An error on the first url is expected to show the error container; a later finished page
        // for another url hides it.
        shadowOf(page).getWebViewClient().onReceivedError(page, WebViewClient.ERROR_HOST_LOOKUP, "error", "https://m.example.com/a");
        finished(page, "https://m.example.com/b");
        // The view with id error sits inside the container whose visibility is switched, so its
        // parent is read.
        View error = (View) activity.findViewById(R.id.error).getParent();
        assertEquals(View.GONE, error.getVisibility());
        // After recovering, a second error must show the container again rather than leave it
        // hidden.
        shadowOf(page).getWebViewClient().onReceivedError(page, WebViewClient.ERROR_HOST_LOOKUP, "error", "https://m.example.com/c");
        assertEquals(View.VISIBLE, error.getVisibility());
    }

    @Test
    public void thirdpartyButtonsFollowTheHistory() {
        // ThirdpartyActivity reads the same url extra as WebActivity.
        Intent intent = new Intent().putExtra("url", "https://m.example.com/a");
        ThirdpartyActivity activity = Robolectric.buildActivity(ThirdpartyActivity.class, intent).setup().get();
        WebView page = page(activity);
        assertEquals("https://m.example.com/a", shadowOf(page).getLastLoadedUrl());
        View prev = activity.findViewById(R.id.img_pre);
        View next = activity.findViewById(R.id.img_next);

        // With one history entry there is nowhere to go back or forward, so both arrows are
        // disabled.
        finished(page, "https://m.example.com/a");
        assertFalse(prev.isEnabled());
        assertFalse(next.isEnabled());
        assertEquals(page.getTitle(), text(activity, R.id.navTitle));

        // A second entry makes back possible; forward stays off because the page is the newest
        // entry.
        finished(page, "https://m.example.com/b");
        assertTrue(prev.isEnabled());
        assertFalse(next.isEnabled());

        // The test expects this click to step back in history; onPageFinished is then called
        // without pushing an entry, so at the first entry back is off and forward on.
        prev.performClick();
        shadowOf(page).getWebViewClient().onPageFinished(page, "https://m.example.com/a");
        assertFalse(prev.isEnabled());
        assertTrue(next.isEnabled());

        // The close button finishes the screen whatever the history holds.
        activity.findViewById(R.id.img_close).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aPageErrorInThirdpartyShowsTheErrorView() {
        ThirdpartyActivity activity = Robolectric.buildActivity(ThirdpartyActivity.class,
                new Intent().putExtra("url", "https://m.example.com/a")).setup().get();
        WebView page = page(activity);
        // In this screen one error on the first load is enough to show the error container.
        shadowOf(page).getWebViewClient().onReceivedError(page, WebViewClient.ERROR_HOST_LOOKUP, "error", "https://m.example.com/a");
        assertEquals(View.VISIBLE, ((View) activity.findViewById(R.id.error).getParent()).getVisibility());
    }

    @Test
    public void aboutFromTheMenuFunctionShowsTheVersion() {
        MainActivity main = AppTestSupport.startMain();
        // Menu function "2" is expected to start AboutActivity; its intent is replayed to build
        // the screen.
        main.getWebFragment().getFunction("2");
        Intent intent = shadowOf(main).getNextStartedActivity();
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class, intent).setup().get();

        assertEquals("关于", text(about, R.id.navTitle));
        // The version shown must equal the string resource inside_version_code.
        assertEquals(about.getString(R.string.inside_version_code), text(about, R.id.tv_code));
        about.findViewById(R.id.ivBack).performClick();
        assertTrue(about.isFinishing());
    }

    @Test
    public void theGalleryFromThePageFollowsASwipe() {
        MainActivity main = AppTestSupport.startMain();
        // The third argument travels to the gallery as its orientation value, as BridgePageTest
        // checks; the gallery opens on the first image, shown as 1/3.
        bridge(main).showImages(new String[]{"https://m.example.com/1.png", "https://m.example.com/2.png",
                "https://m.example.com/3.png"}, new String[]{"一", "二", "三"}, "1");
        // The start is posted, so the looper is idled before the next started activity is read.
        idle(100);
        Intent intent = shadowOf(main).getNextStartedActivity();
        ViewPagerActivity gallery = Robolectric.buildActivity(ViewPagerActivity.class, intent).setup().get();
        assertEquals("1/3", text(gallery, R.id.imageIndex));
        assertEquals("一", text(gallery, R.id.imageTitle));

        View pager = gallery.findViewById(R.id.view_pager);
        // The swipe goes leftward from 80% of the width in four steps of 15%, 20 ms apart, ending
        // at 20%; for a 1000 px wide pager x runs 800, 650, 500, 350, 200.
        float y = pager.getHeight() / 2f;
        float right = pager.getWidth() * 0.8f;
        long down = SystemClock.uptimeMillis();
        for (int i = 0; i <= 4; i++) {
            // i 0 is DOWN, i 4 is UP and the three between are MOVE, all sharing one down time so
            // they form one gesture.
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 4 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            pager.dispatchTouchEvent(MotionEvent.obtain(down, down + i * 20, action,
                    right - i * pager.getWidth() * 0.15f, y, 0));
        }
        // Paging forward must update both the index text and the caption.
        assertEquals("2/3", text(gallery, R.id.imageIndex));
        assertEquals("二", text(gallery, R.id.imageTitle));

        gallery.findViewById(R.id.imageBack).performClick();
        assertTrue(gallery.isFinishing());
    }

    /** Opens the link in HtmlOpenApp as a browser would, and returns the intent it sends on. */
    private static Intent openLink(String link) {
        // setup runs HtmlOpenApp with the VIEW intent a browser would send; it is expected to
        // finish itself once it has sent the intent on.
        Activity opener = Robolectric.buildActivity(HtmlOpenApp.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse(link))).setup().get();
        assertTrue(opener.isFinishing());
        return shadowOf(opener).getNextStartedActivity();
    }

    private static WebView page(Activity activity) {
        // The view at R.id.browser is cast to X5Browser and its getView to WebView, so shadowOf
        // can reach the last loaded url and the client.
        return (WebView) ((X5Browser) activity.findViewById(R.id.browser)).getView();
    }

    /** The engine's part: the page at this url joins the history and finishes loading. */
    private static void finished(WebView page, String url) {
        // The entry is pushed first so that history checks made in onPageFinished already see this
        // page.
        shadowOf(page).pushEntryToHistory(url);
        shadowOf(page).getWebViewClient().onPageStarted(page, url, null);
        shadowOf(page).getWebViewClient().onPageFinished(page, url);
        idle(100);
    }

    private static String text(Activity activity, int id) {
        // Throws ClassCastException if the view with this id is not a TextView.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
