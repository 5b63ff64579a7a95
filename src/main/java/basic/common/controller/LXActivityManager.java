/*
 * Keeps a most-recently-active list of activities by registering for lifecycle callbacks on the
 * first getInstance(); an activity created before that call is only added when it next resumes.
 * Creating or resuming an activity moves it to the end of the list, destroying it removes it, and
 * findActivityOnTop scans from the end.
 */
package basic.common.controller;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import basic.common.widget.application.LXApplication;

import java.util.ArrayList;

/**
 * 记录应用里存活的界面（第一次 getInstance 起登记），找最上面的一个
 */
public class LXActivityManager implements Application.ActivityLifecycleCallbacks {

    private static LXActivityManager instance;

    private final ArrayList<Activity> activities = new ArrayList<>();

    public static synchronized LXActivityManager getInstance() {
        if (instance == null) {
            instance = new LXActivityManager();
            // Registration sits inside the null check, so the callbacks are added exactly once.
            LXApplication.getInstance().registerActivityLifecycleCallbacks(instance);
        }
        return instance;
    }

    /**
     * 最近创建/回到前台且还没结束的界面，没有为 null
     */
    public synchronized Activity findActivityOnTop() {
        for (int i = activities.size() - 1; i >= 0; i--) {
            Activity activity = activities.get(i);
            // Skips finishing activities, so a page that is closing is not returned while it waits
            // for onActivityDestroyed.
            if (!activity.isFinishing()) {
                return activity;
            }
        }
        return null;
    }

    private synchronized void moveToTop(Activity activity) {
        // Remove followed by add keeps each activity in the list only once; removing an activity
        // that is absent does nothing.
        activities.remove(activity);
        activities.add(activity);
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        moveToTop(activity);
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
        moveToTop(activity);
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public synchronized void onActivityDestroyed(Activity activity) {
        activities.remove(activity);
    }
}
