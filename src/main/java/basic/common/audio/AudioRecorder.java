/*
 * Records microphone audio to the file given at construction and reports loudness for a level
 * meter. start and stop bracket one recording and share the recorder field under the object lock.
 * getAmplitude must be polled while recording; the percent getter only rescales the value that
 * poll stored.
 */
package basic.common.audio;

import android.media.MediaRecorder;

import basic.common.soundMan.Supporter;

import java.io.File;
import java.io.IOException;

/**
 * 录音：用系统 MediaRecorder 录成 AMR-NB 文件
 */
public class AudioRecorder {

    // MediaRecorder.getMaxAmplitude 的最大值
    private static final double MAX_AMPLITUDE = 32767.0;

    private final String path;
    private MediaRecorder recorder;
    private double lastAmplitude;

    public AudioRecorder(String path) {
        this.path = path;
    }

    public void start() throws IOException {
        start(null);
    }

    /**
     * 开始录音；文件所在目录不存在时先建好。callback 目前不用（系统录音拿不到原始帧）
     */
    public synchronized void start(Supporter.AudioFrameCallback callback) throws IOException {
        File file = new File(path);
        File dir = file.getParentFile();
        if (dir != null && !dir.exists() && !dir.mkdirs()) {
            throw new IOException("无法创建录音目录 " + dir);
        }
        recorder = new MediaRecorder();
        // MediaRecorder requires this order: source, then format, then encoder and output file,
        // then prepare, then start. Any other order throws IllegalStateException.
        recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
        recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
        recorder.setOutputFile(path);
        recorder.prepare();
        recorder.start();
    }

    public synchronized void stop() {
        if (recorder == null) {
            return;
        }
        try {
            // stop throws if no audio was captured yet, as with a very short press. The finally
            // block still releases the recorder and clears the state, and the exception reaches
            // the caller.
            recorder.stop();
        } finally {
            recorder.release();
            recorder = null;
            lastAmplitude = 0;
        }
    }

    /**
     * 上次取值以来的最大振幅，换算成分贝（0 ~ 约90）
     */
    public synchronized double getAmplitude() {
        if (recorder == null) {
            return 0;
        }
        lastAmplitude = recorder.getMaxAmplitude();
        // For example, an amplitude of 1000 gives 60 dB and the full 32767 gives about 90.3 dB.
        // Values of 1 or less, including silence, give 0 instead of a negative or infinite log.
        return lastAmplitude > 1 ? 20 * Math.log10(lastAmplitude) : 0;
    }

    /**
     * 上次 getAmplitude 取到的振幅占最大值的百分比（0 ~ 100）
     */
    public synchronized double getAmplitudePercentConsume() {
        return Math.min(100.0, lastAmplitude * 100.0 / MAX_AMPLITUDE);
    }
}
