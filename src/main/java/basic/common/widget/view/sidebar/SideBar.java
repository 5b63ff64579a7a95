/*
 * Base view for a letter index bar. It stores the letter-touch listener for subclasses;
 * setListView and clearChoose do nothing here, so they only take effect when a subclass overrides
 * them.
 */
package basic.common.widget.view.sidebar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

import java.util.HashMap;

/**
 * 字母索引条的基类：保存字母触摸的回调，子类负责绘制和触摸处理
 */
public class SideBar extends View {

    /**
     * Protected so subclasses can report letter touches to it; it stays null until set.
     */
    protected OnQuickSideBarTouchListener onTouchingLetterChangedListener;

    public SideBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setOnTouchingLetterChangedListener(OnQuickSideBarTouchListener listener) {
        this.onTouchingLetterChangedListener = listener;
    }

    /**
     * 设置索引的列表和 字母->位置 表(字母即为索引条显示的内容)
     */
    public void setListView(ListView list, HashMap<Character, Integer> positionForSectionMap) {
    }

    /**
     * 清除选中的字母
     */
    public void clearChoose() {
    }
}
