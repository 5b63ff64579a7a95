/*
 * A settings row built from an inflated layout with an optional left image, centre and right
 * texts, a second right image, a right arrow or checkbox, bottom text and a divider. Each part is
 * shown or hidden by an integer config. The XML constructor reads those configs from the
 * FunItemView attributes and applies them, while the code-only constructor keeps the layout's own
 * visibility. The setters for the child view fields only swap the references the config methods
 * act on and leave the view tree untouched.
 */
package basic.common.widget.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanterel.instantgame.R;

/**
 * des:功能项自定义View
 */

public class SetItemView extends LinearLayout {

    /**
     * lftimg
     * centertxt
     * riginghtone
     * rightsencondtwo
     * bottomtxt
     * <p/>
     * isborder
     * rightcheck
     * bottom
     */
    //根据使用场景，去掉哪些
    public static final int LEFT_HIDEIMAGE = 0;//不显示
    /**
     * The XML attribute values match these constants, and any unknown value falls back to hiding
     * that part.
     */
    public static final int LEFT_SHOWIMAGE = 1;//显示
    public static final int RIGHT_HIDEALL = 0;//不显示
    /**
     * On the right side, 2 selects the arrow and 1 selects the checkbox.
     */
    public static final int RIGHT_SHOWARRAW = 2;//用箭头
    public static final int RIGHT_SHOWCHECK = 1;//用CheckBox
    public static final int SENDCONDRIGHT_HIDEIMAGE = 0;//不显示
    public static final int SENDCONDRIGHT_SHOWIMAGE = 1;//显示
    public static final int BOTTOM_HIDETEXT = 0;//不显示
    public static final int BOTTOM_SHOWTEXT = 1;//显示

    /**
     * The row's position within a group picks its rounded background drawable through
     * setMainBackground; unknown values use the single-item drawable.
     */
    public static final int MAINBACKGROUND_ONLYONE = 0;//只有一项
    public static final int MAINBACKGROUND_FIRST = 1;//第一项
    public static final int MAINBACKGROUND_MIDDLE = 2;//中间项
    public static final int MAINBACKGROUND_LAST = 3;//最后一项

    private Context context;
    /**
     * These fields are filled by init and read by every config method, so init must run before any
     * of those methods.
     */
    private LinearLayout rl_funitem_main;
    private ImageView iv_funitem_left;
    private TextView tv_funitem_center;
    private TextView tv_funitem_right;
    private ImageView iv_funitem_sencondright;
    private FrameLayout fl_funitem_right;
    private ImageView iv_funitem_right;
    private CheckBox cb_funitem_right;
    private TextView tv_funitem_bottom;
    private View view_line;
    private CompoundButton.OnCheckedChangeListener onCheckedChangeListener;
    private OnMainClickListner onMainClickListner;

    public SetItemView(Context context) {
        super(context);
        this.context = context;
        init();
    }

    /**
     * When an attribute is absent, the defaults hide the left image, the right side, the second
     * right image and the bottom text; the divider is always hidden here.
     */
    public SetItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init();
        /**
         * 获取xml定义的属性值。
         */
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.FunItemView);
        int leftconfig = typedArray.getInteger(R.styleable.FunItemView_fun_is_leftimage, LEFT_HIDEIMAGE);
        int rightconfig = typedArray.getInteger(R.styleable.FunItemView_fun_right_config, RIGHT_HIDEALL);
        int sencondrightconfig = typedArray.getInteger(R.styleable.FunItemView_fun_sencond_right_config, SENDCONDRIGHT_HIDEIMAGE);
        int bottomconfig = typedArray.getInteger(R.styleable.FunItemView_fun_bottom_config, BOTTOM_HIDETEXT);
        int mainBackground = typedArray.getInteger(R.styleable.FunItemView_fun_main_back, MAINBACKGROUND_ONLYONE);
        setLeftConfig(leftconfig);
        setRightConfig(rightconfig);
        setSencondRightConfig(sencondrightconfig);
        setBottomConfig(bottomconfig);
        setLineConfig(false);
    }

    /**
     * 初始化相关的控件
     */
    private void init() {
        // Passing this as the root attaches the layout's children directly to this LinearLayout,
        // so the returned view is this row itself.
        View view = LayoutInflater.from(context).inflate(R.layout.view_item_set, this);
        rl_funitem_main = (LinearLayout) view.findViewById(R.id.rl_funitem_main);
        iv_funitem_left = (ImageView) view.findViewById(R.id.iv_funitem_left);
        tv_funitem_center = (TextView) view.findViewById(R.id.tv_funitem_center);
        tv_funitem_right = (TextView) view.findViewById(R.id.tv_funitem_right);
        iv_funitem_sencondright = (ImageView) view.findViewById(R.id.iv_funitem_sencondright);
        fl_funitem_right = (FrameLayout) view.findViewById(R.id.fl_funitem_right);
        iv_funitem_right = (ImageView) view.findViewById(R.id.iv_funitem_right);
        cb_funitem_right = (CheckBox) view.findViewById(R.id.cb_funitem_right);
        tv_funitem_bottom = (TextView) view.findViewById(R.id.tv_funitem_bottom);
        view_line = (View) view.findViewById(R.id.view_line);
    }

    /**
     * 设置背景
     *
     * @param type
     */
    public void setMainBackground(int type) {
        // For example, setMainBackground(2) paints ic_preference_middle, while 7 falls through to
        // ic_preference_one.
        switch (type) {
            case MAINBACKGROUND_FIRST:
                rl_funitem_main.setBackgroundResource(R.drawable.ic_preference_first);
                break;
            case MAINBACKGROUND_MIDDLE:
                rl_funitem_main.setBackgroundResource(R.drawable.ic_preference_middle);
                break;
            case MAINBACKGROUND_LAST:
                rl_funitem_main.setBackgroundResource(R.drawable.ic_preference_last);
                break;
            case MAINBACKGROUND_ONLYONE:
            default:
                rl_funitem_main.setBackgroundResource(R.drawable.ic_preference_one);
                break;
        }
    }

    /**
     * 设置底部文字
     *
     * @param config
     */
    public void setBottomConfig(int config) {
        switch (config) {
            case BOTTOM_SHOWTEXT:
                tv_funitem_bottom.setVisibility(VISIBLE);
                break;
            case BOTTOM_HIDETEXT:
            default:
                tv_funitem_bottom.setVisibility(GONE);
                break;
        }
    }

    /**
     * 设置第二个右侧图片
     *
     * @param config
     */
    public void setSencondRightConfig(int config) {
        switch (config) {
            case SENDCONDRIGHT_SHOWIMAGE:
                iv_funitem_sencondright.setVisibility(VISIBLE);
                break;
            case SENDCONDRIGHT_HIDEIMAGE:
            default:
                iv_funitem_sencondright.setVisibility(GONE);
                break;
        }
    }

    /**
     * 设置右侧显示的控件
     *
     * @param config
     */
    public void setRightConfig(int config) {
        // The arrow and checkbox share one frame: each choice shows the frame and hides the other
        // control.
        switch (config) {
            case RIGHT_SHOWARRAW:
                fl_funitem_right.setVisibility(VISIBLE);
                iv_funitem_right.setVisibility(VISIBLE);
                cb_funitem_right.setVisibility(GONE);
                break;
            case RIGHT_SHOWCHECK:
                fl_funitem_right.setVisibility(VISIBLE);
                cb_funitem_right.setVisibility(VISIBLE);
                iv_funitem_right.setVisibility(GONE);
                break;
            // Hiding the frame leaves the arrow and checkbox visibility as it was. That is why the
            // arrow and checkbox cases each set both controls explicitly.
            case RIGHT_HIDEALL:
            default:
                fl_funitem_right.setVisibility(GONE);
                break;
        }
    }

    /**
     * 设置左侧图片
     *
     * @param config
     */
    public void setLeftConfig(int config) {
        switch (config) {
            case LEFT_SHOWIMAGE:
                iv_funitem_left.setVisibility(VISIBLE);
                break;
            case LEFT_HIDEIMAGE:
            default:
                iv_funitem_left.setVisibility(GONE);
                break;
        }
    }

    /**
     * 设置底部是否有横线
     */
    public void setLineConfig(boolean isshow) {
        // Passing false hides the divider, which the XML constructor does by default.
        if (isshow) {
            view_line.setVisibility(VISIBLE);
        } else {
            view_line.setVisibility(GONE);
        }
    }

    /**
     * 给定相关的数据
     */
    public void setCenterText(String content) {
        // Setting the text also forces the view visible, so the centre and right texts appear once
        // they have content, whatever the layout's initial visibility.
        tv_funitem_center.setVisibility(VISIBLE);
        tv_funitem_center.setText(content);
    }

    public void setRightText(String content) {
        tv_funitem_right.setVisibility(VISIBLE);
        tv_funitem_right.setText(content);
    }

    /**
     * Unlike the centre and right setters, this leaves visibility unchanged; whether the bottom
     * text shows is up to setBottomConfig.
     */
    public void setBottomText(String content) {
        tv_funitem_bottom.setText(content);
    }

    public CompoundButton.OnCheckedChangeListener getOnCheckedChangeListener() {
        return onCheckedChangeListener;
    }

    public void setOnCheckedChangeListener(CompoundButton.OnCheckedChangeListener onCheckedChangeListener) {
        this.onCheckedChangeListener = onCheckedChangeListener;
    }

    public OnMainClickListner getOnMainClickListner() {
        return onMainClickListner;
    }

    public void setOnMainClickListner(OnMainClickListner onMainClickListner) {
        this.onMainClickListner = onMainClickListner;
    }

    public LinearLayout getRl_funitem_main() {
        return rl_funitem_main;
    }

    /**
     * Replaces the view that setMainBackground paints; the new view is not added to this row.
     */
    public void setRl_funitem_main(LinearLayout rl_funitem_main) {
        this.rl_funitem_main = rl_funitem_main;
    }

    public ImageView getIv_funitem_left() {
        return iv_funitem_left;
    }

    public void setIv_funitem_left(ImageView iv_funitem_left) {
        this.iv_funitem_left = iv_funitem_left;
    }

    public TextView getTv_funitem_center() {
        return tv_funitem_center;
    }

    public void setTv_funitem_center(TextView tv_funitem_center) {
        this.tv_funitem_center = tv_funitem_center;
    }

    public TextView getTv_funitem_right() {
        return tv_funitem_right;
    }

    public void setTv_funitem_right(TextView tv_funitem_right) {
        this.tv_funitem_right = tv_funitem_right;
    }

    public ImageView getIv_funitem_sencondright() {
        return iv_funitem_sencondright;
    }

    public void setIv_funitem_sencondright(ImageView iv_funitem_sencondright) {
        this.iv_funitem_sencondright = iv_funitem_sencondright;
    }

    public FrameLayout getFl_funitem_right() {
        return fl_funitem_right;
    }

    public void setFl_funitem_right(FrameLayout fl_funitem_right) {
        this.fl_funitem_right = fl_funitem_right;
    }

    public ImageView getIv_funitem_right() {
        return iv_funitem_right;
    }

    public void setIv_funitem_right(ImageView iv_funitem_right) {
        this.iv_funitem_right = iv_funitem_right;
    }

    public CheckBox getCb_funitem_right() {
        return cb_funitem_right;
    }

    public void setCb_funitem_right(CheckBox cb_funitem_right) {
        this.cb_funitem_right = cb_funitem_right;
    }

    public TextView getTv_funitem_bottom() {
        return tv_funitem_bottom;
    }

    public void setTv_funitem_bottom(TextView tv_funitem_bottom) {
        this.tv_funitem_bottom = tv_funitem_bottom;
    }

    private interface OnMainClickListner {
        void onClick(View v);
    }
}
