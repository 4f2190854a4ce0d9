/*
 * Handles WeChat SDK responses for sharing, mini-program launch and login, routing each response
 * by its type. The share result is reduced to one of three PhotoResultHandler codes, the
 * mini-program's extMsg is sent as a local broadcast on MainActivity.XCX_ACTION, and the login
 * code or an error text goes to the LoginHelper singleton. Intent handling comes from
 * WXPayEntryActivity, whose onCreate and onNewIntent call this onResp; since super is not called,
 * pay responses only lead to finish() here.
 */
package com.telvolio.kjfvkht.wxapi;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.telvolio.webapp.activity.MainActivity;
import com.telvolio.webapp.manager.PhotoResultHandler;
import com.telvolio.webapp.social.LoginHelper;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

/**
 * 微信回应页: 登录、分享、打开小程序之后由微信打开, 回应按类型交给发起的页面;
 * 收取回应的方式与支付结果页相同
 */
public class WXEntryActivity extends WXPayEntryActivity {

    @Override
    public void onResp(BaseResp resp) {
        switch (resp.getType()) {
            case ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX:
                // ERR_OK maps to SHARE_OK and ERR_USER_CANCEL to SHARE_CANCEL; any other errCode,
                // such as a denied or failed send, maps to SHARE_FAIL.
                PhotoResultHandler.notifyShareResult(this, resp.errCode == BaseResp.ErrCode.ERR_OK ? PhotoResultHandler.SHARE_OK
                        : resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL ? PhotoResultHandler.SHARE_CANCEL : PhotoResultHandler.SHARE_FAIL);
                break;
            case ConstantsAPI.COMMAND_LAUNCH_WX_MINIPROGRAM:
                // 小程序返回的 extMsg 交给 openXCX 的回调
                Intent intent = new Intent(MainActivity.XCX_ACTION);
                // The cast holds because the type is COMMAND_LAUNCH_WX_MINIPROGRAM; the key
                // "extMsg" must match what the receiver reads.
                intent.putExtra("extMsg", ((WXLaunchMiniProgram.Resp) resp).extMsg);
                LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
                break;
            case ConstantsAPI.COMMAND_SENDAUTH:
                // 不改变 LoginHelper 中发起登录的 Activity
                if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
                    // The one-time auth code from SendAuth.Resp is what wxLogin works from.
                    LoginHelper.getInstance().wxLogin(((SendAuth.Resp) resp).code);
                } else if (resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL) {
                    LoginHelper.getInstance().onLoginError("取消微信登录");
                } else {
                    LoginHelper.getInstance().onLoginError("微信登录失败");
                }
                break;
        }
        // Every response type, including ones not matched above, closes this screen once handled.
        finish();
    }
}
