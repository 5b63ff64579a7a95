/*
 * Holds the recording overlay's hint text and a flag telling whether releasing now should send the
 * clip. showRecording and showCancel always switch text and flag together, and isSendVoice reports
 * whichever ran last. release resets only the text and leaves the flag as it was.
 */
package basic.common.TIM.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanterel.instantgame.R;

/**
 * 录音时的提示浮层：上滑取消发送
 */
public class VoiceSendingView extends LinearLayout {

    private TextView tvHint;
    /**
     * Starts true, so a release before any finger movement sends.
     */
    private boolean sendVoice = true;

    public VoiceSendingView(Context context) {
        this(context, null);
    }

    public VoiceSendingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.voice_sending, this);
        tvHint = (TextView) findViewById(R.id.tv_voice_hint);
    }

    /**
     * 录音中，松开即发送
     */
    public void showRecording() {
        sendVoice = true;
        tvHint.setText(R.string.chat_voice_recording);
    }

    /**
     * 手指上滑，松开取消
     */
    public void showCancel() {
        sendVoice = false;
        tvHint.setText(R.string.chat_voice_cancel);
    }

    public void release() {
        tvHint.setText(R.string.chat_voice_recording);
    }

    /**
     * 松开时是否发送(上滑取消后为 false)
     */
    public boolean isSendVoice() {
        return sendVoice;
    }
}
