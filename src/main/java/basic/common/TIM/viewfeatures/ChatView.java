/*
 * ChatPresenter calls showMessage, clearAllMessage, showRevokeMessage, showDraft, showToast and
 * onSendMessageFail. The remaining methods are actions behind the screen's input controls.
 */
package basic.common.TIM.viewfeatures;

import basic.common.base.BaseView;

import com.lanterel.instantgame.model.game.RecommendGame;
import com.tencent.imsdk.TIMMessage;
import com.tencent.imsdk.ext.message.TIMMessageDraft;
import com.tencent.imsdk.ext.message.TIMMessageLocator;

import java.util.List;

/**
 * 聊天界面
 */
public interface ChatView extends BaseView {

    /**
     * 显示消息；null 只刷新
     */
    void showMessage(TIMMessage message);

    /**
     * 显示一页历史消息，新的在前
     */
    void showMessage(List<TIMMessage> messages);

    /**
     * 显示撤回的消息
     */
    void showRevokeMessage(TIMMessageLocator timMessageLocator);

    /**
     * 清除所有消息(离线恢复)，等待拉取
     */
    void clearAllMessage();

    /**
     * ChatPresenter never calls this. A successful send reaches the view as a null showMessage
     * instead.
     */
    void onSendMessageSuccess(TIMMessage message);

    /**
     * Receives the SDK error code and description, plus the same message object shown earlier in
     * its sending state.
     */
    void onSendMessageFail(int code, String desc, TIMMessage message);

    void sendImage();

    void sendText();

    void sendPhoto();

    void sendFile();

    void sendVideo(String fileName);

    /**
     * 切换到语音输入(先申请权限)
     */
    void showSendVoice();

    /**
     * 开始发送语音消息
     */
    void startSendVoice();

    /**
     * 结束发送语音消息
     */
    void endSendVoice();

    void cancelSendVoice();

    void videoAction();

    /**
     * 正在输入
     */
    void sending();

    void showDraft(TIMMessageDraft draft);

    void showToast(String msg);

    /**
     * 发送游戏邀请
     */
    void sendGame(RecommendGame game);

    void showLoading();
}
