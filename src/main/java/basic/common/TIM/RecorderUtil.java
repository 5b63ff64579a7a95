/*
 * Records microphone audio to a new AMR-NB file under the app cache voice folder and measures the
 * length in whole seconds. startRecording stops any running session first, then prepares and
 * starts a MediaRecorder. stopRecording stops and releases it and stores the elapsed time, which
 * getTimeInterval reports afterwards. release is shared by both paths and always clears
 * isRecording.
 */
package basic.common.TIM;

import android.media.MediaRecorder;
import android.os.SystemClock;
import android.util.Log;

import basic.common.widget.application.LXApplication;

import java.io.File;

/**
 * 录音：录到缓存目录的文件，记录时长(秒)
 */
public class RecorderUtil {

    private static final String TAG = "RecorderUtil";

    private String fileName;
    private MediaRecorder recorder;
    private long startTime;
    private long timeInterval;
    private boolean isRecording;

    public RecorderUtil() {
    }

    /**
     * 开始录音
     */
    public void startRecording() {
        if (isRecording) {
            stopRecording();
        }
        File dir = new File(LXApplication.getInstance().getCacheDir(), "voice");
        dir.mkdirs();
        // The timestamped name gives each recording its own file, e.g. voice_<millis>.amr.
        fileName = new File(dir, "voice_" + System.currentTimeMillis() + ".amr").getAbsolutePath();
        timeInterval = 0;
        // Elapsed realtime is monotonic, so wall-clock changes during recording do not affect the
        // duration.
        startTime = SystemClock.elapsedRealtime();
        try {
            recorder = new MediaRecorder();
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            recorder.setOutputFile(fileName);
            recorder.prepare();
            recorder.start();
            isRecording = true;
        } catch (Exception e) {
            Log.e(TAG, "prepare() failed: " + e);
            release();
        }
    }

    /**
     * 停止录音，记下时长
     */
    public void stopRecording() {
        // Nothing to stop after a failed start; timeInterval then stays at the 0 set by
        // startRecording.
        if (recorder == null) return;
        try {
            recorder.stop();
        } catch (Exception e) {
            Log.e(TAG, "stop() failed: " + e);
        }
        release();
        // Integer division truncates: 2,900 ms gives 2 seconds. The time is taken after stop and
        // release, so it includes them.
        timeInterval = (SystemClock.elapsedRealtime() - startTime) / 1000;
    }

    private void release() {
        if (recorder != null) {
            recorder.release();
            recorder = null;
        }
        isRecording = false;
    }

    public String getFilePath() {
        return fileName;
    }

    /**
     * 录音时长，秒
     */
    public long getTimeInterval() {
        return timeInterval;
    }

    public boolean isRecording() {
        return isRecording;
    }
}
