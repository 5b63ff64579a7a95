/*
 * Plays one voice file at a time through a single shared MediaPlayer. play releases any current
 * playback before starting a new file. Calling it again with the path already playing acts as a
 * toggle that only stops. Both playback completion and errors reset the state through stop.
 */
package basic.common.TIM;

import android.media.MediaPlayer;
import android.util.Log;

/**
 * 语音消息播放
 */
public class MediaUtil {

    private static final String TAG = "MediaUtil";
    private static MediaUtil instance = new MediaUtil();

    private MediaPlayer player;
    private String playingPath;

    private MediaUtil() {
    }

    public static MediaUtil getInstance() {
        return instance;
    }

    /**
     * 播放；正在播放同一文件时停止
     */
    public void play(String path) {
        // Captured before stop(), which clears playingPath, so a second tap on the same message
        // stops instead of restarting.
        boolean same = path != null && path.equals(playingPath);
        stop();
        if (same || path == null) {
            return;
        }
        try {
            player = new MediaPlayer();
            player.setDataSource(path);
            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    stop();
                }
            });
            player.prepare();
            player.start();
            playingPath = path;
        } catch (Exception e) {
            Log.e(TAG, "play error: " + e);
            stop();
        }
    }

    public void stop() {
        if (player != null) {
            try {
                player.stop();
            } catch (Exception ignored) {
            }
            player.release();
            player = null;
        }
        playingPath = null;
    }
}
