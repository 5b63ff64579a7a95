/*
 * A press-and-hold voice recording button. It inflates its layout, adds a lock icon beside the
 * button, and turns touch gestures into calls on an AudioRecordHandler. The handler reports back
 * through listeners that drive the lock icon and the wave animation. A finger down shows the
 * pressed state and a cover view that blocks other touches. Sliding up or left asks the handler
 * for the cancel or lock prompt, and lifting or a system cancel returns the button to its normal
 * state. The changeTheme flag picks dark-theme drawables at every image switch, and visibility
 * changes start or stop the wave surface.
 */
package basic.common.widget.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import basic.common.audio.AudioRecordHandler;
import basic.common.bezier.VoiceWaveView;
import basic.common.util.PixelUtil;
import basic.common.util.SDCardUtil;

import com.lanterel.instantgame.R;

/**
 * 发送语音聊天的按钮
 */
public class IMVoiceInputButton extends RelativeLayout {
	/** 开始触摸位置 */
	protected float startPositonX, startPositonY;
	/** 语音区域的按钮 */
	protected View voiceBtn;
	/** 显示语音按钮状态的imageview */
	protected ImageView voiceButtonImg;
	/** 录音时的波动效果 */
	protected VoiceWaveSurfaceView voiceWaveSurfaceView;
	protected VoiceWaveView voiceWaveView;
	protected AudioRecordHandler voiceHandler;// 声音按钮处理类
	protected ImageView lockImg;

	protected View blockTouchCoverView;// 阻止事件穿透
	protected boolean isNoRecordAction = false;// 是否是不带录音动作的案例
	protected OnTouchEventInterceptor onTouchEventInterceptor;// 事件拦截器
	/**
	 * Holds the visibility saved by hideVoiceBtn; -1 means nothing is saved, so resumeVoiceBtn
	 * leaves visibility alone.
	 */
	protected int savedVisibility = -1;
	// 夜间模式需要换一些xml,
	protected boolean changeTheme = false;

	public IMVoiceInputButton(Context context) {
		super(context);
		init();
	}

	public IMVoiceInputButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public IMVoiceInputButton(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init();
	}

	private void init() {
		LayoutInflater.from(getContext()).inflate(R.layout.layout_im_voice_input_button, this);
		setClipChildren(false);
		voiceButtonImg = (ImageView) findViewById(R.id.voice_button_img);
		voiceBtn = findViewById(R.id.voice_input_button);
		voiceWaveSurfaceView = (VoiceWaveSurfaceView) findViewById(R.id.voice_wave);
		voiceWaveView = new VoiceWaveView(getContext());
		voiceWaveSurfaceView.setTargetView(voiceWaveView);
		voiceHandler = new AudioRecordHandler(getContext());

		lockImg = new ImageView(getContext());
		LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lp.addRule(RelativeLayout.LEFT_OF, R.id.voice_input_button);
		lp.addRule(RelativeLayout.ALIGN_TOP, R.id.voice_input_button);
		lp.topMargin = PixelUtil.dp2px(getContext(), 25);
		lockImg.setLayoutParams(lp);
		lockImg.setImageResource(R.drawable.audio_unlock);
		((ViewGroup) voiceBtn.getParent()).addView(lockImg);
		hideLock();
		voiceHandler.setActionStateChangeListener(new AudioRecordHandler.ActionStateChangeListener() {
			@Override
			public void onActionStateChange(final int newState) {
				// post queues the icon change on this view's UI thread, whatever thread reports
				// the state. State 0 hides the lock, state 4 shows the locked icon, and any other
				// value shows the unlocked icon.
				post(new Runnable() {
					@Override
					public void run() {
						if (newState == 0) {
							hideLock();
						} else if (newState == 4) {
							showLockOn();
						} else {
							showLockOff();
						}
					}
				});

			}
		});
		voiceHandler.setVoiceDbChangeListener(new AudioRecordHandler.VoiceDbChangeListener() {
			@Override
			public void onVoiceDbChange(double db) {
				// The decibel value is truncated to an int before it sets the wave strength, so
				// 42.9 becomes 42.
				voiceWaveView.setVoiceStrongInt((int) db);
			}
		});

	}

	/**
	 * 语音按钮按下时显示此view，阻止用户点击其它地方。
	 * 
	 * @param blockTouchCoverView
	 */
	public void setTouchBlockCoverView(View blockTouchCoverView) {
		this.blockTouchCoverView = blockTouchCoverView;
	}

	/**
	 * One-way switch: after this call the pressed, normal and lock images all use dark-theme
	 * drawables. The lock and button images are swapped at once so the current state matches.
	 */
	public void changeTheme() {
		changeTheme = true;
		lockImg.setImageResource(R.drawable.audio_unlock_dark_theme);
		voiceButtonImg.setImageResource(R.drawable.im_voice_bg_nor_dark_theme);
	}

	/**
	 * 设置是否是禁止执行录音操作的案例.主要是为了控制界面逻辑的统一性.哪怕不需要录音,这里仍然调用录音回调方法,让调用方的逻辑也能执行.
	 * 但这里对录音相关操作不再执行.
	 * 
	 * @param isNoRecordAction
	 */
	public void setIsNoRecordAction(boolean isNoRecordAction) {
		this.isNoRecordAction = isNoRecordAction;
	}

	public void setOnTouchEventInterceptor(OnTouchEventInterceptor onTouchEventInterceptor) {
		this.onTouchEventInterceptor = onTouchEventInterceptor;
	}

	@SuppressLint("WrongConstant")
	public void hideVoiceBtn() {
		// Calling this twice saves GONE the second time, so a later resumeVoiceBtn restores GONE
		// rather than the first value.
		savedVisibility = getVisibility();
		setVisibility(View.GONE);
	}

	@SuppressLint("WrongConstant")
	public void resumeVoiceBtn() {
		if (savedVisibility != -1) {
			setVisibility(savedVisibility);
		}
		// Cleared after use, so a second resume without a new hide does nothing.
		savedVisibility = -1;
	}

	public void setVisibility(int visibility) {
		super.setVisibility(visibility);
		// 当此view被隐藏的时候,同时也停掉surfaceview
		if (visibility == View.VISIBLE) {
			voiceWaveSurfaceView.start();
		} else {
			voiceWaveSurfaceView.stop();
		}
	}

	public void requestStopSurfaceView() {
		if (voiceWaveSurfaceView != null) {
			voiceWaveSurfaceView.stop();
		}
	}

	public void requestStartSurfaceView() {
		// Starts only while this view is VISIBLE, so a hidden button never restarts the surface.
		if (voiceWaveSurfaceView != null && getVisibility() == View.VISIBLE) {
			voiceWaveSurfaceView.start();
		}
	}

	public void setVoicePressed() {
		// Shows the cover view first, so touches elsewhere are blocked for as long as the press
		// lasts; setVoiceNor hides it again.
		blockTouch(true);
		voiceWaveView.start();
		if (changeTheme) {
			voiceButtonImg.setImageResource(R.drawable.im_voice_bg_pressed_dark_theme);
		} else {

			voiceButtonImg.setImageResource(R.drawable.im_voice_bg_pressed);
		}
	}

	public void setVoiceNor() {
		blockTouch(false);
		voiceWaveView.stop();
		if (changeTheme) {
			voiceButtonImg.setImageResource(R.drawable.im_voice_bg_nor_dark_theme);
		} else {

		voiceButtonImg.setImageResource(R.drawable.im_voice_bg_nor);
		}
	}

	public AudioRecordHandler getVoiceHandler() {
		return voiceHandler;
	}

	private void showLockOff() {
		lockImg.setVisibility(View.VISIBLE);
		if (changeTheme) {
			lockImg.setImageResource(R.drawable.audio_unlock_dark_theme);
		} else {
			lockImg.setImageResource(R.drawable.audio_unlock);
		}
	}

	private void showLockOn() {
		lockImg.setVisibility(View.VISIBLE);
		if (changeTheme) {
			lockImg.setImageResource(R.drawable.audio_lock_dark_theme);
		} else {

			lockImg.setImageResource(R.drawable.audio_lock);
		}
	}

	private void hideLock() {
		lockImg.setVisibility(View.GONE);
	}

	/*--------------------------- 第三方软件相关      start         ------------------------------ */
	public void interceptBySafeSoftware() {
		// Resets the button image, wave and touch cover before flagging the handler, so the UI
		// does not stay pressed after an outside cancel.
		setVoiceNor();
		voiceHandler.setInterceptByThirdPartySoftware();
	}

	public void clearInterceptFlag(){
		voiceHandler.clearInterceptFlag();
	}
	/*--------------------------- 第三方软件相关      end         ------------------------------ */

	/**
	 * 阻止事件穿透
	 * 
	 * @param block
	 */
	protected void blockTouch(boolean block) {
		// Without a cover view set through setTouchBlockCoverView, blocking does nothing.
		if (blockTouchCoverView == null) {
			return;
		}
		blockTouchCoverView.setVisibility(block ? View.VISIBLE : View.GONE);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// An interceptor that consumes the event takes priority over everything else; the cover is
		// dropped so the rest of the screen stays touchable.
		if (onTouchEventInterceptor != null && onTouchEventInterceptor.interceptTouchEvent(event)) {
			blockTouch(false);
			return true;
		}
		// Returning false while the wave surface is not VISIBLE leaves the event unconsumed, so
		// the rest of that gesture is not delivered here.
		if (voiceWaveSurfaceView == null || voiceWaveSurfaceView.getVisibility() != View.VISIBLE) {
			blockTouch(false);
			return false;
		} else {
			// Moving the finger up more than 80dp from the down point asks for the cancel prompt;
			// moving it left more than 40dp asks for the lock prompt.
			final int hDelatCancel = PixelUtil.dp2px(this.getContext(), 80);
			final int wDelat = PixelUtil.dp2px(this.getContext(), 40);
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN: {
				// 获取sdcard相关信息
				if (!SDCardUtil.isSDCardExistAndNotFull()) {
					SDCardUtil.showSDCardUnavailableWarning();
					break;
				}
				Runnable action = new Runnable() {
					public void run() {
						setVoicePressed();
					}
				};
				// In the no-record case the pressed state is applied directly; otherwise the
				// runnable is handed to the handler together with the finger-down.
				if (isNoRecordAction) {
					action.run();
				} else {
					voiceHandler.pushActionFingerDown(action, false);
				}
				// Saved for the ACTION_MOVE distance checks.
				startPositonX = event.getX();
				startPositonY = event.getY();
				break;
			}
			case MotionEvent.ACTION_UP: {
				Runnable action = new Runnable() {
					public void run() {
						setVoiceNor();
					}
				};
				if (isNoRecordAction) {
					action.run();
				} else {
					voiceHandler.pushActionFingerUp(action);
				}
				break;
			}
			case MotionEvent.ACTION_MOVE: { // 移动动作时
				// 如果正在初始化,返回
				if (voiceHandler.isNeedInit()) {
					break;
				}
				if (isNoRecordAction) {
					break;
				}
				float x = event.getX(); // 获取X
				float y = event.getY(); // 获取Y
				// Upward distance is tested first, so it wins over leftward. A move 90dp up and
				// 50dp left gives the cancel prompt, 30dp up and 50dp left gives the lock prompt,
				// and anything smaller falls through to showDialogCustom.
				if (startPositonY - y > hDelatCancel) {
					voiceHandler.showDialogCancel();
				} else if (startPositonX - x > wDelat) {
					voiceHandler.showDialogAttendToLock();
				} else {
					voiceHandler.showDialogCustom();
				}
				break;
			}
			// A cancel is treated as an interception by other software: the UI is reset and the
			// handler is flagged until clearInterceptFlag is called.
			case MotionEvent.ACTION_CANCEL:
				//被第三方软件拦截
				interceptBySafeSoftware();
				break;
			}
			// Every action that reaches this branch is consumed, including actions not listed in
			// the switch.
			return true;
		}
	}

	public interface OnTouchEventInterceptor {
		/**
		 * @return true表明消耗了事件
		 */
		boolean interceptTouchEvent(MotionEvent event);
	}
}
