/*
 * Receives WeChat callbacks: onCreate and onNewIntent pass the intent to the SDK, which calls
 * onReq or onResp. Only pay results are forwarded, as a local broadcast on MainActivity.PAY_ACTION
 * carrying errCode as a string; the screen then finishes. WXEntryActivity reuses this intent
 * handling and overrides onResp.
 */
package com.telvolio.kjfvkht.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

import com.telvolio.kjfvkht.R;
import com.telvolio.webapp.activity.MainActivity;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * 微信支付结果页: 微信支付完成后打开, 结果 (errCode: 0 成功, -1 失败, -2 取消) 以 PAY_ACTION 广播交给网页
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    private IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The app id comes from the WX_APP_ID string resource.
        api = WXAPIFactory.createWXAPI(this, getString(R.string.WX_APP_ID));
        // handleIntent returns false when the intent is not a WeChat callback, so the screen
        // closes without anything to handle.
        if (!api.handleIntent(getIntent(), this)) {
            finish();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent() returning the newest callback rather than the one that
        // created the screen.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            Intent intent = new Intent(MainActivity.PAY_ACTION);
            // The code is sent as text, e.g. errCode -2 (cancelled) becomes "-2".
            intent.putExtra("code", String.valueOf(resp.errCode));
            LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        }
        // Closes for every response type, not just pay results.
        finish();
    }
}
