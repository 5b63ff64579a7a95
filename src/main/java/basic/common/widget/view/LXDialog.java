package basic.common.widget.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.lanterel.instantgame.R;

/**
 * 通用提示对话框：标题(可选)、内容、输入框(可选)、取消和确定按钮。点击任一按钮先回调再关闭
 */
public class LXDialog extends Dialog {

    private EditText editText;

    public LXDialog(Context context) {
        super(context, R.style.LXDialogStyle);
    }

    /**
     * 输入模式下的输入框
     */
    public EditText getEditText() {
        return editText;
    }

    public static class Builder {

        private Context context;
        private String title;
        private String message;
        private String positiveText;
        private String negativeText;
        private LXDialogInterface positiveListener;
        private LXDialogInterface negativeListener;
        private boolean hiddenCancleButton = false;
        private boolean editMode = false;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        /**
         * 确定按钮，使用默认文字
         */
        public Builder setPositiveButton(LXDialogInterface listener) {
            return setPositiveButton(null, listener);
        }

        public Builder setPositiveButton(String text, LXDialogInterface listener) {
            this.positiveText = text;
            this.positiveListener = listener;
            return this;
        }

        public Builder setNegativeButton(String text, LXDialogInterface listener) {
            this.negativeText = text;
            this.negativeListener = listener;
            return this;
        }

        /**
         * 是否隐藏取消按钮
         */
        public Builder isHiddenCancleButton(boolean hidden) {
            this.hiddenCancleButton = hidden;
            return this;
        }

        /**
         * 是否显示输入框
         */
        public Builder isEditMode(boolean editMode) {
            this.editMode = editMode;
            return this;
        }

        public LXDialog create() {
            final LXDialog dialog = new LXDialog(context);
            final View contentView = LayoutInflater.from(context).inflate(R.layout.lx_dialog, null);
            dialog.setContentView(contentView);

            TextView tvTitle = (TextView) contentView.findViewById(R.id.lx_dialog_title);
            if (!TextUtils.isEmpty(title)) {
                tvTitle.setText(title);
                tvTitle.setVisibility(View.VISIBLE);
            }
            TextView tvMessage = (TextView) contentView.findViewById(R.id.lx_dialog_message);
            if (TextUtils.isEmpty(message)) {
                tvMessage.setVisibility(View.GONE);
            } else {
                tvMessage.setText(message);
            }
            dialog.editText = (EditText) contentView.findViewById(R.id.lx_dialog_edit);
            dialog.editText.setVisibility(editMode ? View.VISIBLE : View.GONE);

            TextView btnOk = (TextView) contentView.findViewById(R.id.lx_dialog_ok);
            TextView btnCancel = (TextView) contentView.findViewById(R.id.lx_dialog_cancel);
            if (!TextUtils.isEmpty(positiveText)) {
                btnOk.setText(positiveText);
            }
            if (!TextUtils.isEmpty(negativeText)) {
                btnCancel.setText(negativeText);
            }
            if (hiddenCancleButton) {
                btnCancel.setVisibility(View.GONE);
                contentView.findViewById(R.id.lx_dialog_btn_divider).setVisibility(View.GONE);
            }
            btnOk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (positiveListener != null) {
                        positiveListener.onClick(dialog, contentView);
                    }
                    dialog.dismiss();
                }
            });
            btnCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (negativeListener != null) {
                        negativeListener.onClick(dialog, contentView);
                    }
                    dialog.dismiss();
                }
            });
            return dialog;
        }

        /**
         * 按钮点击回调
         */
        public interface LXDialogInterface {
            /**
             * @param dialog      当前对话框
             * @param contentView 对话框的内容布局
             */
            void onClick(DialogInterface dialog, View contentView);
        }
    }
}
