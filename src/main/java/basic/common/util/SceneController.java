/*
 * Per-account registry of which scenes are open and what data arrived for scenes that were closed.
 * There is one instance per account id, created on first request. Instance methods synchronize on
 * the instance, and the registry map is guarded by the class lock.
 */
package basic.common.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

/**
 * 按账号记录"场景"(如某个单聊、某个群聊界面)：界面打开时 openScene，关闭时 closeScene；
 * 场景未打开时到达的数据(类型 + 内容，如新消息的id)用 appendData 记在该场景下，打开场景时清空
 */
public class SceneController {

    private static final HashMap<Long, SceneController> instances = new HashMap<>();

    private final HashSet<String> openScenes = new HashSet<>();
    private final HashMap<String, ArrayList<String[]>> sceneData = new HashMap<>();

    public static synchronized SceneController getInstance(long accountId) {
        SceneController controller = instances.get(accountId);
        if (controller == null) {
            controller = new SceneController();
            instances.put(accountId, controller);
        }
        return controller;
    }

    public synchronized void openScene(String key) {
        openScenes.add(key);
        // Opening a scene discards whatever was recorded while it was closed.
        sceneData.remove(key);
    }

    public synchronized void closeScene(String key) {
        openScenes.remove(key);
    }

    /**
     * 记到子场景下；父场景或子场景打开时不记
     */
    public synchronized void appendData(String parentKey, String childKey, int type, String data) {
        if (openScenes.contains(parentKey)) {
            return;
        }
        // Delegates to the single-key overload, so an open child scene or a null child key still
        // blocks recording.
        appendData(childKey, type, data);
    }

    /**
     * 记到场景下；场景打开时不记
     */
    public synchronized void appendData(String key, int type, String data) {
        if (key == null || openScenes.contains(key)) {
            return;
        }
        ArrayList<String[]> list = sceneData.get(key);
        if (list == null) {
            list = new ArrayList<>();
            sceneData.put(key, list);
        }
        // Each entry stores the type as text: type 3 with data "123" is stored as ["3", "123"].
        // Entries are kept in arrival order.
        list.add(new String[]{String.valueOf(type), data});
    }
}
