/*
 * Subscribes a tab container fragment to the default EventBus. On a "new_fragment" message it
 * pushes a fresh non-tab WebFragment for the message's URL onto that container. Registration
 * happens in onCreateFragment and is undone in onDestory, and the isRegistered checks make
 * repeated calls harmless.
 */
package com.telvolio.webapp.eventbus;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.telvolio.webapp.fragment.TabFragmentHolder;
import com.telvolio.webapp.fragment.WebFragment;
import com.telvolio.webapp.modes.EventBusMessage;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Tab容器的事件:网页要求打开新窗口("new_fragment")时在当前容器里压入一个新的WebFragment
 */
public class ContainerEventBus implements HookLifecycle {

    private TabFragmentHolder holder;

    @Override
    public void onCreateFragment(Fragment fragment) {
        // The cast throws ClassCastException for any fragment that is not a TabFragmentHolder.
        holder = (TabFragmentHolder) fragment;
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onDestory() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    public boolean isRegist() {
        return EventBus.getDefault().isRegistered(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EventBusMessage message) {
        // Only the holder of the tab on screen opens the window.
        if (!"new_fragment".equals(message.type) || holder == null || !holder.isResumed()) {
            return;
        }
        // With no holder arguments the tab index falls back to 0, and a missing key in a Bundle
        // also reads as 0.
        Bundle holderArgs = holder.getArguments();
        Bundle args = new Bundle();
        args.putString("url", (String) message.getObject());
        args.putString("titleText", "");
        // WebFragment reads its tab's config item by this index.
        args.putInt("tab_index", holderArgs != null ? holderArgs.getInt("tab_index") : 0);
        // These flags mark the page as a pushed window, neither a tab root nor a first load.
        args.putBoolean("is_tab", false);
        args.putBoolean("newFragment", true);
        args.putBoolean("isFirstLoad", false);
        WebFragment webFragment = WebFragment.newInstance();
        webFragment.setArguments(args);
        holder.addFragment(webFragment);
    }
}
