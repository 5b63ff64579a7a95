/*
 * Shows a dialog in the mission style whose gold label reads "+ N 金币" for the given amount, and
 * tapping the OK view dismisses it.
 */
package basic.common.widget.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.lanterel.instantgame.R;

/**
 * 任务完成(开宝箱等)得到金币的弹窗
 */
public class MissionCompleteDialog extends Dialog {

    public MissionCompleteDialog(Context context, int gold) {
        super(context, R.style.MissionDialog);
        setContentView(R.layout.cus_mission_complete_dialog);
        ((TextView) findViewById(R.id.tv_gold_num)).setText("+ " + gold + " 金币");
        findViewById(R.id.tv_ok).setOnClickListener((View v) -> dismiss());
    }
}
