package basic.common.widget.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.SeekBar;

/**
 * 语音消息播放时的进度条(单位毫秒)：播放中随进度前进，用户拖动松手后回调新的位置
 */
public class CusVoiceSeekBarView extends SeekBar {

    private long targetId;
    private boolean tracking = false;
    private OnVoiceSeekBarChangeListener onVoiceSeekBarChangeListener;

    public CusVoiceSeekBarView(Context context) {
        this(context, null);
    }

    public CusVoiceSeekBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                tracking = true;
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                tracking = false;
                if (onVoiceSeekBarChangeListener != null) {
                    onVoiceSeekBarChangeListener.onProgressChanged(getProgress());
                }
            }
        });
    }

    public void setOnVoiceSeekBarChangeListener(OnVoiceSeekBarChangeListener listener) {
        this.onVoiceSeekBarChangeListener = listener;
    }

    /**
     * @param fileTime 语音总时长(毫秒)
     * @param position 当前播放位置(毫秒)
     * @param playing  是否正在播放
     * @param meFlag   1 为自己发的语音(深色气泡上用白色)，0 为对方的
     */
    public void setData(long fileTime, int position, boolean playing, int meFlag) {
        setMax((int) Math.max(fileTime, 1));
        if (!tracking) {
            setProgress(position);
        }
        setEnabled(playing);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            int color = meFlag == 1 ? Color.WHITE : Color.parseColor("#3A7BD5");
            setProgressTintList(ColorStateList.valueOf(color));
            setThumbTintList(ColorStateList.valueOf(color));
        }
    }

    /**
     * 播放进度前进到progress(毫秒)；用户正在拖动时不改变
     */
    public void setSeekBarBeginTimeProgress(int progress, boolean playing) {
        if (!tracking) {
            setProgress(Math.min(progress, getMax()));
        }
    }

    /**
     * 当前进度(毫秒)
     */
    public int getCurProgress() {
        return getProgress();
    }

    public long getTargetId() {
        return targetId;
    }

    public void setTargetId(long targetId) {
        this.targetId = targetId;
    }

    public interface OnVoiceSeekBarChangeListener {
        void onProgressChanged(int newProgress);
    }
}
