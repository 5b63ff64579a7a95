/*
 * Shows a quoted topic card inside a chat item. setData reads a topic JSON string from the IM,
 * fills in the sender's name, logo and text, and picks a background from the side and the topic
 * type. The card stays hidden when there is no IM, no ext JSON or no topic string, or when topic
 * display is switched off. canClickTopic applies the same topic-string and switch checks, so
 * clicks follow what is shown.
 */
package com.lanterel.instantgame.im;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import basic.common.util.GlideImgManager;
import basic.common.util.ImageUrlUtil;
import basic.common.util.JsonUtil;

import com.lanterel.instantgame.R;

import org.json.JSONObject;

public class IMQuoteLayout extends RelativeLayout {
    private TextView nameView;
    private TextView imContentView;
    private TextView topicContentView;
    private ImageView logoView;
    private View root;
    private IM im;
    /**
     * setData and canClickTopic both read this flag, so setShowTopicInfo must run before setData
     * for the card to reflect it.
     */
    private boolean isShowTopicInfo = true;

    public IM getIm() {
        return im;
    }

    public IMQuoteLayout(Context context) {
        super(context);
        init(context);
    }

    public IMQuoteLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public IMQuoteLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public static final int MODE_LEFT = 0;
    public static final int MODE_RIGHT = 1;
    private int mode = MODE_LEFT;

    private void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.layout_im_quote, this);
        nameView = (TextView) findViewById(R.id.name);
        imContentView = (TextView) findViewById(R.id.content);
        topicContentView = (TextView) findViewById(R.id.content_topic);
        logoView = (ImageView) findViewById(R.id.logo);
        root = findViewById(R.id.quote_root);
    }

    public void setShowTopicInfo(boolean isShowTopicInfo) {
        this.isShowTopicInfo = isShowTopicInfo;
    }

    /**
     * Always false, and getPictureView always returns null, so this card never offers a picture.
     */
    public boolean canClickPic() {
        return false;
    }

    public IMPictureView getPictureView() {
        return null;
    }

    public boolean canClickTopic() {
        if (im == null)
            return false;
        String topicJsonStr = im.getTopicJsonStr();
        if(isShowTopicInfo && !TextUtils.isEmpty(topicJsonStr)){
            return true;
        }
        return false;
    }

    public void setData(IM im, int mode) {
        this.im = im;
        // Hiding first means an item that showed a card before does not keep it when the new IM
        // has no topic.
        setVisibility(View.GONE);
        if (im == null || im.getExtJson() == null) {
            return;
        }
        String topicJsonStr = im.getTopicJsonStr();
        if(!isShowTopicInfo || TextUtils.isEmpty(topicJsonStr)) {
            return;
        }
        setVisibility(View.VISIBLE);
        // The topic JSON is read for type, content and a sender object. The sender's name and logo
        // come through optString, which yields an empty string for a missing key.
        int topicType = JsonUtil.opt(topicJsonStr, "type", Integer.class);
        if(isShowTopicInfo && !TextUtils.isEmpty(topicJsonStr)) {
            topicContentView.setVisibility(View.VISIBLE);
            imContentView.setVisibility(View.GONE);
            String content = JsonUtil.opt(topicJsonStr, "content", String.class);
            JSONObject sender = JsonUtil.opt(topicJsonStr, "sender", JSONObject.class);
            String name = sender.optString("name");
            String logo = sender.optString("logo");
            GlideImgManager.getInstance().showImg(getContext(), logoView, ImageUrlUtil.getMiddleLogoFastAndNoCheck(logo));
            nameView.setText(name);
            topicContentView.setText(content);

            // On the left, type 1 picks the topic background and every other type picks the debate
            // one. The right side uses a single background whatever the type.
            if (mode == MODE_LEFT) {
                // 类型1为普通话题，其余为辩论
                if(topicType == 1){
                    root.setBackgroundResource(R.drawable.im_quote_topic_for_left);
                }else {
                    root.setBackgroundResource(R.drawable.im_quote_debate_for_left);
                }
            } else {
                root.setBackgroundResource(R.drawable.im_quote_for_right);
            }
        } else {
            setVisibility(View.GONE);
        }
    } //setData end
}
