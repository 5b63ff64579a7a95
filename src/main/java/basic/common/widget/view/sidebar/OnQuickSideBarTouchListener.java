/*
 * Callback pair for a side bar: one call for a newly selected letter with its index and y offset,
 * one for touch start or end with a nullable letter.
 */
package basic.common.widget.view.sidebar;

import android.support.annotation.Nullable;

public interface OnQuickSideBarTouchListener {
    // 字母改变
    void onLetterChanged(String letter, int position, float y);

    // 触摸状态改变
    void onLetterTouching(@Nullable String letter, boolean touching);
}
