/*
 * Builds a fixed-height bar entirely in code. A left area holds text button 1, and a right area
 * holds a text variant and an image variant of button 3. Image button 2 sits just left of the
 * right area, a centered title has a small image beside it, and a hidden line runs along the
 * bottom. Clicks go to an optional TopBarListener; without one, button 1 finishes the hosting
 * Activity. The show methods only toggle visibility and content, using position numbers 1, 2 and
 * 4.
 */
package basic.common.widget.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * 页面顶栏：左侧按钮1(默认返回)，中间标题，右侧按钮2(图片)和按钮3(文字或图片)，底部分割线。
 * 位置编号：1 左侧区域，4 右侧区域(按钮3)。
 */
public class Topbar extends RelativeLayout {

    private final RelativeLayout leftArea;
    private final RelativeLayout rightArea;
    private final TextView button1;
    private final ImageView button2;
    private final TextView button3Text;
    private final ImageView button3Image;
    private final TextView title;
    private final ImageView image2;
    private final View line;
    private TopBarListener mListener;

    public Topbar(Context context) {
        this(context, null);
    }

    public Topbar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // dp(48) sets the minimum height and the height of every area and square image button, so
        // all controls share one row.
        int height = dp(48);
        setMinimumHeight(height);
        setBackgroundColor(Color.WHITE);

        leftArea = new RelativeLayout(context);
        // RelativeLayout rules refer to siblings by id, so the areas need generated ids; button 2
        // is placed LEFT_OF the right area.
        leftArea.setId(View.generateViewId());
        button1 = textButton(context, "返回");
        leftArea.addView(button1, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        LayoutParams leftParams = new LayoutParams(LayoutParams.WRAP_CONTENT, height);
        leftParams.addRule(ALIGN_PARENT_LEFT);
        addView(leftArea, leftParams);

        rightArea = new RelativeLayout(context);
        rightArea.setId(View.generateViewId());
        button3Text = textButton(context, "");
        button3Text.setVisibility(GONE);
        rightArea.addView(button3Text, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        button3Image = new ImageView(context);
        button3Image.setVisibility(GONE);
        button3Image.setPadding(dp(12), dp(12), dp(12), dp(12));
        // Both button 3 views overlap in the right area, and the show methods keep at most one of
        // them visible. When both are gone, the area wraps to zero width and button 2 moves to the
        // right edge.
        rightArea.addView(button3Image, new LayoutParams(height, height));
        LayoutParams rightParams = new LayoutParams(LayoutParams.WRAP_CONTENT, height);
        rightParams.addRule(ALIGN_PARENT_RIGHT);
        addView(rightArea, rightParams);

        button2 = new ImageView(context);
        button2.setVisibility(GONE);
        button2.setPadding(dp(12), dp(12), dp(12), dp(12));
        LayoutParams button2Params = new LayoutParams(height, height);
        button2Params.addRule(LEFT_OF, rightArea.getId());
        addView(button2, button2Params);

        LinearLayout center = new LinearLayout(context);
        center.setGravity(Gravity.CENTER);
        title = new TextView(context);
        title.setTextColor(Color.BLACK);
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
        title.setSingleLine();
        center.addView(title);
        image2 = new ImageView(context);
        image2.setVisibility(GONE);
        center.addView(image2, new LinearLayout.LayoutParams(dp(16), dp(16)));
        LayoutParams centerParams = new LayoutParams(LayoutParams.WRAP_CONTENT, height);
        centerParams.addRule(CENTER_HORIZONTAL);
        addView(center, centerParams);

        line = new View(context);
        line.setBackgroundColor(0xFFE5E5E5);
        line.setVisibility(GONE);
        // The height is 1 pixel, not 1 dp.
        LayoutParams lineParams = new LayoutParams(LayoutParams.MATCH_PARENT, 1);
        lineParams.addRule(ALIGN_PARENT_BOTTOM);
        addView(line, lineParams);

        // The default back action works only when the view's context is itself an Activity; with a
        // wrapped context, the tap does nothing.
        button1.setOnClickListener(v -> {
            if (mListener != null) {
                mListener.onButton1Click(v);
            } else if (getContext() instanceof Activity) {
                // 未设置监听的页面，左侧按钮默认返回
                ((Activity) getContext()).finish();
            }
        });
        button2.setOnClickListener(v -> {
            if (mListener != null) {
                mListener.onButton2Click(v);
            }
        });
        OnClickListener button3Click = v -> {
            if (mListener != null) {
                mListener.onButton3Click(v);
            }
        };
        button3Text.setOnClickListener(button3Click);
        button3Image.setOnClickListener(button3Click);
    }

    private TextView textButton(Context context, String text) {
        TextView button = new TextView(context);
        button.setText(text);
        button.setGravity(Gravity.CENTER);
        button.setTextColor(0xFF333333);
        button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        button.setPadding(dp(12), 0, dp(12), 0);
        return button;
    }

    private int dp(int value) {
        // Adding 0.5 before truncating rounds to the nearest pixel: at density 1.5, dp(15) becomes
        // 22.5 + 0.5, which truncates to 23.
        return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
    }

    public void setmListener(TopBarListener listener) {
        // Replaces any earlier listener. Passing null restores button 1's default finish and makes
        // buttons 2 and 3 do nothing.
        this.mListener = listener;
    }

    public void setTitle(String text) {
        title.setText(text);
    }

    /**
     * 设置三个按钮是否显示
     */
    public void showConfig(boolean showButton1, boolean showButton2, boolean showButton3) {
        button1.setVisibility(showButton1 ? VISIBLE : GONE);
        button2.setVisibility(showButton2 ? VISIBLE : GONE);
        // Button 3 is toggled through its whole area, so the chosen text or image child keeps its
        // own visibility.
        rightArea.setVisibility(showButton3 ? VISIBLE : GONE);
    }

    public void showConfig(String text, boolean showButton1, boolean showButton2, boolean showButton3) {
        setTitle(text);
        showConfig(showButton1, showButton2, showButton3);
    }

    public void showConfig(String text) {
        // Sets up a title only: button 1 is shown, and button 2 and the right area are hidden.
        showConfig(text, true, false, false);
    }

    /**
     * 标题，背景(0为默认)和监听
     */
    public void showConfig(String text, int backgroundRes, TopBarListener listener) {
        showConfig(text);
        // Zero keeps the current background, which is white by default. A null listener leaves the
        // existing one in place.
        if (backgroundRes != 0) {
            setBackgroundResource(backgroundRes);
        }
        if (listener != null) {
            setmListener(listener);
        }
    }

    /**
     * 在指定位置显示文字按钮(4为右侧按钮3)
     */
    public void showButtonText(String text, int position) {
        // Only positions 4 and 1 accept text, and any other position is ignored. Choosing text for
        // position 4 hides the image variant.
        if (position == 4) {
            button3Image.setVisibility(GONE);
            button3Text.setText(text);
            button3Text.setVisibility(VISIBLE);
            rightArea.setVisibility(VISIBLE);
        } else if (position == 1) {
            button1.setText(text);
            button1.setVisibility(VISIBLE);
        }
    }

    public void showButtonText(String text1, String text2, String text3) {
        // Null or empty text leaves that position as it was.
        if (text1 != null && text1.length() > 0) {
            showButtonText(text1, 1);
        }
        if (text3 != null && text3.length() > 0) {
            showButtonText(text3, 4);
        }
    }

    /**
     * 在指定位置显示图片按钮(4为右侧按钮3)
     */
    public void showButtonImage(int res, int position) {
        // Only positions 4 and 2 accept images. Choosing an image for position 4 hides the text
        // variant.
        if (position == 4) {
            button3Text.setVisibility(GONE);
            button3Image.setImageResource(res);
            button3Image.setVisibility(VISIBLE);
            rightArea.setVisibility(VISIBLE);
        } else if (position == 2) {
            button2.setImageResource(res);
            button2.setVisibility(VISIBLE);
        }
    }

    public void showButtonImage(int res1, int res2, int res3) {
        // A resource id of 0 leaves that position unchanged.
        if (res2 != 0) {
            showButtonImage(res2, 2);
        }
        if (res3 != 0) {
            showButtonImage(res3, 4);
        }
    }

    /**
     * 取得可自定义的区域(1 左侧，4 右侧)，默认按钮隐藏
     */
    public ViewGroup customizeArea(int position) {
        // Any position other than 1 returns the right area. Existing children are hidden, not
        // removed, so a later showButtonText or showButtonImage for that position brings a
        // built-in button back beside the caller's views.
        RelativeLayout area = position == 1 ? leftArea : rightArea;
        for (int i = 0; i < area.getChildCount(); i++) {
            area.getChildAt(i).setVisibility(GONE);
        }
        area.setVisibility(VISIBLE);
        return area;
    }

    public void setRightAreaTextBtnClickable(boolean clickable) {
        button3Text.setEnabled(clickable);
        // Disabling the button also greys its text; the enabled color matches the default set in
        // textButton.
        button3Text.setTextColor(clickable ? 0xFF333333 : 0xFFBBBBBB);
    }

    public View getLine() {
        return line;
    }

    public ImageView getImage2() {
        return image2;
    }

    public interface TopBarListener {
        void onButton1Click(View view);

        void onButton2Click(View view);

        void onButton3Click(View view);
    }
}
