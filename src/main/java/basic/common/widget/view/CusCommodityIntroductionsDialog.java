/*
 * Information dialog with fixed title and text and a single button; the null cancel text hides the
 * cancel button and its divider.
 */
package basic.common.widget.view;

import android.content.Context;

/**
 * 商品介绍
 */
public class CusCommodityIntroductionsDialog extends CusTipsDialogBase {

    public CusCommodityIntroductionsDialog(Context context) {
        super(context);
        setTexts("商品介绍", "商城里的商品可以用积分兑换，兑换成功后会发送到您填写的邮箱。", "知道了", null);
    }
}
