package basic.common.share;

import android.content.Context;
import android.support.annotation.Nullable;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.lanterel.instantgame.R;

import java.util.List;

/**
 * 分享面板的一格：图标和分享方式(share_way)的名字
 */
public class GroupShareAdapter extends BaseQuickAdapter<Share, BaseViewHolder> {

    public GroupShareAdapter(@Nullable Context context, @Nullable List<Share> data) {
        super(R.layout.item_share_way, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, Share item) {
        ImageView share_icon = helper.getView(R.id.share_icon);
        TextView share_way = helper.getView(R.id.share_way);
        if (item != null) {
            share_icon.setImageDrawable(item.getDrawable());
            share_way.setText(item.getTitle());
        }
    }
}
