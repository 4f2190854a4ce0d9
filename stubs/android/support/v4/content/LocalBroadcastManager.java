/*
 * Stand-in for android.support.v4.content.LocalBroadcastManager (Android support library). Not the
 * library: an in-process broadcaster. sendBroadcast matches the intent against each registered
 * IntentFilter and delivers it to the matching receivers on the main looper.
 */
package android.support.v4.content;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;

import java.util.ArrayList;
import java.util.List;

public final class LocalBroadcastManager {

    private static final String TAG = "LocalBroadcastManager";
    private static final Object sLock = new Object();
    private static LocalBroadcastManager sInstance;

    private final Context mAppContext;
    private final Handler mHandler;
    // One entry per registerReceiver call.
    private final List<ReceiverRecord> mReceivers = new ArrayList<>();

    private static final class ReceiverRecord {
        final IntentFilter filter;
        final BroadcastReceiver receiver;

        ReceiverRecord(IntentFilter filter, BroadcastReceiver receiver) {
            this.filter = filter;
            this.receiver = receiver;
        }
    }

    public static LocalBroadcastManager getInstance(Context context) {
        synchronized (sLock) {
            // One per application, as there is one per process on a device.
            Context appContext = context.getApplicationContext();
            // Unlike the library, which keeps its first instance for good, a different application
            // context here replaces it and drops every registered receiver.
            if (sInstance == null || sInstance.mAppContext != appContext) {
                sInstance = new LocalBroadcastManager(appContext);
            }
            return sInstance;
        }
    }

    private LocalBroadcastManager(Context context) {
        mAppContext = context;
        mHandler = new Handler(context.getMainLooper());
    }

    public void registerReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        synchronized (mReceivers) {
            mReceivers.add(new ReceiverRecord(filter, receiver));
        }
    }

    public void unregisterReceiver(BroadcastReceiver receiver) {
        synchronized (mReceivers) {
            for (int i = mReceivers.size() - 1; i >= 0; i--) {
                if (mReceivers.get(i).receiver == receiver) {
                    mReceivers.remove(i);
                }
            }
        }
    }

    /**
     * Queues the intent for every receiver whose filter matches it.
     *
     * @return true if at least one receiver matched
     */
    public boolean sendBroadcast(final Intent intent) {
        final List<BroadcastReceiver> targets = new ArrayList<>();
        String type = intent.resolveTypeIfNeeded(mAppContext.getContentResolver());
        synchronized (mReceivers) {
            for (ReceiverRecord record : mReceivers) {
                int match = record.filter.match(intent.getAction(), type, intent.getScheme(),
                        intent.getData(), intent.getCategories(), TAG);
                if (match >= 0) {
                    targets.add(record.receiver);
                }
            }
        }
        if (targets.isEmpty()) {
            return false;
        }
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                for (BroadcastReceiver receiver : targets) {
                    // A receiver unregistered in the meantime no longer gets it.
                    if (isRegistered(receiver)) {
                        receiver.onReceive(mAppContext, intent);
                    }
                }
            }
        });
        return true;
    }

    private boolean isRegistered(BroadcastReceiver receiver) {
        synchronized (mReceivers) {
            for (ReceiverRecord record : mReceivers) {
                if (record.receiver == receiver) {
                    return true;
                }
            }
            return false;
        }
    }
}
