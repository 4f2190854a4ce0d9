/*
 * Base for the app's fragments: on attach it stores the context and the AppConfig instance, on
 * create it builds a LoadingDialog, and once the activity exists it runs the initTitle and then
 * initData hooks, which subclasses override as needed. Click handling and the web callback come
 * from the implemented interfaces, and a NavMenuConfig holds the items of the navigation popup
 * menu.
 */
package com.telvolio.webapp.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.telvolio.webapp.browser.listeners.WebViewJavaScripteCallback;
import com.telvolio.webapp.config.AppConfig;
import com.telvolio.webapp.utils.AppUtils;

import java.util.ArrayList;
import java.util.List;

import me.yokeyword.swipebackfragment.SwipeBackFragment;

/**
 * Fragment基类:配置、上下文、加载框和根视图;网页回调由子类实现
 */
public abstract class BaseFragment extends SwipeBackFragment implements View.OnClickListener, WebViewJavaScripteCallback {

    protected AppConfig mAppConfig;
    protected View mRootView;
    protected Context context;
    protected LoadingDialog loadingView;
    // 导航栏弹出菜单的配置(100 分享, 200 扫一扫)
    protected NavMenuConfig mNavMenuConfig = new NavMenuConfig();

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Set here because both subclasses read mAppConfig in onCreateView.
        this.context = context;
        mAppConfig = AppConfig.getInstance(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getActivity() is non-null here because onAttach has already run, so the dialog is bound
        // to the host activity.
        loadingView = new LoadingDialog(getActivity());
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // initView is not called here: LeftMenuFragment calls it itself and WebFragment uses initView(View).
        initTitle();
        // initData always runs after initTitle, in the same call.
        initData();
    }

    protected void initTitle() {
    }

    protected void initView() {
    }

    protected void initView(View view) {
    }

    protected void initData() {
    }

    @Override
    public void onClick(View v) {
    }

    /**
     * true 使用系统WebView(LocalBrowser),false 使用X5;与WebFragment选择布局的条件一致
     */
    protected boolean isLocalWebview() {
        return AppUtils.isLocalWebview(context);
    }

    public static class NavMenuConfig {
        /**
         * Starts empty; the getter hands out this same list, so callers add items straight into
         * it.
         */
        private List<NavMenuItem> navigtionMenu = new ArrayList<>();

        public List<NavMenuItem> getNavigtionMenu() {
            return navigtionMenu;
        }
    }

    public static class NavMenuItem {
        private int id;

        public NavMenuItem(int id) {
            this.id = id;
        }

        public int getId() {
            return id;
        }
    }
}
