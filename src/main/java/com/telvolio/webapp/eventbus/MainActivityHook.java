/*
 * Receives EventBus messages for MainActivity to turn a screenshot content observer on or off and
 * to trigger a vibration. It reads and writes the activity's contentObserver and startScreenshort
 * fields directly, so onCreateActivity must set the activity before any message arrives. Both
 * result methods always return false, leaving every request code to other handlers.
 */
package com.telvolio.webapp.eventbus;

import android.content.Context;
import android.content.Intent;
import android.os.Vibrator;

import com.telvolio.webapp.activity.MainActivity;
import com.telvolio.webapp.modes.EventBusMessage;
import com.telvolio.webapp.utils.ScreenshotUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * MainActivity级别的事件:截屏监听、震动;页面相关的事件由WebFragmentHook处理
 */
public class MainActivityHook {

    private MainActivity activity;

    public void onCreateActivity(MainActivity activity) {
        this.activity = activity;
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    /**
     * @return true 表示结果已处理;这里没有Activity级别的请求码
     */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    public boolean onActivityResutlForPermission(int requestCode, String[] permissions, int[] grantResults) {
        return false;
    }

    public void onDestory() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EventBusMessage message) {
        // Any existing observer is removed first, so repeating arg 1 replaces the observer instead
        // of stacking a second one.
        if ("screenshort".equals(message.type)) {
            // arg 1 开启截屏监听(截屏图片路径交给网页回调object), 0 关闭
            if (activity.contentObserver != null) {
                ScreenshotUtils.unregisterObserver(activity.getContentResolver(), activity.contentObserver);
                activity.contentObserver = null;
            }
            // Any arg other than 1 leaves listening off.
            activity.startScreenshort = message.arg == 1;
            if (activity.startScreenshort) {
                activity.contentObserver = ScreenshotUtils.registerObserver(activity, (String) message.getObject());
            }
        } else if ("vibrator".equals(message.type)) {
            Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
            if (vibrator != null) {
                // This is the single-duration call, vibrating for 500 ms.
                vibrator.vibrate(500);
            }
        }
    }
}
