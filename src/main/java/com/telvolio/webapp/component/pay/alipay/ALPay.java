/*
 * Runs an Alipay payment for an order string already signed by the server, on a new thread because
 * payV2 blocks. The outcome goes to the page as a local broadcast with action
 * MainActivity.PAY_ACTION, whose "code" extra is the SDK's resultStatus string passed on
 * unchanged.
 */
package com.telvolio.webapp.component.pay.alipay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.alipay.sdk.app.PayTask;
import com.telvolio.webapp.activity.MainActivity;

import java.util.Map;

/**
 * 支付宝支付, 结果以 MainActivity.PAY_ACTION 广播交给网页
 */
public class ALPay {

    public ALPay() {
    }

    /**
     * @param orderInfo 服务端签好名的订单信息
     */
    public void pay2(final Context context, final String orderInfo) {
        // payV2 会阻塞, 不能在主线程调用
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The cast means pay2 must be given an Activity; any other Context throws
                // ClassCastException on the worker thread, and no result is broadcast.
                PayTask payTask = new PayTask((Activity) context);
                Map<String, String> result = payTask.payV2(orderInfo, true);
                // resultStatus: 9000 成功, 8000 处理中, 4000 失败, 6001 取消, 6002 网络错误
                Intent intent = new Intent(MainActivity.PAY_ACTION);
                intent.putExtra("code", result.get("resultStatus"));
                LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
            }
        }).start();
    }
}
