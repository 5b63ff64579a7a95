/*
 * A confirmation dialog that shows a target contact, a preview of what is being shared (chosen by
 * an integer type) and an optional message box. The constructor stores its arguments, and init
 * inflates and fills the layout in one pass. The OK button hands the trimmed message to the send
 * listener. Every dismissal first hides the soft keyboard.
 */
package basic.common.widget.view;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import basic.common.model.AbsModel;
import basic.common.model.CloudContact;
import basic.common.util.AndroidSysUtil;
import basic.common.util.GlideImgManager;
import basic.common.util.ImageUrlUtil;

import com.lanterel.instantgame.R;
import com.lanterel.instantgame.im.MultiLogoView;

public class RecommendDialog extends Dialog {

    private Context mContext;
    private AbsModel targetContact;
    private int mType;
    private String mContent;
    private String mFilePath;
    private EditText leaveMsgView;
    private boolean allowDownsample = false;
    private ClickListener onSendClickListener;

    /**
     * target must not be null, because init reads its name and ID unconditionally. filePath is
     * used only for types 1, 2 and 5, and content only for types 0, 8 and 15.
     */
    public RecommendDialog(@NonNull Context context, int type, AbsModel target, String content, String filePath, boolean allowDownsample) {
        super(context, R.style.transparentFrameWindowStyle);
        this.mContext = context;
        this.mType = type;
        this.targetContact = target;
        this.mContent = content;
        this.mFilePath = filePath;
        this.allowDownsample = allowDownsample;
        init();
    }
    public RecommendDialog(@NonNull Context context, int type, AbsModel target, String content, String filePath) {
        this(context, type, target, content, filePath, false);
    }

    private void init() {
        View mView = LayoutInflater.from(mContext).inflate(R.layout.lx_dialog_recommend_person, null);
        // The no-title feature has to be requested before any content is added, and Android
        // enforces this with an exception.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        addContentView(mView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        MultiLogoView contactLogo = (MultiLogoView)mView.findViewById(R.id.logo);
        ImageView circularImage = (ImageView)mView.findViewById(R.id.circularImage);
        TextView nameView = (TextView)mView.findViewById(R.id.name);
        TextView recommendTextView = (TextView)mView.findViewById(R.id.recommend_target);
        RelativeLayout rlImg = (RelativeLayout)mView.findViewById(R.id.rl_img);
        ImageView imageView = (ImageView)mView.findViewById(R.id.iv_img);
        ImageView videoIcon = (ImageView)mView.findViewById(R.id.iv_video_icon);

        // Only CloudContact targets swap the multi-logo view for a circular image loaded from
        // their logo; other targets keep the layout's defaults.
        if(targetContact != null && targetContact instanceof CloudContact) {
            CloudContact cloudContact = (CloudContact) targetContact;
            contactLogo.setVisibility(View.GONE);
            circularImage.setVisibility(View.VISIBLE);
            GlideImgManager.getInstance().showImg(mContext, circularImage, cloudContact.getLogo());
        }
        nameView.setText(targetContact.getName());
        // The type selects the preview: 0, 8 and 15 show the content as text, 1 shows an image,
        // and 2 shows a GIF as a still bitmap. Type 5 shows an image with the video icon over it,
        // and any other type shows only the name.
        if(mType == 0){
            recommendTextView.setVisibility(View.VISIBLE);
            recommendTextView.setText(mContent);
        }else if(mType == 1){
            rlImg.setVisibility(View.VISIBLE);
            String compressUrl = ImageUrlUtil.formatPictureUrl(mFilePath);
            // With allowDownsample set, the middle-size URL from getMiddleLogo is used instead of
            // the formatted picture URL.
            String picUrl = allowDownsample ? ImageUrlUtil.getMiddleLogo(mFilePath) : compressUrl;
            GlideImgManager.getInstance().showImg(mContext, imageView, picUrl);
        }else if (mType == 2) {
            rlImg.setVisibility(View.VISIBLE);
            String gifUrl = ImageUrlUtil.formatPictureUrl(mFilePath);
            GlideImgManager.getInstance().showImgAsBitmap(mContext, imageView, gifUrl);
        }else if(mType == 5){
            rlImg.setVisibility(View.VISIBLE);
            String compressUrl = ImageUrlUtil.formatPictureUrl(mFilePath);
            String picUrl = allowDownsample ? ImageUrlUtil.getMiddleLogo(mFilePath) : compressUrl;
            videoIcon.setVisibility(View.VISIBLE);
            GlideImgManager.getInstance().showImg(mContext, imageView, picUrl);
        }else if(mType == 15
                || mType == 8){
            recommendTextView.setVisibility(View.VISIBLE);
            recommendTextView.setText(mContent);
        }
        leaveMsgView = (EditText)mView.findViewById(R.id.edittext);
        mView.findViewById(R.id.btn_dialog_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        // The dialog closes after OK even when no listener is set, and the typed message is then
        // dropped.
        mView.findViewById(R.id.btn_dialog_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(onSendClickListener != null) {
                    onSendClickListener.onSend(leaveMsgView.getText().toString().trim());
                }
                dismiss();
            }
        });
        View leaveMsgLayout = mView.findViewById(R.id.send_to_person_frame);
        // A target ID of 0 hides the message area entirely.
        if(targetContact.getId() == 0){
            leaveMsgLayout.setVisibility(View.GONE);
        } else {
            leaveMsgLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Collapses the keyboard tied to the message box before closing, for both buttons and for
     * every other path that calls dismiss.
     */
    @Override
    public void dismiss() {
        AndroidSysUtil.collapseSoftInputMethod(mContext, leaveMsgView);
        super.dismiss();
    }

    public EditText getLeaveMsgView() {
        return leaveMsgView;
    }

    public void setOnSendClickListener(ClickListener onSend) {
        this.onSendClickListener = onSend;
    }

    public interface ClickListener {
        void onSend(String leaveMsg);
    }
}
