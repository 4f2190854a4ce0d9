package com.telvolio.webapp.component;

import android.app.Activity;
import android.os.Bundle;

/**
 * 扫码页的替身 (stand-in): 相机扫码是设备, 这里没有相机, 页面直接以 RESULT_CANCELED 关闭.
 * 真正的扫码结果以 RESULT_OK 交回, extras "callback" (打开时传入的回调) 和 "data" (扫码内容).
 */
public class QRScanActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Finishes at once with RESULT_CANCELED, so callers of open get a cancelled result for
        // 1000.
        setResult(RESULT_CANCELED);
        finish();
    }
}
