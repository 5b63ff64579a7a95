/*
 * pushMission and the worker share the pending map under its lock. The worker is created when a
 * task arrives with no thread running, and it exits, clearing the field, once the map is empty.
 */
package basic.common.setting;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 设置、缓存的后台保存队列：一个后台线程依次执行；同一个 uniqueId 只保留最后一次提交、尚未执行的任务
 */
public class SettingSaveMissionQueue {

    private static SettingSaveMissionQueue instance;

    private final LinkedHashMap<Integer, Runnable> pending = new LinkedHashMap<>();
    private Thread worker;

    public static synchronized SettingSaveMissionQueue getInstance() {
        if (instance == null) {
            instance = new SettingSaveMissionQueue();
        }
        return instance;
    }

    public void pushMission(int uniqueId, Runnable mission) {
        if (mission == null) {
            return;
        }
        synchronized (pending) {
            // 旧的未执行任务被替换，新任务排到队尾
            pending.remove(uniqueId);
            pending.put(uniqueId, mission);
            if (worker == null) {
                worker = new Thread(this::runAll, "SettingSaveMissionQueue");
                worker.start();
            }
        }
    }

    private void runAll() {
        while (true) {
            Runnable next;
            synchronized (pending) {
                Iterator<Map.Entry<Integer, Runnable>> it = pending.entrySet().iterator();
                if (!it.hasNext()) {
                    // worker is cleared inside the same lock that pushMission uses, so a push
                    // either lands before this check or sees null and starts a new thread.
                    worker = null;
                    return;
                }
                next = it.next().getValue();
                it.remove();
            }
            try {
                next.run();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
