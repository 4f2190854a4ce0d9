/*
 * Process-wide registry of open activities held in one lazily created instance; finishAll finishes
 * each listed activity that is not already finishing and then empties the list.
 */
package com.telvolio.webapp.manager;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * 打开的Activity栈,BaseActivity创建时加入,销毁时移除
 */
public class ActivityStack {

    private static ActivityStack instance;
    private final List<Activity> activities = new ArrayList<>();

    private ActivityStack() {
    }

    /**
     * Synchronized so concurrent first calls cannot create two instances.
     */
    public static synchronized ActivityStack getInstance() {
        if (instance == null) {
            instance = new ActivityStack();
        }
        return instance;
    }

    public void add(Activity activity) {
        activities.add(activity);
    }

    public void remove(Activity activity) {
        activities.remove(activity);
    }

    /**
     * 关闭所有Activity
     */
    public void finishAll() {
        // finish() leads to onDestroy, which removes from the list, so a copy is walked.
        List<Activity> copy = new ArrayList<>(activities);
        for (Activity activity : copy) {
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
        // Emptied right away so size() reads 0 even before the finished activities reach
        // onDestroy.
        activities.clear();
    }

    public int size() {
        return activities.size();
    }
}
