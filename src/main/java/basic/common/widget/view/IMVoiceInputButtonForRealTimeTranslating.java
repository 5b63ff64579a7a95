/*
 * A voice button variant for real-time translation. It keeps the wave animation and decibel
 * feedback, but hands every touch that the interceptor does not consume to a listener set through
 * setMyTouchListener. It builds its own recording handler with a false flag. Its press and release
 * images ignore the dark-theme flag and do not toggle the touch-blocking cover.
 */
package basic.common.widget.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import basic.common.audio.AudioRecordHandler;
import basic.common.bezier.VoiceWaveView;

import com.lanterel.instantgame.R;

public class IMVoiceInputButtonForRealTimeTranslating extends IMVoiceInputButton {

    private View.OnTouchListener onTouchListener;
    public IMVoiceInputButtonForRealTimeTranslating(Context context) {
        super(context);
        init();
    }

    public IMVoiceInputButtonForRealTimeTranslating(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public IMVoiceInputButtonForRealTimeTranslating(Context context, AttributeSet attrs, int defStyleAttr) {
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
        // The wave surface starts stopped; setVisibility(VISIBLE) or requestStartSurfaceView
        // starts it.
        voiceWaveSurfaceView.stop();
        // Replaces the handler made by the base constructor, so listeners must be attached to this
        // one. Only the decibel listener is attached, so no lock state changes reach this view.
        voiceHandler = new AudioRecordHandler(getContext(),false);

        lockImg = new ImageView(getContext());

        voiceHandler.setVoiceDbChangeListener(new AudioRecordHandler.VoiceDbChangeListener() {
            @Override
            public void onVoiceDbChange(double db) {
                voiceWaveView.setVoiceStrongInt((int) db);
            }
        });

    }

    @Override
    public void setIsNoRecordAction(boolean isNoRecordAction) {
        this.isNoRecordAction = isNoRecordAction;
    }

    @Override
    public void setOnTouchEventInterceptor(OnTouchEventInterceptor onTouchEventInterceptor) {
        this.onTouchEventInterceptor = onTouchEventInterceptor;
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
        // Unlike the base version, this starts the surface even when the view is not VISIBLE.
        if (voiceWaveSurfaceView != null) {
            voiceWaveSurfaceView.start();
        }
    }

    /**
     * Ignores changeTheme and does not toggle the touch-blocking cover.
     */
    public void setVoicePressed() {
        voiceWaveView.start();
        voiceButtonImg.setImageResource(R.drawable.im_voice_bg_pressed);
    }

    public void setVoiceNor() {
        voiceWaveView.stop();
        voiceButtonImg.setImageResource(R.drawable.im_voice_bg_nor);
    }

    public AudioRecordHandler getVoiceHandler() {
        return voiceHandler;
    }

    private void showLockOff() {
        lockImg.setVisibility(View.VISIBLE);
        lockImg.setImageResource(R.drawable.audio_unlock);
    }

    private void showLockOn() {
        lockImg.setVisibility(View.VISIBLE);
        lockImg.setImageResource(R.drawable.audio_lock);
    }

    private void hideLock() {
        lockImg.setVisibility(View.GONE);
    }

    /*--------------------------- 第三方软件相关      start         ------------------------------ */
    public void interceptBySafeSoftware() {
        // Resets the press image and wave before flagging the handler as intercepted by other
        // software.
        setVoiceNor();
        voiceHandler.setInterceptByThirdPartySoftware();
    }

    public void clearInterceptFlag(){
        voiceHandler.clearInterceptFlag();
    }
    /*--------------------------- 第三方软件相关      end         ------------------------------ */

    public void setMyTouchListener(OnTouchListener onTouchListener) {
        this.onTouchListener = onTouchListener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // An interceptor that consumes the event ends handling here. Otherwise the event always
        // reaches the listener and is consumed, whatever the listener returns. The listener is
        // called directly, so setMyTouchListener needs to run before the first touch arrives.
        if (onTouchEventInterceptor != null && onTouchEventInterceptor.interceptTouchEvent(event)) {
            return true;
        }
        onTouchListener.onTouch(this, event);
        return true;
    }
}
