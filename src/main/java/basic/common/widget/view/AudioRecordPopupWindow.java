/*
 * Shows a transparent, non-touchable popup centered in the window of a host view, with a record
 * time, hint text and optional status icon. The popup is built lazily from the host view's context
 * on the first show, so setBlurredView must be called before showPopupWindow. Each setter stores
 * its value in a field and also applies it if the views already exist; applyContent replays the
 * stored values when the window is built, so changes made earlier are not lost. Showing and
 * dismissing each post an Intent carrying an action string to the default EventBus.
 */
package basic.common.widget.view;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lanterel.instantgame.R;

import org.greenrobot.eventbus.EventBus;

/**
 * 按住说话时屏幕中间的录音提示(时长、提示文字、状态图标)。
 * 没有context，显示在setBlurredView给出的控件所在的窗口中间；显示/关闭时通过EventBus通知页面
 */
public class AudioRecordPopupWindow {

    /**
     * Action strings of the Intents posted on show and on dismiss; subscribers compare against
     * these constants.
     */
    public static final String INTENT_POPUP_WINDOW_SHOWN = "AudioRecordPopupWindow_INTENT_POPUP_WINDOW_SHOWN";
    public static final String INTENT_POPUP_WINDOW_DISMISS = "AudioRecordPopupWindow_INTENT_POPUP_WINDOW_DISMISS";

    private View blurredView;
    private PopupWindow popupWindow;
    private ImageView img;
    private TextView tvTime;
    private TextView tvText;

    // 在窗口建立前设置的内容，建立后补上
    private String time = "";
    private String text = "";
    private int imgRes = 0;
    private int imgVisibility = View.GONE;
    private int timeVisibility = View.VISIBLE;

    public AudioRecordPopupWindow() {
    }

    /**
     * 提示显示在这个控件所在的窗口上
     *
     * @param radius 模糊半径(这里不做背景模糊，未使用)
     */
    public void setBlurredView(View view, int radius) {
        this.blurredView = view;
    }

    /**
     * 被遮住的内容有变化时刷新提示
     */
    public void updateBlurredView() {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.getContentView().invalidate();
        }
    }

    /**
     * Returns false only while no host view is known; otherwise the popup exists afterwards and
     * its views are filled.
     */
    private boolean ensureWindow() {
        if (popupWindow != null) {
            return true;
        }
        if (blurredView == null) {
            return false;
        }
        View content = LayoutInflater.from(blurredView.getContext()).inflate(R.layout.audio_record_popup_window, null);
        img = (ImageView) content.findViewById(R.id.audio_record_img);
        tvTime = (TextView) content.findViewById(R.id.audio_record_time);
        tvText = (TextView) content.findViewById(R.id.audio_record_text);
        // Not focusable, so the popup does not take key focus from the screen beneath it.
        popupWindow = new PopupWindow(content, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, false);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Touches pass through to the window below, so a hold-to-talk gesture there keeps
        // receiving its events.
        popupWindow.setTouchable(false);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Posted from the dismiss listener, so it fires for any dismissal of the popup,
                // not only calls to dismiss().
                EventBus.getDefault().post(new Intent(INTENT_POPUP_WINDOW_DISMISS));
            }
        });
        applyContent();
        return true;
    }

    private void applyContent() {
        tvTime.setText(time);
        tvTime.setVisibility(timeVisibility);
        tvText.setText(text);
        // A resource id of 0 means no icon has been chosen, so the image keeps whatever the layout
        // provides.
        if (imgRes != 0) {
            img.setImageResource(imgRes);
        }
        img.setVisibility(imgVisibility);
    }

    public void showPopupWindow() {
        // Skips when there is no host view, when the popup is already showing (so SHOWN is not
        // posted twice), or when the host has no window token, which showAtLocation needs.
        if (!ensureWindow() || popupWindow.isShowing() || blurredView.getWindowToken() == null) {
            return;
        }
        popupWindow.showAtLocation(blurredView, Gravity.CENTER, 0, 0);
        EventBus.getDefault().post(new Intent(INTENT_POPUP_WINDOW_SHOWN));
    }

    public void dismiss() {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }

    public void changeDialogTime(String time) {
        this.time = time;
        if (tvTime != null) {
            tvTime.setText(time);
        }
    }

    public void changeDialogText(String text) {
        this.text = text;
        if (tvText != null) {
            tvText.setText(text);
        }
    }

    public void changeDialogImgRes(int resId) {
        this.imgRes = resId;
        // Setting an icon also forces it visible, both now and in the stored state.
        this.imgVisibility = View.VISIBLE;
        if (img != null) {
            img.setImageResource(resId);
            img.setVisibility(View.VISIBLE);
        }
    }

    public void changeDialogImgVisibility(int visibility) {
        this.imgVisibility = visibility;
        if (img != null) {
            img.setVisibility(visibility);
        }
    }

    public void changeDialogTimeVisibility(int visibility) {
        this.timeVisibility = visibility;
        if (tvTime != null) {
            tvTime.setVisibility(visibility);
        }
    }
}
