/*
 * Runs press-to-talk voice recording with an on-screen panel, plus playback of the recorded file.
 * A press posts a start message delayed by 200 ms on the main handler. start() deletes the old
 * file, builds a new AudioRecorder, shows the dialog and launches a thread that calls mr.start().
 * That thread then ticks every 200 ms, posting messages to imgHandle to update the timer and
 * volume image, stop at MAX_TIME, report failure or apply a deferred cancel. stop(cancel) and
 * imgHandle's case 0 decide between a too-short warning and onCompleteRecord. Playback toggles one
 * MediaPlayer through the static playState.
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
 * Recording state, elapsed time, volume and playState are static, so every instance of this class
 * reads and writes the same values.
 */
public class AudioRecordHandler2 {
	// 录音中
	private static int RECORD_ING = 1;
	// 未开始录音
	private static int RECORD_NO = 0;
	// 完成录音
	private static int RECODE_ED = 2;
	// 当前录音状态
	private static int RECODE_STATE = 0;
	// 记录录音秒数
	private static float recodeTime = 0.0f;
	// 录音音量
	private static double voiceValue = 0.0;
	/**
	 * Bound to the target path when created; createNewAudioRecorder rebuilds it on each start and
	 * after failures, so a new filePath only takes effect at the next start.
	 */
	private AudioRecorder mr;
	// 上下文
	private Context context;

	// 录音线程
	private Thread recordThread;

	/**
	 * File name appended to DIC_AUDIO whenever filePath is empty.
	 */
	public static final String voiceName = "voice.amr";

	// 最长录音时间
	private int MAX_TIME = 60;
	// 最短录音时间
	private static int MIN_TIME = 1;
	// 路径文件夹
	private final String DIC_AUDIO = FileUtil.getAidFolder() + File.separator
			+ "record" + File.separator + "tmp" + File.separator;

	/**
	 * Empty means "use DIC_AUDIO + voiceName"; getFilePath, scanOldFile, getAmrPath,
	 * createNewAudioRecorder and play all apply that same fallback.
	 */
	private String filePath = "";

	/**
	 * When false, start() never creates the dialog and no volume images are set, so the dialog
	 * view fields stay unset.
	 */
	private boolean showAnimi = true;
	// 播放状态，关于播放成功之后的动作
	private static boolean playState;

	// 是否发送
	private boolean sendVoice = true;

	// 是否显示录音可以时长
	private boolean isShowTime = true;

	private MediaPlayer mediaPlayer;

	private RecordListener recordListener;

	/**
	 * The view fields below are filled only by showVoiceDialogForInit; showDialogStartRecord and
	 * changeDialogText use them without null checks, so that method must have run first.
	 */
	private Dialog dialog;
	private View recordBoardView;
	private ImageView dialog_img;
	private TextView dialog_text;
	private TextView dialog_left_time_text;
	private ProgressBar dialog_progress_bar;
	private ImageView cancel_img;
	// 取消发送提示的背景
	private Drawable dialogCancelBackgroundDrawable;

	// 是否在录音初始化中
	private boolean isInitializing = false;
	// 是否需要强制停止
	private boolean isForcedStopWhenInitOver = false;

	// 是否录音被第三方软件拦截录音
	private boolean isInterceptByThirdPartySoftware = false;

	/**
	 * play() compares against AudioRecordHandler's mode constants, not these two fields.
	 */
	public static int PLAY_MODE_SPEAKER = 1;
	public static int PLAY_MODE_EARPIECE = 2;

	/**
	 * If the SD card check fails, init() only warns and returns, so the object is still built but
	 * the default folder may not exist.
	 */
	public AudioRecordHandler2(Context context) {
		this.context = context;
		init();
	}

	public boolean getplayState() {
		return playState;
	}

	private void init() {
		if (!SDCardUtil.isSDCardExistAndNotFull()) {
			SDCardUtil.showSDCardUnavailableWarning();
			return;
		}
		// 创建文件夹
		File dirfile = new File(DIC_AUDIO);
		if (!dirfile.exists()) {
			dirfile.mkdirs();

		}

	}

	/**
	 * 设置最长录音时间
	 * 
	 * @param time
	 */
	public void setMAX_TIME(int time) {
		this.MAX_TIME = time;
	}

	/**
	 * 录音路径（不设置则默认生成文件名称为 voice.amr）
	 * 
	 * @return
	 */
	public String getFilePath() {
		// Returns the custom path when set, else the default folder plus voice.amr.
		return StrUtil.isNotEmpty(filePath) ? filePath : DIC_AUDIO + voiceName;
	}

	/**
	 * 录音路径（不设置则默认生成文件名称为 voice.amr）
	 */
	public void setFilePath(String filePath) {
		this.filePath = filePath;
		/**
		 * 创建录音文件夹
		 */
		Log.v("voice", "setFilePath filePath= " + filePath);
		if (StrUtil.isNotEmpty(filePath)) {
			// Takes everything up to the last '/', e.g. "/x/y/a.amr" gives "/x/y/"; a path with no
			// '/' makes lastIndexOf return -1 and substring throw.
			String dic = filePath.substring(0, filePath.lastIndexOf("/")) + "/";
			Log.v("voice", "setFilePath dic= " + dic);
			File dirfile = new File(dic);
			if (!dirfile.exists()) {
				dirfile.mkdirs();
			}

		}
	}

	/**
	 * 录音回调方法
	 */
	public interface RecordListener {
		// 开始录音
		public void onStrartRecord();

		// 录音错误
		public void onRecordError();

		// 开始播放
		public void onStrartPlay();

		// 录音准备
		public void onPreRecord();

		// 播放结束
		public void onCompletePlay();

		// 录音取消
		public void onRecordCancel();

		// 播放录音
		public void onPlayRecord();

		// 播放错误
		public void onPlayError();

		// 停止录音
		public void onStopRecord();

		// 停止播放
		public void onStopPlay();

		// 录音结束
		public void onCompleteRecord(int voiceTime, String additionFilePath);
	}

	/**
	 * Only onCompletePlay is left abstract; every other callback is an empty body, so subclasses
	 * override just what they need.
	 */
	public static abstract class SimplePlayingListener implements RecordListener {

		@Override
		public void onStrartRecord() {
			
		}

		@Override
		public void onRecordError() {
			
		}

		@Override
		public void onStrartPlay() {
			
		}

		@Override
		public void onPreRecord() {
			
		}

		@Override
		public abstract void onCompletePlay();
		
		@Override
		public void onRecordCancel() {
			
		}

		@Override
		public void onPlayRecord() {
			
		}

		@Override
		public void onPlayError() {
			
		}

		@Override
		public void onStopRecord() {
			
		}

		@Override
		public void onStopPlay() {
			
		}

		@Override
		public void onCompleteRecord(int voiceTime, String additionFilePath) {
			
	
		}

	}

	public RecordListener getRecordListener() {
		return recordListener;
	}

	public void setRecordListener(RecordListener recordListener) {
		this.recordListener = recordListener;
	}

	/**
	 * 设置录音事件
	 * 
	 * @param recordListener
	 */
	public void setRecordListener(SimplePlayingListener recordListener) {
		this.recordListener = recordListener;
	}

	private String curPlayingPath;

	public void play() {
		play("");
	}

	/**
	 * Plays in the speaker mode of AudioRecordHandler.
	 */
	public void play(String path) {
		play(path, AudioRecordHandler.PLAY_MODE_SPEAKER);
	}

	/**
	 * 播放录音
	 * 
	 * 播放录音状态：playState： 默认false，未播放，未暂停
	 * 
	 * 点击play()之后，变为播放，此时播放状态为true
	 * 
	 * 点击stop()之后，变为暂停，此时播放状态为false
	 * 
	 * 播放完成之后的回调：
	 * 
	 * 1.防止在第一次播放之后点击了暂停，再次点击的时候播放完成动作仍然被触发，造成播放状态错误。 （解决方法：在播放暂停状态下，把播放完成的回调取消）
	 * 
	 * 2.防止不点击暂停，等待其自动播放完成，此时播放状态仍然是播放中，而会是暂停。 （解决方法： 根据播放状态，自动通知播放完成，状态设为暂停）
	 * 
	 */
	public void play(String filePath, int playMode) {
		// playState works as a toggle: when false this call starts playback, and when true it
		// stops the current playback.
		if (!playState) {
			releasePlayer();
			mediaPlayer = new MediaPlayer();
			if (playMode == AudioRecordHandler.PLAY_MODE_SPEAKER) {
				mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			} else if (playMode == AudioRecordHandler.PLAY_MODE_EARPIECE) {
				mediaPlayer.setAudioStreamType(0);
			}

			// An empty argument falls back to the configured path, then to the default file.
			if (!StrUtil.isNotEmpty(filePath)) {
				if (StrUtil.isNotEmpty(this.filePath)) {
					filePath = this.filePath;
				} else {
					filePath = DIC_AUDIO + voiceName;
				}
			}
			try {
				// curPlayingPath is stored before the existence check, so changePlayMode will
				// retry the same path even if the file was missing.
				curPlayingPath = filePath;
				File file = new File(curPlayingPath);

				if (!file.exists()) {
					if (recordListener != null) {
						recordListener.onPlayError();
					}
					return;
				}

				mediaPlayer.setDataSource(filePath);
				mediaPlayer.prepare();
				mediaPlayer.start();
				if (recordListener != null) {
					recordListener.onPlayRecord();
				}
				// The completion listener is attached only after start() returns, and playState is
				// true by then.
				playState = true;
				mediaPlayer
						.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

							@Override
							public void onCompletion(MediaPlayer arg0) {

								// Only reports completion while playState is still true; after a
								// toggle stop has cleared it, no onCompletePlay is fired.
								if (playState) {// 点击暂停的时候,会执行该回调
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
				return;
			} catch (IllegalStateException e) {
				e.printStackTrace();
				if (recordListener != null) {
					recordListener.onPlayError();
				}
				return;
			} catch (IOException e) {
				e.printStackTrace();
				if (recordListener != null) {
					recordListener.onPlayError();
				}
				return;
			} catch (Exception e) {
				e.printStackTrace();
				createNewAudioRecorder();
				return;
			}
		} else {
			// In the playing state with no player, the state is simply reset and the listener told
			// playback stopped.
			if (mediaPlayer == null) {// 播放速率太快，快速点击，导致mediaPlayer为null
				if (recordListener != null) {
					recordListener.onStopPlay();
				}
				playState = false;
				return;
			}
			if (mediaPlayer.isPlaying()) { // 点击停止的时候做
				mediaPlayer.stop();
				mediaPlayer.release();
				playState = false;
			} else {// 播放完成，如果不停止点击播放，而是自己播放完成了，需要手动把播放状态改为false
				playState = false;
			}
			if (recordListener != null) {
				recordListener.onStopPlay();
			}
		}
	}

	/**
	 *  释放播放器资源
	 */
	public void releasePlayer(){
		try{
			// The player is stopped if still playing and released either way, so one that has
			// already finished is released too. Exceptions are swallowed.
			if (mediaPlayer != null) {
				if (mediaPlayer.isPlaying()) {
					mediaPlayer.stop();
					playState = false;
				}
				mediaPlayer.release();
				mediaPlayer = null;
			}
		}
		catch(Exception e){
		}
	}
	/***
	 * 停止播放
	 */
	public void stopPlaying() {
		// Fires onStopPlay on every call, even when nothing was playing.
		releasePlayer();
		playState = false;
		if (recordListener != null) {
			recordListener.onStopPlay();
		}
	}
	
	/**
	 * 切换播放方式
	 * 
	 * @param playMode
	 */
	public void changePlayMode(final int playMode){
		
		// stopPlaying clears playState, so the following play() takes the start branch and replays
		// curPlayingPath from the beginning in the new mode.
		if(StrUtil.isNotEmpty(curPlayingPath)){
			stopPlaying();
			play(curPlayingPath, playMode);
		}
		
	}

	/**
	 * 是否正在录音
	 * 
	 * @return
	 */
	public boolean isRecording() {
		return RECODE_STATE == RECORD_ING;
	}

	/**
	 * Created with the no-argument constructor, so messages run on the looper of the thread that
	 * built this object; MSG_PUSH_STOP passes !sendVoice, so a stop after showDialogCancel becomes
	 * a cancel.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_PUSH_START:
				start();
				break;
			case MSG_PUSH_STOP:
				stop(!sendVoice);
				break;
			case MSG_DISMISS:
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
				break;
			}
		}

	};

	public void pushRunnable(Runnable r) {

	}

	private static final int MSG_PUSH_START = 0;
	private static final int MSG_PUSH_STOP = 1;
	private static final int MSG_DISMISS = 2;

	/**
	 * Posts r at once but delays recording by 200 ms, so a release within that window can drop the
	 * start before any recorder work; isInitializing rejects presses while mr.start() is still
	 * running.
	 */
	public void pushActionStart(Runnable r) {
		// 防止一直点一直点 造成多次录音
		if (isInitializing)
			return;
		handler.post(r);
		handler.sendEmptyMessageDelayed(MSG_PUSH_START, 200);
	}

	public void pushActionStop(Runnable r) {
		// 开始录音的消息尚未执行时，直接取消
		if (handler.hasMessages(MSG_PUSH_START)) {
			handler.removeMessages(MSG_PUSH_START);
			handler.post(r);
			return;
		}
		handler.post(r);
		// While the recorder thread is inside mr.start(), the stop is deferred to that thread via
		// the flag; it then becomes stop(true), a cancel whatever sendVoice is.
		if (isInitializing) {
			isForcedStopWhenInitOver = true;
		} else {
			handler.sendEmptyMessage(MSG_PUSH_STOP);
		}
	}

	public void start() {

		// Ignored while already recording. A pending delayed dismiss is cancelled first so it
		// cannot close the new dialog, and the state is set before the thread starts so its
		// polling loop runs.
		if (RECODE_STATE != RECORD_ING) {

			cancelDismissCommand();
			scanOldFile();
			createNewAudioRecorder();
			RECODE_STATE = RECORD_ING;
			// 显示对话框

			if (showAnimi) {
				showVoiceDialogForInit();
			}
			try {
				if (recordListener != null) {
					recordListener.onStrartRecord();
				}
				// Failures of mr.start() happen on the new thread and arrive as message 3, not in
				// this catch; the listener gets onStrartRecord here and again when message 4
				// arrives.
				mythread();
			} catch (Exception e) {
				e.printStackTrace();
				if (recordListener != null) {
					recordListener.onRecordError();
				}
			}

		}

	}

	private void dismissDialogNow() {
		handler.sendEmptyMessage(MSG_DISMISS);
	}

	/**
	 * Replaces any pending dismiss with one 1 s later, so the too-short message stays visible for
	 * a second.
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
	 * 停止录音
	 */
	public void stop(boolean cancel) {
		// onStopRecord fires on every call, including when no recording is running.
		if (recordListener != null) {
			recordListener.onStopRecord();
		}
		if (RECODE_STATE == RECORD_ING) {

			// Set before mr.stop() so the polling loop on the recorder thread exits.
			RECODE_STATE = RECODE_ED;
			try {
				if (mr != null) {
					mr.stop();
				}
				voiceValue = 0.0;
			} catch (Exception e) {
				createNewAudioRecorder();
				e.printStackTrace();
				if (recordListener != null) {// 录音失败了
					recordListener.onRecordError();
				}
			}

			// recodeTime grows by 0.2 per tick once mr.start() has returned; e.g. a release after
			// four ticks gives 0.8 < MIN_TIME of 1, so the warning shows, onPreRecord fires and
			// the state returns to RECORD_NO. A cancel dismisses the panel at once instead.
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
				// 录音完成
				dismissDialogNow();
				// The cast drops the fraction, e.g. 4.8 s is reported as 4.
				if (recordListener != null && sendVoice) {
					recordListener
							.onCompleteRecord((int) recodeTime, getAmrPath());
				} else if (recordListener != null) {
					recordListener.onRecordCancel();
				}

			}
			recodeTime = 0.0f;
		} else if(RECODE_STATE==RECODE_ED){
			dismissDialogNow();
		}

	}

	/**
	 * 扫描旧文件
	 * 
	 */
	void scanOldFile() {
		// Deletes any file at the target path, so each recording starts with no file there.
		File file = new File(StrUtil.isNotEmpty(filePath) ? filePath
				: DIC_AUDIO + voiceName);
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
	 * 为初始化的时候显示录音面板
	 * */
	public void showVoiceDialogForInit() {
		// 重置是否发送
		sendVoice = true;
		// A new Dialog is built on every call and replaces the previous reference.
		dialog = new Dialog(context, R.style.VoiceDialogStyle);
		dialog.setCanceledOnTouchOutside(false);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		dialog.setContentView(R.layout.audio_dialog);
		dialog_img = (ImageView) dialog.findViewById(R.id.dialog_img);
		dialog_img.setVisibility(View.GONE);
		dialog_text = (TextView) dialog.findViewById(R.id.dialog_text);
		dialog_text.setVisibility(View.GONE);
		// The text view's original background is kept from the first dialog only and reused by
		// showDialogCancel for the cancel hint.
		if (dialogCancelBackgroundDrawable == null) {
			dialogCancelBackgroundDrawable = dialog_text.getBackground();
		}

		dialog_left_time_text = (TextView) dialog.findViewById(R.id.time_text);
		dialog_progress_bar = (ProgressBar) dialog.findViewById(R.id.record_pb);
		dialog_progress_bar.setVisibility(View.VISIBLE);
		recordBoardView = dialog.findViewById(R.id.record_sound);
		cancel_img = (ImageView) dialog.findViewById(R.id.cancel_img);
		dialog.show();
	}

	/** 手指上滑，取消发送RecordState */
	public void showDialogCustom() {
		/** 设置布局不可见，显示真实布局 */
		if (dialog != null) {
			// Returns unless showDialogCancel switched to cancel mode, so this only restores send
			// mode.
			if (sendVoice) {
				return;
			}
			dialog_text.setText("手指上滑，取消发送");
			cancel_img.setVisibility(View.GONE);
			dialog_img.setVisibility(View.VISIBLE);
			dialog_img.setImageResource(R.drawable.img_audio_sound);
			dialog_text.setBackgroundResource(0);
			sendVoice = true;
		}
	}

	/** 松开手指，取消发送RecordState */
	public void showDialogCancel() {
		if (dialog != null) {
			dialog_text.setText("松开手指，取消发送");
			cancel_img.setVisibility(View.VISIBLE);
			dialog_img.setVisibility(View.GONE);
			dialog_text.setBackgroundDrawable(dialogCancelBackgroundDrawable);
			// With sendVoice false, the next MSG_PUSH_STOP cancels, and an auto-stop at MAX_TIME
			// calls onRecordCancel instead of onCompleteRecord.
			sendVoice = false;
		}
	}

	/**
	 * 显示录音面板
	 */
	public void showDialogStartRecord() {
		// Called via message 4 once the recorder has started; swaps the progress bar for the
		// volume image.
		dialog_left_time_text.setVisibility(View.GONE);
		/** 设置布局不可见，显示真实布局 */
		dialog_img.setVisibility(View.VISIBLE);
		dialog_img.setImageResource(R.drawable.img_audio_sound);
		cancel_img.setVisibility(View.GONE);
		dialog_progress_bar.setVisibility(View.GONE);
		dialog_text.setVisibility(View.VISIBLE);
		dialog_text.setBackgroundResource(0);

	}

	/**
	 * 修改录音面板的提示文字
	 */
	public void changeDialogText(String str) {
		/** 设置布局不可见，显示真实布局 */
		dialog_text.setBackgroundResource(0);
		dialog_text.setText(str);
	}

	/**
	 * 提醒消息
	 * */
	void showWarnToast(String msg) {
		// An empty msg reuses the dialog for the too-short message with a delayed dismiss; any
		// other text is shown in a custom centred Toast.
		if (TextUtils.isEmpty(msg)) {
			// Scheduled even when dialog is null; the MSG_DISMISS case checks for null before
			// dismissing.
			dismissDialogDelay();
			if (dialog == null) {
				return;
			}
			dialog_img.setVisibility(View.VISIBLE);
			dialog_img.setImageResource(R.drawable.img_audio_to_short);
			cancel_img.setVisibility(View.GONE);
			// msg is empty in this branch, so the default too-short text is always chosen.
			final String recodesmltxt = TextUtils.isEmpty(msg) ? "时间太短   录音失败"
					: msg;
			dialog_text.setText(recodesmltxt);
			return;
		}
		Toast toast = new Toast(context);
		LinearLayout linearLayout = new LinearLayout(context);
		linearLayout.setOrientation(LinearLayout.VERTICAL);
		linearLayout.setPadding(20, 20, 20, 20);
		ImageView imageView = new ImageView(context);
		imageView.setImageResource(R.drawable.img_audio_to_short);
		TextView mTv = new TextView(context);
		// msg is non-empty here, so it is shown as given.
		final String recodesmltxt = TextUtils.isEmpty(msg) ? "时间太短   录音失败"
				: msg;
		mTv.setText(recodesmltxt);
		mTv.setTextSize(14F);
		mTv.setGravity(Gravity.CENTER);
		mTv.setTextColor(Color.WHITE);
		linearLayout.addView(imageView);
		linearLayout.addView(mTv);
		linearLayout.setGravity(Gravity.CENTER);
		linearLayout.setBackgroundResource(R.drawable.img_audio_record_bg);
		toast.setView(linearLayout);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}



	/**
	 * 录音文件的路径
	 * 
	 * @return
	 */
	private String getAmrPath() {
		File file = new File(StrUtil.isNotEmpty(filePath) ? filePath
				: DIC_AUDIO + voiceName);
		return file.getAbsolutePath();
	}

	/**
	 * 录音的线程
	 * 
	 */

	void mythread() {
		// Raised before the thread starts, so a press that arrives while it starts up is rejected
		// and a release is deferred.
		isInitializing = true;
		recordThread = new Thread(ImgThread);
		recordThread.start();
	}

	/**
	 * Runs on the recorder thread; imgHandle is created with this field, so its messages run on
	 * the constructing thread where the dialog and listener are touched.
	 */
	private Runnable ImgThread = new Runnable() {

		@Override
		public void run() {
			try {
				isInitializing = true;
				mr.start();
				isInitializing = false;
			} catch (final Exception e) {
				e.printStackTrace();
				isInitializing = false;
				// RECODE_ED ends recording, so a later stop() only closes the panel.
				RECODE_STATE = RECODE_ED; // 结束循环
				imgHandle.sendEmptyMessage(3);
				return;
			}

			// A stop requested while mr.start() was blocking is applied here, after start returns,
			// as message 5 on the handler's thread. isInitializing is raised again so that
			// pushActionStart rejects a new press while the cancelling stop is handed over.
			if (isForcedStopWhenInitOver) {
				isForcedStopWhenInitOver = false;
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
			// The timer restarts after mr.start() returns, so time spent starting up is not
			// counted.
			recodeTime = 0.0f;

			// The flag is read once, after start, and cleared; the recording is then cancelled
			// through message 5, i.e. stop(true).
			if (isInterceptByThirdPartySoftware) {
				isInterceptByThirdPartySoftware = false;
				imgHandle.obtainMessage(5).sendToTarget();
				return;
			}
			// A release can arrive once isInitializing is false, so message 4 is sent only if
			// recording is still active.
			if (RECODE_STATE == RECORD_ING) {
				imgHandle.sendEmptyMessage(4);
			}

			// Each tick sleeps 200 ms, adds 0.2 s, posts the timer update, then samples amplitude
			// for the volume image. At MAX_TIME 60 the limit is hit after 300 ticks; from then
			// message 0 is posted each pass with no sleep until the handler sets RECODE_ED. A
			// MAX_TIME of 0 means no limit.
			while (RECODE_STATE == RECORD_ING) {
				if (recodeTime >= MAX_TIME && MAX_TIME != 0) {
					imgHandle.sendEmptyMessage(0);
				} else {
					try {
						Thread.sleep(200);
						recodeTime += 0.2;
						imgHandle.sendEmptyMessage(2);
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

		@SuppressLint("HandlerLeak")
		Handler imgHandle = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				// Auto-stop at the time limit: closes the panel at once, then makes the same
				// too-short or complete decision as stop().
				case 0:
					if (RECODE_STATE == RECORD_ING) {
						RECODE_STATE = RECODE_ED;
						// 停止录音
						if (dialog != null && dialog.isShowing()) {
							dialog.dismiss();
						}
						try {

							mr.stop();
							voiceValue = 0.0;
						} catch (Exception e) {
							e.printStackTrace();
							createNewAudioRecorder();
						}

						// Unlike stop(), this path compares against a literal 1.0 instead of
						// MIN_TIME.
						if (recodeTime < 1.0) {
							showWarnToast(null);
							if (recordListener != null) {
								recordListener.onPreRecord();
							}
							RECODE_STATE = RECORD_NO;
						} else {
							// 录音完成
							if (recordListener != null && sendVoice) {
								recordListener.onCompleteRecord(
										(int) recodeTime, getAmrPath());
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

						// Splits whole seconds into minutes and seconds, e.g. 75.4 s gives 75,
						// then minute 1 and day 15, shown as "1 : 15"; 7.2 s shows "0 : 07".
						int day = (int) recodeTime;
						int minute = 0;
						if (day < 0) {
							day = 0;
							minute = 0;
						} else if (day >= 60) {
							minute = day / 60;
							day = day - minute * 60;
						}
						if (dialog_left_time_text != null) {
							dialog_left_time_text.setVisibility(View.VISIBLE);
							dialog_left_time_text.setText(minute
									+ " : "
									+ (day < 10 ? ("0" + day) : day));
						}

					}
					break;
				// mr.start() threw: a toast suggesting the permission may be blocked, the panel
				// closes and onRecordError fires.
				case 3:
					showWarnToast("录音失败，录音权限可能被禁止");
					if (dialog != null && dialog.isShowing()) {
						dialog.dismiss();
					}
					if (recordListener != null) {
						recordListener.onRecordError();
					}
					break;
				// The recorder has started: the panel switches to recording view and the listener
				// is notified.
				case 4:
					if (showAnimi) {
						showDialogStartRecord();
					}
					if (recordListener != null) {
						recordListener.onStrartRecord();
					}
					break;
				// Deferred or intercepted stop, always treated as a cancel, so onCompleteRecord is
				// never called.
				case 5:
					stop(true);
					break;

				}
			}

		};

	};

	/**
	 * 显示声音大小的设置
	 * */
	void setDialogImage() {
		// Amplitude maps to three images: below 30, from 30 to below 60, and 60 or more; e.g. 45
		// selects the second image.
		if (voiceValue < 30) {
			dialog_img.setImageResource(R.drawable.img_audio_sound);
		} else if (voiceValue >= 30 && voiceValue < (30 * 2)) {
			dialog_img.setImageResource(R.drawable.img_audio_sound_2);
		} else {
			dialog_img.setImageResource(R.drawable.img_audio_sound_3);
		}
	}

	/**
	 * 设置录音被第三方软件拦截
	 */
	public void setInterceptByThirdPartySoftware() {
		// The recorder thread checks this once after mr.start(); it stays set until that check or
		// clearInterceptFlag.
		this.isInterceptByThirdPartySoftware = true;
	}

	/**
	 * 清除录音被第三方软件拦截
	 */
	public void clearInterceptFlag() {
		this.isInterceptByThirdPartySoftware = false;
	}

	/**
	 * Reads filePath at call time, with the same default fallback as getFilePath.
	 */
	private void createNewAudioRecorder() {
		mr = new AudioRecorder(StrUtil.isNotEmpty(filePath) ? filePath
				: DIC_AUDIO + voiceName);
	}
}
