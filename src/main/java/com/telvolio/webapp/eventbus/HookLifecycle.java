/*
 * Implemented by ContainerEventBus and WebFragmentHook, each of which casts the fragment it
 * receives to its own expected type.
 */
package com.telvolio.webapp.eventbus;

import android.support.v4.app.Fragment;

/**
 * 事件订阅对象的注册(onCreateFragment)与注销(onDestory)
 */
public interface HookLifecycle {

    void onCreateFragment(Fragment fragment);

    void onDestory();
}
