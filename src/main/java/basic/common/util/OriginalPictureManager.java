/*
 * Process-wide record that links thumbnail URLs to the URL and size of their original picture, and
 * tracks which originals are downloaded and which are in flight. The persistent part lives in
 * SavedData: init loads it once and save writes it back after each change. The in-flight set stays
 * in memory only and starts empty in each process. Every public method is synchronized on the
 * single instance, so callers on different threads see consistent maps.
 */
package basic.common.util;

import android.content.Context;

import java.io.Serializable;
import java.util.HashMap;
import java.util.HashSet;

import basic.common.setting.SettingSaveMissionQueue;
import basic.common.widget.application.LXApplication;

/**
 * 原图管理：缩略图地址 -> 原图地址和大小，记录哪些原图已下载、哪些正在下载。
 * 原图信息和已下载记录保存在 filesDir/originalPicture.tx
 */
public class OriginalPictureManager {

    private static final String FILE_NAME = "originalPicture.tx";
    private static final int UNIQUE_MISSION_SAVE = 104;

    private static OriginalPictureManager instance;

    /**
     * Application context set by init. While it is null, save does nothing and changes stay in
     * memory only.
     */
    private Context context;
    private SavedData data = new SavedData();
    /**
     * Thumbnails whose original is currently downloading. This set is not persisted.
     */
    private final HashSet<String> downloading = new HashSet<>();

    private static class SavedData implements Serializable {
        private static final long serialVersionUID = 1L;
        HashMap<String, String> originalPath = new HashMap<>();
        HashMap<String, Integer> originalSize = new HashMap<>();
        HashSet<String> downloaded = new HashSet<>();
    }

    public static synchronized OriginalPictureManager getInstance() {
        if (instance == null) {
            instance = new OriginalPictureManager();
            // The first caller initialises the instance from the application object, which also
            // loads the saved file.
            instance.init(LXApplication.getInstance());
        }
        return instance;
    }

    /**
     * 读出保存的记录
     */
    public synchronized void init(Context context) {
        if (context == null) {
            return;
        }
        this.context = context.getApplicationContext();
        Object saved = FileUtil.getFile(filePath());
        // Anything other than a SavedData (no file, an unreadable file or another type) keeps the
        // current data, which starts empty.
        if (saved instanceof SavedData) {
            data = (SavedData) saved;
        }
    }

    public synchronized void addPicturePath(String thumb, String original, int size) {
        if (StrUtil.isEmpty(thumb) || StrUtil.isEmpty(original)) {
            return;
        }
        data.originalPath.put(thumb, original);
        // Adding the same thumbnail again replaces both its path and its size.
        data.originalSize.put(thumb, size);
        save();
    }

    /**
     * 缩略图对应的原图地址；没有原图时为null
     */
    public synchronized String getOriginalPicturePath(String thumb) {
        return thumb == null ? null : data.originalPath.get(thumb);
    }

    public synchronized int getOriginalPictureSize(String thumb) {
        Integer size = thumb == null ? null : data.originalSize.get(thumb);
        // Unknown thumbnails report size 0.
        return size == null ? 0 : size;
    }

    public synchronized boolean isOriginalPictureDownloaded(String thumb) {
        return thumb != null && data.downloaded.contains(thumb);
    }

    public synchronized boolean isDownloading(String thumb) {
        return thumb != null && downloading.contains(thumb);
    }

    public synchronized void startDownloading(String thumb) {
        if (thumb != null) {
            downloading.add(thumb);
        }
    }

    public synchronized void cancelDownloading(String thumb) {
        downloading.remove(thumb);
    }

    public synchronized void downloadComplete(String thumb) {
        if (thumb == null) {
            return;
        }
        downloading.remove(thumb);
        data.downloaded.add(thumb);
        save();
    }

    /**
     * 清除缓存时调用：已下载的原图随图片缓存一起清掉
     */
    public synchronized void clearSavedData() {
        // Only download state is reset; thumbnail-to-original paths and sizes are kept.
        data.downloaded.clear();
        downloading.clear();
        save();
    }

    private String filePath() {
        return context.getFilesDir().getPath() + "/" + FILE_NAME;
    }

    private void save() {
        if (context == null) {
            return;
        }
        // The snapshot is built while the lock is held, so the background write serialises a
        // consistent state even if later calls change data before it runs.
        final SavedData copy = new SavedData();
        copy.originalPath.putAll(data.originalPath);
        copy.originalSize.putAll(data.originalSize);
        copy.downloaded.addAll(data.downloaded);
        final String dir = context.getFilesDir().getPath() + "/";
        // The write runs later through SettingSaveMissionQueue under a fixed mission id.
        SettingSaveMissionQueue.getInstance().pushMission(UNIQUE_MISSION_SAVE, new Runnable() {
            @Override
            public void run() {
                FileUtil.saveFile(dir, FILE_NAME, copy);
            }
        });
    }
}
