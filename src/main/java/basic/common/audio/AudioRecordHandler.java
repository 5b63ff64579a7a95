/*
 * Runs a press-to-record voice-message flow and plays recorded files back. Finger-down and
 * finger-up events go through the main-thread `handler`, which queues start() 200 ms after the
 * press and stop() on release. start() launches a background thread that starts the AudioRecorder,
 * counts recording time in 200 ms ticks and posts popup and listener updates to a second handler.
 * The recording state, elapsed time and play state are static, so every instance shares them.
 * isInitializing and isForcedStopWhenInitOver defer a stop that arrives while the recorder is
 * still starting. Playback creates a fresh MediaPlayer for each play() call, and play() stops or
 * starts depending on playState.
 */
package basic.common.audio;

import android.annotation.SuppressLint;
import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import basic.common.soundMan.Supporter;
import basic.common.util.FileUtil;
import basic.common.util.SDCardUtil;
import basic.common.util.StrUtil;
import basic.common.widget.view.AudioRecordPopupWindow;

import com.lanterel.instantgame.R;

import java.io.File;
import java.io.IOException;

/**
 * Both Handler fields are built with the no-argument constructor when an instance is created, so
 * the constructor must run on a thread that has a Looper, normally the main thread; their messages
 * then run on that thread.
 */
public class AudioRecordHandler {

    // ======================= 动作状态 ================================================
    public static final int ACTION_STATE_IDLE = 0; // 初始化(重置)状态
    public static final int ACTION_STATE_PRESSING = 1; // 按下状态
    public static final int ACTION_STATE_ATTEND_TO_LOCK = 2; // 即将进入锁定状态
    public static final int ACTION_STATE_ATTEND_TO_CANCEL = 3; // 即将取消发送
    public static final int ACTION_STATE_LOCKED = 4;// 已经锁定

    /**
     * Set through showDialogCustom, showDialogCancel, showDialogAttendToLock and showDialogLocked,
     * and returned to IDLE by stop(), by a cancelled pending start and by start(); the resets in
     * start() and showVoiceDialogForInit() are not reported to the listener.
     */
    private int actionState = ACTION_STATE_IDLE;

    /**
     * Default file name, appended to DIC_AUDIO whenever filePath is empty.
     */
    public static final String voiceName = "voice.amr";
    private Context context;
    /**
     * Seconds; stop() treats a recording shorter than this as too short and does not deliver it.
     */
    private static int MIN_TIME = 1;// 最小录音时间s

    /**
     * Holds RECORD_NO, RECORD_ING or RECORD_ED; the recording thread reads it in its loop while
     * the main thread writes it, and being static it is shared by all instances.
     */
    private static int RECODE_STATE = 0;// 录音的状态
    /**
     * Message codes for `handler` only; the recording thread's imgHandle uses its own codes 0 to
     * 5.
     */
    private static final int MSG_PUSH_START = 1; // 开始录音
    private static final int MSG_PUSH_STOP = 2; // 停止录音
    private static final int MSG_DISMISS = 3; // 关闭弹窗

    private static int RECORD_NO = 0;// 不在录音
    private static int RECORD_ING = 1;// 正在录音
    private static int RECORD_ED = 2;// 完成录音
    /**
     * Speaker mode maps to STREAM_MUSIC and earpiece mode to STREAM_VOICE_CALL; any other value
     * leaves the MediaPlayer's default stream.
     */
    public static int PLAY_MODE_SPEAKER = 1;
    public static int PLAY_MODE_EARPIECE = 2;
    /**
     * Seconds recorded so far, raised by 0.2 on each loop tick of the recording thread; reset
     * after stop() and again when the thread finishes init.
     */
    private static float recodeTime = 0.0f;// 录音的时间
    private static double voiceValue = 0.0;// 麦克风获取的音量值

    /**
     * Updated on every tick while recording and passed to VoiceDbChangeListener.
     */
    private double voiceValuePercent = 0.0;

    private MediaPlayer mediaPlayer;// 播放控件
    /**
     * True only between a successful start() of the player and a stop or completion; play() uses
     * it to decide between starting and stopping.
     */
    private static boolean playState = false;// 播放状态
    /**
     * When false, init() drops the popup, so every popup update in this class is skipped.
     */
    private boolean needDialog = true;

    /**
     * The path last resolved by play(); changePlayMode replays it.
     */
    private String curPlayingPath;

    /**
     * Seconds; the recording loop reads it on each tick, and 0 disables the limit.
     */
    private int MAX_TIME = 60;// 最长录音时间单位秒
    private AudioRecorder mr;

    private AudioRecordPopupWindow audioRecordPopupWindow;

    private Thread recordThread;

    /**
     * Temporary folder under FileUtil.getAidFolder(), ending in a separator so voiceName can be
     * appended directly.
     */
    private final String DIC_AUDIO = FileUtil.getAidFolder()
            + File.separator + "record" + File.separator + "tmp"
            + File.separator;

    /**
     * An empty value selects DIC_AUDIO + voiceName; getFilePath, play, scanOldFile, getAmrPath and
     * createNewAudioRecorder all apply this same fallback.
     */
    private String filePath = "";

    /**
     * Decides whether start() opens the popup and whether imgHandle messages 1 and 4 touch it.
     */
    private boolean showAnimi = true;

    private RecordListener recordListener;
    /**
     * Set false by showDialogCancel; MSG_PUSH_STOP then stops with cancel = true, and the
     * completion paths call onRecordCancel instead of onCompleteRecord.
     */
    private boolean sendVoice = true;
    private boolean isShowTime = true;

    /**
     * True from mythread() until the recorder's start call returns; while it is set,
     * pushActionStart ignores presses and pushActionStop defers the stop.
     */
    private boolean isInitializing = false;// 是否在初始化
    /**
     * Becomes false once start() runs and true again after any stop or cancelled start; only
     * exposed through isNeedInit.
     */
    private boolean needInit = true;//是否需要初始化

    /**
     * Set when the finger lifts during init; the recording thread then posts message 5 instead of
     * entering its loop.
     */
    private boolean isForcedStopWhenInitOver = false;// 是否初始化后强制停止录音
    /**
     * Checked once per recording, right after the recorder starts.
     */
    private boolean isInterceptByThirdPartySoftware = false;// 是否被第三方软件拦截
    private VoiceDbChangeListener voiceDbChangeListener;
    private ActionStateChangeListener actionStateChangeListener;
    private Supporter.AudioFrameCallback audioFrameCallback;

    public interface VoiceDbChangeListener {
        void onVoiceDbChange(double voiceDbPercent);
    }

    public interface ActionStateChangeListener {
        void onActionStateChange(int actionState);
    }

    /**
     * Reads the static flag, so it also reflects playback started by another instance.
     */
    public boolean getplayState() {
        return playState;
    }

    public AudioRecordHandler(Context context) {
        this(context, true);
    }

    public AudioRecordHandler(Context context, boolean needDialog) {
        this.context = context;
        this.needDialog = needDialog;
        init();
    }

    /**
     * If the SD card check fails this only warns: the folder is not created and the popup stays
     * null, so later popup calls do nothing.
     */
    private void init() {
        if (!SDCardUtil.isSDCardExistAndNotFull()) {// 判断sd卡
            SDCardUtil.showSDCardUnavailableWarning();
        } else {
            File dic = new File(DIC_AUDIO);
            if (!dic.exists()) {
                dic.mkdirs();
            }
            // The popup is created and then discarded when needDialog is false, leaving the field
            // null.
            audioRecordPopupWindow = new AudioRecordPopupWindow();
            if (!needDialog) {
                audioRecordPopupWindow = null;
            }
        }
    }

    /**
     * 获取动作状态
     *
     * @return actionState
     */
    public int getActionState() {
        return actionState;
    }

    public void setBlurredView(View view, int radius) {
        if (audioRecordPopupWindow != null) {
            audioRecordPopupWindow.setBlurredView(view, radius);
        }
    }

    public void updateBlurredView() {
        if (audioRecordPopupWindow != null) {
            audioRecordPopupWindow.updateBlurredView();
        }
    }

    public void setVoiceDbChangeListener(VoiceDbChangeListener voiceDbChangeListener) {
        this.voiceDbChangeListener = voiceDbChangeListener;
    }

    public double getVoiceValuePercent() {
        return voiceValuePercent;
    }

    public void setActionStateChangeListener(ActionStateChangeListener actionStateChangeListener) {
        this.actionStateChangeListener = actionStateChangeListener;
    }

    public void setAudioFrameCallback(Supporter.AudioFrameCallback audioFrameCallback) {
        this.audioFrameCallback = audioFrameCallback;
    }

    /**
     * Takes effect even during a recording, because the loop reads MAX_TIME on every tick.
     */
    public void setMAX_TIME(int max_TIME) {
        this.MAX_TIME = max_TIME;
    }

    public String getFilePath() {
        if (StrUtil.isNotEmpty(filePath)) {
            return filePath;
        } else {
            return DIC_AUDIO + voiceName;
        }
    }

    /**
     * The folder is cut at the last '/', so "/a/b/c.amr" creates "/a/b/"; a non-empty path without
     * any '/' makes lastIndexOf return -1 and substring throw StringIndexOutOfBoundsException.
     */
    public void setFilePath(String filePath) {
        this.filePath = filePath;
        Log.v("voice", "setFilePath filePath= " + filePath);
        if (StrUtil.isNotEmpty(filePath)) {
            String dic = filePath.substring(0, filePath.lastIndexOf("/")) + "/";
            Log.v("voice", "setFilePath dic= " + dic);
            File dicFile = new File(dic);
            if (!dicFile.exists()) {
                dicFile.mkdirs();
            }
        }
    }

    public RecordListener getRecordListener() {
        return recordListener;
    }

    public void setRecordListener(RecordListener recordListener) {
        this.recordListener = recordListener;
    }

    public void setRecordListener(SimplePlayingListener recordListener) {
        this.recordListener = recordListener;
    }

    public void play() {
        play("");

    }

    public void play(String playPath) {
        play(playPath, PLAY_MODE_SPEAKER);
    }

    /**
     * Toggles playback: when idle it builds a new player, resolves the path and starts it
     * synchronously; when playState is set it stops instead, whatever path is passed.
     */
    public void play(String playPath, int playMode) {
        if (!playState) {
            // 打开播放
            if (mediaPlayer != null) {
                // The previous player is released before it is replaced.
                mediaPlayer.release();
            }
            mediaPlayer = new MediaPlayer();
            if (playMode == PLAY_MODE_SPEAKER) {
                mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            } else if (playMode == PLAY_MODE_EARPIECE) {
                mediaPlayer.setAudioStreamType(AudioManager.STREAM_VOICE_CALL);
            }

            // An empty path falls back to filePath, then to the default file.
            if (!StrUtil.isNotEmpty(playPath)) {
                if (StrUtil.isNotEmpty(filePath)) {
                    playPath = filePath;
                } else {
                    playPath = DIC_AUDIO + voiceName;
                }

            }

            try {
                curPlayingPath = playPath;
                File file = new File(curPlayingPath);
                // A missing file reports onPlayError and returns with playState still false; the
                // new player stays in mediaPlayer until the next play() releases it.
                if (!file.exists()) {
                    if (recordListener != null) {
                        recordListener.onPlayError();
                    }
                    return;
                }
                mediaPlayer.setDataSource(playPath);
                // prepare() blocks the calling thread until the file is ready.
                mediaPlayer.prepare();
                mediaPlayer.start();
                if (recordListener != null) {
                    recordListener.onPlayRecord();
                }
                // Set only after start() succeeds, so any exception above leaves the handler idle.
                playState = true;

                mediaPlayer
                        .setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

                            @Override
                            public void onCompletion(MediaPlayer player) {
                                // The check skips onCompletePlay when a stop has already cleared
                                // playState.
                                if (playState) {
                                    playState = false;
                                    if (recordListener != null) {
                                        recordListener.onCompletePlay();
                                    }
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
            // playState is set but no player exists, so it only resets the flag and reports the
            // stop.
            if (mediaPlayer == null) {
                if (recordListener != null) {
                    recordListener.onStopPlay();
                }
                playState = false;
                return;
            }
            // A player that is no longer playing, for example after it has finished, is not
            // released here; the next play() releases it.
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
                mediaPlayer.release();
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
     * 改变播放的位置
     *
     * @param newProgress
     */
    public void seekTo(int newProgress) {
        // Works only while playing; the position is in milliseconds, as MediaPlayer.seekTo uses.
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.seekTo(newProgress);
        }
    }

    /**
     * 得到播放进度
     *
     * @return
     */
    public int getCurrentPosition() {
        // Returns 0 when nothing is playing, including while paused or after completion.
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            return mediaPlayer.getCurrentPosition();
        }
        return 0;
    }

    /**
     * Acts only while playing. It also clears audioFrameCallback, so that callback must be set
     * again before the next recording if it is needed. Exceptions are ignored.
     */
    public void releasePlayer() {
        try {
            if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
                mediaPlayer.release();
                playState = false;
                audioFrameCallback = null;
            }
        } catch (Exception e) {

        }
    }

    /**
     * Always reports onStopPlay, even when nothing was playing.
     */
    public void stopPlaying() {
        releasePlayer();
        playState = false;
        if (recordListener != null) {
            recordListener.onStopPlay();
        }
    }

    /**
     * Playback restarts from the beginning on the new stream, because play() builds a new player;
     * stopPlaying clears playState first, so play() takes its starting branch.
     */
    public void changePlayMode(int playMode) {
        if (StrUtil.isNotEmpty(curPlayingPath)) {
            stopPlaying();
            play(curPlayingPath, playMode);
        }
    }

    public boolean isRecording() {
        return RECODE_STATE == RECORD_ING;
    }

    // ========================== 对外提交动作状态 =======================================================================

    public void pushActionFingerDown(final Runnable runOnlyIdle, boolean isDelayed) {
        // Pressing while locked records nothing new. The first call shows the locked hint and
        // re-posts itself after 500 ms with isDelayed = true, and that second call switches the
        // popup back to the pressing hint. A finger-up within 500 ms drops the re-post, because
        // pushActionFingerUp clears the handler queue.
        if (actionState == ACTION_STATE_LOCKED) {// 如果已经锁定则延迟并取消锁定
            if (!isDelayed) {
                handler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        pushActionFingerDown(runOnlyIdle, true);
                    }
                }, 500);
                showDialogLocked();
            } else {
                showDialogCustom();
            }
        } else {
            pushActionStart(runOnlyIdle);
        }
    }

    /**
     * Presses during init are ignored entirely, including the runnable. Otherwise the runnable
     * runs at once and start() waits 200 ms, so a quick tap can be withdrawn before recording
     * begins.
     */
    public void pushActionStart(Runnable runnable) {
        if (isInitializing) {
            return;
        } else {
            if (runnable != null) {
                handler.post(runnable);
            }
            handler.sendEmptyMessageDelayed(MSG_PUSH_START, 200);
        }
    }

    public void pushActionFingerUp(Runnable runnable) {
        // Whether the start or a dismiss is still pending must be read before
        // removeCallbacksAndMessages(null) clears every queued message and runnable; both are
        // queued again afterwards.
        boolean b = handler.hasMessages(MSG_PUSH_START);
        boolean d = handler.hasMessages(MSG_DISMISS);
        handler.removeCallbacksAndMessages(null);
        // A dismiss that was pending is requeued with a new one-second delay rather than its
        // remaining time.
        if (d) {
            dismissDialogDelay();
        }
        // Example: a press at 0 ms and a release at 150 ms find MSG_PUSH_START still queued, so it
        // is requeued and pushActionStop below removes it again; no recording starts and the state
        // returns to IDLE.
        if (b) {
            handler.sendEmptyMessageDelayed(MSG_PUSH_START, 200);
        }
        // Releasing in the lock zone after recording has begun locks the recording so it keeps
        // running; otherwise the release stops it.
        if (actionState == ACTION_STATE_ATTEND_TO_LOCK && !b) {
            showDialogLocked();
        } else {
            pushActionStop(runnable);
        }
    }

    /**
     * If start() is still pending it is cancelled and no recording happens. Otherwise the stop is
     * either deferred until init ends or queued as MSG_PUSH_STOP.
     */
    public void pushActionStop(Runnable runnable) {
        if (handler.hasMessages(MSG_PUSH_START)) {
            handler.removeMessages(MSG_PUSH_START);
            if (runnable != null) {
                handler.post(runnable);
            }
            needInit = true;
            actionState = ACTION_STATE_IDLE;
            postActionState();
        } else {
            if (runnable != null) {
                handler.post(runnable);
            }
            // The thread sees this flag once the recorder has started and posts message 5, which
            // runs stop(true), so a release during init discards the recording.
            if (isInitializing) {
                isForcedStopWhenInitOver = true;
            } else {
                handler.sendEmptyMessage(MSG_PUSH_STOP);
            }
        }
    }

    public void pushRunnable(Runnable runnable) {
    }

    /**
     * Reports the current actionState on the caller's thread.
     */
    private void postActionState() {
        if (actionStateChangeListener != null) {
            actionStateChangeListener.onActionStateChange(actionState);
        }
    }

    // ====================================================================================================================

    public void start() {
        // Runs only when not already recording. A pending dismiss is cancelled so the popup is not
        // closed under the new recording.
        if (RECODE_STATE != RECORD_ING) {
            cancelDismissCommand();
            // Deletes any earlier file at the target path, so a previous recording there is lost
            // unless it has been moved.
            scanOldFile();
            createNewAudioRecorder();
            // Set before the thread starts so that the thread's loop condition holds from its
            // first check.
            RECODE_STATE = RECORD_ING;
            if (showAnimi) {
                showVoiceDialogForInit();
            }
            try {
                actionState = ACTION_STATE_IDLE;
                if (recordListener != null) {
                    recordListener.onStrartRecord();
                }
                // mythread() sets isInitializing before the thread runs, closing the window in
                // which a second press could start again.
                mythread();
            } catch (Exception e) {
                e.printStackTrace();
                if (recordListener != null) {
                    recordListener.onRecordError();
                }
            }
            needInit = false;
        }
    }

    private void dismissDialogNow() {
        handler.sendEmptyMessage(MSG_DISMISS);
    }

    /**
     * Replaces any pending dismiss with one due in 1000 ms, so a warning stays readable before the
     * popup closes.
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

    // 录完声音后回调
    public void stop(boolean cancel) {
        // onStopRecord fires on every call, even when nothing is recording.
        if (recordListener != null) {
            recordListener.onStopRecord();
        }
        // Setting RECORD_ED first ends the recording thread's loop at its next check.
        if (RECODE_STATE == RECORD_ING) {
            RECODE_STATE = RECORD_ED;
            try {
                if (mr != null) {
                    mr.stop();
                }
                voiceValue = 0.0;
            } catch (Exception em) {
                createNewAudioRecorder();
                em.printStackTrace();
                if (recordListener != null) {
                    recordListener.onRecordError();
                }
            }
            // Example with MIN_TIME 1: at recodeTime 0.8 without cancel, the popup shows the
            // too-short warning, onPreRecord fires and the state returns to RECORD_NO. At 3.8,
            // onCompleteRecord receives 3, because the cast truncates.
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
                if (recordListener != null && sendVoice) {
                    recordListener.onCompleteRecord((int) recodeTime,
                            getAmrPath());
                } else {
                    if (recordListener != null) {
                        recordListener.onRecordCancel();
                    }
                }
            }
            recodeTime = 0.0f;
        } else if (RECODE_STATE == RECORD_ED) {
            dismissDialogNow();
        }
        // The action state resets on every call, whichever branch ran.
        needInit = true;
        actionState = ACTION_STATE_IDLE;
        postActionState();
    }

    void scanOldFile() {
        File voicePath = new File(StrUtil.isNotEmpty(filePath) ? filePath
                : DIC_AUDIO + voiceName);
        if (voicePath.exists()) {
            voicePath.delete();
        }
    }

    public boolean isNeedInit() {
        return needInit;
    }

    public boolean isShowAnimi() {
        return showAnimi;
    }

    public void setShowAnimi(boolean showAnimi) {
        this.showAnimi = showAnimi;
    }

    /**
     * Called from start() only when showAnimi is true; it clears an intercept flag set earlier, so
     * an intercept only counts when it is set during init.
     */
    public void showVoiceDialogForInit() {
        clearInterceptFlag();
        actionState = ACTION_STATE_IDLE;
        sendVoice = true;
        if (audioRecordPopupWindow != null) {
            // Resets the time label to the same "m : ss" format that message 2 writes.
            audioRecordPopupWindow.changeDialogTime("" + "0 : " + "00");
            audioRecordPopupWindow.changeDialogText("");
            audioRecordPopupWindow.showPopupWindow();
        }
    }

    /**
     * The early return avoids reporting PRESSING again when it is already the state.
     */
    public void showDialogCustom() {
        if (actionState == ACTION_STATE_PRESSING) {
            return;
        }
        actionState = ACTION_STATE_PRESSING;
        postActionState();
        if (audioRecordPopupWindow != null) {
            audioRecordPopupWindow.changeDialogText("上滑取消\n左滑锁定录音状态");
            audioRecordPopupWindow.changeDialogImgVisibility(View.GONE);
            audioRecordPopupWindow.changeDialogTimeVisibility(View.VISIBLE);
            // Like showDialogCancel, this changes sendVoice only when a popup exists; without one,
            // sendVoice stays as showVoiceDialogForInit left it.
            sendVoice = true;
        }

    }

    /**
     * sendVoice = false makes a later MSG_PUSH_STOP call stop(true), discarding the recording.
     */
    public void showDialogCancel() {
        actionState = ACTION_STATE_ATTEND_TO_CANCEL;
        postActionState();
        if (audioRecordPopupWindow != null) {
            audioRecordPopupWindow.changeDialogText("上滑取消");
            audioRecordPopupWindow
                    .changeDialogImgRes(R.drawable.img_audio_cancel);
            sendVoice = false;
        }
    }

    /**
     * In this state pushActionFingerUp locks the recording instead of stopping it, provided
     * start() has already run.
     */
    public void showDialogAttendToLock() {
        actionState = ACTION_STATE_ATTEND_TO_LOCK;
        postActionState();
        if (audioRecordPopupWindow != null) {
            audioRecordPopupWindow.changeDialogText("左滑锁定录音状态");
            audioRecordPopupWindow
                    .changeDialogImgRes(R.drawable.audio_recorder_dialog_icon_lock_on);
        }
    }

    /**
     * Recording continues after the finger lifts; the next finger-down goes through the locked
     * branch of pushActionFingerDown.
     */
    public void showDialogLocked() {
        actionState = ACTION_STATE_LOCKED;
        postActionState();
        if (audioRecordPopupWindow != null) {
            audioRecordPopupWindow.changeDialogText("点击语音按钮取消锁定\n上滑取消");
            audioRecordPopupWindow
                    .changeDialogImgVisibility(View.GONE);
            audioRecordPopupWindow.changeDialogTimeVisibility(View.VISIBLE);
        }
    }

    /**
     * Called by message 4 once the recorder has actually started.
     */
    public void showDialogStartRecord() {
        if (audioRecordPopupWindow != null) {
            audioRecordPopupWindow
                    .changeDialogImgVisibility(View.GONE);
        }
    }

    /**
     * Schedules the popup to close in one second, then shows the warning image and text and hides
     * the timer.
     */
    void showWarnToast(String text) {
        if (TextUtils.isEmpty(text)) {
            text = "录音时间过短";
        }
        dismissDialogDelay();
        if (audioRecordPopupWindow != null) {
            audioRecordPopupWindow.changeDialogImgRes(R.drawable.img_audio_to_short);
            audioRecordPopupWindow.changeDialogText(text);
            audioRecordPopupWindow.changeDialogTimeVisibility(View.GONE);
        }
    }

    private String getAmrPath() {
        File file = new File(StrUtil.isNotEmpty(filePath) ? filePath
                : DIC_AUDIO + voiceName);

        return file.getAbsolutePath();
    }

    /**
     * Runs on recordThread: it starts the recorder (which may block), then takes one of four
     * paths: failure, a deferred stop, an intercept, or the timing loop.
     */
    private Runnable ImgThread = new Runnable() {

        @Override
        public void run() {
            try {
                isInitializing = true;
                mr.start(audioFrameCallback);
                isInitializing = false;
            } catch (Exception e) {
                try {
                    mr.stop();
                } catch (Exception e2) {
                    e2.printStackTrace();
                }
                e.printStackTrace();
                isInitializing = false;
                RECODE_STATE = RECORD_ED;
                imgHandle.sendEmptyMessage(3);
                return;
            }
            // The finger lifted while init was running (see pushActionStop).
            if (isForcedStopWhenInitOver) {
                isForcedStopWhenInitOver = false;
                // stop(true) is handed to the main thread as message 5. isInitializing is set
                // again around posting it; the finally block clears it even if posting throws.
                isInitializing = true;
                try {
                    imgHandle.sendEmptyMessage(5);
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    isInitializing = false;
                }
                return;
            }
            recodeTime = 0.0f;
            if (isInterceptByThirdPartySoftware) {
                isInterceptByThirdPartySoftware = false;
                imgHandle.obtainMessage(5).sendToTarget();
                return;
            }
            // Listeners therefore receive onStrartRecord twice: once from start() and again here.
            if (RECODE_STATE == RECORD_ING) {
                imgHandle.sendEmptyMessage(4);
            }
            // Each pass sleeps 200 ms, so five passes add about one second. recodeTime counts
            // ticks rather than reading a clock.
            while (RECODE_STATE == RECORD_ING) {
                // This branch does not sleep: the loop keeps posting message 0 until the main
                // thread's case 0 sets RECORD_ED.
                if (recodeTime >= MAX_TIME && MAX_TIME != 0) {
                    imgHandle.sendEmptyMessage(0);
                } else {
                    try {
                        Thread.sleep(200);
                        recodeTime += 0.2;
                        imgHandle.sendEmptyMessage(2);
                        // Amplitude is read only if no stop happened during the sleep.
                        if (RECODE_STATE == RECORD_ING) {
                            voiceValue = mr.getAmplitude();
                            voiceValuePercent = mr.getAmplitudePercentConsume();
                            // Runs on the recording thread, not the main thread.
                            if (voiceDbChangeListener != null) {
                                voiceDbChangeListener.onVoiceDbChange(voiceValuePercent);
                            }
                            imgHandle.sendEmptyMessage(1);
                        }
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        // Built when ImgThread is created, on the constructing thread's Looper, so every case
        // below runs on that thread rather than on recordThread.
        @SuppressLint("HandlerLeak")
        Handler imgHandle = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    // The max-time stop: it mirrors stop() but closes the popup first and leaves
                    // recodeTime in place; the next recording's thread resets it. With MAX_TIME 60
                    // the listener gets onCompleteRecord(60, path).
                    case 0:
                        if (RECODE_STATE == RECORD_ING) {
                            RECODE_STATE = RECORD_ED;
                            if (audioRecordPopupWindow != null) {
                                audioRecordPopupWindow.dismiss();
                            }
                            try {
                                mr.stop();
                                voiceValue = 0.0;
                                voiceValuePercent = 0.0f;
                            } catch (Exception e) {
                                e.printStackTrace();
                                createNewAudioRecorder();
                            }
                            // Compares against 1.0 here rather than MIN_TIME.
                            if (recodeTime < 1.0) {
                                showWarnToast(null);
                                if (recordListener != null) {
                                    recordListener.onPreRecord();
                                }
                                RECODE_STATE = RECORD_NO;
                            } else {
                                if (recordListener != null && sendVoice) {
                                    recordListener.onCompleteRecord(
                                            (int) recodeTime, getAmrPath());
                                } else if (recordListener != null) {
                                    recordListener.onRecordCancel();
                                }
                            }
                            needInit = true;
                            actionState = ACTION_STATE_IDLE;
                            postActionState();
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
                    // Example: recodeTime 75.4 gives sec 75, then min 1 and sec 15, shown as "1 :
                    // 15"; 7.0 shows "0 : 07".
                    case 2:
                        if (isShowTime && RECODE_STATE == RECORD_ING) {
                            int min = 0;
                            int sec = (int) recodeTime;
                            if (sec < 0) {
                                sec = 0;
                            } else if (sec >= 60) {
                                min = sec / 60;
                                sec = sec - min * 60;
                            }
                            if (audioRecordPopupWindow != null) {
                                audioRecordPopupWindow.changeDialogTime("" + min + " : " + (sec < 10 ? "0" + sec : sec));
                            }
                        }
                        break;
                    case 3:
                        showWarnToast("录音失败，录音权限可能被禁止");
                        if (audioRecordPopupWindow != null) {
                            audioRecordPopupWindow.dismiss();
                        }
                        if (recordListener != null) {
                            recordListener.onRecordError();
                        }
                        break;
                    case 4:
                        if (showAnimi) {
                            showDialogStartRecord();
                        }
                        if (recordListener != null) {
                            recordListener.onStrartRecord();
                        }
                        break;
                    // Message 5 cancels the recording when setInterceptByThirdPartySoftware() was
                    // called before init finished, or when the finger was released during init.
                    case 5:
                        // RECODE_STATE is still RECORD_ING here, so stop(true) takes the cancel
                        // branch: the popup closes and onPreRecord fires.
                        stop(true);
                        break;
                }
            }
        };
    };
    /**
     * Main-thread queue for the push actions; pushActionFingerUp clears all of it, runnables
     * included.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_PUSH_START:
                    start();
                    break;
                case MSG_PUSH_STOP:
                    // Releasing in the cancel zone has set sendVoice to false, which turns this
                    // into a cancel.
                    stop(!sendVoice);
                    break;
                case MSG_DISMISS:
                    if (audioRecordPopupWindow != null) {
                        audioRecordPopupWindow.dismiss();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * A new thread is created for each recording.
     */
    void mythread() {
        isInitializing = true;
        recordThread = new Thread(ImgThread);
        recordThread.start();
    }

    void setDialogImage() {
    }

    /**
     * The record and play callbacks run on the thread of the handlers or of whoever calls play(),
     * stop() or start().
     */
    public interface RecordListener {
        void onStrartRecord();

        void onPreRecord();

        void onCompleteRecord(int recordtTime, String filePath);

        void onRecordError();

        void onStopRecord();

        void onRecordCancel();

        void onStrartPlay();

        void onCompletePlay();

        void onPlayError();

        void onStopPlay();

        void onPlayRecord();
    }

    /**
     * Subclasses need to implement only onCompletePlay; every other callback is empty.
     */
    public abstract static class SimplePlayingListener implements
            RecordListener {

        @Override
        public void onStrartRecord() {

        }

        @Override
        public void onPreRecord() {

        }

        @Override
        public void onCompleteRecord(int recordtTime, String filePath) {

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
        public void onStrartPlay() {
        }

        @Override
        public abstract void onCompletePlay();

        @Override
        public void onPlayError() {
        }

        @Override
        public void onStopPlay() {
        }

        @Override
        public void onPlayRecord() {
        }
    }

    /**
     * Honoured only if set while init is running. It is cleared when acted on, by
     * clearInterceptFlag, and by showVoiceDialogForInit, which start() calls only when showAnimi
     * is true.
     */
    public void setInterceptByThirdPartySoftware() {
        isInterceptByThirdPartySoftware = true;
    }

    public void clearInterceptFlag() {
        isInterceptByThirdPartySoftware = false;
    }

    /**
     * The recorder is bound to the path at creation, so changing filePath during a recording does
     * not move it; start() and the failure paths create a new one.
     */
    private void createNewAudioRecorder() {
        mr = new AudioRecorder(StrUtil.isNotEmpty(filePath) ? filePath
                : DIC_AUDIO + voiceName);
    }
}
