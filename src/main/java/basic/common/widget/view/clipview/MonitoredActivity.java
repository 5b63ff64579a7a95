/*
 * An Activity that forwards its create, start, stop and destroy callbacks to registered
 * LifeCycleListener objects, so that helpers such as background jobs can follow the page's
 * lifecycle. Listeners are held until they are removed.
 */
package basic.common.widget.view.clipview;

import android.app.Activity;
import android.os.Bundle;

import java.util.ArrayList;

/**
 * 能让后台任务知道自己生命周期的 Activity：任务注册 LifeCycleListener，页面销毁时可以收尾(比如关掉进度框)。
 */
public class MonitoredActivity extends Activity {

    private final ArrayList<LifeCycleListener> mListeners = new ArrayList<LifeCycleListener>();

    public interface LifeCycleListener {
        void onActivityCreated(MonitoredActivity activity);

        void onActivityDestroyed(MonitoredActivity activity);

        void onActivityStarted(MonitoredActivity activity);

        void onActivityStopped(MonitoredActivity activity);
    }

    /**
     * Empty implementations, so a listener overrides only the callbacks it needs.
     */
    public static class LifeCycleAdapter implements LifeCycleListener {
        @Override
        public void onActivityCreated(MonitoredActivity activity) {
        }

        @Override
        public void onActivityDestroyed(MonitoredActivity activity) {
        }

        @Override
        public void onActivityStarted(MonitoredActivity activity) {
        }

        @Override
        public void onActivityStopped(MonitoredActivity activity) {
        }
    }

    public void addLifeCycleListener(LifeCycleListener listener) {
        // Adding the same listener twice has no effect, so it is notified once per event.
        if (!mListeners.contains(listener)) {
            mListeners.add(listener);
        }
    }

    public void removeLifeCycleListener(LifeCycleListener listener) {
        mListeners.remove(listener);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Iterates over a copy so that a listener can remove itself during its callback, as the
        // background-job cleanup does, without breaking the loop. Each dispatch happens after the
        // super call.
        for (LifeCycleListener listener : new ArrayList<LifeCycleListener>(mListeners)) {
            listener.onActivityCreated(this);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        for (LifeCycleListener listener : new ArrayList<LifeCycleListener>(mListeners)) {
            listener.onActivityDestroyed(this);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        for (LifeCycleListener listener : new ArrayList<LifeCycleListener>(mListeners)) {
            listener.onActivityStarted(this);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        for (LifeCycleListener listener : new ArrayList<LifeCycleListener>(mListeners)) {
            listener.onActivityStopped(this);
        }
    }
}
