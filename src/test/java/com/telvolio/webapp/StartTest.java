/*
 * Checks the app's first run and its configuration under Robolectric. The splash hands over to the
 * main screen, which builds its tabs, loads the first tab's address and shows its title. Every
 * getter the app reads from the layout and part configuration returns the configured value, and
 * both parsers answer null when the XML cannot be read. RESET restores the shared singletons after
 * each test.
 */
package com.telvolio.webapp;

import static com.telvolio.webapp.AppTestSupport.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.widget.TextView;

import com.telvolio.kjfvkht.R;
import com.telvolio.webapp.activity.MainActivity;
import com.telvolio.webapp.activity.SplashActivity;
import com.telvolio.webapp.config.AppConfig;
import com.telvolio.webapp.uiconfig.LayoutConfig;
import com.telvolio.webapp.uiconfig.LayoutConfigParser;
import com.telvolio.webapp.uiconfig.LayoutItem;
import com.telvolio.webapp.uiconfig.PartConfigParser;
import com.telvolio.webapp.uiconfig.PartItem;
import com.telvolio.webapp.utils.PreferenceUtils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.xmlpull.v1.XmlPullParserException;

import java.lang.reflect.Proxy;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Rule
    public final TestRule reset = AppTestSupport.RESET;

    @Test
    public void firstLaunchGoesFromSplashToTheMainScreen() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        AppConfig.getInstance(app).launchTime = "0";
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Real time must pass for the Timer; idle then runs the main-thread work queued meanwhile.
        Thread.sleep(300); // the countdown ticks on a java.util.Timer
        idle(500);

        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // After the first launch, the isfirst preference holds the installed version code; it is
        // read back with 0 as its default.
        assertEquals(app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionCode,
                PreferenceUtils.get(app, "isfirst", 0));

        // MainActivity is built with the splash's own intent, as the system would start it.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        idle(500);
        // Three tabs, checked through the title views of the first and third.
        assertEquals(3, main.mTabHost.getTabWidget().getTabCount());
        assertEquals("首页", ((TextView) main.mTabHost.getTabWidget().getChildTabViewAt(0)
                .findViewById(R.id.tab_title)).getText().toString());
        assertEquals("我的", ((TextView) main.mTabHost.getTabWidget().getChildTabViewAt(2)
                .findViewById(R.id.tab_title)).getText().toString());
        // lastUrl idles 100 ms first, so the first tab's load request has been made.
        assertEquals("https://m.example.com/", AppTestSupport.lastUrl(main));
        AppTestSupport.pageLoaded(main); // the host's WebView fetches nothing, so the test plays its part
        // The title bar shows the first tab's text, not the title pageLoaded reports for the page.
        assertEquals("首页", main.title.getText().toString());
    }

    @Test
    public void layoutAndPartConfigArriveUnderTheGettersTheAppReads() {
        AppConfig config = AppConfig.getInstance(RuntimeEnvironment.getApplication());
        LayoutConfig ui = config.uiConfig;
        // Height, text size and colours come back as strings, while defaultIndex and style are
        // ints.
        assertEquals(0, ui.getTabBar().getDefaultIndex());
        assertEquals("50", ui.getTabBar().getHeight());
        assertEquals("12", ui.getTabBar().getTextSize());
        assertEquals("#666666", ui.getTabBar().getTextColor());
        assertEquals("#2196F3", ui.getTabBar().getTextSelectedColor());
        assertEquals("#FFFFFF", ui.getTabBar().getBackgroundColor());
        assertEquals("#EEEEEE", ui.getTabBar().getBackgroundSelectedColor());
        LayoutItem tab = ui.getTabBar().getItems().get(1);
        assertEquals(1, tab.getStyle());
        assertEquals("发现", tab.getText());
        assertEquals("tab_find_normal", tab.getIconDefault());
        assertEquals("tab_find_press", tab.getIconSelect());
        assertEquals("https://m.example.com/find", tab.getUrl());
        assertEquals("0", tab.getReselectType());

        // This is the second left-menu item; the text colour is read from the menu as a whole,
        // while divider colour and text size are per item.
        LayoutItem left = ui.getLeftConfig().getItems().get(1);
        assertEquals("清除缓存", left.getTitle());
        assertEquals("3", left.getSerialNum());
        assertEquals("menu_clear", left.getIcon());
        assertEquals("#DDDDDD", left.getDividerColor());
        assertEquals("16", left.getTextSize());
        assertEquals("#333333", ui.getLeftConfig().getTextColor());

        assertEquals("#DDDDDD", ui.getTopLeftMenu().getDividerColor());
        assertEquals("7", ui.getTopLeftMenu().getItems().get(0).getMenuFunction());
        assertEquals("扫一扫", ui.getTopRightMenu().getItems().get(1).getTitle());
        assertEquals("1", ui.getTopRightMenu().getItems().get(1).getMenuFunction());
        // A float menu item carries both a function code and a javascript: URL.
        assertEquals("11", ui.getFloatMenuItems().get(1).getBtnFunction());
        assertEquals("javascript:window.scrollTo(0,0);", ui.getFloatMenuItems().get(1).getBtnJs());

        // The first part rule pairs a wildcard URL pattern with the colour, title and refresh flag
        // it supplies.
        PartItem part = config.partConfig.items.get(0);
        assertEquals("*/find*", part.getUrlPattern());
        assertEquals("#4CAF50", part.getNavBarColor());
        assertEquals("发现页", part.getTitle());
        assertEquals("0", part.getRefreshEnable());
    }

    @Test
    public void parsersAnswerNullForXmlThatCannotBeRead() {
        final Context app = RuntimeEnvironment.getApplication();
        // Every call except close throws, so parsing fails at its first read while the parser can
        // still be closed.
        final XmlResourceParser broken = (XmlResourceParser) Proxy.newProxyInstance(
                getClass().getClassLoader(), new Class<?>[]{XmlResourceParser.class},
                (proxy, method, args) -> {
                    if (method.getName().equals("close")) {
                        return null;
                    }
                    throw new XmlPullParserException("broken");
                });
        // getXml returns the broken parser for any id, so neither parser reaches real XML.
        Context context = new ContextWrapper(app) {
            @Override
            public Resources getResources() {
                return new Resources(app.getAssets(), app.getResources().getDisplayMetrics(),
                        app.getResources().getConfiguration()) {
                    @Override
                    public XmlResourceParser getXml(int id) {
                        return broken;
                    }
                };
            }
        };
        // Both parsers turn the read failure into null instead of throwing.
        assertNull(LayoutConfigParser.parseLayoutConfig(context));
        assertNull(PartConfigParser.parsePartConfig(context));
        // The real context still parses, so the nulls above come from the unreadable XML alone.
        assertNotNull(LayoutConfigParser.parseLayoutConfig(app));
    }
}
