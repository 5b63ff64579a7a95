package basic.common.widget.view;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import basic.common.util.GlideImgManager;

import com.lanterel.instantgame.R;
import com.lanterel.instantgame.model.mall.Commodity;

/**
 * 商品兑换：显示商品的图片、名称、所需积分和说明，点"立即兑换"把商品交回调用方
 */
public class CusCommodityExchangeDialog extends Dialog {

    private Context mContext;
    private Commodity commodity;
    private ClickListener clickListener;

    public interface ClickListener {
        void onOkClick(Commodity commodity);
    }

    public CusCommodityExchangeDialog(@NonNull Context context) {
        this(context, null);
    }

    public CusCommodityExchangeDialog(@NonNull Context context, Commodity commodity) {
        super(context, R.style.DialogMenu_STYLE);
        this.mContext = context;
        this.commodity = commodity;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_commodity_exchange);

        ImageView iv_image = (ImageView) findViewById(R.id.iv_image);
        TextView tv_name = (TextView) findViewById(R.id.tv_name);
        TextView tv_point = (TextView) findViewById(R.id.tv_point);
        TextView tv_desc = (TextView) findViewById(R.id.tv_desc);
        if (commodity != null) {
            GlideImgManager.getInstance().showImg(mContext, iv_image, commodity.getImg());
            tv_name.setText(commodity.getName());
            tv_point.setText(commodity.getPoint() + " Token");
            tv_desc.setText(commodity.getDesc());
        }
        findViewById(R.id.tv_introductions).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new CusCommodityIntroductionsDialog(mContext).showBottomDialog();
            }
        });
        findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        findViewById(R.id.tv_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null && CusCommodityExchangeDialog.this.commodity != null) {
                    clickListener.onOkClick(CusCommodityExchangeDialog.this.commodity);
                } else {
                    dismiss();
                }
            }
        });
    }

    public void setClickListener(ClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public void showBottomDialog() {
        Window window = getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        setCanceledOnTouchOutside(true);
        show();
    }
}
