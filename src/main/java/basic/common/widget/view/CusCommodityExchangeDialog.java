/*
 * Confirmation dialog for exchanging a Commodity for points. The message is built once from the
 * commodity at construction, and OK hands that same commodity to the listener.
 */
package basic.common.widget.view;

import android.content.Context;

import com.lanterel.instantgame.model.mall.Commodity;

/**
 * 商品兑换确认：显示所需积分，确定后回调(由调用方决定关闭与后续流程)
 */
public class CusCommodityExchangeDialog extends CusTipsDialogBase {

    private Commodity commodity;
    private ClickListener clickListener;

    public CusCommodityExchangeDialog(Context context) {
        this(context, null);
    }

    public CusCommodityExchangeDialog(Context context, Commodity commodity) {
        super(context);
        this.commodity = commodity;
        // A null commodity gives a generic message; otherwise a getPoint() of 500, for example,
        // puts 500 into the message.
        String message = commodity == null ? "使用积分兑换商品" : "兑换该商品需要 " + commodity.getPoint() + " 积分";
        setTexts("商品兑换", message, "立即兑换", "取消");
    }

    public void setClickListener(ClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    protected void onOk() {
        // While a listener is set, OK leaves the dialog open and the listener must dismiss it;
        // without a listener OK only closes it.
        if (clickListener != null) {
            clickListener.onOkClick(commodity);
        } else {
            dismiss();
        }
    }

    public interface ClickListener {
        void onOkClick(Commodity itemData);
    }
}
