/*
 * Singleton tables of transfer progress: uploads keyed by id from startUpload to endUpload, and
 * original-image downloads keyed by URL. Every method synchronizes on the one instance, so
 * background uploaders and UI readers share the same state.
 */
package basic.common.controller;

import java.util.HashMap;

/**
 * 记录正在上传的文件(以消息id为键)的进度，界面据此画上传百分比
 * (此处只有上传部分；下载原图的进度由别的部分提供)
 */
public class UploadEntityManager {

    private static UploadEntityManager instance;

    /** id -> 上传百分比(0-100) */
    private final HashMap<Long, Integer> uploadProgress = new HashMap<>();

    public static synchronized UploadEntityManager getInstance() {
        if (instance == null) {
            instance = new UploadEntityManager();
        }
        return instance;
    }

    public synchronized void startUpload(long id, String uploadUrl) {
        uploadProgress.put(id, 0);
    }

    public synchronized void updateUploadProgress(long id, int percent) {
        // Ignores ids that were never started or have already ended, so a late progress callback
        // cannot add back a finished upload.
        if (uploadProgress.containsKey(id)) {
            uploadProgress.put(id, percent);
        }
    }

    public synchronized void endUpload(long id) {
        uploadProgress.remove(id);
    }

    /**
     * @return 上传百分比；不在上传中时为-1
     */
    public synchronized int getUploadPercent(long id) {
        Integer percent = uploadProgress.get(id);
        // -1 separates "not uploading" from an upload that has just started at 0 percent.
        return percent == null ? -1 : percent;
    }

    /** 原图下载：地址 -> 下载百分比(0-100) */
    private final HashMap<String, Integer> downloadProgress = new HashMap<>();

    /**
     * 记下开始下载原图(进度从0开始)
     */
    public synchronized void startDownload(String url) {
        downloadProgress.put(url, 0);
    }

    /**
     * @return 原图下载百分比；没有记录时为0
     */
    public synchronized int getDownloadingPercent(String url) {
        Integer percent = downloadProgress.get(url);
        // Unlike uploads, an unknown URL reads as 0, not -1.
        return percent == null ? 0 : percent;
    }
}
