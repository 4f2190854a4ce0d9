/*
 * Launches MainActivity and checks the main screen the way a user meets it: bar alpha and layout,
 * the tab bar built from uiConfig, tab functions and reselect rules, the nav and floating menus,
 * the drawer, the back-key chain, recreation, and the menu and home keys. Tests edit AppConfig, or
 * the tab items in its uiConfig, before start, because the screen reads them while it is built.
 * Taps go through touch events or performClick. Results are read from started-activity intents,
 * popup windows, dialogs, toasts and the last URL the page loaded.
 */
package com.telvolio.webapp.main;

import static com.telvolio.webapp.AppTestSupport.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.flyco.systembar.SystemBarHelper;
import com.google.gson.Gson;
import com.telvolio.kjfvkht.R;
import com.telvolio.webapp.AppTestSupport;
import com.telvolio.webapp.activity.AboutActivity;
import com.telvolio.webapp.activity.MainActivity;
import com.telvolio.webapp.activity.WebActivity;
import com.telvolio.webapp.config.AppConfig;
import com.telvolio.webapp.constants.AppConstants;
import com.telvolio.webapp.modes.BottomMenu;
import com.telvolio.webapp.uiconfig.LayoutItem;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The main screen's bars, tab bar, menus, drawer and back key, used as the user would. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    @Rule
    public final TestRule reset = AppTestSupport.RESET;

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    private static AppConfig config() {
        return AppConfig.getInstance(app());
    }

    /**
     * Tab items come from the shared config's tab bar, so edits made here before start shape the
     * tabs that get built.
     */
    private static LayoutItem tab(int index) {
        return config().uiConfig.getTabBar().getItems().get(index);
    }

    /** The main screen, with the phone-state permission it asks for a second after start already given. */
    private static MainActivity start() {
        shadowOf(app()).grantPermissions("android.permission.READ_PHONE_STATE");
        return AppTestSupport.startMain();
    }

    /**
     * Only an ACTION_DOWN, at the view's top-left corner, is dispatched to the tab's child view.
     * The tab behaviour these tests check follows from that touch, with no click involved.
     */
    private static void touchTab(MainActivity main, int index) {
        long now = SystemClock.uptimeMillis();
        main.mTabHost.getTabWidget().getChildAt(index)
                .dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 0, 0, 0));
        idle(300);
    }

    private static PopupWindow latestPopup() {
        return shadowOf(app()).getLatestPopupWindow();
    }

    /**
     * Consumes the next started-activity intent and returns its class name, or null when nothing
     * was started.
     */
    private static String startedActivity(MainActivity main) {
        Intent next = shadowOf(main).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    @Test
    public void barsFollowTheAlphaConfigAndTheCopyrightOpensItsPage() {
        // Both the 0-255 alpha strings and the 0-1 opacity strings are set to half, 128 and 0.5,
        // and the nav background's alpha comes out as 128.
        config().navAlpha = "128";
        config().tabAlpha = "128";
        config().navOpacity = "0.5";
        config().tabOpacity = "0.5";
        AppConstants.copyrightUrl = "https://m.example.com/copyright";
        MainActivity main = start();

        View nav = main.findViewById(R.id.navLayout);
        assertEquals(128, nav.getBackground().getAlpha());
        // activity_main_full: the bars lie over the content
        assertTrue(main.mNavigateLayout.getParent().getParent() instanceof android.widget.FrameLayout);
        assertEquals(View.GONE, main.findViewById(R.id.navLine).getVisibility());
        View barHeight2 = main.findViewById(R.id.barHeight2);
        assertEquals(View.VISIBLE, barHeight2.getVisibility());
        // In this layout, barHeight2 is sized to twice the status bar height.
        assertEquals(2 * SystemBarHelper.getStatusBarHeight(main), barHeight2.getLayoutParams().height);
        // Masks off the alpha byte so only the title colour's RGB is compared, formatted as
        // #RRGGBB.
        assertEquals("#FFFFFF", String.format("#%06X", main.title.getCurrentTextColor() & 0xFFFFFF));

        main.copyright.performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("https://m.example.com/copyright", intent.getStringExtra("url"));
    }

    @Test
    public void tabBarIsBuiltFromLayoutConfig() {
        // Default index 1 makes the second tab current, so the first URL loaded is that tab's
        // /find. Style 2 on tab 0 hides its title and leaves only the icon.
        config().uiConfig.getTabBar().setDefIndex(1);
        tab(0).setStyle(2);
        MainActivity main = start();

        assertEquals(3, main.mTabHost.getTabWidget().getTabCount());
        assertEquals(1, main.mTabHost.getCurrentTab());
        assertEquals("https://m.example.com/find", AppTestSupport.lastUrl(main));
        View iconOnly = main.mTabHost.getTabWidget().getChildTabViewAt(0);
        assertEquals(View.GONE, iconOnly.findViewById(R.id.tab_title).getVisibility());
        TextView text = main.mTabHost.getTabWidget().getChildTabViewAt(2).findViewById(R.id.tab_title);
        assertEquals("我的", text.getText().toString());
        // Tab titles are 12 sp, so the expected pixel size is 12 times scaledDensity, compared
        // within 0.01.
        assertEquals(12f * app().getResources().getDisplayMetrics().scaledDensity, text.getTextSize(), 0.01f);
        assertEquals(View.VISIBLE, main.mTabHost.getTabWidget().getChildTabViewAt(2)
                .findViewById(R.id.ivTabIcon).getVisibility());
    }

    @Test
    public void tabFunctionsActOnTheCurrentPage() {
        // Touching tab 2, with function "6", calls goBack on the current page and leaves tab 0
        // selected. Touching tab 1, with function "2", starts AboutActivity.
        tab(1).setFunction("2");
        tab(2).setFunction("6");
        MainActivity main = start();
        WebView web = AppTestSupport.webView(main);
        shadowOf(web).setCanGoBack(true);

        touchTab(main, 2); // "goBack" through the event bus to the page on screen
        assertEquals(1, shadowOf(web).getGoBackInvocations());
        assertEquals(0, main.mTabHost.getCurrentTab());

        touchTab(main, 1);
        assertEquals(AboutActivity.class.getName(), startedActivity(main));
    }

    @Test
    public void subMenuTabListsItsItemsAndAnEmptyOneShowsNothing() {
        Gson gson = new Gson();
        // Both tabs get function "10", a sub-menu. Tab 1 gets two items and tab 2 none, so
        // touching tab 2 opens no popup.
        tab(1).setFunction("10");
        tab(2).setFunction("10");
        tab(1).getSubItems().add(gson.fromJson("{name:'订单',color:'#333333'}", BottomMenu.class));
        tab(1).getSubItems().add(gson.fromJson("{name:'收藏',color:'#333333'}", BottomMenu.class));
        MainActivity main = start();

        touchTab(main, 2);
        assertEquals(null, latestPopup());

        touchTab(main, 1);
        ListView list = latestPopup().getContentView().findViewById(R.id.lvActionMenus);
        assertTrue(latestPopup().isShowing());
        assertEquals(2, list.getAdapter().getCount());
        // Rows come from the adapter's getView, so row 1 shows 收藏, the second item added.
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("收藏", ((TextView) row.findViewById(R.id.tvMenuName)).getText().toString());
    }

    @Test
    public void reselectingATabFollowsItsReselectType() {
        // Tab 0 gets reselect type "2" after its page has moved to /other, and tab 1 gets type
        // "1".
        tab(0).setClickEvent("2");
        tab(1).setClickEvent("1");
        MainActivity main = start();
        WebView home = AppTestSupport.webView(main);
        home.loadUrl("https://m.example.com/other");

        touchTab(main, 0); // "2": back to the tab's URL
        assertEquals("https://m.example.com/", AppTestSupport.lastUrl(main));

        // setCurrentTab is used instead of a touch, so tab 1's rule is reached through tab changes
        // alone.
        main.mTabHost.setCurrentTab(1);
        idle(500);
        // The find tab's WebView is taken only after the first switch has let its page be created.
        WebView find = AppTestSupport.webView(main);
        main.mTabHost.setCurrentTab(0);
        idle(300);
        main.mTabHost.setCurrentTab(1); // "1": reload on coming back
        idle(300);
        assertEquals(1, shadowOf(find).getReloadInvocations());
    }

    @Test
    public void navDropDownMenuRowRunsItsFunction() {
        // Left nav function "12" opens a drop-down menu. Its second row, 关于, closes the menu and
        // starts AboutActivity.
        config().leftNavFunction = "12";
        MainActivity main = start();

        main.mLeftMenu.performClick();
        PopupWindow menu = latestPopup();
        ViewGroup rows = menu.getContentView().findViewById(R.id.topMenuRV);
        assertEquals(2, rows.getChildCount());
        TextView about = rows.getChildAt(1).findViewById(android.support.v4.R.id.text);
        assertEquals("关于", about.getText().toString());

        about.performClick();
        idle(300);
        assertFalse(menu.isShowing());
        assertEquals(AboutActivity.class.getName(), startedActivity(main));
    }

    @Test
    public void navButtonWithUnknownCodeOrEmptyMenuDoesNothing() {
        // An unknown code 99 on the left button and an empty top-right menu must both open no
        // popup and start no activity.
        config().leftNavFunction = "99";
        config().uiConfig.getTopRightMenu().getItems().clear();
        MainActivity main = start();

        main.mLeftMenu.performClick();
        main.share.performClick();
        idle(300);
        assertEquals(null, latestPopup());
        assertEquals(null, startedActivity(main));
    }

    @Test
    public void floatingMenuItemRunsItsScript() {
        MainActivity main = start();

        main.findViewById(R.id.suspensionRightBt).performClick();
        ViewGroup grid = latestPopup().getContentView().findViewById(R.id.topMenuRV);
        // The floating button's grid has two items. The second one closes the popup and loads a
        // scroll-to-top script wrapped in javascript:(!function(){...}()).
        assertEquals(2, grid.getChildCount());
        grid.getChildAt(1).findViewById(R.id.imageView).performClick();
        assertFalse(latestPopup().isShowing());
        assertEquals("javascript:(!function(){javascript:window.scrollTo(0,0);}())", AppTestSupport.lastUrl(main));
    }

    @Test
    public void drawerOpensWithItsMenuAndAnItemActsOnThePage() {
        MainActivity main = start();
        WebView web = AppTestSupport.webView(main);

        main.mLeftMenu.performClick(); // left nav "9"
        idle(1000);
        assertTrue(main.mDrawerLayout.isDrawerOpen(Gravity.LEFT));
        View content = main.mDrawerLayout.getChildAt(0);
        // While the drawer is open, the content behind it is scaled to 0.8.
        assertEquals(0.8f, content.getScaleX(), 0.01f);
        ListView list = main.findViewById(R.id.listView);
        assertEquals(4, list.getAdapter().getCount());
        View row = list.getAdapter().getView(3, null, list);
        assertEquals("刷新", ((TextView) row.findViewById(android.support.v4.R.id.text)).getText().toString());

        // Row 3, 刷新, reloads the page once and closes the drawer.
        list.performItemClick(row, 3, 3);
        idle(1000);
        assertEquals(1, shadowOf(web).getReloadInvocations());
        assertFalse(main.mDrawerLayout.isDrawerOpen(Gravity.LEFT));
    }

    @Test
    public void backPopsTheWindowThenWalksHistoryThenAsksToQuit() {
        MainActivity main = start();
        WebView web = AppTestSupport.webView(main);
        AppTestSupport.bridge(main).createWindows("https://m.example.com/new");
        idle(500);
        assertNotSame(web, AppTestSupport.webView(main));

        // The first back pops the window opened by createWindows, making the original WebView
        // current again.
        main.onBackPressed();
        idle(500);
        assertSame(web, AppTestSupport.webView(main));

        shadowOf(web).setCanGoBack(true);
        main.onBackPressed();
        assertEquals(1, shadowOf(web).getGoBackInvocations());

        // With no history left, back shows the press-again toast. After exitMode is set to "0",
        // the next back shows a dialog instead.
        shadowOf(web).setCanGoBack(false);
        main.onBackPressed();
        assertEquals("再按一次退出应用", ShadowToast.getTextOfLatestToast());
        config().exitMode = "0";
        main.onBackPressed();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void aRecreatedScreenUsesTheRestoredPageOfItsTab() {
        // Built directly with setup instead of start, so no phone-state permission is granted.
        // After recreate, the restored fragment must be added and show the first tab's URL.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        idle(500);
        controller.recreate();
        idle(500);
        assertTrue(controller.get().getWebFragment().isAdded());
        assertEquals("https://m.example.com/", AppTestSupport.lastUrl(controller.get()));
    }

    @Test
    public void menuAndHomeKeysReachThePage() {
        MainActivity main = start();

        // The menu key makes the page run onTask(), and a close-system-dialogs broadcast with
        // reason homekey makes it run onHome().
        main.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        assertEquals("javascript:onTask();", AppTestSupport.lastUrl(main));
        app().sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"));
        assertEquals("javascript:onHome();", AppTestSupport.lastUrl(main));
    }
}
