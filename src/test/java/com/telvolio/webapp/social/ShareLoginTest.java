/*
 * Exercises sharing and third-party sign-in from the page bridge: the share panel, WeChat, QQ and
 * Weibo shares, multi-image system share, and QQ, Weibo and WeChat logins. Client apps are
 * simulated by installing bare packages, by feeding activity results or new intents back to the
 * main screen, and by AppTestSupport.answerFromWechat for WeChat's entry activity. Callbacks are
 * checked through the page's last loaded URL. The helpers keep callbacks and handlers in static
 * fields, so the After method clears them between tests.
 */
package com.telvolio.webapp.social;

import static com.telvolio.webapp.AppTestSupport.bridge;
import static com.telvolio.webapp.AppTestSupport.idle;
import static com.telvolio.webapp.AppTestSupport.lastUrl;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.res.Resources;
import android.net.Uri;
import android.widget.ListView;

import com.telvolio.kjfvkht.R;
import com.telvolio.kjfvkht.wxapi.WXEntryActivity;
import com.telvolio.webapp.AppTestSupport;
import com.telvolio.webapp.activity.MainActivity;
import com.telvolio.webapp.component.WeiboComponent;
import com.telvolio.webapp.config.AppConfig;
import com.telvolio.webapp.component.qq.TencentComponent;
import com.telvolio.webapp.manager.PhotoResultHandler;
import com.telvolio.webapp.modes.LoginItem;
import com.telvolio.webapp.modes.ShareItem;
import com.telvolio.webapp.utils.ThirdPartyHelper;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.ServerSocket;
import java.util.Arrays;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

@RunWith(RobolectricTestRunner.class)
public class ShareLoginTest {

    @Rule
    public final TestRule reset = AppTestSupport.RESET;

    @After
    public void clearSingletons() throws Exception {
        // Each static is cleared by name; a handler or callback left over from one test could
        // otherwise answer in the next.
        AppTestSupport.clearStatic(PhotoResultHandler.class, "instance");
        AppTestSupport.clearStatic(LoginHelper.class, "instance");
        AppTestSupport.clearStatic(ThirdPartyHelper.class, "callbackMethod");
        AppTestSupport.clearStatic(TencentComponent.class, "listener");
        AppTestSupport.clearStatic(WeiboComponent.class, "shareHandler");
        AppTestSupport.clearStatic(WeiboComponent.class, "ssoHandler");
    }

    /** The main screen on a device that has these apps. */
    private static ActivityController<MainActivity> startWith(String... apps) {
        // A bare PackageInfo per name is enough for the share and login paths to treat that client
        // as installed.
        for (String app : apps) {
            PackageInfo info = new PackageInfo();
            info.packageName = app;
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
        }
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        idle(500);
        // Empties the started-activity list, so the next getNextStartedActivity returns only what
        // the test itself triggers.
        while (shadowOf(controller.get()).getNextStartedActivity() != null) {
            // the start's permission requests
        }
        return controller;
    }

    /** The activity as an app built with these keys left empty. */
    private static Context withoutKeys(final Activity main, final Integer... emptyKeys) {
        // Only getString is changed. Ids listed in emptyKeys read as the empty string, and every
        // other id falls through to the activity's own string.
        return new ContextWrapper(main) {
            @Override
            public Resources getResources() {
                return new Resources(main.getAssets(), main.getResources().getDisplayMetrics(),
                        main.getResources().getConfiguration()) {
                    @Override
                    public String getString(int id) {
                        // id is boxed to Integer, so contains compares by value against the listed
                        // resource ids.
                        return Arrays.asList(emptyKeys).contains(id) ? "" : main.getString(id);
                    }
                };
            }
        };
    }

    @Test
    public void panelListsThePlatformsWhoseKeysAreSetAndCopyCopiesTheUrl() {
        MainActivity main = AppTestSupport.startMain();
        // With the QQ and Weibo keys blanked, four rows remain: the two WeChat entries, open in
        // browser and copy link.
        ThirdPartyHelper.share(withoutKeys(main, R.string.QQ_APP_ID, R.string.SINA_APP_KEY),
                new ShareItem("标题", "内容", "", "https://m.example.com/a", "cb"), 0);
        AlertDialog panel = ShadowAlertDialog.getLatestAlertDialog();
        ListView list = panel.getListView();
        String[] names = new String[list.getCount()];
        for (int i = 0; i < names.length; i++) {
            names[i] = list.getItemAtPosition(i).toString();
        }
        assertArrayEquals(new String[]{"微信好友", "微信朋友圈", "在浏览器中打开", "复制链接"}, names);
        // Row 3 is the last one, copy link. It puts the target URL on the clipboard and shows a
        // toast.
        shadowOf(panel).clickOnItem(3);
        ClipboardManager clipboard = (ClipboardManager) main.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("https://m.example.com/a", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("复制成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void wechatShareAnswersReachThePage() {
        MainActivity main = AppTestSupport.startMain();
        // No WeChat package is installed here, so the share fails at once with a toast and answers
        // '2'.
        bridge(main).share("{\"title\":\"标题\",\"content\":\"内容\",\"targetUrl\":\"https://m.example.com/a\","
                + "\"platform\":\"WEIXIN\",\"callbackMethod\":\"shareDone\"}");
        idle(100);
        assertEquals("您还未安装微信客户端", ShadowToast.getTextOfLatestToast());
        assertEquals("javascript:shareDone('2')", lastUrl(main)); // 2 = failed
        SendMessageToWX.Resp shared = new SendMessageToWX.Resp();
        shared.errCode = BaseResp.ErrCode.ERR_OK;
        AppTestSupport.answerFromWechat(WXEntryActivity.class, shared); // WeChat's answer, once it is there
        assertEquals("javascript:shareDone('1')", lastUrl(main)); // 1 = shared

        // Empty content is refused with a toast; the call gives no platform or callback.
        bridge(main).share("{\"title\":\"标题\",\"content\":\"\"}");
        assertEquals("分享内容不能为空！", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void qqAndWeiboShareResultsReachThePage() {
        // Both clients are installed, so the QQ and Weibo shares launch their apps.
        ActivityController<MainActivity> controller = startWith("com.tencent.mobileqq", "com.sina.weibo");
        MainActivity main = controller.get();
        bridge(main).share("{\"title\":\"标题\",\"content\":\"内容\",\"platform\":\"QQ\",\"callbackMethod\":\"qqDone\"}");
        idle(100);
        Intent toQq = shadowOf(main).getNextStartedActivity();
        // A key_response of "{}" counts as a completed share.
        shadowOf(main).receiveResult(toQq, Activity.RESULT_OK, new Intent().putExtra("key_response", "{}"));
        assertEquals("javascript:qqDone('1')", lastUrl(main)); // 1 = shared

        bridge(main).share("{\"title\":\"标题\",\"content\":\"内容\",\"platform\":\"SINA\",\"callbackMethod\":\"wbDone\"}");
        idle(100);
        assertEquals("com.sina.weibo", shadowOf(main).getNextStartedActivity().getPackage());
        // Weibo's answer reaches the main screen as a new intent, and errcode 1 becomes '0'.
        controller.newIntent(new Intent().putExtra("_weibo_resp_errcode", 1)); // Weibo's answer
        assertEquals("javascript:wbDone('0')", lastUrl(main)); // 0 = cancelled
    }

    @Test
    public void shareMultiImageHandsTheDownloadedFilesToTheSystemShare() throws Exception {
        MockWebServer server = new MockWebServer();
        server.enqueue(new MockResponse().setBody("png1"));
        server.enqueue(new MockResponse().setBody("png2"));
        MainActivity main = AppTestSupport.startMain();
        // The images download off the main thread, so the loop polls up to 50 times for the
        // chooser.
        bridge(main).shareMultiImage(new String[]{server.url("/a.png").toString(), server.url("/b.png").toString()}, "两张图");
        Intent chooser = null;
        for (int i = 0; i < 50 && chooser == null; i++) {
            Thread.sleep(50);
            idle(50);
            chooser = shadowOf(main).getNextStartedActivity();
        }
        // This test owns its server, so it shuts it down itself once the chooser has been
        // captured.
        server.shutdown();
        // The chooser wraps the send intent in EXTRA_INTENT, carrying the text and one stream URI
        // per downloaded image.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("两张图", send.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals(2, send.<Uri>getParcelableArrayListExtra(Intent.EXTRA_STREAM).size());
    }

    @Test
    public void qqLoginSuccessLoadsTheForwardUrlWithPlatformAndOpenid() {
        MainActivity main = startWith("com.tencent.mobileqq").get();
        // A forwardurl instead of a callbackMethod makes a successful sign-in load that URL with
        // sign-in parameters.
        bridge(main).login("{\"platform\":\"QQ\",\"forwardurl\":\"https://m.example.com/login\"}");
        idle(100);
        Intent toQq = shadowOf(main).getNextStartedActivity();
        // QQ answers as its sign-in service does
        shadowOf(main).receiveResult(toQq, Activity.RESULT_OK,
                new Intent().putExtra("key_response", "{\"openid\":\"OPEN1\",\"access_token\":\"a b\"}"));
        String url = lastUrl(main);
        // platform comes first, then openid, and the space in the token is form-encoded as a plus.
        assertTrue(url, url.startsWith("https://m.example.com/login?platform=QQ&openid=OPEN1&"));
        assertTrue(url, url.contains("&access_token=a+b&"));
    }

    @Test
    public void weiboSsoResultAnswersThePageCallbackOnce() {
        MainActivity main = startWith("com.sina.weibo").get();
        // The callbackMethod form answers with a javascript call whose argument is a JSON string
        // with escaped quotes.
        bridge(main).login("{\"platform\":\"SINA\",\"callbackMethod\":\"loggedIn\"}");
        idle(100);
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putExtra("access_token", "TOKEN").putExtra("uid", "U1"));
        String answer = lastUrl(main);
        assertTrue(answer, answer.startsWith("javascript:loggedIn('{")
                && answer.contains("\\\"platform\\\":\\\"SINA\\\"") && answer.contains("\\\"openid\\\":\\\"U1\\\""));
        // every page gets the broadcast; the sign-in is answered once
        WeiboComponent.handleLoginResult(main, "U2", "TOKEN", null);
        // A second result with uid U2 leaves the last URL unchanged, so the callback ran only
        // once.
        assertEquals(answer, lastUrl(main));
    }

    @Test
    public void loginFailuresToast() throws Exception {
        MainActivity main = AppTestSupport.startMain();
        bridge(main).login("{\"platform\":\"WEIXIN\",\"forwardurl\":\"https://m.example.com/login\"}");
        idle(100);
        // WeChat sign-in with no WeChat package installed shows the same not-installed toast as
        // sharing.
        assertEquals("您还未安装微信客户端", ShadowToast.getTextOfLatestToast());
        // WeChat's sign-in answer whose code can't be traded: nothing listens where the address points
        try (ServerSocket closed = new ServerSocket(0)) {
            // The socket closes when the try block ends, so no one listens on that port and the
            // code exchange fails to connect.
            AppConfig.getInstance(main).wxAccessTokenUrl = "http://localhost:" + closed.getLocalPort() + "/sns/oauth2/access_token";
        }
        // Recorded before the answer; an unchanged last URL afterwards shows the failed exchange
        // loads nothing.
        String before = lastUrl(main);
        SendAuth.Resp signedIn = new SendAuth.Resp();
        signedIn.errCode = BaseResp.ErrCode.ERR_OK;
        signedIn.code = "CODE1";
        AppTestSupport.answerFromWechat(WXEntryActivity.class, signedIn);
        // Polls up to 50 times, 20 ms apart, for the failure toast from the background exchange.
        for (int i = 0; i < 50 && !"微信登录失败".equals(ShadowToast.getTextOfLatestToast()); i++) {
            Thread.sleep(20);
            idle(20);
        }
        assertEquals("微信登录失败", ShadowToast.getTextOfLatestToast());
        assertEquals(before, lastUrl(main));

        LoginItem item = new LoginItem();
        item.platform = "QQ";
        item.forwardurl = "https://m.example.com/login";
        // With QQ_APP_ID blank, login returns false and toasts about the key configuration.
        assertFalse(ThirdPartyHelper.login(withoutKeys(main, R.string.QQ_APP_ID), null, item));
        assertEquals("请检查QQ_APP_ID或者QQ_AppSecret是否配置正确", ShadowToast.getTextOfLatestToast());
    }
}
