/*
 * Header for SpringView built from the same loading layout as the list widget, switching between
 * the pull, release and refreshing labels as drag callbacks arrive and showing the spinner only
 * while refreshing. getView must run before any other callback, since it sets the text and
 * progress fields they use.
 */
package basic.common.library.recyclerview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanterel.instantgame.R;

/**
 * 默认的下拉刷新头部：文字提示"下拉刷新"/"释放立即刷新"，刷新中显示转圈
 */
public class DefaultHeader implements SpringView.DragHander {

    private final Context context;
    private TextView text;
    private View progress;

    public DefaultHeader(Context context) {
        this.context = context;
    }

    @Override
    public View getView(LayoutInflater inflater, ViewGroup viewGroup) {
        View view = inflater.inflate(R.layout.pull_to_refresh_loading, viewGroup, false);
        text = (TextView) view.findViewById(R.id.ptr_loading_text);
        progress = view.findViewById(R.id.ptr_loading_progress);
        text.setText(R.string.ptr_pull_label);
        return view;
    }

    @Override
    public int getDragLimitHeight(View rootView) {
        // The threshold is the header's measured height, so it must be fully revealed before a
        // release refreshes.
        return rootView.getMeasuredHeight();
    }

    @Override
    public void onPreDrag(View rootView) {
        progress.setVisibility(View.GONE);
        text.setText(R.string.ptr_pull_label);
    }

    @Override
    public void onDropAnim(View rootView, int dy) {
    }

    @Override
    public void onLimitDes(View rootView, boolean upORdown) {
        // true means the pull just crossed the threshold, false that it went back under it.
        text.setText(upORdown ? R.string.ptr_release_label : R.string.ptr_pull_label);
    }

    @Override
    public void onStartAnim() {
        // Called on a qualifying release; the spinner stays until onFinishAnim after the
        // spring-back.
        progress.setVisibility(View.VISIBLE);
        text.setText(R.string.ptr_refreshing_label);
    }

    @Override
    public void onFinishAnim() {
        progress.setVisibility(View.GONE);
        text.setText(R.string.ptr_pull_label);
    }
}
