/*
 * Drives one chat screen for the single conversation looked up by type and peer at construction.
 * start subscribes to the app-wide MessageEvent and RefreshEvent observables, loads the newest
 * page and restores any draft; stop must be called to unsubscribe. Incoming events arrive in
 * update, which filters them to this conversation, and SDK callbacks report back through ChatView.
 * The isGetingMessage flag is shared by paging and refresh, so only one history load runs at a
 * time.
 */
package basic.common.TIM.presenter;

import android.util.Log;

import basic.common.TIM.event.MessageEvent;
import basic.common.TIM.event.RefreshEvent;
import basic.common.TIM.viewfeatures.ChatView;
import basic.common.model.CloudContact;
import basic.common.widget.application.LXApplication;

import com.lanterel.instantgame.helper.HttpHandler;
import com.tencent.imsdk.TIMCallBack;
import com.tencent.imsdk.TIMConversation;
import com.tencent.imsdk.TIMConversationType;
import com.tencent.imsdk.TIMManager;
import com.tencent.imsdk.TIMMessage;
import com.tencent.imsdk.TIMValueCallBack;
import com.tencent.imsdk.ext.message.TIMConversationExt;
import com.tencent.imsdk.ext.message.TIMMessageDraft;
import com.tencent.imsdk.ext.message.TIMMessageExt;

import java.util.List;
import java.util.Observable;
import java.util.Observer;

/**
 * 聊天界面逻辑：收发、历史、草稿、已读、撤回
 */
public class ChatPresenter implements Observer {

    private static final String TAG = "ChatPresenter";
    /**
     * Page size for each history load.
     */
    private static final int LAST_MESSAGE_NUM = 20;

    private ChatView view;
    private TIMConversation conversation;
    /**
     * Set while a history request is in flight. Both callbacks clear it, so a failed load does not
     * block later pages.
     */
    private boolean isGetingMessage = false;

    public ChatPresenter(ChatView view, String identify, TIMConversationType type) {
        this.view = view;
        conversation = TIMManager.getInstance().getConversation(type, identify);
    }

    /**
     * 加载页面逻辑
     */
    public void start() {
        //注册消息监听
        MessageEvent.getInstance().addObserver(this);
        RefreshEvent.getInstance().addObserver(this);
        getMessage(null);
        TIMConversationExt ext = new TIMConversationExt(conversation);
        if (ext.hasDraft()) {
            view.showDraft(ext.getDraft());
        }
    }

    /**
     * 中止页面逻辑
     */
    public void stop() {
        //注销消息监听
        MessageEvent.getInstance().deleteObserver(this);
        RefreshEvent.getInstance().deleteObserver(this);
    }

    public TIMConversation getConversation() {
        return conversation;
    }

    /**
     * 发送消息。发送成功后通知服务器推送给对方(contact 还没取到时不推送)
     *
     * @param label 推送的内容，如文字或"[图片]"
     */
    public void sendMessage(final CloudContact contact, final String label, final TIMMessage message) {
        // The message is handed to MessageEvent right after the send is issued, so it shows at
        // once in its sending state. The success path later passes null, which update turns into a
        // plain view refresh.
        conversation.sendMessage(message, new TIMValueCallBack<TIMMessage>() {
            @Override
            public void onError(int code, String desc) {
                view.onSendMessageFail(code, desc, message);
            }

            @Override
            public void onSuccess(TIMMessage msg) {
                // With no contact yet, only the server notification is skipped. The message itself
                // has already been sent.
                if (contact != null) {
                    HttpHandler.receive(contact.getId(), 1,
                            LXApplication.getInstance().getName() + "对你说：", label, null);
                }
                //发送成功只刷新状态；消息本身已在发送时显示
                MessageEvent.getInstance().onNewMessage(null);
            }
        });
        //message对象为发送中状态
        MessageEvent.getInstance().onNewMessage(message);
    }

    /**
     * 发送在线消息(正在输入)，不保存
     */
    public void sendOnlineMessage(TIMMessage message) {
        conversation.sendOnlineMessage(message, new TIMValueCallBack<TIMMessage>() {
            @Override
            public void onError(int code, String desc) {
                Log.d(TAG, "send online message failed: " + code + " " + desc);
            }

            @Override
            public void onSuccess(TIMMessage msg) {
            }
        });
    }

    @Override
    public void update(Observable observable, Object data) {
        if (observable instanceof MessageEvent) {
            TIMMessage msg = (TIMMessage) data;
            // Null means refresh only, as sent after a successful send.
            if (msg == null) {
                view.showMessage((TIMMessage) null);
                return;
            }
            TIMConversation c = msg.getConversation();
            // Messages for other chats arrive on the same shared observable and are dropped here;
            // both type and peer must match.
            if (c != null && c.getType() == conversation.getType() && conversation.getPeer().equals(c.getPeer())) {
                view.showMessage(msg);
                if (!msg.isSelf()) {
                    //界面打开时收到的消息即为已读
                    new TIMConversationExt(conversation).setReadMessage(msg, null);
                }
            }
        } else if (observable instanceof RefreshEvent) {
            //消息可能被删除(如清空聊天记录)，重新读取；正在读取时由那次读取显示
            if (!isGetingMessage) {
                // Clearing first makes the page loaded next replace the list instead of being
                // merged into it.
                view.clearAllMessage();
                getMessage(null);
            }
        }
    }

    /**
     * 获取比 message 更早的一页消息；null 时取最新的一页
     */
    public void getMessage(TIMMessage message) {
        // A second call while one is running is dropped, not queued, so fast scrolling loads one
        // page at a time.
        if (isGetingMessage) {
            return;
        }
        isGetingMessage = true;
        new TIMConversationExt(conversation).getMessage(LAST_MESSAGE_NUM, message, new TIMValueCallBack<List<TIMMessage>>() {
            @Override
            public void onError(int code, String desc) {
                isGetingMessage = false;
                Log.e(TAG, "get message error " + desc);
            }

            @Override
            public void onSuccess(List<TIMMessage> timMessages) {
                isGetingMessage = false;
                view.showMessage(timMessages);
            }
        });
    }

    /**
     * 保存草稿；null 清除草稿
     */
    public void saveDraft(TIMMessage message) {
        TIMConversationExt ext = new TIMConversationExt(conversation);
        // A null or element-less message clears the draft, so saving an empty input box removes an
        // old draft.
        if (message == null || message.getElementCount() == 0) {
            ext.setDraft(null);
            return;
        }
        TIMMessageDraft draft = new TIMMessageDraft();
        // Elements are copied in order. NomalConversation later shows only their text parts in the
        // list summary.
        for (int i = 0; i < message.getElementCount(); ++i) {
            draft.addElem(message.getElement(i));
        }
        ext.setDraft(draft);
    }

    /**
     * 设置会话为已读
     */
    public void readMessages() {
        new TIMConversationExt(conversation).setReadMessage(null, null);
    }

    /**
     * 撤回消息
     */
    public void revokeMessage(final TIMMessage message) {
        new TIMConversationExt(conversation).revokeMessage(message, new TIMCallBack() {
            @Override
            public void onError(int code, String desc) {
                view.showToast(desc);
            }

            @Override
            public void onSuccess() {
                // On success the view gets the message's locator to find the revoked bubble. On
                // failure only the SDK's description is shown.
                view.showRevokeMessage(new TIMMessageExt(message).getMessageLocator());
            }
        });
    }
}
