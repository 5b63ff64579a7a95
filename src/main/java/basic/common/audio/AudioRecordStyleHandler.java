/*
 * Records voice clips to a single AMR file and plays them back, showing a full-screen dialog with
 * progress, loudness and elapsed time. Callers queue starts and stops through pushActionStart and
 * pushActionStop. The main handler turns these into start() and stop(); start() shows the dialog
 * and launches a worker thread, which opens the recorder and then ticks every 200 ms, posting time
 * and amplitude updates to a second handler that redraws the dialog and ends the take at MAX_TIME.
 * Recording state, elapsed time, loudness and playback state are static fields, so every instance
 * shares them, and results reach the caller through one RecordListener.
 */
package basic.common.audio;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import basic.common.util.FileUtil;
import basic.common.util.SDCardUtil;
import basic.common.util.StrUtil;

import com.lanterel.instantgame.R;

import java.io.File;
import java.io.IOException;

/**
 * 语音工具类 封装对于android录音和播放
 */
public class AudioRecordStyleHandler {
    /**
     * File name used when no filePath is set; start(), play(), getFilePath(), getAmrPath(),
     * scanOldFile() and createNewAudioRecorder() all fall back to DIC_AUDIO plus this name.
     */
    public static final String voiceName = "voice.amr";
    /**
     * Play modes for play(path, mode): the speaker mode selects STREAM_MUSIC and the earpiece mode
     * STREAM_VOICE_CALL, while any other value leaves the MediaPlayer's default stream type.
     */
    public static int PLAY_MODE_SPEAKER = 1;
    public static int PLAY_MODE_EARPIECE = 2;
    /**
     * Values held by RECODE_STATE. RECORD_NO follows a discarded take, and RECODE_ED is set as
     * soon as a stop begins and stays after a sent take, so start() accepts a new take from either
     * state.
     */
    private static int RECORD_NO = 0; // 不在录音
    private static int RECORD_ING = 1; // 正在录音
    private static int RECODE_ED = 2; // 完成录音
    private static int MIN_TIME = 1; // 最短录音时间1秒
    /**
     * Zero disables the auto-stop check in the worker loop, so a take then runs until stop() is
     * called.
     */
    private int MAX_TIME = 60; // 最大录音时间60秒
    /**
     * Static, like voiceValue, RECODE_STATE and playState, so two instances see and change each
     * other's values; it grows by 0.2 per worker tick.
     */
    private static float recodeTime = 0.0f; // 录音时长，如果录音时间太短则录音失败
    /**
     * Last amplitude read from the recorder; setDialogImage maps it to one of three images, and
     * stop() resets it to 0.
     */
    private static double voiceValue = 0.0; // 录音的声音大小
    private static int RECODE_STATE = 0; // 录音的状态
    private static boolean playState = false;
    /**
     * Default directory, built per instance from FileUtil.getAidFolder() plus record/tmp/ and
     * created by init().
     */
    private final String DIC_AUDIO = FileUtil.getAidFolder() + File.separator + "record" + File.separator + "tmp" + File.separator;
    private AudioRecorder mr;
    /**
     * Background of the dialog text, taken from the first dialog and restored by showDialogCancel
     * after other states clear it with setBackgroundResource(0).
     */
    private Drawable dialogCancelBackgroundDrawable;
    private Dialog dialog;
    private MediaPlayer mediaPlayer;
    private Context context;
    private ImageView dialog_img;
    private TextView dialog_text, dialog_left_time_text;
    private String filePath = "";
    private boolean showAnimi = true;
    /**
     * False while the user is in the cancel gesture (showDialogCancel); MSG_PUSH_STOP then stops
     * with cancel true, and showVoiceDialogForInit resets it for each take.
     */
    private boolean sendVoice = true;
    private boolean isShowTime = true; // 是否显示录音时间
    private ImageView cancel_img;
    private ProgressBar dialog_progress_bar;
    private View recordBoardView;
    /**
     * Set by play() before the file check, so changePlayMode can restart the same clip.
     */
    private String curPlayingPath;//当前正在播放的录音路径

    /**
     * Codes for the main handler: start and stop requests queued by pushActionStart and
     * pushActionStop, and dialog dismissal.
     */
    private static final int MSG_PUSH_START = 0;
    private static final int MSG_PUSH_STOP = 1;
    private static final int MSG_DISMISS = 2;
    /**
     * isForcedStopWhenInitOver 作用，当初始化完毕时，如果有停止录音的动作，则立即强制执行停止录音
     * isInitializing 作用：录音初始化完成前，如果又执行了开始录音，应该不接受
     */
    private boolean isInitializing = false;
    /**
     * Set by pushActionStop when a stop arrives while the worker is still inside mr.start(); the
     * worker consumes it and cancels the take.
     */
    private boolean isForcedStopWhenInitOver = false;
    /**
     * Raised by setInterceptByThirdPartySoftware; the worker checks it once, right after the
     * recorder starts, and cancels the take if it is set.
     */
    private boolean isInterceptByThirdPartySoftware = false;
    private RecordListener recordListener;
    /**
     * Created during construction with the no-argument constructor, so it runs on the Looper of
     * the thread that builds this object; start() and stop() reached through it run there as well.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_DISMISS:
                    if (dialog != null) {
                        if (dialog.isShowing()) {
                            dialog.dismiss();
                        }
                    }
                    break;
                case MSG_PUSH_START:
                    start();
                    break;
                case MSG_PUSH_STOP:
                    // The cancel flag is the inverse of sendVoice, so a release during the cancel
                    // gesture discards the take through the onPreRecord branch instead of sending
                    // it.
                    stop(!sendVoice);
                default:
                    break;
            }
        }
    };
    private Thread recordThread;
    /**
     * Body of the worker thread started by mythread(). It runs off the UI thread, so every dialog
     * and listener update goes through imgHandle as numbered messages: 0 max-time stop, 1 loudness
     * image, 2 elapsed time, 3 start failure, 4 recorder ready, 5 cancel.
     */
    private Runnable ImgThread = new Runnable() {

        // Built together with the outer object, so, like handler, it is bound to the constructing
        // thread's Looper.
        @SuppressLint("HandlerLeak")
        Handler imgHandle = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 0:
                        // Acts only while still recording, so a message 0 queued after a manual
                        // stop, or the extra ones the loop sends while waiting for this one, does
                        // nothing.
                        if (RECODE_STATE == RECORD_ING) {
                            RECODE_STATE = RECODE_ED;
                            if (dialog != null) {
                                if (dialog.isShowing()) {
                                    dialog.dismiss();
                                }
                            }
                            try {

                                // A failing stop is logged and replaced by a fresh recorder so the
                                // next take can start.
                                mr.stop();
                                voiceValue = 0.0;

                            } catch (Exception e) {
                                e.printStackTrace();
                                createNewAudioRecorder();
                            }
                            // The limit here is a fixed 1.0 s, while stop() compares against
                            // MIN_TIME.
                            if (recodeTime < 1.0) {
                                showWarnToast(null);
                                if (recordListener != null) {
                                    recordListener.onPreRecord();
                                }
                                RECODE_STATE = RECORD_NO;
                            } else {
                                // Reached because MAX_TIME was hit; unlike stop(), recodeTime is
                                // not reset here, and the dialog was already dismissed above.
                                if (recordListener != null && sendVoice) {
                                    recordListener.onCompleteRecord((int) recodeTime,
                                            getAmrPath());
                                } else if (recordListener != null) {
                                    recordListener.onRecordCancel();
                                }
                            }
                        }
                        break;
                    case 1:
                        try {
                            if (showAnimi) {
                                setDialogImage();
                            }
                        } catch (Exception e) {
                        }
                        break;
                    case 2:
                        if (isShowTime) {
                            // Minutes and zero-padded seconds: 75.4 s gives time 75, minute 1,
                            // second 15, shown as "1 : 15"; 9.6 s gives "0 : 09".
                            int time = (int) recodeTime;
                            int minute = 0, second = 0;
                            if (time < 0) {
                                time = 0;
                            }
                            minute = time >= 60 ? time / 60 : 0;
                            second = time - minute * 60;
                            if (dialog_left_time_text != null) {
                                dialog_left_time_text.setVisibility(View.VISIBLE);
                                dialog_left_time_text
                                        .setText(minute
                                                + " : " + (second < 10 ? "0" + second : second));
                            }
                        }
                        break;
                    case 3:
                        // Sent when mr.start() throws; the worker has already set RECODE_ED, and
                        // no stop callbacks are fired on this path.
                        showWarnToast("录音失败，录音权限可能被禁止");
                        if (dialog != null) {
                            if (dialog.isShowing()) {
                                dialog.dismiss();
                            }
                        }
                        if (recordListener != null) {
                            recordListener.onRecordError();
                        }
                        break;
                    case 4:
                        // Sent once the recorder is running; it swaps the spinner for the sound
                        // image and fires onStrartRecord a second time, after start() fired it
                        // first.
                        if (showAnimi) {
                            showDialogStartRecord();
                        }
                        if (recordListener != null) {
                            recordListener.onStrartRecord();
                        }
                        break;
                    case 5://第三方软件占用麦克风
                        // Goes through stop(true), so the take is discarded with onStopRecord and
                        // onPreRecord.
                        stop(true);
                        break;
                }
            }
        };

        @Override
        public void run() {
            // isInitializing was already raised by mythread(); it stays true until mr.start()
            // returns or throws, and pushActionStart refuses new starts meanwhile.
            try {
                isInitializing = true;
                mr.start();
                isInitializing = false;
            } catch (Exception e) {
                e.printStackTrace();
                isInitializing = false;
                RECODE_STATE = RECODE_ED;
                imgHandle.sendEmptyMessage(3);
                return;
            }

            // A stop was requested during initialisation, so it is carried out as a cancel through
            // message 5 on the handler's thread. isInitializing is raised again so that
            // pushActionStart rejects a new start while this stop is handed over.
            if (isForcedStopWhenInitOver) {
                isForcedStopWhenInitOver = false;
                isInitializing = true; //再次标识成正在执行录音停止的程序
                try {
                    imgHandle.obtainMessage(5).sendToTarget();
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    isInitializing = false;
                }
                return;
            }
            // Elapsed time counts from the moment the recorder has opened, not from the button
            // press.
            recodeTime = 0.0f;
            if (isInterceptByThirdPartySoftware) {
                isInterceptByThirdPartySoftware = false;
                imgHandle.obtainMessage(5).sendToTarget();  //立即终止录音
                return;
            }

            // A stop handled on the main thread during initialisation can already have left
            // RECORD_ING; then no ready message is sent and the loop below does not run.
            if (RECODE_STATE == RECORD_ING) {
                imgHandle.sendEmptyMessage(4);
            }

            while (RECODE_STATE == RECORD_ING) {
                // Checked before sleeping: once the limit is hit, the loop sends message 0 on each
                // pass without waiting, until that message is handled and the state leaves
                // RECORD_ING.
                if (recodeTime >= MAX_TIME && MAX_TIME != 0) {
                    imgHandle.sendEmptyMessage(0);
                } else {
                    try {
                        // Each tick sleeps 200 ms and adds 0.2 s, so with MAX_TIME 60 the limit
                        // comes after about 300 ticks; time spent sending messages is not counted.
                        Thread.sleep(200);
                        recodeTime += 0.2;
                        imgHandle.sendEmptyMessage(2);
                        // Rechecked after the sleep because a stop may have run meanwhile, so no
                        // amplitude is read after the state has changed.
                        if (RECODE_STATE == RECORD_ING) {
                            voiceValue = mr.getAmplitude();
                            imgHandle.sendEmptyMessage(1);
                        }
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    };

    /**
     * Must run on a thread with a Looper, because both handlers are created with it; init()
     * prepares the default directory.
     */
    public AudioRecordStyleHandler(Context context) {
        this.context = context;
        init();
    }

    public boolean getplayState() {
        return playState;
    }

    /**
     * When external storage is missing or full, it only shows the warning and leaves the directory
     * uncreated.
     */
    private void init() {
        if (!SDCardUtil.isSDCardExistAndNotFull()) {
            SDCardUtil.showSDCardUnavailableWarning();
            return;
        }
        File dic = new File(DIC_AUDIO);
        if (!dic.exists())
            dic.mkdirs();
    }

    public void setMAX_TIME(int MAX_TIME) {
        this.MAX_TIME = MAX_TIME;
    }

    /**
     * Returns the configured path, or DIC_AUDIO plus voiceName when filePath is empty.
     */
    public String getFilePath() {
        return StrUtil.isNotEmpty(filePath) ? filePath : (DIC_AUDIO + voiceName);
    }

    /**
     * 录音文件路径, 缺省路径：{@link #DIC_AUDIO} 下的 {@link #voiceName}
     *
     * @param filePath 完整的文件路径：xxxxxx.amr
     */
    public void setFilePath(String filePath) {
        this.filePath = filePath;
        Log.v("voice", "setFilePath filePath= " + filePath);
        if (StrUtil.isNotEmpty(filePath)) {
            // Everything up to the last '/' is taken as the directory and created. The path must
            // contain a '/': lastIndexOf returns -1 otherwise, and substring would throw.
            String dic = filePath.substring(0, filePath.lastIndexOf("/")) + "/";
            Log.v("voice", "setFilePath dic= " + dic);

            File dir = new File(dic);
            if (!dir.exists())
                dir.mkdirs();
        }
    }

    public RecordListener getRecordListener() {
        return recordListener;
    }

    public void setRecordListener(RecordListener recordListener) {
        this.recordListener = recordListener;
    }

    /**
     * Overload for the adapter class, which requires only onCompletePlay.
     */
    public void setRecordListener(SimplePlayingListener recordListener) {
        this.recordListener = recordListener;
    }

    public void play() {
        play("");
    }

    public void play(String path) {
        play(path, PLAY_MODE_SPEAKER);
    }

    /**
     * 播放录音
     */
    public void play(String path, final int p_playModel) {
        // Acts as a toggle: while playState is set, the same call stops playback instead of
        // starting it.
        if (!playState) { // 如果音频没有播放
            mediaPlayer = new MediaPlayer();
            if (p_playModel == PLAY_MODE_SPEAKER) {//扬声器
                // 播放流
                mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            } else if (p_playModel == PLAY_MODE_EARPIECE) {
                // 听筒
                mediaPlayer.setAudioStreamType(AudioManager.STREAM_VOICE_CALL);
            }
            // An empty path falls back to filePath and then to the default file, the same
            // resolution used for recording.
            if (!StrUtil.isNotEmpty(path)) {
                if (StrUtil.isNotEmpty(filePath)) {
                    path = filePath;
                } else {
                    path = DIC_AUDIO + voiceName;
                }
            }
            try {
                curPlayingPath = path;
                File f = new File(curPlayingPath);
                // A missing file reports onPlayError and returns with playState still false, so
                // the next call tries to play again.
                if (!f.exists()) {
                    if (recordListener != null) {
                        recordListener.onPlayError();
                    }
                    return;
                }

                mediaPlayer.setDataSource(path);
                // prepare() is synchronous and blocks the calling thread until the file is ready.
                mediaPlayer.prepare();
                mediaPlayer.start();
                if (recordListener != null) {
                    recordListener.onPlayRecord();
                }
                playState = true;
                // Added after start(). The completion callback clears playState, releases the
                // player, and nulls the field only if it still refers to this player, so a player
                // created by a later play() is kept.
                mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer arg0) {
                        if (playState) {
                            playState = false;
                            if (recordListener != null) {
                                recordListener.onCompletePlay();
                            }
                        }
                        arg0.release();
                        if (mediaPlayer == arg0) {
                            mediaPlayer = null;
                        }
                    }
                });
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
                if (recordListener != null) {
                    recordListener.onPlayError();
                }
            } catch (IllegalStateException e) {
                e.printStackTrace();
                if (recordListener != null) {
                    recordListener.onPlayError();
                }
            } catch (IOException e) {
                e.printStackTrace();
                if (recordListener != null) {
                    recordListener.onPlayError();
                }
            } catch (Exception e) {
                e.printStackTrace();
                createNewAudioRecorder();
            }
        } else {
            // playState is set but no player is left, so it only reports the stop and clears the
            // flag.
            if (mediaPlayer == null) {
                if (recordListener != null) {
                    recordListener.onStopPlay();
                }
                playState = false;
                return;
            }
            // A player that is no longer playing is left as it is; only the flag is cleared.
            if (this.mediaPlayer.isPlaying()) {
                this.mediaPlayer.stop();
                this.mediaPlayer.release();
                playState = false;
            } else {
                playState = false;
            }
            if (recordListener != null) {
                recordListener.onStopPlay();
            }
        }
    }

    /**
     * 释放播放引擎
     */
    public void releasePlayer() {
        // Stops and releases only a player that is currently playing; any exception is swallowed.
        try {
            if (mediaPlayer != null) {
                if (this.mediaPlayer.isPlaying()) {
                    this.mediaPlayer.stop();
                    this.mediaPlayer.release();
                    playState = false;
                }

            }
        } catch (Exception e) {
        }
    }

    /**
     * 停止播放
     */
    public void stopPlaying() {
        // Clears playState and fires onStopPlay even when releasePlayer did nothing.
        releasePlayer();
        playState = false;
        if (recordListener != null) {
            recordListener.onStopPlay();
        }
    }

    /**
     * 切换播放模式
     *
     * @param model
     */
    public void changePlayMode(int model) {
        // Restarts the last clip from its beginning with the new stream type; nothing happens if
        // play() has never set a path.
        if (StrUtil.isNotEmpty(curPlayingPath)) {
            stopPlaying();
            play(curPlayingPath, model);
        }
    }

    /**
     * 是否正在录音
     */
    public boolean isRecording() {
        return RECODE_STATE == RECORD_ING;
    }

    public void pushRunnable(Runnable runnable) {
    }

    /**
     * 开始录音
     */
    public void pushActionStart(Runnable callBackAfterActionStart) {
        if (isInitializing) {
            //正在初始化时再次执行录音：返回不执行
            return;
        }
        //AudioRecorder RecordListener的回调都放入队列执行
        handler.post(callBackAfterActionStart);
        // The start is delayed 200 ms so that pushActionStop can cancel it before any recorder is
        // created; the callback is posted first, so it runs before start().
        handler.sendEmptyMessageDelayed(MSG_PUSH_START, 200);
    }

    /**
     * 结束录音
     */
    public void pushActionStop(Runnable callBackAfterActionStop) {
        // A start still pending means nothing was recorded yet, so dropping it is enough and only
        // the callback runs.
        if (handler.hasMessages(MSG_PUSH_START)) {
            handler.removeMessages(MSG_PUSH_START);
            handler.post(callBackAfterActionStop);
        } else {
            handler.post(callBackAfterActionStop);
            // While the worker is inside mr.start(), the stop is left to the worker, which cancels
            // the take as soon as mr.start() returns.
            if (isInitializing) {
                isForcedStopWhenInitOver = true;
            } else {
                handler.sendEmptyMessage(MSG_PUSH_STOP);
            }
        }
    }

    /**
     * 初始化，开始录音
     */
    public void start() {
        // Ignores a second start while recording; RECODE_ED and RECORD_NO both allow a new take.
        if (RECODE_STATE == RECORD_ING)
            return;
        cancelDismissCommand(); //如果在RECODE_ED和MSG_DISMISS 之间，则去掉
        // Deletes the file at the resolved path, which the new recorder is about to write.
        scanOldFile();
        createNewAudioRecorder();
        String path = StrUtil.isNotEmpty(filePath) ? filePath : (DIC_AUDIO + voiceName);
        mr = new AudioRecorder(path);
        // Set before the worker starts, because its loop ticks only while RECODE_STATE is
        // RECORD_ING.
        RECODE_STATE = RECORD_ING;
        if (showAnimi) {
            showVoiceDialogForInit();
        }
        // If the listener or thread creation throws, onRecordError is fired, but RECODE_STATE
        // stays RECORD_ING.
        try {
            if (recordListener != null) {
                recordListener.onStrartRecord();
            }
            //开始接收音频的线程
            mythread();
        } catch (Exception e) {
            e.printStackTrace();
            if (recordListener != null)
                recordListener.onRecordError();
        }
    }

    private void dismissDialogNow() {
        handler.sendEmptyMessage(MSG_DISMISS); //立即取消
    }

    /**
     * Replaces any pending dismissal with one a second from now, so the too-short notice stays up
     * for 1000 ms.
     */
    private void dismissDialogDelay() {
        if (handler.hasMessages(MSG_DISMISS)) {
            handler.removeMessages(MSG_DISMISS);
        }
        handler.sendEmptyMessageDelayed(MSG_DISMISS, 1000);
    }

    private void cancelDismissCommand() {
        handler.removeMessages(MSG_DISMISS);
    }

    public void stop() {
        stop(false);
    }

    /**
     * 直接停止录音
     *
     * @param cancel 为true时不发送录音
     */
    public void stop(boolean cancel) {
        // onStopRecord fires on every call, even when nothing is recording.
        if (recordListener != null) {
            recordListener.onStopRecord();
        }
        // RECODE_ED is set first so the worker loop ends at its next check.
        if (RECODE_STATE == RECORD_ING) {
            RECODE_STATE = RECODE_ED;
            try {
                if (mr != null)
                    mr.stop();
                voiceValue = 0.0;
            } catch (Exception e) {
                createNewAudioRecorder();
                e.printStackTrace();
                if (recordListener != null)
                    recordListener.onRecordError();
            }
            // Takes under MIN_TIME (1 s) are discarded: a release at 0.8 s shows the too-short
            // notice and fires onPreRecord. With cancel true, the dialog closes at once instead,
            // whatever the length.
            if (recodeTime < MIN_TIME || cancel) {
                if (!cancel) {
                    showWarnToast(null);
                } else {
                    dismissDialogNow();
                }
                if (recordListener != null) {
                    recordListener.onPreRecord();
                }
                RECODE_STATE = RECORD_NO;
            } else {
                dismissDialogNow();
                // Length is truncated to whole seconds, so 12.8 s reports 12. onRecordCancel is
                // reached only when cancel is false but sendVoice is off, as with stop() during
                // the cancel gesture.
                if (recordListener != null && sendVoice) {
                    recordListener.onCompleteRecord((int) recodeTime,
                            getAmrPath());
                } else if (recordListener != null) {
                    recordListener.onRecordCancel();
                }

            }
            // Reset so the next check starts from zero; the state stays RECODE_ED after a sent
            // take.
            recodeTime = 0.0f;
        } else if (RECODE_STATE == RECODE_ED) {
            // Already stopped, for example by the MAX_TIME auto-stop, so only the dialog is
            // closed.
            dismissDialogNow();
        }

    }

    /**
     * 包内可见
     */
    void scanOldFile() {
        // Uses the same path resolution as start(), so it removes exactly the file the next
        // recorder will write.
        String path = StrUtil.isNotEmpty(filePath) ? filePath : (DIC_AUDIO + voiceName);
        File file = new File(path);
        if (file.exists()) {
            file.delete();
        }
    }

    public boolean isShowAnimi() {
        return showAnimi;
    }

    public void setShowAnimi(boolean showAnimi) {
        this.showAnimi = showAnimi;
    }

    /**
     * 录音提示的dialog
     */
    public void showVoiceDialogForInit() {
        // Each take gets a new Dialog; the views are looked up again, and only the spinner shows
        // until message 4 reports the recorder is ready.
        sendVoice = true;
        dialog = new Dialog(context, R.style.VoiceDialogStyle);
        dialog.setCanceledOnTouchOutside(false);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN); // 设置全屏
        dialog.setContentView(R.layout.audio_dialog);
        dialog_img = dialog.findViewById(R.id.dialog_img);
        dialog_img.setVisibility(View.GONE);
        dialog_text = dialog.findViewById(R.id.dialog_text);
        dialog_text.setVisibility(View.GONE);
        // Captured only once, before any state clears it, so showDialogCancel can restore the
        // original background.
        if (dialogCancelBackgroundDrawable == null)
            dialogCancelBackgroundDrawable = dialog_text.getBackground();
        dialog_left_time_text = dialog.findViewById(R.id.time_text);
        dialog_progress_bar = dialog.findViewById(R.id.record_pb);
        dialog_progress_bar.setVisibility(View.VISIBLE);
        recordBoardView = dialog.findViewById(R.id.record_sound);
        cancel_img = dialog.findViewById(R.id.cancel_img);
        dialog.show();
    }

    public void showDialogCustom() {
        // Runs only when leaving the cancel state, so repeated calls during a normal take change
        // nothing.
        if (dialog != null && (!sendVoice)) {
            dialog_text.setText("手指上滑，取消发送");
            cancel_img.setVisibility(View.GONE);
            dialog_img.setVisibility(View.VISIBLE);
            dialog_img.setImageResource(R.drawable.img_audio_sound);
            dialog_text.setBackgroundResource(0);
            sendVoice = true;
        }
    }

    /**
     * Sets sendVoice false, which makes the next queued stop discard the take; it needs the views
     * from showVoiceDialogForInit.
     */
    public void showDialogCancel() {
        if (dialog != null) {
            dialog_text.setText("松开手指，取消发送");
            cancel_img.setVisibility(View.VISIBLE);
            dialog_img.setVisibility(View.GONE);
            dialog_text.setBackgroundDrawable(dialogCancelBackgroundDrawable);
            sendVoice = false;
        }
    }

    /**
     * Assumes showVoiceDialogForInit has created the views; message 4 calls it only when showAnimi
     * is set, which is also when start() creates them.
     */
    public void showDialogStartRecord() {
        dialog_left_time_text.setVisibility(View.GONE);
        dialog_img.setVisibility(View.VISIBLE);
        dialog_img.setImageResource(R.drawable.img_audio_sound);
        cancel_img.setVisibility(View.GONE);
        dialog_progress_bar.setVisibility(View.GONE);
        dialog_text.setVisibility(View.VISIBLE);
        dialog_text.setBackgroundResource(0);
    }

    public void changeDialogText(String text) {
        dialog_text.setBackgroundResource(0);
        dialog_text.setText(text);
    }

    void showWarnToast(String toastText) {
        // Empty text means the take was too short: the current dialog turns into the too-short
        // notice and closes after one second. Any other text appears as a centred custom toast
        // with the same image.
        if (TextUtils.isEmpty(toastText)) {
            dismissDialogDelay();
            if (dialog != null) {
                dialog_img.setVisibility(View.VISIBLE);
                dialog_img.setImageResource(R.drawable.img_audio_to_short);
                cancel_img.setVisibility(View.GONE);
                toastText = TextUtils.isEmpty(toastText) ? "时间太短   录音失败" : toastText;
                dialog_text.setText(toastText);
            }
        } else {
            Toast toast = new Toast(context);
            LinearLayout linearLayout = new LinearLayout(context);
            linearLayout.setOrientation(LinearLayout.VERTICAL);
            linearLayout.setPadding(20, 20, 20, 20);

            // 定义一个ImageView显示在Toast提示中
            ImageView imageView = new ImageView(context);
            imageView.setImageResource(R.drawable.img_audio_to_short);

            // 定义一个TextView显示在Toast消息中
            TextView textView = new TextView(context);
            toastText = TextUtils.isEmpty(toastText) ? "时间太短   录音失败" : toastText;
            textView.setText(toastText);

            textView.setTextSize(14);
            textView.setGravity(Gravity.CENTER);
            textView.setTextColor(Color.WHITE);

            // 将控件添加到LinearLayout中
            linearLayout.addView(imageView);
            linearLayout.addView(textView);
            linearLayout.setGravity(Gravity.CENTER);
            linearLayout.setBackgroundResource(R.drawable.img_audio_record_bg);
            // 定义全局属性
            toast.setView(linearLayout);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        }
    }

    /**
     * Resolves the same file as start() and returns its absolute path for onCompleteRecord.
     */
    private String getAmrPath() {
        String path = StrUtil.isNotEmpty(filePath) ? filePath : (DIC_AUDIO + voiceName);
        File file = new File(path);
        return file.getAbsolutePath();
    }

    /**
     * isInitializing is raised before the thread exists, so pushActionStart and pushActionStop see
     * it at once; the worker clears it.
     */
    void mythread() {
        isInitializing = true;
        recordThread = new Thread(ImgThread);
        recordThread.start();
    }

    void setDialogImage() {
        // Three loudness bands from the last amplitude: below 30, from 30 up to 60, and 60 or
        // more; for example, 45.0 selects img_audio_sound_2.
        if (voiceValue < 30.0) {
            dialog_img.setImageResource(R.drawable.img_audio_sound);
        } else if (voiceValue >= 30.0 && voiceValue < 60.0) {
            dialog_img.setImageResource(R.drawable.img_audio_sound_2);
        } else
            dialog_img.setImageResource(R.drawable.img_audio_sound_3);
    }

    /**
     * 设置是否已拦截了录音
     */
    public void setInterceptByThirdPartySoftware() {
        // Read only by the worker, right after mr.start(); setting it before that point cancels
        // the take.
        this.isInterceptByThirdPartySoftware = true;
    }

    /**
     * 清除拦截标记
     */
    public void clearInterceptFlag() {
        // The worker also clears the flag itself when it acts on it.
        this.isInterceptByThirdPartySoftware = false;
    }


    /**
     * 创建新的录音设备类
     */
    private void createNewAudioRecorder() {
        // Used in start() and after recorder failures to get a fresh recorder on the resolved
        // path.
        String path = StrUtil.isNotEmpty(filePath) ? filePath : (DIC_AUDIO + voiceName);
        mr = new AudioRecorder(path);
    }

    /********* 录音与播放的回调 ****/
    public interface RecordListener {
        /**
         * Fired by start() and again by message 4 once the recorder is running, so it can arrive
         * twice for one take.
         */
        void onStrartRecord();

        void onRecordError();

        void onStopRecord();

        void onRecordCancel();

        void onCompletePlay();

        /**
         * recordTime is whole seconds, truncated, and path is absolute.
         */
        void onCompleteRecord(int recordTime, String path);

        void onStrartPlay();

        void onStopPlay();

        void onPlayError();

        void onPlayRecord();

        /**
         * Fired when a take is discarded, either because it was too short or because it was
         * cancelled.
         */
        void onPreRecord();
    }

    /**
     * Adapter with empty callbacks; subclasses need to implement only onCompletePlay.
     */
    public static abstract class SimplePlayingListener implements RecordListener {
        @Override
        public void onStrartRecord() {
        }

        @Override
        public void onRecordError() {
        }

        @Override
        public void onStopRecord() {
        }

        @Override
        public void onRecordCancel() {
        }

        @Override
        public abstract void onCompletePlay();

        @Override
        public void onCompleteRecord(int recordTime, String path) {
        }

        @Override
        public void onStrartPlay() {
        }

        @Override
        public void onStopPlay() {
        }

        @Override
        public void onPlayError() {
        }

        @Override
        public void onPlayRecord() {
        }

        @Override
        public void onPreRecord() {
        }

    }
}
