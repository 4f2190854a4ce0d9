package com.telvolio.webapp.component;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * 扫码页. 相机扫码是设备, 这里没有相机: 页面直接以 RESULT_CANCELED 关闭;
 * 只有测试用 setScanResult 给出的内容才以 RESULT_OK 交回 (extras "callback", "data").
 */
public class QRScanActivity extends Activity {

    private static String scanResult;

    /**
     * 测试用: 下一次扫码得到的内容
     */
    public static void setScanResult(String data) {
        scanResult = data;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (scanResult != null) {
            Intent data = new Intent();
            data.putExtra("callback", getIntent().getStringExtra("callback"));
            data.putExtra("data", scanResult);
            scanResult = null;
            setResult(RESULT_OK, data);
        } else {
            setResult(RESULT_CANCELED);
        }
        finish();
    }
}
