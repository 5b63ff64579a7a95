/*
 * Supplies a pull-refresh recycler footer that inflates a fixed empty-footer layout and ignores
 * every drag and animation callback by leaving each hook empty.
 */
package basic.common.widget.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import basic.common.library.recyclerview.BaseFooter;

import com.lanterel.instantgame.R;

public class DefaultEmptyFooter extends BaseFooter {

    private Context context ;

    public DefaultEmptyFooter(Context ctx){
        this.context = ctx;
    }

    @Override
    public View getView(LayoutInflater inflater, ViewGroup viewGroup) {
        // Passing true attaches the inflated layout to viewGroup, so the View returned is
        // viewGroup itself rather than the layout's root.
        return inflater.inflate(R.layout.pullrefresh_recycler_default_empty_footer,viewGroup,true);
    }

    @Override
    public void onPreDrag(View rootView) {

    }

    @Override
    public void onLimitDes(View tipView, boolean isLimit) {

    }

    @Override
    public void onStartAnim() {

    }

    @Override
    public void onDropAnim(View rootView, int dy) {

    }

    @Override
    public void onFinishAnim() {

    }
}
