/*
 * Binds each Share item into an item_share_way cell: the title goes to the share_way text view and
 * the drawable to the share_icon image, with no click handling here.
 */
package basic.common.share;

import android.content.Context;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.lanterel.instantgame.R;

import java.util.List;

/**
 * 分享面板的平台格子：图标和名称(名称的 share_way 用于点击时区分平台)
 */
public class GroupShareAdapter extends BaseQuickAdapter<Share, BaseViewHolder> {

    public GroupShareAdapter(Context context, List<Share> data) {
        super(R.layout.item_share_way, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, Share item) {
        helper.setText(R.id.share_way, item.getTitle());
        ImageView icon = helper.getView(R.id.share_icon);
        icon.setImageDrawable(item.getDrawable());
    }
}
