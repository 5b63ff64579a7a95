/*
 * Plain holder for a share option's icon and title, which GroupShareAdapter binds into a cell;
 * both start null until set.
 */
package basic.common.share;

import android.graphics.drawable.Drawable;

/**
 * 分享面板中的一项：图标和名称
 */
public class Share {

    private Drawable drawable;
    private String title;

    public Drawable getDrawable() {
        return drawable;
    }

    public void setDrawable(Drawable drawable) {
        this.drawable = drawable;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
