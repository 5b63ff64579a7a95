/*
 * Subclass of CusSizeImageView that adds nothing of its own. Each of its three constructors passes
 * the context, attributes and style straight to the parent, so all of its behaviour comes from
 * CusSizeImageView.
 */
package basic.common.widget.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 聊天里显示GIF的图片控件：按setRealMovieWidth/Height给出的GIF原始尺寸测量(宽度不超过父容器)
 */
public class MyGifMovieView extends CusSizeImageView {

    public MyGifMovieView(Context context) {
        super(context);
    }

    public MyGifMovieView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyGifMovieView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
