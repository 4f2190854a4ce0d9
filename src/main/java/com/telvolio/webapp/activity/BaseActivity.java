/*
 * Base for the app's activities: onCreate fills the shared fields (config, context, Gson, loading
 * dialog), applies the screen orientation saved from the web page, registers the activity in
 * ActivityStack, and only then calls initView(). onDestroy removes it from the stack again, so the
 * stack holds activities from creation to destruction. setTranslucentStatus toggles the
 * translucent status bar flag on the window.
 */
package com.telvolio.webapp.activity;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.google.gson.Gson;
import com.telvolio.webapp.config.AppConfig;
import com.telvolio.webapp.fragment.LoadingDialog;
import com.telvolio.webapp.manager.ActivityStack;
import com.telvolio.webapp.utils.PreferenceUtils;

/**
 * Activity基类:初始化配置等公共字段,入栈后调用initView()
 */
public abstract class BaseActivity extends AppCompatActivity implements View.OnClickListener {

    protected AppConfig appConfig;
    protected Context context;
    protected Gson gson;
    protected LoadingDialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        appConfig = AppConfig.getInstance(this);
        context = this;
        gson = new Gson();
        loadingDialog = new LoadingDialog(this);
        // Orientation is requested before initView so the subclass builds its view with it already
        // set.
        restoreOrientation();
        // Paired with the remove in onDestroy.
        ActivityStack.getInstance().add(this);
        // Runs last so subclasses can use appConfig, gson and loadingDialog inside initView.
        initView();
    }

    @Override
    protected void onDestroy() {
        ActivityStack.getInstance().remove(this);
        super.onDestroy();
    }

    /**
     * 子类在此设置布局;这里不能调用setContentView,WebActivity在super.initView()之后还要requestWindowFeature
     */
    public void initView() {
    }

    /**
     * 网页设置过的屏幕方向(WebFragment.onCreenOrientation保存)
     */
    private void restoreOrientation() {
        // The saved value is a string: "0" sensor, "1" portrait, "2" landscape, "3" reverse
        // landscape; anything else, including the default "", leaves the orientation unchanged.
        String orientation = (String) PreferenceUtils.get(this, "js_orientation", "");
        if ("0".equals(orientation)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        } else if ("1".equals(orientation)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else if ("2".equals(orientation)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else if ("3".equals(orientation)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
        }
    }

    /**
     * 设置状态栏透明
     */
    protected void setTranslucentStatus(boolean on) {
        Window win = getWindow();
        WindowManager.LayoutParams winParams = win.getAttributes();
        final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        if (on) {
            // OR sets only the translucent-status bit and keeps other window flags.
            winParams.flags |= bits;
        } else {
            // AND with the inverted mask clears only that bit.
            winParams.flags &= ~bits;
        }
        win.setAttributes(winParams);
    }
}
