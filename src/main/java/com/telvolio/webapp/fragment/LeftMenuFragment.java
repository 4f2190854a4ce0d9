/*
 * Builds the left drawer menu. Once the host activity is created, it moves the logo strip below
 * the status bar and fills it, then binds the configured menu items from mAppConfig into a
 * ListView through an anonymous ItemAdapter that styles each row's icon, divider, text size,
 * alignment and color. A click reads the item's serial number and then posts a string command on
 * the default EventBus, starts another activity, or calls the host MainActivity captured in
 * onAttach. onCreateView must run before initView, because the logo setup reads rootView. The
 * interface overrides after onActivityCreated have empty bodies.
 */
package com.telvolio.webapp.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.telvolio.kjfvkht.R;
import com.telvolio.webapp.activity.AboutActivity;
import com.telvolio.webapp.activity.MainActivity;
import com.telvolio.webapp.activity.WebActivity;
import com.telvolio.webapp.adapter.ItemAdapter;
import com.telvolio.webapp.adapter.ItemViewHolder;
import com.telvolio.webapp.constants.AppConstants;
import com.telvolio.webapp.uiconfig.LayoutItem;
import com.telvolio.webapp.uiconfig.MenuConfig;
import com.telvolio.webapp.utils.NoticeDialog;
import com.telvolio.webapp.utils.ResourceUtils;
import com.telvolio.webapp.views.CircleImageView;

import org.greenrobot.eventbus.EventBus;
import com.flyco.systembar.SystemBarHelper;

/**
 * 左边菜单
 *
 */
public class LeftMenuFragment extends BaseFragment {

    /**
     * Created on the first initMenuList call and kept when the view is rebuilt; its items are
     * replaced every time initMenuList runs.
     */
    protected ItemAdapter<LayoutItem> adapter;
    private ListView menuList;
    /**
     * Host activity cast in onAttach; row icons are resolved against it and several menu actions
     * call back into it.
     */
    private MainActivity activity;
    private TextView appNameView;
    /**
     * Set in onCreateView; initLogoLayout looks its views up here rather than through getView().
     */
    private View rootView;

    @Override
    protected void initTitle() {

    }

    @Override
    protected void initView() {
        // Both steps need the view tree that onCreateView returned, which is why initView is only
        // called from onActivityCreated.
        initLogoLayout();
        initMenuList();
    }

    private void initLogoLayout() {
        // 是否显示logo
        boolean showLogo = mAppConfig.showLeftLogo;
        LinearLayout logoLayout = rootView.findViewById(R.id.layout_icon);
        // The status bar height becomes the logo block's top margin, e.g. a 24 px status bar gives
        // a 24 px margin, so the block starts below that area.
        int statusBarHeight = SystemBarHelper.getStatusBarHeight(getContext());
        // The cast assumes layout_icon sits in a LinearLayout parent; requestLayout makes the new
        // margin take effect.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) logoLayout.getLayoutParams();
        layoutParams.topMargin = statusBarHeight;
        logoLayout.requestLayout();
        CircleImageView logoImage = rootView.findViewById(R.id.imageView2);
        // 如果设置了不显示，则隐藏
        if (!showLogo) {
            logoLayout.setVisibility(View.GONE);
        } else {
            logoImage.setCircleImageView(mAppConfig.leftLogo);
        }
    }

    private void initMenuList() {
        MenuConfig menu = mAppConfig.uiConfig.getLeftConfig();

        // An empty configured color falls back to white; a non-empty value that Color.parseColor
        // cannot read makes it throw IllegalArgumentException.
        String defaultColor = TextUtils.isEmpty(menu.getTextColor()) ? "#ffffff" : menu.getTextColor();
        // 选中的箭头
        getResources().getDrawable(R.mipmap.right_indicator).mutate();

        // getView() is non-null here because this runs from onActivityCreated, which comes after
        // onCreateView.
        menuList = getView().findViewById(R.id.listView);
        appNameView = getView().findViewById(R.id.leftAppName);
        // 加载配置中的文字颜色
        appNameView.setTextColor(Color.parseColor(defaultColor));
        if (adapter == null) {
            // convert runs for every row the ListView binds, recycled rows included, so a row
            // keeps the state left by an earlier item wherever a branch below does not set it.
            adapter = new ItemAdapter<LayoutItem>(getActivity(), R.layout.left_item) {

                @Override
                protected void convert(ItemViewHolder helper, LayoutItem item) {
                    helper.setText(android.support.v4.R.id.text, item.getTitle());
                    TextView textView = (TextView) helper.getView(android.support.v4.R.id.text);
                    View divider = helper.getView(R.id.ivDivider);
                    ImageView moreIndicator = (ImageView) helper.getView(R.id.ivMoreIndicator);
                    String moreDrawableName = item.getMoreIcon();
                    // With no indicator name the view stays INVISIBLE rather than GONE, so it
                    // still takes its space in the row.
                    if (TextUtils.isEmpty(moreDrawableName)) {
                        moreIndicator.setVisibility(View.INVISIBLE);
                    } else {
                        moreIndicator.setVisibility(View.VISIBLE);
                        // The image is swapped only when the lookup returns a value above -1;
                        // otherwise the indicator shows whatever image the view already held.
                        if (ResourceUtils.getImageResId(LeftMenuFragment.this.getContext(), moreDrawableName) > -1) {
                            moreIndicator.setImageResource(ResourceUtils.getImageResId(LeftMenuFragment.this.getContext(), moreDrawableName));
                        }
                    }
                    // 如果用户没有设置颜色,则不显示这条线
                    String dividerColor = item.getDividerColor();
                    if (TextUtils.isEmpty(dividerColor)) {
                        divider.setVisibility(View.GONE);
                    } else {
                        divider.setVisibility(View.VISIBLE);
                        // If parsing fails, the stack trace is printed and colorValue stays 0,
                        // which Android reads as fully transparent, so the divider takes its space
                        // but draws nothing.
                        int colorValue = 0;
                        try {
                            colorValue = Color.parseColor(dividerColor);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        divider.setBackgroundColor(colorValue);
                    }

                    String textSizeStr = item.getTextSize();
                    if (!TextUtils.isEmpty(textSizeStr)) {
                        // TextView.setTextSize(float) reads the value as sp, so "16" gives 16sp;
                        // the string must be numeric for Float.parseFloat.
                        textView.setTextSize(Float.parseFloat(textSizeStr));
                    }
                    // 只处理居中和居右,其他取值保持原有对齐
                    String textGravityState = item.getTextGravity();
                    if (!TextUtils.isEmpty(textGravityState)) {
                        switch (textGravityState) {
                            case "center":
                                textView.setGravity(Gravity.CENTER);
                                break;
                            case "right":
                                textView.setGravity(Gravity.RIGHT);
                                break;
                            default:
                                break;
                        }
                    } else {
                        // An empty value resets the text to LEFT, which clears an alignment a
                        // recycled row carried over from an earlier item.
                        textView.setGravity(Gravity.LEFT);
                    }

                    if (TextUtils.isEmpty(defaultColor)) {
                        textView.setTextColor(Color.WHITE);
                    } else {
                        // Every row uses the menu-wide defaultColor; the item has no color of its
                        // own here.
                        textView.setTextColor(Color.parseColor(defaultColor));
                    }

                    // Type 1 loads and shows the configured icon if it resolves, type 3 hides the
                    // icon view, any other type leaves it as it was.
                    switch (item.getType()) {
                        case 1:
                            // Resolved through the host activity from onAttach; the lookup is
                            // called once to test the result and again to load the drawable.
                            if (ResourceUtils.getImageResId(activity, item.getIcon()) > -1) {
                                Drawable iconDrawable = ContextCompat.getDrawable(activity,
                                        ResourceUtils.getImageResId(activity, item.getIcon()));
                                ImageView icon = (ImageView) helper.getView(R.id.ivLeftMenuIcon);
                                icon.setImageDrawable(iconDrawable);
                                icon.setVisibility(View.VISIBLE);
                            }
                            break;
                        case 3:
                            helper.getView(R.id.ivLeftMenuIcon).setVisibility(View.GONE);
                            break;
                    }
                }
            };
        }
        // Items are set again on every call, so a reused adapter shows the current config, and
        // notifyDataSetChanged redraws the rows.
        adapter.setItems(menu.getItems());
        menuList.setAdapter(adapter);
        adapter.notifyDataSetChanged();

        menuList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                LayoutItem item = adapter.getItem(position);
                // 10 is the fallback when getSerialNum is not numeric. It matches no case, so the
                // item goes to the default branch and its cmd, if any, is posted; 9 to 12 and
                // every other value without a case take the same path.
                int serialNum = 10;
                try {
                    serialNum = Integer.parseInt(item.getSerialNum());
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
                switch (serialNum) {
                    case 0:
                        // These string events go to EventBus subscribers; among all cases only 5,
                        // 6 and 7 also close the drawer.
                        EventBus.getDefault().post("share");
                        break;
                    case 1:
                        EventBus.getDefault().post("qrzxing");
                        break;
                    case 2:
                        Intent intent = new Intent(context, AboutActivity.class);
                        startActivity(intent);
                        break;
                    case 3:
                        EventBus.getDefault().post("clearCache");
                        break;
                    case 4://打开浏览器
                        activity.openBrowser();
                        break;
                    case 5:
                        EventBus.getDefault().post("goForward");
                        activity.closeLeftMenu();
                        break;
                    case 6:
                        EventBus.getDefault().post("goBack");
                        activity.closeLeftMenu();
                        break;
                    case 7:
                        EventBus.getDefault().post("reload");
                        activity.closeLeftMenu();
                        break;
                    case 8:
                        activity.quit();
                        break;
                    case 13:
                        // The web page opens only when both the notice title and the notice URL
                        // are set; the NoticeDialog below is created in either case.
                        if (!TextUtils.isEmpty(AppConstants.noticeTitle) && !TextUtils.isEmpty(AppConstants.noticeUrl)) {
                            Intent webIntent = new Intent(getContext(), WebActivity.class);
                            webIntent.putExtra("titleText", AppConstants.noticeTitle);
                            webIntent.putExtra("url", AppConstants.noticeUrl);
                            startActivity(webIntent);
                        }
                        new NoticeDialog(getContext(), false);
                        break;
                    default:
                        // 如果有cmd,把命令发往给mainactivity处理
                        if (TextUtils.isEmpty(item.getCmd())) {
                            // An item with neither a handled serial number nor a cmd does nothing
                            // on click.
                            return;
                        }
                        EventBus.getDefault().post(item.getCmd());
                        break;
                }
            }
        });
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Throws ClassCastException if the host activity is not a MainActivity.
        this.activity = (MainActivity) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.layout_left_menu, container, false);
        // A background image is set only when leftBgType is not "0" and the resource id is
        // positive; otherwise the layout's own background stays.
        if (!mAppConfig.leftBgType.equals("0") && mAppConfig.leftBgResId > 0) {
            ImageView leftBg = rootView.findViewById(R.id.leftBg);
            leftBg.setImageResource(mAppConfig.leftBgResId);
        }
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // The menu is built before the superclass call, and from here only, so initMenuList can
        // rely on getView() returning the inflated root.
        initView();
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    protected void initView(View contentView) {

    }

    @Override
    protected void initData() {

    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
    }

    @Override
    public void controlNavLeftMenu(String isLogin, String userName, String headPicPath) {

    }

    @Override
    public void controlLeftMenuLayout(String controlNavigation) {

    }

    @Override
    public void controlNavigatorLayout(String controlNavigator, String controlNavigation) {

    }

    @Override
    public void controlNavRightMenu(String showCalendar, String showfriendships, String showMessage) {

    }

    @Override
    public void controlBottomTabLayout(boolean isGone, String picStyle, String fontStyle) {

    }

    @Override
    public void onSetDrawerLayout(String drawerLayoutMode) {

    }

    @Override
    public void onCreenOrientation(String creenOrientationMode) {

    }

    @Override
    public void onAwakeOtherBrowser(String otherBrowser) {

    }

    @Override
    public void onHideState(String hide) {

    }

    @Override
    public void onImageClick(String encode) {

    }

    @Override
    public void onStepNum(String url) {

    }

    @Override
    public void onSetStateBarColor(String stateBarColor, String stateBarTextColor) {

    }

    @Override
    public void onHistoryBack() {

    }

    @Override
    public void onJsTitleName(String appName, String appLogo) {

    }

    @Override
    public void onJsRefreshEnable(String refreshEnable, String leftEnable) {

    }

    @Override
    public void onJsTabbarAlpha(String tabbarAlpha, String isNight) {

    }

    @Override
    public void onJsNavBarAlpha(String navBarAlpha, String isNight) {

    }

    @Override
    public void onTabBarColor(String tabBarColor, String tabBarLineColor) {

    }

    @Override
    public void onFingerprint(String url) {

    }
}
