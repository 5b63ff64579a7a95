/*
 * A floating message bar that shows one message in four states: a one-line frame, an expanded
 * multi-line frame, a collapsed icon, and gone. setMsg puts the text into both TextViews, clears
 * height limits and returns to the one-line state; onLayout then records the natural height of the
 * multi-line text. Clicks on the frames, icon and buttons call changeState, which animates the
 * multi-line text's height between the one-line height and that recorded height. An interrupted
 * animation is resumed from where it stopped, and applyStateToChangeView sets visibilities for the
 * current state.
 */
package basic.common.widget.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanterel.instantgame.R;

/**
 * 一个悬浮在图层上方的通知栏
 */
public class TopMsgBar extends RelativeLayout {

    /**
     * 不产生动画的最小高度变化量，如果高度变化小于等于此值则不会产生动画
     */
    private static final int NO_ANIM_DELTA = 10;

    /**
     * 动画的最大执行时间
     */
    private static final int DURATION = 300;

    /**
     * 初始状态
     */
    private static final int STATE_SINGLE_LINE = 0;

    /**
     * 中间状态
     */
    private static final int STATE_MULTI_LINE = 1;

    /**
     * 缩小状态
     */
    private static final int STATE_HIDE = 2;

    /**
     * 不可视状态
     */
    private static final int STATE_NOT_DISPLAY = 3;

    private Context context;

    private TextView singleLineText;

    private TextView multiLineText;

    private View singleLineFrame;

    private View multiLineFrame;

    private View hideIcon;

    private View btnHide;

    private View btnNotDisplay;

    /**
     * 设置视图是否应重新计算多行文字的高度
     */
    private boolean resetFlag = true;

    /**
     * 多行文字的高度，单位px
     */
    private int multiLineTextHeight = 0;

    /**
     * Starts gone, so the bar stays hidden until setMsg is called.
     */
    private int state = STATE_NOT_DISPLAY;

    /**
     * Fraction of the last expand or collapse animation that ran, from 0 to 1, where 1 means it
     * finished. The next animation starts from the matching height and lasts that fraction of
     * DURATION.
     */
    private float lastSpreadAnimationPercent = 1f;

    private String msg = "";

    public TopMsgBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public TopMsgBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public TopMsgBar(Context context) {
        super(context);
        init(context);
    }

    private void init(Context context) {
        this.context = context;
        LayoutInflater.from(context).inflate(R.layout.layout_top_msg_bar, this);
        singleLineFrame = findViewById(R.id.single_line_frame);
        multiLineFrame = findViewById(R.id.multi_line_frame);
        singleLineText = (TextView) findViewById(R.id.single_line_text);
        multiLineText = (TextView) findViewById(R.id.multi_line_text);
        hideIcon = findViewById(R.id.hide_icon);
        btnHide = findViewById(R.id.btn_hide);
        btnNotDisplay = findViewById(R.id.btn_not_display);
        // Each of these three views reacts only in the state it belongs to, so taps during other
        // states do nothing.
        singleLineFrame.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                if (state == STATE_SINGLE_LINE) {
                    changeState(STATE_SINGLE_LINE, STATE_MULTI_LINE);
                }
            }
        });
        multiLineText.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                if (state == STATE_MULTI_LINE) {
                    changeState(STATE_MULTI_LINE, STATE_SINGLE_LINE);
                }
            }
        });
        hideIcon.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                if (state == STATE_HIDE) {
                    changeState(STATE_HIDE, STATE_SINGLE_LINE);
                }
            }
        });
        btnHide.setOnClickListener(new OnClickListener() {

            // The hide and not-display buttons act from any state, through the plain visibility
            // branch of changeState.
            @Override
            public void onClick(View arg0) {
                // 隐藏消息内容
                changeState(state, STATE_HIDE);
            }
        });
        btnNotDisplay.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                changeState(state, STATE_NOT_DISPLAY);
            }
        });
        // Applies the initial gone state.
        applyStateToChangeView();
    }

    public void setMsg(String msg) {
        this.msg = msg;
        // 显示此通知栏
        setVisibility(View.VISIBLE);
        resetFlag = true;
        singleLineText.setText(msg);
        multiLineText.setText(msg);
        multiLineText.clearAnimation();
        singleLineText.clearAnimation();
        // setHeight fixes both min and max height, so these reset the multi-line text to wrap its
        // new content. With resetFlag set, the next onLayout stores that height as the expanded
        // target.
        multiLineText.setMaxHeight(Integer.MAX_VALUE);
        multiLineText.setMinHeight(0);
        state = STATE_SINGLE_LINE;
        applyStateToChangeView();
        requestLayout();
    }

    /**
     * 改变隐藏状态
     *
     * @param state 状态值
     */
    private void changeState(int oldState, int state) {

        // state is set before the branches, so applyStateToChangeView shows the new state.
        // clearAnimation stops a running expand or collapse, leaving lastSpreadAnimationPercent at
        // the fraction reached.
        this.state = state;
        multiLineText.clearAnimation();
        if (oldState == STATE_SINGLE_LINE && state == STATE_MULTI_LINE) {
            // 单行变多行
            applyStateToChangeView();

            final int baseHeight = singleLineText.getHeight();
            final float heightDiff = multiLineTextHeight - baseHeight;
            final int startHeight =
                    (int) (baseHeight + (1 - lastSpreadAnimationPercent) * heightDiff);
            final int deltaHeight =
                    (int) (lastSpreadAnimationPercent * heightDiff);

            multiLineText.setHeight(baseHeight);

            // Changes of 10 px or less skip the animation and jump to the final height.
            if (Math.abs(deltaHeight) <= NO_ANIM_DELTA) {
                lastSpreadAnimationPercent = 1f;
                multiLineText.setHeight(startHeight + deltaHeight);
                return;
            }

            Animation spreadAnimation =
                    new Animation() {

                        @Override
                        protected void applyTransformation(float interpolatedTime, Transformation t) {
                            // Stores progress each frame so an interruption can resume from this
                            // point.
                            lastSpreadAnimationPercent = interpolatedTime;
                            multiLineText.setHeight((int) (startHeight + deltaHeight * interpolatedTime));
                        }
                    };
            spreadAnimation.setDuration((long) (DURATION * lastSpreadAnimationPercent));
            multiLineText.startAnimation(spreadAnimation);

        } else if (oldState == STATE_MULTI_LINE && state == STATE_SINGLE_LINE) {
            // 多行变单行
            final int baseHeight = multiLineTextHeight;
            // heightDiff is negative here, so deltaHeight shrinks the text toward the one-line
            // height.
            final float heightDiff = singleLineText.getHeight() - baseHeight;
            final int startHeight =
                    (int) (baseHeight + (1 - lastSpreadAnimationPercent) * heightDiff);
            final int deltaHeight =
                    (int) (lastSpreadAnimationPercent * heightDiff);

            if (Math.abs(deltaHeight) <= NO_ANIM_DELTA) {
                applyStateToChangeView();
                lastSpreadAnimationPercent = 1f;
                multiLineText.setHeight(startHeight + deltaHeight);
                return;
            }

            Animation spreadAnimation =
                    new Animation() {

                        @Override
                        protected void applyTransformation(float interpolatedTime, Transformation t) {
                            lastSpreadAnimationPercent = interpolatedTime;
                            multiLineText.setHeight((int) (startHeight + deltaHeight * interpolatedTime));
                        }
                    };
            spreadAnimation.setDuration((long) (DURATION * lastSpreadAnimationPercent));
            // The view switch waits for the end so the multi-line frame stays visible while it
            // shrinks; it applies whatever state is current when the animation ends.
            spreadAnimation.setAnimationListener(
                    new Animation.AnimationListener() {

                        @Override
                        public void onAnimationStart(Animation arg0) {
                        }

                        @Override
                        public void onAnimationRepeat(Animation arg0) {
                        }

                        @Override
                        public void onAnimationEnd(Animation arg0) {
                            applyStateToChangeView();
                        }
                    });
            multiLineText.startAnimation(spreadAnimation);

        } else {
            // 其他状态直接应用
            applyStateToChangeView();
        }
    }

    /**
     * 根据状态来呈现效果
     *
     */
    private synchronized void applyStateToChangeView() {

        // Frames are made INVISIBLE rather than GONE, so the multi-line frame is still laid out
        // while the one-line frame shows, and onLayout can read its height.
        if (state == STATE_SINGLE_LINE) {
            setVisibility(View.VISIBLE);
            hideIcon.setVisibility(View.GONE);
            multiLineFrame.setVisibility(View.INVISIBLE);
            singleLineFrame.setVisibility(View.VISIBLE);
        }
        if (state == STATE_MULTI_LINE) {
            setVisibility(View.VISIBLE);
            hideIcon.setVisibility(View.GONE);
            singleLineFrame.setVisibility(View.INVISIBLE);
            multiLineFrame.setVisibility(View.VISIBLE);
        }
        if (state == STATE_HIDE) {
            setVisibility(View.VISIBLE);
            hideIcon.setVisibility(View.VISIBLE);
            singleLineFrame.setVisibility(View.INVISIBLE);
            multiLineFrame.setVisibility(View.INVISIBLE);
        }
        // Only the gone state hides the whole bar; child visibilities are left as they were.
        if (state == STATE_NOT_DISPLAY) {
            setVisibility(View.GONE);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // 在布局完成后获取多行文字的高度
        if (resetFlag || multiLineTextHeight == 0) {
            // Recorded at the first layout after setMsg, or whenever the stored height is still 0.
            // Later layouts keep the value even while setHeight changes the text during animation.
            multiLineTextHeight = multiLineText.getHeight();
            resetFlag = false;
        }
    }
}
