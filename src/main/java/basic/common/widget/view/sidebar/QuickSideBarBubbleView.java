/*
 * Index bubble that inflates a layout with a text view and an image and shows one of them at a
 * time: changeText shows the letter and hides the image, and changeImg does the reverse. moveToY
 * shifts the whole bubble vertically so that its centre lands on the given y.
 */
package basic.common.widget.view.sidebar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanterel.instantgame.R;

/**
 * 快速索引的提示框，快速索引触摸时显示
 */

public class QuickSideBarBubbleView extends RelativeLayout {

    private TextView textView;
    private ImageView imageView;

    public QuickSideBarBubbleView(Context context) {
        super(context);
        init();
    }

    public QuickSideBarBubbleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public QuickSideBarBubbleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.layout_quick_side_bar_bubble, this);
        // The text view is found by the support library id android.support.v4.R.id.text, so the
        // inflated layout must use that id and not an app id.
        textView = (TextView) findViewById(android.support.v4.R.id.text);
        imageView = (ImageView) findViewById(R.id.img);
    }

    public void moveToY(float y) {
        // Subtracting half the height centres the bubble on y. With height 80 and y 200 the
        // translation is 160. getHeight is 0 before layout, so an early call puts the top edge at
        // y.
        setTranslationY(-getHeight() / 2f + y);
    }

    public void changeText(String letter) {
        textView.setVisibility(View.VISIBLE);
        textView.setText(letter);
        imageView.setVisibility(View.GONE);
    }

    /**
     * Only the visibility changes, so the old letter stays in the hidden text view.
     */
    public void changeImg() {
        imageView.setVisibility(View.VISIBLE);
        textView.setVisibility(View.GONE);
    }
}
