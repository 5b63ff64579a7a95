package com.lanterel.instantgame.im;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.text.Html;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import basic.common.audio.AudioRecordHandler;
import basic.common.log.LoggerUtil;
import basic.common.util.DateUtil;
import basic.common.util.GlideImgManager;
import basic.common.util.ImageUrlUtil;
import basic.common.util.JsonUtil;
import basic.common.util.LXUtil;
import basic.common.util.PicTransformInUtils;
import basic.common.util.PixelUtil;
import basic.common.util.ScreenUtil;
import basic.common.util.StrUtil;
import basic.common.util.VoiceTimeUtil;
import basic.common.util.WeiboUtil;
import basic.common.widget.adapter.BaseViewHodler;
import basic.common.widget.application.LXApplication;
import basic.common.widget.view.CusVoiceSeekBarView;
import basic.common.widget.view.CusVoiceTranslatingView;
import basic.common.widget.view.LXDialog;
import basic.common.widget.view.MyGifMovieView;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.lanterel.instantgame.R;

import java.io.File;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Vector;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

/**
 * 聊天列表中IM条目的视图解析与绑定
 */
public class IMAdapterParserHighPerformance {
    public static final int POSITION_FLAG_LEFT = 0;
    public static final int POSITION_FLAG_RIGHT = 1;

    protected OnViewClickListener viewClickListener;
    protected OnItemClickListener onItemClickListener;
    private static int SYS_TIME_FRAME_HEIGHT = 0;
    private static int SYS_TIME_FRAME_MARGIN = PixelUtil.dp2px(LXApplication.getInstance(), 16);
    protected YoYo.YoYoString voiceAnimationShowYoYo;
    protected YoYo.YoYoString voiceAnimationHideYoYo;
    protected AudioRecordHandler voiceHandler;
    private boolean isContextMenuShowing;
    private boolean isPlaying = false;
    private long imSqlId;

    /*图片展示边界**/
    protected int topBound;
    protected int bottomBound;

    //当前显示的语音进度条
    protected CusVoiceSeekBarView curVoiceSeekBarHolder;
    protected Activity mContext;

    private static final int VOICE_MIN_WIDTH_BY_DIP = 70;
    private static final int VOICE_EXPEND_WIDTH_PER_UNIT_BY_DIP = 80;
    private static final int VOICE_EXPEND_WIDTH_MAX_BY_DIP = 135;

    protected float VOICE_TIME_MAX = 60.0f;

    // 最新一条序列号
    private long newestTime;
    private long newestId;
    // 未读消息imId列表
    protected Vector<Long> unreadMsgList = new Vector<Long>();
    protected Comparator<Long> unreadMsgComparator;
    /*待高亮闪动的IM的imId*/
    private long prepareToShiningImId;

    protected BaseAdapter bindingAdapter;
    private boolean needAnimationIn = false;

    private long flagImId = 0;
    protected OnUnreadMsgCountChangeListener onUnreadMsgCountChangeListener;
    protected boolean isEditMode = false;
    private boolean showMemberName = true;
    private boolean showExtendInfoBesideName = true;
    private long showTimeRange = 300000L;
    private boolean enableAnimation = true;

    public CusVoiceSeekBarView getCurVoiceSeekBarHolder() {
        return curVoiceSeekBarHolder;
    }

    public void removeUnreadMsg(IM im) {
        if (im == null) {
            return;
        }
        if (unreadMsgList.isEmpty()) {
            return;
        }
        synchronized (unreadMsgList) {
            long imId = im.getImId();
            while (unreadMsgList.size() > 0) {
                if (imId >= unreadMsgList.get(0)) {
                    unreadMsgList.remove(0);
                } else {
                    break;
                }
            }
            if (onUnreadMsgCountChangeListener != null) {
                onUnreadMsgCountChangeListener.onUnreadMsgCountChange(unreadMsgList.size());
            }
        }
    }


    public IMAdapterParserHighPerformance(Activity context) {
        this.mContext = context;
        this.unreadMsgComparator = new Comparator<Long>() {
            @Override
            public int compare(Long obj1, Long obj2) {
                if (obj1 < obj2) {
                    return -1;
                } else if (obj2 < obj1) {
                    return 1;
                } else {
                    return 0;
                }
            }
        };
    }

    public AudioRecordHandler getVoiceHandler() {
        return voiceHandler;
    }

    public void setVoiceHandler(AudioRecordHandler voiceHandler) {
        this.voiceHandler = voiceHandler;
    }


    public void addNewUnreadMsg(List<IM> imList) {
        if (imList == null) {
            return;
        }
        if (imList.isEmpty()) {
            return;
        }

        IM[] ims = imList.toArray(new IM[imList.size()]);
        addNewUnreadMsg(ims);
    }

    public void addNewUnreadMsg(IM... ims) {
        if (ims == null) {
            return;
        }
        synchronized (unreadMsgList) {
            for (int i = 0; i < ims.length; i++) {
                IM im = ims[i];
                if (im.getFromAccount() == LXApplication.getInstance().getAccountId()
                        || im.getFromAccount() == 0 || im.getFileType() == 17 || im.getType() == 99
                        || im.isHistoryMsg()) {
                    continue;
                }

                if (!unreadMsgList.isEmpty() && im.getImId() <= unreadMsgList.get(0)) {
                    continue;
                }

                unreadMsgList.add(unreadMsgList.size(), im.getImId());
            }

            if (!unreadMsgList.isEmpty()) {
                Collections.sort(unreadMsgList, unreadMsgComparator);
            }

            if (onUnreadMsgCountChangeListener != null) {
                onUnreadMsgCountChangeListener.onUnreadMsgCountChange(unreadMsgList.size());
            }
        }
    }

    public void setOnUnreadMsgCountChangeListener(OnUnreadMsgCountChangeListener onUnreadMsgCountChangeListener) {
        this.onUnreadMsgCountChangeListener = onUnreadMsgCountChangeListener;
    }


    public int getTopBound() {
        return topBound;
    }

    public void setTopBound(int topBound) {
        this.topBound = topBound;
    }

    public int getBottomBound() {
        return bottomBound;
    }

    public void setBottomBound(int bottomBound) {
        this.bottomBound = bottomBound;
    }

    protected final int TYPE_ME = 1;
    protected final int TYPE_OTHER = 2;
    protected final int TYPE_SYSTEM = 3;
    protected final int TYPE_MASK = 15;
    protected final int TYPE_MASK_BITS = 4;
    private LinkedHashMap<Integer, Integer> typeMap = new LinkedHashMap<Integer, Integer>();

    public int getItemViewTypeForAdapter(final int type) {
        return typeMap.get(type);
    }

    public int getItemViewType(IM im) {
        int type = getItemViewTypeInner(im);
        int targetType = getItemViewTypeForAdapter(type);
        return targetType;
    }

    public void setLeftOrRightFlag(long leftFlag, long rightFlag) {
        leftOrRightFlag[POSITION_FLAG_LEFT] = leftFlag;
        leftOrRightFlag[POSITION_FLAG_RIGHT] = rightFlag;
    }

    public void setEnableLeftRightFlag(boolean enableLeftRightFlag) {
        this.enableLeftRightFlag = enableLeftRightFlag;
    }

    public void setEnableHideNameFunction(boolean enableHideNameFunction) {
        this.enableHideNameFunction = enableHideNameFunction;
    }

    /**
     * 计算内部视图类型：文件类型左移TYPE_MASK_BITS位，低位为我/他人/系统的位置类型
     *
     * @param im
     * @return 内部视图类型
     */
    public int getItemViewTypeInner(IM im) {
        LastIMTimeMemory.updateLastIMTime(im);

        if (im.getFileType() == 17 || im.getFileType() == 13) {
            im.setType(99);
        }

        int type = dealViewTypeForMeOtherAndSystem(im);
        if (enableLeftRightFlag && im.getType() != 99) {
            long srcRoomId = im.getSrcRoomIdFromExtJson();
            if (leftOrRightFlag[POSITION_FLAG_LEFT] == srcRoomId) {
                type = TYPE_OTHER;
            } else if (leftOrRightFlag[POSITION_FLAG_RIGHT] == srcRoomId) {
                type = TYPE_ME;
            }
        }

        type = (im.getFileType() << TYPE_MASK_BITS) | type;

        if (!typeMap.containsKey(type)) {
            int size = typeMap.size();
            typeMap.put(type, size);
        }
        return type;
    }

    protected int dealViewTypeForMeOtherAndSystem(IM im) {
        if (im.getType() == 99) {
            return TYPE_SYSTEM;
        } else {
            if (im.getType() == 0) {
                return TYPE_ME;
            } else {
                return TYPE_OTHER;
            }
        }
    }

    private int getLayoutIdByType(IM im) {
        int type = getItemViewTypeInner(im);
        int position = type & TYPE_MASK;
        int fileType = type >> TYPE_MASK_BITS;
        int layoutId = getLayoutId(position, fileType);
        return layoutId;
    }

    protected boolean hideNameEnable(IM item) {
        if (!enableHideNameFunction) {
            return false;
        }
        return item.hasHideNameFlag();
    }

    public void setBindingAdapter(BaseAdapter adapter) {
        bindingAdapter = adapter;
    }

    /**
     * 对最新的一条消息播放入场动画
     *
     * @param position
     * @param im
     * @param convertView
     */
    private void checkToStartAnimationIn(int position, IM im, View convertView) {
        if (!enableAnimation) {
            return;
        }

        if (!(im.getDate() > newestTime && im.getId() > newestId)) {
            return;
        }

        newestTime = im.getDate();
        newestId = im.getId();
        int position2 = getItemViewTypeInner(im) & TYPE_MASK;
        {
            if (position2 == TYPE_ME) {
                convertView.clearAnimation();
                createAnimationIn(convertView, false);
            }
        }

        {
            if (position2 == TYPE_OTHER) {
                convertView.clearAnimation();
                createAnimationIn(convertView, true);
            }
        }
    }

    private void createAnimationIn(View convertView, boolean isFromLeftToRight) {
        ObjectAnimator alpha = ObjectAnimator.ofFloat(convertView, "alpha", 0.3f, 1);
        alpha.setDuration(300);
        ObjectAnimator objectAnimatorX;
        if (isFromLeftToRight) {
            objectAnimatorX = ObjectAnimator
                    .ofFloat(convertView,
                            "translationX",
                            -PixelUtil.dp2px(mContext, 12),
                            0);
            objectAnimatorX.setDuration(200);
        } else {
            objectAnimatorX = ObjectAnimator
                    .ofFloat(convertView,
                            "translationX",
                            PixelUtil.dp2px(mContext, 12),
                            0);
            objectAnimatorX.setDuration(200);
        }
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(alpha, objectAnimatorX);
        animatorSet.start();
    }

    public View getView(int position, View convertView, ViewGroup parent, IM im, IM lastIm) {
        BaseViewHodler hodlder = BaseViewHodler.get(convertView, parent, getLayoutIdByType(im), position);
        checkToStartAnimationIn(position, im, hodlder.getConvertView());

        //删除未读消息记录
        removeUnreadMsg(im);
        if (flagImId == im.getImId() && flagImId > 0) {
            //定位完毕
            EventBus.getDefault().post(new Intent("com.lianxi.lx.help.group.ACTION_FLAG_IM_ID_SHOWN"));
            flagImId = 0;
        }

        String content = im.getMsg();
        long imid = im.getId();
        long imIMId = im.getImId();

        if ((prepareToShiningImId > 0) && (imIMId == prepareToShiningImId)) {
            shiningOnceTime(hodlder.getView(R.id.chat_root));
        }

        //是否需要显示时间
        boolean needShowTime;
        String dateStr = DateUtil.parseDateExactlyTime(im.getDate());

        long lastImDate;
        if (lastIm == null) {
            lastImDate = im.getDate() - showTimeRange - 1;
        } else {
            lastImDate = lastIm.getDate();
        }
        needShowTime = (im.getDate() - lastImDate) >= showTimeRange;

        if (needShowTime && !StrUtil.isEmpty(dateStr)) {
            hodlder.getView(R.id.chat_time_frame).setVisibility(View.VISIBLE);
            hodlder.setText(R.id.chat_time, dateStr);

            TextView timeTv = hodlder.getView(R.id.chat_time);
            calcTimeFrameHeight(timeTv);
        } else {
            hodlder.getView(R.id.chat_time_frame).setVisibility(View.GONE);
        }

        try {
            int position2 = getItemViewTypeInner(im) & TYPE_MASK;
            if (position2 == TYPE_SYSTEM) {
                dealSys(hodlder, im);
            } else {
                int filetype = im.getFileType();
                if (filetype == 11) {
                    doWhatYouWant(hodlder, im);
                    return hodlder.getConvertView();
                }
                //声誉变化
                else if (filetype == 102) {
                    dealIMTypeLocalReputationChange(hodlder, im);
                    dealClickableFrame(hodlder, im);
                    //编辑模式处理
                    dealEditMode(hodlder, im);
                    return hodlder.getConvertView();
                }
                //按文本消息处理
                else if (filetype == 104) {
                    dealIMTypeText(hodlder, im);
                } else {
                    switch (filetype) {
                        case 0:
                            dealIMTypeText(hodlder, im);
                            break;
                        case 1:
                            dealIMTypeImage(hodlder, im);
                            break;
                        case 2:
                            dealIMTypeGif(hodlder, im);
                            break;
                        case 3:
                            dealIMTypeVoice(hodlder, im);
                            break;
                        case 5:
                            dealIMTypeVideoAndLittleVideo(hodlder, im);
                            break;
                        case 6:

                            dealIMTypeCard(hodlder, im);

                            break;
                        case 7:
                            dealIMTypeGroupCard(hodlder, im);
                            break;
                        case 8:
                            dealIMTypeLocation(hodlder, im);
                            break;
                    }
                }

                dealClickableFrame(hodlder, im);
                dealLogoFrame(hodlder, im);
                dealLogo(hodlder, im);
                dealName(hodlder, im);
                dealEditMode(hodlder, im);
                dealAdminText(hodlder, im);
                dealIMPictureStyle(hodlder, im);

                //隐身聊天昵称匿化
                dealHideNameChat(hodlder, im);
                dealIMSendErrorState(hodlder, im);

                doWhatYouWant(hodlder, im);
                // 用于更新发送图片的动画UI
                if (position2 == TYPE_ME) {
                    dealPicUploadUid(hodlder, im);
                } else if (position2 == TYPE_OTHER) {
                    dealPicUploadUidForTypeOther(hodlder, im);
                }
            }
        } catch (Exception e) {
            //如果出错，同样显示图标以避免错位
            try {
                dealName(hodlder, im);
                dealLogo(hodlder, im);
                dealEditMode(hodlder, im);
                dealAdminText(hodlder, im);
                dealClickableFrame(hodlder, im);
                dealLogoFrame(hodlder, im);
            } catch (Exception ex) {
            }
        }

        return hodlder.getConvertView();
    }

    //处理发送错误的标记icon
    protected void dealIMSendErrorState(BaseViewHodler hodlder, final IM im) {

        LinearLayout clickFrame = hodlder.getView(R.id.click_frame);

        int clickFrameFirstChildId = 0;
        if (clickFrame.getChildCount() > 0) {
            clickFrameFirstChildId = clickFrame.getChildAt(0).getId();
        }

        if (clickFrameFirstChildId != R.id.im_public_send_error_state_icon) {
            ImageView stateIcon = new ImageView(mContext);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            lp.gravity = Gravity.CENTER_VERTICAL;
            lp.rightMargin = PixelUtil.dp2px(mContext, 5);
            stateIcon.setLayoutParams(lp);
            stateIcon.setImageResource(R.drawable.im_send_error_icon);
            stateIcon.setVisibility(View.GONE);
            stateIcon.setId(R.id.im_public_send_error_state_icon);
            clickFrame
                    .addView(stateIcon, 0);
            hodlder.putView(R.id.im_public_send_error_state_icon, stateIcon);
        }

        try {
            ImageView stateIcon = (ImageView) hodlder
                    .getOuterView(R.id.im_public_send_error_state_icon);
            if (im.getStatus() != -1) {
                stateIcon.setVisibility(View.GONE);
            } else {
                stateIcon.setVisibility(View.VISIBLE);
                stateIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        LXDialog.Builder builder = new LXDialog.Builder(mContext)
                                .setMessage("重发该消息？")
                                .setPositiveButton("重发",
                                        new LXDialog.Builder.LXDialogInterface() {
                                            @Override
                                            public void onClick(
                                                    DialogInterface lxDialog, View contentView2) {
                                                Intent intent = new Intent(
                                                        "com.lianxi.lx.help.group.ACTION_REQUEST_RESENDING_IM");
                                                intent.putExtra("im", im);
                                                EventBus.getDefault().post(intent);
                                            }

                                        });
                        builder.create().show();

                    }
                });
            }
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    //隐身聊天匿名处理
    protected void dealHideNameChat(BaseViewHodler hodlder, IM im) {
        TextView tvName = hodlder.getView(R.id.chat_name);

//		两种情况可以直接不处理，1.群ID无效 2.本地不存在该群
        long groupId = im.getImGroupId();
        if (groupId <= 0) {
            return;
        }
        if (AsyncChatGroupLoader.getInstance().loadChatGroupFromLocalOnly(groupId) == null) {
            return;
        }

        if (HideNameManager.getInstance().isNowHideNameChat()) {
//			如果当前在该会话处于隐身聊天状态，则群成员昵称变为白色
            tvName.setTextColor(Color.WHITE);
        } else {
            tvName.setTextColor(mContext.getResources().getColor(R.color.black));
        }

        //实现IM消息的匿名逻辑
        if (hideNameEnable(im)) {
            try {
                JSONObject jsonObject = JsonUtil.opt(im.getExtJson(), "anonymousjson", JSONObject.class);
                if (jsonObject == null) {
                    return;
                }
                String hideName = JsonUtil.opt(jsonObject, "name", String.class);
                tvName.setText(hideName);
            } catch (Exception e) {
            }
        }
    }

    private void dealIMTypeLocalReputationChange(BaseViewHodler hodlder, IM im) {
//		获取一些需要的字段信息
        String personName = im.getExtJsonNode("reputationChange", "personName", String.class);
        String logoUrl = im.getExtJsonNode("reputationChange", "personLogo", String.class);
        int change = im.getExtJsonNode("reputationChange", "change", Integer.class);
        long roomId = im.getExtJsonNode("reputationChange", "roomId", Long.class);
        String leftReputation = im.getExtJsonNode("reputationChange", "leftReputation", String.class);
        String rightReputation = im.getExtJsonNode("reputationChange", "rightReputation", String.class);
        String reputationDesc = im.getExtJsonNode("reputationChange", "reputationDesc", String.class);

//		获取声誉变化的view
        ImageView reputationChange = hodlder.getView(R.id.reputation_flag);
//		获取升级或者降级的TextView
        TextView reputationDescTv = hodlder.getView(R.id.desc);

//		声誉栏的三个TextView
        TextView tvLeftReputation = hodlder.getView(R.id.left_reputation);
        TextView tvRightReputation = hodlder.getView(R.id.right_reputation);
        TextView tvReputationDesc = hodlder.getView(R.id.reputation_desc);

//		升降级的头像
        ImageView reputationLogo = hodlder.getView(R.id.logo);
        GlideImgManager.getInstance().showImg(mContext, reputationLogo, logoUrl);
        String descStr = null;

        if (change > 0) {
            descStr = personName + "声望升级为" + reputationDesc;
            reputationChange.setImageResource(R.drawable.icon_reputation_up_grade);
            reputationDescTv.setTextColor(mContext.getResources().getColor(R.color.public_red_fc213c));
        } else {
            descStr = personName + "声望降级为" + reputationDesc;
            reputationChange.setImageResource(R.drawable.icon_reputation_down_grade);
            reputationDescTv.setTextColor(mContext.getResources().getColor(R.color.public_txt_color_0074cd));
        }
        reputationDescTv.setText(descStr);

        tvLeftReputation.setText(leftReputation);
        tvRightReputation.setText(rightReputation);
        tvReputationDesc.setText(reputationDesc);
    }

    private void dealIMTypeSubsideCommentAndPraise(BaseViewHodler hodlder, IM im) {
        TextView imNoti = hodlder.getView(R.id.noti);
        SpannableStringBuilder str = new SpannableStringBuilder();

//		获取评论或者点赞的类型
        String jsonStr = JsonUtil.opt(im.getExtJson(), "extJson", String.class);
        int praisetype = JsonUtil.opt(jsonStr, "praisetype", Integer.class);

        String dynamicText = "沉淀区内容";
        SpannableString dynamicSpanText = new SpannableString(dynamicText);
        dynamicSpanText.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.public_bottom_menu)), 0, dynamicSpanText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        JSONObject dynamicOwnerProfile = JsonUtil.opt(im.getExtJson(), "dynamicOwnerProfile", JSONObject.class);
        String dynamicOwnerName = null;
        if (dynamicOwnerProfile == null) {
            dynamicOwnerName = "群成员";
        } else {
            dynamicOwnerName = dynamicOwnerProfile.optString("name");
        }

        String praiseTypeHint = "";
        if (praisetype == 3) {
            praiseTypeHint = "评论了";
        } else if (praisetype == 2) {
            praiseTypeHint = "踩了";
        } else if (praisetype == 1) {
            praiseTypeHint = "飞吻了";
        } else if (praisetype == 0) {
            praiseTypeHint = "赞了";
        }

        str.append("“" + im.getFromAccountName() + "” " + praiseTypeHint + " “" + dynamicOwnerName + "” 的").append(dynamicSpanText);
        imNoti.setText(str);
        imNoti.setVisibility(View.VISIBLE);

        dealClickableFrame(hodlder, im);
        dealEditMode(hodlder, im);
    }

    private void dealIMPictureStyle(BaseViewHodler hodlder, IM im) {
        IMPictureParentLayout chatPicParentLayout = hodlder.getView(R.id.chat_pic);

        if (chatPicParentLayout == null) {
            return;
        }

        IMPictureView chatPic = chatPicParentLayout.getImPictureView();
        if (chatPic == null) {
            return;
        }

        // 针对顶部和左右的圆角处理
        int type = dealViewTypeForMeOtherAndSystem(im);
        if (type == TYPE_OTHER) {
            chatPic.setTypeCorner(0);
        } else {
            chatPic.setTypeCorner(1);
        }

        IMPictureUploadCompleteAnimView imPictureUploadCompleteAnimView = chatPicParentLayout.getImPictureUploadCompleteAnimView();
        if (imPictureUploadCompleteAnimView == null) {
            return;
        }

        if (type == TYPE_OTHER) {
            imPictureUploadCompleteAnimView.setTypeCorner(0);
        } else {
            imPictureUploadCompleteAnimView.setTypeCorner(1);
        }
    }

    //生成一个文字块
    private void dealIMTypeIMComment(BaseViewHodler hodlder, IM im) {
        String extJson = im.getExtJson();

        TextView imNoti = hodlder.getView(R.id.noti);

        String name = im.getFromAccountName();
        int anonymousFlag = im.getExtJsonNode("reputationVote", "anonymousFlag", Integer.class);

        GroupMember member = AsyncChatGroupLoader.getInstance().getGroupMember(im.getImGroupId(), im.getFromAccount());
        if (member != null && anonymousFlag == 0) {
            name = "“" + member.getName() + "”";
        } else if (anonymousFlag == 1) {
            name = "有人";
        }

        SpannableStringBuilder str = new SpannableStringBuilder();
        JSONObject rProfileSimple = JsonUtil.opt(extJson, "rProfileSimple", JSONObject.class);
        String rName = JsonUtil.opt(rProfileSimple, "name", String.class);
        long rAccount = JsonUtil.opt(rProfileSimple, "aid", Long.class);

        GroupMember groupMember = AsyncChatGroupLoader.getInstance().getGroupMember(im.getImGroupId(), rAccount);
        if (groupMember != null) {
            rName = groupMember.getName();
        }

        String content = im.getExtJsonNode("reputationVote", "content", String.class);

//		subType为1时是好评
        int subType = im.getExtJsonNode("reputationVote", "subType", Integer.class);

        String subTypeName = subType == 1 ? "好评" : "差评";

        str.append(new SpannableString(name));

        SpannableString str2 = new SpannableString("给 ");
        str2.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.public_txt_color_777777)), 0, str2.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        str.append(str2);

        SpannableString str3 = new SpannableString(rName);
        str3.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.public_bottom_menu)), 0, rName.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        str.append(str3);

        str.append(new SpannableString(" " + subTypeName + "：" + content));

        imNoti.setText(str);
    }

    private void dealIMTypeDiscussCreate(BaseViewHodler hodlder, IM im) {
        TextView imNoti = hodlder.getView(R.id.noti);
        SpannableStringBuilder str = new SpannableStringBuilder();

        JSONObject discussObj = im.getExtJsonNode("clientJson", "discuss", JSONObject.class);
        String discussName = JsonUtil.opt(discussObj, "name", String.class);
        String creatorName = "“" + JsonUtil.opt(discussObj, "creatorName", String.class) + "”";

        SpannableString str2 = new SpannableString(discussName);
        str2.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.public_bottom_menu)), 0, str2.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        str.append(creatorName).append(" 创建了问答：").append(str2);

        imNoti.setText(str);
        imNoti.setVisibility(View.VISIBLE);
    }


    private void dealIMTypeLocation(BaseViewHodler hodlder, IM im) {
        String extJson = im.getMsg();
        CusMapView cusMapView = hodlder.getView(R.id.map_view);
        double longtitude = JsonUtil.opt(extJson, "lng", Double.class);
        double latitude = JsonUtil.opt(extJson, "lat", Double.class);
        String address = JsonUtil.opt(extJson, "location", String.class);
        cusMapView.show(longtitude, latitude, address);
    }

    private void dealIMTypeGroupCard(BaseViewHodler hodlder, IM im) {
        CusIMCardView cardView = hodlder.getView(R.id.card_frame);

        cardView.setVisibility(View.VISIBLE);
        String extJson = im.getExtJson();
        JSONObject quncard = JsonUtil.opt(extJson, "quncard", JSONObject.class);
        long quncardroomid = JsonUtil.opt(quncard, "quncardroomid", Long.class);
        String strQuncardroom = null;
        try {
            // 字符串形式
            strQuncardroom = JsonUtil.opt(quncard, "quncardroom", String.class);
        } catch (Exception e0) {
            // JsonObject形式
            JSONObject quncardroom = JsonUtil.opt(quncard, "quncardroom", JSONObject.class);
            if (quncardroom != null) {
                strQuncardroom = quncardroom.toString();
            }
        }
        if (TextUtils.isEmpty(strQuncardroom)) {
            LoggerUtil.e("IM单行", "dealGroupCardInfo ERROR. imId " + im.getImId());
            return;
        }

        String name = JsonUtil.opt(strQuncardroom, "name", String.class);
        String type_b = JsonUtil.opt(strQuncardroom, "type_b", String.class);
        String logo = JsonUtil.opt(strQuncardroom, "logo", String.class);
        int privacy = JsonUtil.opt(strQuncardroom, "privacy", Integer.class);
        int type = JsonUtil.opt(strQuncardroom, "type", Integer.class);

        logo = ImageUrlUtil.getMiddleLogo(logo);
        if (!TextUtils.isEmpty(type_b)) {
            cardView.setNameView(type_b + name);
        } else {
            cardView.setNameView(name);
        }

        cardView.setIdView(quncardroomid);
        cardView.setGroupLogoMe(logo, privacy, type);
        cardView.setTitle("群名片");

        if (im.getFromAccount() == LXApplication.getInstance().getAccountId()) {
            cardView.showMe();
        } else {
            cardView.showOther();
        }

    }

    protected void dealVoiceTranslate(BaseViewHodler hodlder, CusVoiceTranslatingView ctv, IM im) {
        ctv.setData(im);
        dealClickableFrameInternal(ctv.getClickableView(), hodlder, im, false, true);
    }

    private void dealIMTypeCard(BaseViewHodler hodlder, IM im) {
        CusIMCardView cardView = hodlder.getView(R.id.card_frame);

        cardView.setVisibility(View.VISIBLE);
        String extJson = im.getExtJson();
        JSONObject friendProfileSimple = JsonUtil.opt(extJson, "friendProfileSimple", JSONObject.class);
        String name = JsonUtil.opt(friendProfileSimple, "name", String.class);
        String logo = JsonUtil.opt(friendProfileSimple, "logo", String.class);
        long aid = JsonUtil.opt(friendProfileSimple, "aid", Long.class);
        String socialId = JsonUtil.opt(friendProfileSimple, "socialId", String.class);
        cardView.setNameView(name);

        //名片展示，没有socialId则展示aid
        if (!TextUtils.isEmpty(socialId)) {
            cardView.setIdView(socialId);
        } else {
            cardView.setIdView(aid);
        }

        cardView.setLogo(logo);
        cardView.setTitle("个人名片");


        if (im.getFromAccount() == LXApplication.getInstance().getAccountId()) {
            cardView.showMe();
        } else {
            cardView.showOther();
        }

    }

    private void dealIMTypeVideoAndLittleVideo(BaseViewHodler hodlder, IM im) {
        TextView fileTime = hodlder.getView(R.id.file_time);

        fileTime.setVisibility(View.GONE);

        dealQuote(hodlder, im);
        if (TextUtils.isEmpty(im.getFileImagePath())) {
            IMPictureParentLayout chatPic = hodlder.getView(R.id.chat_pic);
            if (chatPic == null) {
                return;
            }
            GlideImgManager.getInstance().showImg(mContext, chatPic.getImPictureView(), R.color.transparent);
        } else {
            fileTime.setVisibility(View.VISIBLE);
            long filetime = im.getFileTime();
            if (filetime <= 0) {
                fileTime.setVisibility(View.GONE);

            } else {
                int time = (int) (filetime / 1000);
                int min = time / 60;
                int sec = time % 60;
                String time2 = DateUtil.formatToTwoDigit(min) + ":" + DateUtil.formatToTwoDigit(sec);
                fileTime.setText(time2);
            }
            IMPictureParentLayout chatPic = hodlder.getView(R.id.chat_pic);
            if (chatPic == null) {
                return;
            }
            GlideImgManager.getInstance().showImg(mContext, chatPic.getImPictureView(), im.getFileImagePath());
            hodlder.getView(R.id.video_play).setVisibility(View.VISIBLE);
        }

    }

    protected void dealIMTypeVoice(final BaseViewHodler hodlder, final IM im) {

        // 处理个性化语音相关东西,默认无实现
        dealSpecialIMTypeVoice(hodlder, im);

        TextView voiceContent = (TextView) hodlder.getView(R.id.chat_voice_content);
        View chatParent = hodlder.getView(R.id.chat_voice_parent);
        ImageView chatVoice = (ImageView) hodlder.getView(R.id.chat_voice_play);
        View imgRedPoint = hodlder.getView(R.id.img_red_point);
        final CusVoiceSeekBarView voiceSeekBar = (CusVoiceSeekBarView) hodlder.getView(R.id.voice_seek_bar);
        voiceSeekBar.setOnVoiceSeekBarChangeListener(new CusVoiceSeekBarView.OnVoiceSeekBarChangeListener() {
            @Override
            public void onProgressChanged(int newProgress) {
                if (voiceHandler != null) {
                    voiceHandler.seekTo(newProgress);
                }
            }
        });

        if (imgRedPoint != null) {
            if (showMemberName) imgRedPoint.setPadding(0, PixelUtil.dp2px(mContext, 2), 0, 0);
            else imgRedPoint.setPadding(0, PixelUtil.dp2px(mContext, 0), 0, 0);
            if (im.getStatus() == -2) imgRedPoint.setVisibility(View.VISIBLE);
            else imgRedPoint.setVisibility(View.GONE);
        }
        dealVoiceImRedPointView(imgRedPoint, hodlder, im);

        if (im.getFileTime() != 0) {
            long recordTime = im.getFileTime();

            if (recordTime > VOICE_TIME_MAX) {
                recordTime = Math.max(recordTime / 1000, 1);
            }
            String voiceTime = VoiceTimeUtil.getVoiceTime(recordTime);
            voiceContent.setText(voiceTime);
            int width = VOICE_MIN_WIDTH_BY_DIP + (int) ((recordTime / VOICE_TIME_MAX) * VOICE_EXPEND_WIDTH_PER_UNIT_BY_DIP);
            width = PixelUtil.dp2px(mContext, width);
            ViewGroup.LayoutParams lp = chatParent.getLayoutParams();
            lp.width = Math.min(PixelUtil.dp2px(mContext, VOICE_EXPEND_WIDTH_MAX_BY_DIP), width);
            chatParent.setLayoutParams(lp);

            voiceContent.setVisibility(View.VISIBLE);
        }
        final AnimationDrawable mAnimationOther = (AnimationDrawable) chatVoice.getDrawable();

        boolean isPlayingNow = isPlaying && imSqlId == im.getId();
        if (isPlayingNow) {
            if (!mAnimationOther.isRunning()) {
                mAnimationOther.start();
            }

            if (curVoiceSeekBarHolder != null && curVoiceSeekBarHolder.getTargetId() == im.getId()) {
                voiceSeekBar.setVisibility(View.VISIBLE);
            } else {
                if (voiceAnimationHideYoYo != null) voiceAnimationHideYoYo.stop();
                if (voiceAnimationShowYoYo != null) voiceAnimationShowYoYo.stop();
                voiceSeekBar.setVisibility(View.INVISIBLE);
                voiceSeekBar.post(new Runnable() {
                    @Override
                    public void run() {
                        voiceSeekBar.setVisibility(View.VISIBLE);
                        voiceAnimationShowYoYo = YoYo.with(Techniques.ZoomIn).duration(200).playOn(voiceSeekBar);
                    }
                });
            }

            curVoiceSeekBarHolder = voiceSeekBar;
            curVoiceSeekBarHolder.setTargetId(im.getId());
            //自己播放是 类型为 1 ，其他为0
            int voiceType = getItemViewTypeInner(im) & TYPE_MASK;
            voiceSeekBar.setData(im.getFileTime(), voiceHandler.getCurrentPosition(), true, voiceType == TYPE_ME ? 1 : 0);
        } else {
            mAnimationOther.selectDrawable(0);
            mAnimationOther.stop();

            if (curVoiceSeekBarHolder != null && curVoiceSeekBarHolder.getTargetId() == im.getId()) {
                if (voiceAnimationShowYoYo != null) voiceAnimationShowYoYo.stop();
                if (voiceAnimationHideYoYo != null) voiceAnimationHideYoYo.stop();
                voiceSeekBar.post(new Runnable() {
                    @Override
                    public void run() {
                        voiceAnimationHideYoYo = YoYo.with(Techniques.ZoomOut).duration(200).onEnd(new YoYo.AnimatorCallback() {
                            @Override
                            public void call(Animator animator) {
                                if (curVoiceSeekBarHolder != null && curVoiceSeekBarHolder.getTargetId() == im.getId()) {
                                    curVoiceSeekBarHolder = null;
                                }
                                voiceSeekBar.setVisibility(View.GONE);
                            }
                        }).playOn(voiceSeekBar);
                    }
                });
            } else {
                voiceSeekBar.setVisibility(View.GONE);
            }
            voiceContent.setVisibility(View.VISIBLE);
        }

        dealVoiceTranslate(hodlder, (CusVoiceTranslatingView) hodlder.getView(R.id.voice_frame_part_2), im);
        dealQuote(hodlder, im);
    }

    private void dealIMTypeGif(BaseViewHodler hodlder, IM im) {
        try {
            MyGifMovieView movieView = hodlder.getView(R.id.gif_frame);
            try {
                JSONObject jsonImageSize = im.getExtJsonNode("clientJson", "imageSize", JSONObject.class);
                int gifWidth = JsonUtil.opt(jsonImageSize, "width", Integer.class);
                int gifHeight = JsonUtil.opt(jsonImageSize, "height", Integer.class);
                movieView.setRealMovieWidth(gifWidth);
                movieView.setRealMovieHeight(gifHeight);
            } catch (Exception e) {
                // 没有尺寸数据时忽略
            }
            String gifPath = im.getFilePath();
            gifPath = ImageUrlUtil.formatPictureUrl(gifPath);
            String tmpFilePath = im.getTempFilePath();
            File file = null;
            if (!TextUtils.isEmpty(tmpFilePath)) {
                file = new File(tmpFilePath);
            }
            if (ImageUrlUtil.isLocalPath(tmpFilePath) && file != null && file.exists()) {
                GlideImgManager.getInstance().showImg(mContext, (MyGifMovieView) movieView, tmpFilePath);
            } else {
                GlideImgManager.getInstance().showImg(mContext, (MyGifMovieView) movieView, gifPath);
            }
            dealQuote(hodlder, im);
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }

    }

    private void dealIMTypeImage(BaseViewHodler hodlder, IM im) {
        TextView fileTime = hodlder.getView(R.id.file_time);

        fileTime.setVisibility(View.GONE);

        IMPictureParentLayout chatPicLayout = hodlder.getView(R.id.chat_pic);
        if (chatPicLayout == null) {
            return;
        }
        IMPictureView chatPic = chatPicLayout.getImPictureView();

        // 显示图片
        IMImageDisplayHelper.displayImg(mContext, chatPic, im, chatPicLayout);
        dealQuote(hodlder, im);
    }

    /**
     * 对引用的语音的处理
     *
     * @param im
     * @param textQuote
     * @param quoteFrame
     * @param quoteLayoutParent
     */
    protected void dealQuoteTypeVoice(IM im, TextView textQuote, View quoteFrame, final View quoteLayoutParent,
                                      TextView chatVoiceContent, ImageView chatVoicePlay, View voiceImgRedPoint) {
        String extJson = im.getExtJson();
        try {
            if (TextUtils.isEmpty(extJson)) {
//				如果引用内容为空，则不做引用处理
                return;
            }
            JSONObject parentim = JsonUtil.opt(extJson, "parentim", JSONObject.class);
            if (parentim == null) {
                return;
            }

            JSONObject sProfileSimple = JsonUtil.opt(parentim, "sProfileSimple", JSONObject.class);
            String name = JsonUtil.opt(sProfileSimple, "name", String.class);
            //引用头部
            String textTop = name + "：[语音]";
            textQuote.setText(textTop);
            textQuote.setVisibility(View.VISIBLE);
            if (voiceImgRedPoint != null) {
                voiceImgRedPoint.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    /**
     * 处理引用的图片
     *
     * @param im
     * @param quoteFrame
     * @param quotePic
     * @param pid
     * @param quoteLine
     */
    protected void dealQuoteTypeImage(IM im, TextView quoteFrame, final ImageView quotePic, View pid, View quoteLine) {
        String extJson = im.getExtJson();
        try {
            if (TextUtils.isEmpty(extJson)) {
//				如果引用内容为空，则不做引用处理
                return;
            }
            JSONObject parentim = JsonUtil.opt(extJson, "parentim", JSONObject.class);
            if (parentim == null) {
                return;
            }

            ViewGroup.LayoutParams layoutParams = pid.getLayoutParams();
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            pid.setLayoutParams(layoutParams);


            JSONObject sProfileSimple = JsonUtil.opt(parentim, "sProfileSimple", JSONObject.class);
            String name = JsonUtil.opt(sProfileSimple, "name", String.class);
            //引用头部
            String textTop = name + "：";
            quoteFrame.setText(textTop);
            quoteFrame.setVisibility(View.VISIBLE);
            quoteLine.setVisibility(View.VISIBLE);
            quotePic.setVisibility(View.VISIBLE);

            final IM currentIm = new IM(parentim);

            //显示图片
            IMImageDisplayHelper.displayImg(mContext, quotePic, currentIm, null);
            int realBottomBound = bottomBound;
            if (bottomBound == 0) {
                realBottomBound = ScreenUtil.getDeviceHeight(mContext);
            }
//		图片展示跳转
            final int finalRealBottomBound = realBottomBound;
            quotePic.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PicTransformInUtils.picTransformIn(mContext, currentIm, quotePic, topBound, finalRealBottomBound);
                }
            });

        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }

    }

    /**
     * 获取引用文本颜色
     *
     * @param isMe 是否为我发送的im
     * @return
     */
    protected int getQuoteTextColorInt(boolean isMe) {
        return isMe ? mContext.getResources().getColor(R.color.public_txt_color_777777) : mContext.getResources().getColor(R.color.public_txt_color_777777);
    }

    /**
     * 处理引用文本
     *
     * @param im
     * @param textQuote
     * @param pid
     */
    protected void dealQuoteTypeText(IM im, TextView textQuote, View pid) {
        String extJson = im.getExtJson();
        try {
            if (TextUtils.isEmpty(extJson)) {
//				如果引用内容为空，则不做引用处理
                return;
            }
            JSONObject parentim = JsonUtil.opt(extJson, "parentim", JSONObject.class);
            if (parentim == null) {
                return;
            }
            JSONObject sProfileSimple = JsonUtil.opt(parentim, "sProfileSimple", JSONObject.class);
            String name = JsonUtil.opt(sProfileSimple, "name", String.class);

            boolean isMyself = (JsonUtil.opt(sProfileSimple, "aid", Long.class) == LXApplication.getInstance().getAccountId());
            IM quotedIm = new IM(parentim);
            if (!TextUtils.isEmpty(quotedIm.getExtJson())) {
                try {
                    JSONObject jsonObject = JsonUtil.opt(quotedIm.getExtJson(), "anonymousjson", JSONObject.class);
                    if (jsonObject != null) {
                        name = JsonUtil.opt(jsonObject, "name", String.class);
                    }
                } catch (Exception e) {
                }
            }

            //引用头部
            String textTop = name + "：" + "“";
            //引用尾部
            String textTail = (String) JsonUtil.opt(parentim, "msg", String.class);

            String quoteContent = textTop + textTail;

            textQuote.setText(quoteContent);
            textQuote.setVisibility(View.VISIBLE);
            textQuote.setTextColor(getQuoteTextColorInt(isMyself));
            if (pid != null) {
                pid.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    protected void dealQuote(BaseViewHodler hodlder, IM im) {
        TextView textQuote = hodlder.getView(R.id.chat_text_content_quote);
        if (textQuote != null) {
            textQuote.setVisibility(View.GONE);
        }

        View pid2 = hodlder.getView(R.id.quote_divider_line);
        if (pid2 != null) {
            pid2.setVisibility(View.GONE);
        }

        if (hodlder.getView(R.id.pic_quote) != null) {

            hodlder.getView(R.id.pic_quote).setVisibility(View.GONE);
        }

        int type = dealViewTypeForMeOtherAndSystem(im);

        //b 标志其引用是自己的还是对方的
        boolean b = !(type == TYPE_OTHER);

        IMQuoteLayout layout = hodlder.getView(R.id.im_quote);
        if (layout != null) {
            layout.setData(im, b ? 1 : 0);
        }

        try {
            IM quoteIm = new IM((JSONObject) im.getExtJsonNode(null, "parentim", JSONObject.class));
            if (quoteIm.getFileType() == 0) {
                dealQuoteTypeText(im, textQuote, pid2);
            }

            if (quoteIm.getFileType() == 1) {
                dealQuoteTypeImage(im,
                        textQuote,
                        hodlder.getView(R.id.pic_quote, ImageView.class),
                        hodlder.getView(R.id.chat_frame),
                        pid2);
            }

            if (quoteIm.getFileType() == 3) {

                dealQuoteTypeVoice(im,
                        textQuote,
                        hodlder.getView(R.id.voice_frame),
                        hodlder.getView(R.id.chat_voice_parent),
                        hodlder.getView(R.id.chat_voice_content, TextView.class),
                        hodlder.getView(R.id.chat_voice_play, ImageView.class),
                        pid2
                );
            }
        } catch (Exception e) {
//			引用内容为空，则不做任何处理
        }

    }

    private void dealTextViewURLClickable(final TextView textView, String msg) {
        textView.setText(WeiboUtil.formatContent(msg, mContext, false, textView, new WeiboUtil.OnClickURLListener() {
            public void onClick(Runnable r) {
                if (isContextMenuShowing) {
                    //当前处于长按弹窗显示状态，禁止点击链接事件
                    isContextMenuShowing = false;
                } else {
                    if (r != null) r.run();
                }
            }
        }));
        textView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    protected void dealIMTypeText(BaseViewHodler hodlder, IM im) {
        int position = hodlder.getPosition();
        String content = im.getMsg();
        TextView textView = hodlder.getView(R.id.chat_text_content);
        textView.setCompoundDrawables(null, null, null, null);
//		含网址时转换网址点击跳转，否则按普通文本处理
        if (content.contains("http")) {
            dealTextViewURLClickable(textView, content);
        } else {
            textView.setText(checkHasNumbers(position, content, textView, im));
        }
        dealQuote(hodlder, im);
    }

    protected void dealAdminText(BaseViewHodler hodlder, IM item) {
        TextView adminText = hodlder.getView(R.id.admin_text);
        adminText.setVisibility(View.GONE);
    }

    //处理单个IM选中状态
    protected void dealSingleIMSelection(boolean isSeleted, ImageView selectView, IM im, boolean isJumpEnable) {
        if (selectView == null) return;

        if (isSeleted) {
            selectView.setImageResource(R.drawable.im_check_box_select);
            if (im != null && !isJumpEnable) {
                IMEditModeManager.getInstance().pushIMNodeAboutToTransmit(im);
            }
        } else {
            selectView.setImageResource(R.drawable.im_check_box_unselect);
            if (im != null && !isJumpEnable) {
                IMEditModeManager.getInstance().removeIMNodeAboutToTransmit(im);
            }
        }

        if (!isJumpEnable) {
            EventBus.getDefault().post(new Intent("com.lianxi.lx.help.group.ACTION_EDIT_MODE_SELECTION_CHANGE"));
        }
    }

    protected void dealEditMode(BaseViewHodler hodlder, final IM currentIm) {
        final ImageView IMG_CHECK = hodlder.getView(R.id.chat_im_is_check);
        if (isEditMode) {
            hodlder.getView(R.id.chat_cover_in_edit_mode).setVisibility(View.VISIBLE);
            if (IMEditModeManager.getInstance().canChoose(currentIm)) {
                if (IMG_CHECK != null) {
                    IMG_CHECK.setVisibility(View.VISIBLE);
                }

            } else {
                if (IMG_CHECK != null) {
                    IMG_CHECK.setVisibility(View.GONE);
                }
            }
        } else {
            if (IMG_CHECK != null) {
                IMG_CHECK.setVisibility(View.GONE);
            }
            hodlder.getView(R.id.chat_cover_in_edit_mode).setVisibility(View.GONE);
        }
        // A message with no database id (0) keeps its selection under its imId.
        dealSingleIMSelection(currentIm.getId() == 0 ? IMEditModeManager.getInstance().isIMIdSelect(currentIm.getImId())
                : IMEditModeManager.getInstance().isIMSelect(currentIm.getId()), IMG_CHECK, null, true);
        hodlder.getView(R.id.chat_cover_in_edit_mode).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!IMEditModeManager.getInstance().canChoose(currentIm)) {
                    return;
                }
                boolean isIMSelect = IMEditModeManager.getInstance().changeIMSelectionState(currentIm.getId(), currentIm.getImId());
                dealSingleIMSelection(isIMSelect, IMG_CHECK, currentIm, false);
            }
        });
    }

    protected void dealChatDiscussFrom(TextView titleView, TextView dotView, IM im) {
        titleView.setVisibility(View.GONE);
        dotView.setVisibility(View.GONE);
    }

    protected void dealName(BaseViewHodler hodlder, IM im) {
        if (showMemberName) {
            String chatName = im.getFromAccountName();
            if (LXApplication.getInstance().getAccountId() == im.getFromAccount()) {
                chatName = LXApplication.getInstance().getName();

            }
            String nickName = dealNickName(im);
            if (hideNameEnable(im)) {
                nickName = "";
            }
            String finChatName = "";
            if (!TextUtils.isEmpty(nickName)) {
                finChatName = nickName;
            } else {
                finChatName = chatName;
            }


            hodlder.setText(R.id.chat_name, finChatName);
            hodlder.getView(R.id.chat_name).setVisibility(View.VISIBLE);
            hodlder.getView(R.id.click_frame).setPadding(0, PixelUtil.dp2px(mContext, 2), 0, 0);
        } else {
            hodlder.getView(R.id.click_frame).setPadding(0, PixelUtil.dp2px(mContext, 0), 0, 0);
            hodlder.getView(R.id.chat_name).setVisibility(View.GONE);
        }
        dealChatDiscussFrom(hodlder.getView(R.id.chat_from_discuss), hodlder.getView(R.id.chat_from_discuss_separater), im);
        TextView admin = hodlder.getView(R.id.group_admin_flag_icon);
        String titleStr = im.getTitleStr();
        if (TextUtils.isEmpty(titleStr)) {
            admin.setVisibility(View.GONE);
        } else {
            admin.setVisibility(View.VISIBLE);
            admin.setText(titleStr);
        }
    }

    protected String dealNickName(IM im) {
        return null;
    }

    /**
     * 用于群成员点击头像
     *
     * @param hodlder
     * @param currentIm
     */
    protected void dealLogoFrame(BaseViewHodler hodlder, final IM currentIm) {
        if (hodlder.getView(R.id.chat_logo) == null) {
            return;
        }
        hodlder.getView(R.id.chat_logo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dealLogoClick(currentIm);
            }
        });
        hodlder.getView(R.id.chat_logo).setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return dealLogoLongClick(currentIm);
            }
        });
    }

    //处理长点击头像事件
    protected boolean dealLogoLongClick(IM im) {

        //匿名聊天不处理
        if (hideNameEnable(im)) {
            return false;
        }

        //长点击自己头像
        if (im.getFromAccount() == LXApplication.getInstance().getAccountId()) {
            return false;
        }

        Intent intent = new Intent("com.lianxi.lx.help.group.ACTION_RECEIVE_AT_PERSON_WITH_CONTACT_INFO");
        long account = im.getFromAccount();
        long roomId = im.getImGroupId();
        intent.putExtra("name", im.getFromAccountName());
        intent.putExtra("accountId", account);
        EventBus.getDefault().post(intent);
        return true;
    }

    /**
     * 处理头像点击事件
     */
    protected void dealLogoClick(IM im) {
        if (hideNameEnable(im)) {
            return;
        }

        if (onItemClickListener != null) {
            if (onItemClickListener.onLogoClick(im)) {
                return;
            }
        }

//		点击查看用户信息
        LXUtil.seeContact(mContext, im.getImGroupId(), im.getFromAccount(), "3");
    }

    protected void dealLogo(BaseViewHodler hodlder, IM im) {
        ImageView ivLogo = hodlder.getView(R.id.chat_logo);
        if (ivLogo == null)
            return;

        if (hideNameEnable(im)) {
            //如果是匿名的IM，则使用特殊头像
            if (!TextUtils.isEmpty(im.getExtJson())) {
                try {
                    JSONObject jsonObject = JsonUtil.opt(im.getExtJson(), "anonymousjson", JSONObject.class);
                    if (jsonObject != null) {
                        ivLogo.setImageResource(R.drawable.im_comment_hide_name_logo);
                    }
                } catch (Exception e) {
                }
            }
            return;
        }


        String logo = "";
        long account = im.getFromAccount();
        if (account == LXApplication.getInstance().getAccountId()) {
            logo = LXApplication.getInstance().getLogo();
        } else {
            GroupMember member = AsyncChatGroupLoader.getInstance().getGroupMember(im.getImGroupId(), account);
            if (member != null) {
                logo = member.getLogo();
            } else {
                logo = im.getFromAccountLogo();
            }

        }
        logo = ImageUrlUtil.getMiddleLogo(logo);
        GlideImgManager.getInstance().showImg(mContext, ivLogo, logo);
    }

    private void dealPicUploadUid(BaseViewHodler hodlder, IM im) {
        IMPictureParentLayout imPictureParentLayout = hodlder.getView(R.id.chat_pic);
        if (imPictureParentLayout == null) {
            return;
        }
        IMPictureUploadCompleteAnimView imPictureUploadCompleteAnimView = imPictureParentLayout.getImPictureUploadCompleteAnimView();
        if (imPictureUploadCompleteAnimView != null) {
            imPictureUploadCompleteAnimView.setUid(im.getId());
        }
    }

    public boolean markAsShiningTarget(long shiningImId) {
        boolean isHit = false;
        if (shiningImId > 0) {
            // 将对象设置为高亮显示
            this.prepareToShiningImId = shiningImId;
            isHit = true;
        }
        return isHit;
    }

    /**
     * 对指定对象进行高亮闪动
     * <p>
     * change alpha 16->255
     * delay
     * change alpha 255->0
     *
     * @param view
     */
    private void shiningOnceTime(final View view) {
        prepareToShiningImId = 0;
        if (view == null) {
            LoggerUtil.e("test", "--- Shining view not found ---");
            return;
        }

        final int color4 = 0xf8f1dc;

        ValueAnimator animator1 = new ValueAnimator();
        animator1.setIntValues(16, 255);
        animator1.setDuration(500);
        animator1.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int curAlpha = (Integer) animation.getAnimatedValue();
                int color14 = curAlpha << 24 | color4;
                view.setBackgroundColor(color14);
            }
        });

        ValueAnimator animator2 = new ValueAnimator();
        animator2.setStartDelay(1000);
        animator2.setIntValues(255, 0);
        animator2.setDuration(500);
        animator2.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int curAlpha = (Integer) animation.getAnimatedValue();
                int color14 = curAlpha << 24 | color4;
                view.setBackgroundColor(color14);
            }
        });

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playSequentially(animator1, animator2);
        animatorSet.start();
    }

    protected int getClickableFrameId(BaseViewHodler hodlder, IM im) {
        int id = R.id.click_frame;
        if (im.getFileType() == 0 ||
                im.getFileType() == 3 ||
                im.getFileType() == 104) {
            id = R.id.chat_frame;
        } else if (im.getFileType() == 1 ||
                im.getFileType() == 5) {
            id = R.id.pic_frame;
        }
        return id;
    }

    protected void dealClickableFrame(BaseViewHodler hodlder, IM im) {
        View clickableFrame = hodlder.getView(getClickableFrameId(hodlder, im));
        dealClickableFrameInternal(clickableFrame, hodlder, im, true, true);
    }

    private void dealClickableFrameInternal(View clickableFrame, final BaseViewHodler hodlder, final IM im, boolean enableClickListener, boolean enableLongClickListener) {
        final int pos = hodlder.getPosition();
        if (enableClickListener) {
            clickableFrame.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onItemClickListener != null) {
                        onItemClickListener.onItemClick(v, im, pos);
                    }
                }
            });
        }

        if (enableLongClickListener) {
            clickableFrame.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (onItemClickListener != null) {
                        return onItemClickListener.onItemLongClick(v, im, pos);
                    } else {
                        return false;
                    }
                }
            });
        }
    }

    protected void dealSys(BaseViewHodler hodlder, final IM im) {
        TextView noti = hodlder.getView(R.id.noti);
        String msg = im.getMsg();
        if (StrUtil.isEmpty(msg)) {
            noti.setText("");
        } else {
            noti.setText(Html.fromHtml(msg));
            noti.setVisibility(View.VISIBLE);
            if (im.getFileType() == 103) {
                // 末尾5个字符高亮，点击跳转到加好友设置
                SpannableString str = new SpannableString(msg);
                str.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.public_txt_color_007aff)),
                        msg.length() - 5, msg.length(),
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                noti.setText(str);
                noti.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent();
                        intent.setData(Uri.parse("lianxi_ismpbc://group_add_friend_setting/detail"));
                        intent.putExtra("roomId", im.getImGroupId());
                        mContext.startActivity(intent);
                    }
                });
            } else {
                noti.setClickable(false);
            }
        }
    }

    private void calcTimeFrameHeight(TextView timeTv) {

        if (SYS_TIME_FRAME_HEIGHT <= 0) {
            //基于文本高度和系统每条消息间距计算
            SYS_TIME_FRAME_HEIGHT = PixelUtil.dp2px(mContext, 23) + SYS_TIME_FRAME_MARGIN;
            LoggerUtil.d("calcTimeFrameHeight", "时间框体高度 " + SYS_TIME_FRAME_HEIGHT);
        }
    }

    public static int getSysTimeFrameHeight() {
        return SYS_TIME_FRAME_HEIGHT;
    }

    public boolean isPlaying() {
        return isPlaying;
    }

    public void setPlaying(boolean isPlaying) {
        this.isPlaying = isPlaying;
    }

    public long getCurPlayingImSqlId() {
        return imSqlId;
    }

    public void setCurPlayingImSqlId(long imSqlId) {
        this.imSqlId = imSqlId;
    }

    public void setOnViewClickListener(OnViewClickListener listener) {
        this.viewClickListener = listener;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.onItemClickListener = listener;
    }

    /**
     * 记录长按菜单是否显示，显示时禁止链接点击
     *
     * @param contextMenuShowing
     * @param longClickDistTv     被长按的view
     */
    public void changeContextVisible(boolean contextMenuShowing, View longClickDistTv) {
        isContextMenuShowing = contextMenuShowing;
        if (longClickDistTv != null && longClickDistTv instanceof TextView) {
            ((TextView) longClickDistTv).setLinksClickable(!contextMenuShowing);
        }
    }

    public interface OnViewClickListener {
        void onClickView(View v, int position, IM im);
    }

    public interface OnItemClickListener {
        void onItemClick(View v, IM im, int position);

        boolean onItemLongClick(View v, IM im, int position);

        boolean onLogoClick(IM im);
    }

    public void setEditMode(boolean isEditMode) {
        this.isEditMode = isEditMode;
        if (isEditMode) {
            IMEditModeManager.getInstance().clear();
        }
    }

    public boolean isEditMode() {
        return isEditMode;
    }

    protected void doWhatYouWant(BaseViewHodler hodlder, IM im) {

    }

    public void setFlagImId(long flagImId) {
        this.flagImId = flagImId;
    }

    public void setShowName(boolean showName) {
        this.showMemberName = showName;
    }

    public void setShowExtendInfoBesideName(boolean showExtendInfoBesideName) {
        this.showExtendInfoBesideName = showExtendInfoBesideName;
    }

    /**
     * 启用后按来源房间ID决定消息显示在左侧还是右侧
     */
    private boolean enableLeftRightFlag = false;

    //左右两端对应的来源房间ID
    private long[] leftOrRightFlag = new long[2];

    /**
     * 是否启用匿名聊天逻辑
     */
    private boolean enableHideNameFunction = false;


    /**
     * 针对文字信息
     *
     * @param position
     * @param content
     * @param textView
     * @return
     */
    protected CharSequence checkHasNumbers(int position, String content, TextView textView, IM im) {
        return content;
    }


    /**
     * 根据位置类型和文件类型获取布局
     */
    protected int getLayoutId(int position, int fileType) {

        if (position == TYPE_ME) {

            if (fileType == 0) {
                return R.layout.im_high_performance_layout_me_text;
            } else if (fileType == 1) {
                return R.layout.im_high_performance_layout_me_image;
            } else if (fileType == 2) {
                return R.layout.im_high_performance_layout_me_gif;
            } else if (fileType == 3) {
                return R.layout.im_high_performance_layout_me_voice;
            } else if (fileType == 5) {
                return R.layout.im_high_performance_layout_me_image;
            } else if (fileType == 5) {
                return R.layout.im_high_performance_layout_me_image;
            } else if (fileType == 6) {
                return R.layout.im_high_performance_layout_me_card;
            } else if (fileType == 7) {
                return R.layout.im_high_performance_layout_me_card;
            } else if (fileType == 8) {
                return R.layout.im_high_performance_layout_me_location;
            } else if (fileType == 17) {
                return R.layout.im_layout_item_sys;
            } else if (fileType == 102) {
                return R.layout.im_high_performance_layout_reputation_change;
            } else if (fileType == 104) {
                //换用文字布局处理
                return R.layout.im_high_performance_layout_me_text;
            } else {
                return R.layout.im_high_performance_layout_me_unknown_format;
            }

        } else if (position == TYPE_OTHER) {

            if (fileType == 0) {
                return R.layout.im_high_performance_layout_other_text;
            } else if (fileType == 1) {
                return R.layout.im_high_performance_layout_other_image;
            } else if (fileType == 2) {
                return R.layout.im_high_performance_layout_other_gif;
            } else if (fileType == 3) {
                return R.layout.im_high_performance_layout_other_voice;
            } else if (fileType == 5) {
                return R.layout.im_high_performance_layout_other_image;
            } else if (fileType == 5) {
                return R.layout.im_high_performance_layout_other_image;
            } else if (fileType == 6) {
                return R.layout.im_high_performance_layout_other_card;
            } else if (fileType == 7) {
                return R.layout.im_high_performance_layout_other_card;
            } else if (fileType == 8) {
                return R.layout.im_high_performance_layout_other_location;
            } else if (fileType == 17) {
                return R.layout.im_layout_item_sys;
            } else if (fileType == 104) {
                return R.layout.im_high_performance_layout_other_text;
            } else {
                return R.layout.im_high_performance_layout_other_unknown_format;
            }

        } else if (position == TYPE_SYSTEM) {
            if (fileType == 13) {
                return R.layout.im_high_performance_layout_me_say_hi;
            } else {
                return R.layout.im_layout_item_sys;
            }
        } else {
            return R.layout.im_layout_item_sys;
        }

    }

    /*旧方法预留*/
    protected int getLayoutResId(int position, int imFileType) {
        return R.layout.im_high_performance_layout_other_unknown_format;
    }

    public int getViewTypeCount() {
        return MAX_TYPE_COUNT;
    }

    private final int MAX_TYPE_COUNT = 50;

    protected void dealTopicStart(BaseViewHodler holder, IM im) {

    }

    protected void dealTopicEnd(BaseViewHodler hodlder, IM im) {

    }

    /**
     * 处理消息的红点
     */
    protected void dealVoiceImRedPointView(View imgRedPoint, BaseViewHodler hodlder, IM im) {

    }

    /**
     * 处理个性化语音，默认无实现
     *
     * @param hodlder
     * @param im
     */
    protected void dealSpecialIMTypeVoice(BaseViewHodler hodlder, IM im) {

    }

    protected void dealPicUploadUidForTypeOther(BaseViewHodler hodlder, IM im) {

    }


    public interface OnUnreadMsgCountChangeListener {
        public void onUnreadMsgCountChange(int unreadMsgCount);
    }
}
