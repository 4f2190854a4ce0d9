/*
 * For connectivity broadcasts only, passes the current network name from NetworkUtils to the
 * single listener set through setNetChangeListener; until a listener is set, broadcasts are
 * ignored.
 */
package com.telvolio.webapp.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.telvolio.webapp.browser.listeners.NetChangeListeners;

/**
 * 网络变化监听, 把新的网络类型名称交给 NetChangeListeners
 */
public class NetBroadcastReceiver extends BroadcastReceiver {

    private NetChangeListeners mListener;

    public NetBroadcastReceiver() {
    }

    public void setNetChangeListener(NetChangeListeners listener) {
        this.mListener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction()) && mListener != null) {
            // The name is worked out again when the broadcast arrives, not read from the intent.
            mListener.onNetType(NetworkUtils.getNetworkName(context));
        }
    }
}
