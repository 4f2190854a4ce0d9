/*
 * Checks that Bridge calls from the page change MainActivity's bars, title, drawer, bottom tabs
 * and gallery launches. The test reads the activity's fields and views directly after idling, so
 * any UI work the calls posted has run. color reads a view's background as a ColorDrawable, so it
 * only works on views whose background is a plain color.
 */
package com.telvolio.webapp.browser;

import static com.telvolio.webapp.AppTestSupport.bridge;
import static com.telvolio.webapp.AppTestSupport.idle;
import static com.telvolio.webapp.AppTestSupport.lastUrl;
import static com.telvolio.webapp.AppTestSupport.startMain;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.telvolio.kjfvkht.R;
import com.telvolio.webapp.AppTestSupport;
import com.telvolio.webapp.activity.MainActivity;
import com.telvolio.webapp.config.AppConfig;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class BridgePageTest {

    @Rule
    public final TestRule reset = AppTestSupport.RESET;

    private static int color(View view) {
        return ((ColorDrawable) view.getBackground()).getColor();
    }

    @Test
    public void barsTitleAndDrawerFollowThePage() {
        MainActivity main = startMain();
        Bridge bridge = bridge(main);
        bridge.setTitleName("新标题", "#FF0000");
        bridge.navbarColor("#123456", "0");
        // The later "red" call must leave #123456 in place, as the assertion below shows.
        bridge.navbarColor("red", "0");
        bridge.tabbarColor("#654321", "0");
        // Passing "0" to both layout calls is expected to set jsNavCallGone and jsTabCallGone.
        bridge.controllNavigateLayout("0", "0");
        bridge.controlBottomTabLayout("0", "0");
        bridge.controlLeftMenuLayout("1");
        bridge.ctrlNavRightBtnFun("2", "", "0");
        bridge.hideStateBar("0", "1");
        bridge.downRefresh("0", "0");
        idle(100);
        assertEquals("新标题", main.title.getText().toString());
        // The title color "#FF0000" must equal Color.RED.
        assertEquals(Color.RED, main.title.getCurrentTextColor());
        assertEquals(Color.parseColor("#123456"), color(main.mNavigateLayout));
        assertEquals(Color.parseColor("#654321"), color(main.mTabHost.getTabWidget().getChildTabViewAt(0)));
        assertTrue(main.jsNavCallGone && main.jsTabCallGone);
        assertTrue(main.mDrawerLayout.isDrawerOpen(Gravity.LEFT));
        assertEquals("2", main.dynamicRightNavigation);
        assertTrue((main.getWindow().getDecorView().getSystemUiVisibility() & View.SYSTEM_UI_FLAG_FULLSCREEN) != 0);
        bridge.setNavBarAlpha("0.5", "0");
        bridge.controlSlide("1"); // locked closed
        idle(100);
        assertEquals(127, Color.alpha(color(main.mNavigateLayout)), 1); // 0.5 of 255, as ColorDrawable rounds
        assertFalse(main.mDrawerLayout.isDrawerOpen(Gravity.LEFT));
        bridge.controllNavigateLayout("1", "0"); // hidden bars come back
        bridge.controlBottomTabLayout("1", "0");
        // A longer idle than elsewhere is given before visibility is read.
        idle(500);
        assertEquals(View.VISIBLE, main.mNavigateLayout.getVisibility());
        assertEquals(View.VISIBLE, main.mTabHost.getVisibility());

        // With the flag turned off on the config instance, the call only shows a toast.
        AppConfig.getInstance(main).controlNavigateEnabled = false;
        bridge.controllNavigateLayout("1", "0");
        assertEquals("您没有开通此功能哦", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void bottomMenuChangesOneTab() {
        MainActivity main = startMain();
        TextView second = main.mTabHost.getTabWidget().getChildTabViewAt(1).findViewById(R.id.tab_title);
        float size = second.getTextSize();
        // itemId -1 is expected to change nothing; itemId 1 retitles the second tab, at index 1,
        // and keeps its text size.
        bridge(main).setBottomMenu("{\"itemId\":-1,\"title\":\"无\"}");
        bridge(main).setBottomMenu("{\"itemId\":1,\"title\":\"消息\"}");
        idle(100);
        assertEquals("消息", second.getText().toString());
        assertEquals(size, second.getTextSize(), 0.01);
    }

    @Test
    public void pageImagesOpenTheGalleryAndInjectOkAnswers() {
        MainActivity main = startMain();
        Bridge bridge = bridge(main);
        // injectOk answers appFinishiLoad with an empty argument.
        bridge.injectOk();
        assertEquals("javascript:appFinishiLoad('')", lastUrl(main));

        bridge.readImageUrl("https://example.com/a.png");
        bridge.readImageUrl("https://example.com/b.png");
        WebView view = AppTestSupport.webView(main);
        // The hit test reports the second image read above, so the gallery is expected to open at
        // index 1 of the two urls.
        shadowOf(view).setHitTestResult(ShadowWebView.createHitTestResult(
                WebView.HitTestResult.IMAGE_TYPE, "https://example.com/b.png"));
        bridge.openImage("");
        idle(100);
        Bundle gallery = shadowOf(main).getNextStartedActivity().getBundleExtra("bundle");
        assertEquals(1, gallery.getInt("index"));

        // showImages sends its list and its third argument on in the bundle, under list_image and
        // orientation.
        bridge.showImages(new String[]{"https://example.com/c.png"}, new String[]{"说明"}, "2");
        idle(100);
        Intent shown = shadowOf(main).getNextStartedActivity();
        assertEquals(Arrays.asList("https://example.com/c.png"),
                shown.getBundleExtra("bundle").getStringArrayList("list_image"));
        assertEquals("2", shown.getBundleExtra("bundle").getString("orientation"));
    }
}
