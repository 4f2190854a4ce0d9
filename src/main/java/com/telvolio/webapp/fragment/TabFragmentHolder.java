/*
 * Hosts one tab's stack of pages in a child fragment manager. An index WebFragment is added
 * without a back-stack entry, and addFragment pushes further pages on top of it. Each back-stack
 * change recomputes which child is on top and brings the ContainerEventBus and every WebFragment's
 * event bus in line with the stack. Tab reselection goes to whichever child is current, so every
 * child must implement TabReselectListener, and the stack code casts every child to WebFragment.
 */
package com.telvolio.webapp.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.telvolio.kjfvkht.R;
import com.telvolio.webapp.eventbus.ContainerEventBus;
import com.telvolio.webapp.eventbus.WebFragmentHook;
import com.telvolio.webapp.uiconfig.LayoutItem;

import java.util.List;

/**
 * Tab容器加载的统一封装
 *
 */
public class TabFragmentHolder extends Fragment implements FragmentManager.OnBackStackChangedListener, TabReselectListener {

    /**
     * Child manager of this fragment; every page of the tab lives here, and its stack changes
     * reach onBackStackChanged.
     */
    private FragmentManager fragmentManager;// 管理器
    /**
     * Top page of the stack, recomputed from the manager by getCurrentFragment and
     * onBackStackChanged.
     */
    public  Fragment currentFragment;// 当前展示的Tab

    private ContainerEventBus eventBus;// 负责与容器加载的对象交互
    private View containerView;// 容器
    private WebFragment webFragment;// 每个容器对应的一个加载web的fragment

    public TabFragmentHolder() {
    }

    public static TabFragmentHolder create() {
        TabFragmentHolder fragmentHolder = new TabFragmentHolder();
        return fragmentHolder;
    }

    /**
     * Builds the index WebFragment once per holder instance and hands it this holder's own
     * arguments; a holder rebuilt from saved state takes the one its child manager restored.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 获得容器内部的管理器,并注册栈信息改变的监听
        fragmentManager = FragmentManager.wrap(getChildFragmentManager());
        // Registered once per holder, so each push or pop below triggers onBackStackChanged.
        fragmentManager.addOnBackStackChangedListener(this);
        // 创建默认的fragment
        webFragment = (WebFragment) fragmentManager.findFragmentByTag("index");
        if (webFragment == null) {
            webFragment = WebFragment.newInstance();
            webFragment.setArguments(getArguments());
        }
        currentFragment = webFragment;
        // 创建消息分发中转站
        eventBus = new ContainerEventBus();
        // 注册对象到栈信息的监听器中,默认注册为首页
        eventBus.onCreateFragment(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // 销毁注册关系
        eventBus.onDestory();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // 如果容器是空的，必须要新加载，否则视图肯定存在
        if (containerView != null) {
            // A cached container is detached from its old parent before it is returned again,
            // because a View can have only one parent and adding it elsewhere would throw
            // IllegalStateException.
            ViewGroup parent = (ViewGroup) containerView.getParent();
            if (parent != null) {
                parent.removeView(containerView);
            }
        } else {
            containerView = inflater.inflate(R.layout.container_fragment, container, false);
        }
        // 注册消息监听,确保没有被移除事件注册关系
        // 主要为了页面在回收时,还需要监听事件,就必须在oncreateview中保证
        if (!eventBus.isRegist()) {
            eventBus.onCreateFragment(this);
        }
        return containerView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The index page is added only if the manager has not restored one, so no second copy
        // appears after recreation.
        if (fragmentManager.findFragmentByTag("index") == null) {
            showIndexFragment(webFragment);
        }
    }


    // **************************************************
    // 一. 添加fragment
    // **************************************************
    public void addFragment(Fragment addFragment) {
        // Each pushed page gets the tag "add" and a back-stack entry, so back removes it;
        // commitAllowingStateLoss lets the push run after state is saved, but then the change can
        // be lost on restore.
        fragmentManager.beginTransaction().add(R.id.container_layout, addFragment, "add").addToBackStack(null).commitAllowingStateLoss();
    }

    private void showIndexFragment(Fragment indexFragment) {
        // The index page has no back-stack entry, so back never pops it.
        fragmentManager.beginTransaction().add(R.id.container_layout, indexFragment, "index").commitAllowingStateLoss();
    }
    // **************************************************


    // **************************************************
    // 二. 获得当前显示的fragment
    // **************************************************
    public Fragment getCurrentFragment() {
        updateCurrentFragment();
        return currentFragment;
    }

    /**
     * 再次点击Tab时交给当前显示的页面
     */
    @Override
    public void onTabReselect(LayoutItem item, int index, boolean isRefresh) {
        ((TabReselectListener) getCurrentFragment()).onTabReselect(item, index, isRefresh);
    }

    private void updateCurrentFragment() {
        // With only the index page, the holder's own webFragment is current; with more, the last
        // entry wins, e.g. index plus two pushed pages gives size 3 and the entry at position 2.
        int size = fragmentManager.getFragments().size();
        if (size > 1) {
            currentFragment = fragmentManager.getFragments().get(fragmentManager.getFragments().size() - 1);
        } else {
            currentFragment = webFragment;
        }
    }
    // **************************************************



    // **************************************************
    // 三. 与activity及其他fragment交互处理
    // **************************************************
    /**
     * 堆栈关系发生了改变重新定位当前显示的fragment,返回键可能导致了销毁fragment,所以需要监听
     */
    @Override
    public void onBackStackChanged() {
        // 更新当前显示的fragment
        updateCurrentFragment();
        // 调整事件分发注册对象
        syncEventBus();
        // 更新返回按钮
        ((WebFragment) currentFragment).onBackStackChanged();
    }

    /**
     * 保证fragment事件总线与栈对象对应
     */
    private void syncEventBus() {
        List<Fragment> fragments = fragmentManager.getFragments();
        int size = fragments.size();
        // With at most one child, the current page's hook registers it again if it has dropped its
        // registration.
        if (size <= 1) {
            WebFragmentHook hook = (WebFragmentHook) ((WebFragment) currentFragment).getEventBus();
            if (!hook.isResit()) {
                ((WebFragment) currentFragment).getEventBus().onCreateFragment(currentFragment);
            }
        } else {
            // With more than one child, each child whose hook reports registered is unregistered,
            // the top one included; a child that is not a WebFragment makes the cast throw
            // ClassCastException.
            for (int i = 0; i < fragments.size(); i++) {
                WebFragmentHook hook = (WebFragmentHook) ((WebFragment) fragments.get(i)).getEventBus();
                if (hook.isResit()) {
                    ((WebFragment) fragments.get(i)).getEventBus().onDestory();
                }
            }
        }
    }
    // **************************************************
}
