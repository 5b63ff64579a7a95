package basic.common.util;

import android.media.MediaMetadataRetriever;

import java.io.File;

/**
 * 本地文件工具
 */
public class AndroidFileUtils {

    public static boolean isFileExist(String path) {
        if (StrUtil.isEmpty(path)) {
            return false;
        }
        if (path.startsWith("file://")) {
            path = path.substring("file://".length());
        }
        return new File(path).exists();
    }

    /**
     * 视频或音频文件的时长(毫秒)；读不出时为0
     */
    public static long getVideoOrAudioFileTime(String path) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            // The duration metadata is a string in milliseconds. A missing value, or any failure
            // such as a bad path or an unparsable number, gives 0, and the retriever is released
            // in every case.
            return duration == null ? 0 : Long.parseLong(duration);
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        } finally {
            try {
                retriever.release();
            } catch (Exception e) {
                // ignore
            }
        }
    }
}
