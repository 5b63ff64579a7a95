/*
 * Builds the loading view used as a pull header or footer: an outer frame whose height the owner
 * changes as the user pulls, holding an inflated spinner-and-label content pinned to the side
 * facing the list. The owner reads getContentSize as the full height that must be pulled to
 * refresh, and calls onStateChanged on every state change to swap the label and show or hide the
 * spinner.
 */
package basic.common.library;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.lanterel.instantgame.R;

/**
 * 下拉刷新的头部(或上拉的底部)：外层高度随拉动距离变化，内容(转圈+文字)贴着列表一侧
 */
public class LoadingLayout extends FrameLayout {

    private final View content;
    private final View progress;
    private final TextView text;
    private final boolean isHeader;

    public LoadingLayout(Context context, boolean isHeader) {
        super(context);
        this.isHeader = isHeader;
        content = LayoutInflater.from(context).inflate(R.layout.pull_to_refresh_loading, this, false);
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) content.getLayoutParams();
        // A header opens downward from the list, so its content sits at the bottom edge next to
        // the list; a footer's content sits at the top edge, so the part that stays visible while
        // the frame is short is always the part nearest the list.
        lp.gravity = isHeader ? Gravity.BOTTOM : Gravity.TOP;
        addView(content, lp);
        progress = content.findViewById(R.id.ptr_loading_progress);
        text = (TextView) content.findViewById(R.id.ptr_loading_text);
        // Starts in RESET so the content is invisible and the pull label is already set before the
        // first drag.
        onStateChanged(PullToRefreshBase.State.RESET);
    }

    /**
     * 完全展开(刷新中)时的高度
     */
    public int getContentSize() {
        int h = content.getLayoutParams().height;
        // Uses the fixed height from the inflated layout when it is positive; wrap_content or
        // match_parent are negative, so it falls back to the measured height, which is 0 until a
        // measure pass has run.
        return h > 0 ? h : content.getMeasuredHeight();
    }

    void onStateChanged(PullToRefreshBase.State state) {
        // 只在拉动和刷新时显示
        content.setVisibility(state == PullToRefreshBase.State.RESET ? View.INVISIBLE : View.VISIBLE);
        switch (state) {
            case RELEASE_TO_REFRESH:
                progress.setVisibility(View.GONE);
                text.setText(R.string.ptr_release_label);
                break;
            case REFRESHING:
                progress.setVisibility(View.VISIBLE);
                text.setText(R.string.ptr_refreshing_label);
                break;
            default:
                progress.setVisibility(View.GONE);
                // Both RESET and PULL_TO_REFRESH land here; only the label differs between header
                // and footer.
                text.setText(isHeader ? R.string.ptr_pull_label : R.string.ptr_pull_up_label);
                break;
        }
    }
}
