/*
 * TextView that always starts with white text and a black shadow of radius 2, offset 1 right and 1
 * down; the two shorter constructors delegate to the three-argument one.
 */
package basic.common.widget.view.selectphoto.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 看图页上的页码文字("n/N")：白字加阴影，在任何图片上都看得清
 */
public class PhotoTextView extends TextView {

    public PhotoTextView(Context context) {
        this(context, null);
    }

    public PhotoTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PhotoTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setTextColor(Color.WHITE);
        setShadowLayer(2, 1, 1, Color.BLACK);
    }
}
