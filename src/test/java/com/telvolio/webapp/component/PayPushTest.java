/*
 * Covers the page's pay, mini program and push tag calls and how their answers reach the page.
 * Some answers arrive off the main thread, so answer polls lastUrl up to 50 times, 20 ms apart,
 * about one second in all, until it changes. WeChat responses are fed in through
 * AppTestSupport.answerFromWechat, with the callback name set on a static field by the test. After
 * each test the pay status, the static callback name and the push context are cleared, since
 * statics outlive the activity.
 */
package com.telvolio.webapp.component;

import static com.telvolio.webapp.AppTestSupport.bridge;
import static com.telvolio.webapp.AppTestSupport.idle;
import static com.telvolio.webapp.AppTestSupport.lastUrl;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;


import com.alipay.sdk.app.PayTask;
import com.telvolio.kjfvkht.wxapi.WXEntryActivity;
import com.telvolio.kjfvkht.wxapi.WXPayEntryActivity;
import com.telvolio.webapp.AppTestSupport;
import com.telvolio.webapp.activity.MainActivity;
import com.telvolio.webapp.config.AppConfig;
import com.telvolio.webapp.constants.AppConstants;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PayPushTest {

    @Rule
    public final TestRule reset = AppTestSupport.RESET;

    @After
    public void clearPayAndPushState() throws Exception {
        // Clears the status a test set, so the next test starts with none.
        PayTask.setResultStatus(null);
        // clearStatic empties the named static fields, which would otherwise carry over to later
        // tests.
        AppTestSupport.clearStatic(MainActivity.class, "jsCallbackMethod");
        AppTestSupport.clearStatic(PushComponent.class, "hwContext");
    }

    /** The page's answer to a bridge call that the app answers off the main thread. */
    private static String answer(MainActivity main, Runnable pageCall) throws InterruptedException {
        String before = lastUrl(main);
        pageCall.run();
        // The loop stops as soon as the url changes; after 50 tries without a change it returns
        // the old url and the assertion fails.
        for (int i = 0; i < 50 && before.equals(lastUrl(main)); i++) {
            Thread.sleep(20);
        }
        return lastUrl(main);
    }

    @Test
    public void alipayAnswersUnpaidUnlessTheServicePaid() throws Exception {
        MainActivity main = AppTestSupport.startMain();
        // With no status set the pay answers 6001; after setResultStatus("9000") it answers 9000
        // to the new callback name.
        assertEquals("javascript:paid('6001')", answer(main, () -> bridge(main).pay("app_id=1&sign=s", "ALIPAY", "paid")));
        PayTask.setResultStatus("9000");
        assertEquals("javascript:paid2('9000')", answer(main, () -> bridge(main).pay("app_id=1&sign=s", "ALIPAY", "paid2")));
    }

    @Test
    public void wechatPayResponseAnswersThePage() {
        MainActivity main = AppTestSupport.startMain();
        // Without the WeChat client installed the call shows a toast and answers -1 at once.
        bridge(main).pay("{\"partnerid\":\"1\"}", "WEIXIN", "wxPaid");
        assertEquals("您还未安装微信客户端", ShadowToast.getTextOfLatestToast());
        assertEquals("javascript:wxPaid('-1')", lastUrl(main));

        // WeChat, after a payment the page started, opens <package>.wxapi.WXPayEntryActivity with its response
        MainActivity.jsCallbackMethod = "wxPaid2";
        PayResp resp = new PayResp();
        resp.errCode = BaseResp.ErrCode.ERR_OK;
        // ERR_OK is 0 in the response, and the page receives it as '0' under the static callback
        // name.
        WXPayEntryActivity entry = AppTestSupport.answerFromWechat(WXPayEntryActivity.class, resp);
        assertEquals("javascript:wxPaid2('0')", lastUrl(main));
        assertTrue(entry.isFinishing());
    }

    @Test
    public void payRefusesWhatThePageLeftOut() {
        MainActivity main = AppTestSupport.startMain();
        String before = lastUrl(main);
        // An unknown pay type and an empty callback each show a toast, and neither answers the
        // page.
        bridge(main).pay("order", "UNIONPAY", "cb");
        assertEquals("未识别的支付类型!", ShadowToast.getTextOfLatestToast());
        bridge(main).pay("order", "ALIPAY", "");
        assertEquals("支付完成之后回调方法不能为空！", ShadowToast.getTextOfLatestToast());
        assertEquals(before, lastUrl(main));
    }

    @Test
    public void miniProgramNeedsWechatAndItsAnswerReachesTheCallback() {
        MainActivity main = AppTestSupport.startMain();
        bridge(main).openXCX("gh_0123456789ab", "pages/index", "0", "back");
        idle(100);
        assertEquals("您还未安装微信客户端", ShadowToast.getTextOfLatestToast());

        AppConstants.jsCallbackMethod = "back"; // as openXCX keeps it when WeChat is there
        WXLaunchMiniProgram.Resp resp = new WXLaunchMiniProgram.Resp();
        resp.extMsg = "来自小程序";
        AppTestSupport.answerFromWechat(WXEntryActivity.class, resp);
        assertEquals("javascript:back('来自小程序')", lastUrl(main));
    }

    @Test
    public void jpushTagRegistrationAnswersThePage() {
        MainActivity main = AppTestSupport.startMain();
        // The push type follows the manufacturer: the default build gives "1", and the two
        // manufacturers set in the tests below give "2" and "3".
        assertEquals("1", AppConfig.getInstance(RuntimeEnvironment.getApplication()).pushType);
        bridge(main).registerPushTag("vip,news", "tagged");
        assertEquals("javascript:tagged('1')", lastUrl(main));
    }

    @Test
    public void xiaomiTagRegistrationAnswersThePage() {
        ShadowBuild.setManufacturer("Xiaomi");
        MainActivity main = AppTestSupport.startMain();
        assertEquals("2", AppConfig.getInstance(RuntimeEnvironment.getApplication()).pushType);
        bridge(main).registerPushTag("vip,news", "subscribed");
        assertEquals("javascript:subscribed('1')", lastUrl(main));
    }

    @Test
    public void huaweiTokenReachesThePageCallback() throws Exception {
        ShadowBuild.setManufacturer("HUAWEI");
        MainActivity main = AppTestSupport.startMain();
        assertEquals("3", AppConfig.getInstance(RuntimeEnvironment.getApplication()).pushType);
        String token = answer(main, () -> bridge(main).getToken("gotToken"));
        // The token answer must be exactly 32 lowercase hex characters.
        assertTrue(token, token.matches("javascript:gotToken\\('[0-9a-f]{32}'\\)"));
    }
}
