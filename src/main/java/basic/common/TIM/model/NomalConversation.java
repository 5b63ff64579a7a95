/*
 * Adapts one IM conversation to the list's Conversation base. Type and peer are copied into the
 * inherited fields at construction, while the unread count and the draft are read live from the
 * conversation on every call. The caller supplies the last message, nickname and avatar through
 * the setters. The summary and time getters then choose between the stored draft and that message.
 */
package basic.common.TIM.model;

import com.tencent.imsdk.TIMConversation;
import com.tencent.imsdk.TIMConversationType;
import com.tencent.imsdk.ext.message.TIMConversationExt;
import com.tencent.imsdk.ext.message.TIMMessageDraft;

/**
 * 单聊/群聊会话
 */
public class NomalConversation extends Conversation {

    private TIMConversation conversation;

    //最后一条消息
    private Message lastMessage;

    private String avatarUrl;

    public NomalConversation(TIMConversation conversation) {
        this.conversation = conversation;
        type = conversation.getType();
        identify = conversation.getPeer();
    }

    @Override
    public TIMConversationType getType() {
        return conversation.getType();
    }

    public void setLastMessage(Message lastMessage) {
        this.lastMessage = lastMessage;
    }

    public void setNickName(String nickName) {
        this.name = nickName;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    @Override
    public String getAvatar() {
        return avatarUrl;
    }

    @Override
    public long getUnreadNum() {
        if (conversation == null) return 0;
        return new TIMConversationExt(conversation).getUnreadMessageNum();
    }

    /**
     * 有草稿时显示草稿，否则显示最后一条消息
     */
    @Override
    public String getLastMessageSummary() {
        TIMConversationExt ext = new TIMConversationExt(conversation);
        if (ext.hasDraft()) {
            TIMMessageDraft draft = ext.getDraft();
            // The draft wins a tie. With the last message at 100 and the draft at 100 the draft is
            // shown, and with the last message at 101 the message is shown. With no last message,
            // any draft is shown.
            if (lastMessage == null || lastMessage.getMessage().timestamp() <= draft.getTimestamp()) {
                return "[草稿]" + TextMessage.getString(draft.getElems(), null);
            }
        }
        if (lastMessage == null) return "";
        if (lastMessage.isRevoked()) return lastMessage.isSelf() ? "你撤回了一条消息" : "对方撤回了一条消息";
        return lastMessage.getSummary();
    }

    @Override
    public long getLastMessageTime() {
        TIMConversationExt ext = new TIMConversationExt(conversation);
        if (ext.hasDraft()) {
            TIMMessageDraft draft = ext.getDraft();
            // This comparison is strict, unlike the summary's. On a tie both timestamps are equal,
            // so the returned time is the same either way.
            if (lastMessage == null || lastMessage.getMessage().timestamp() < draft.getTimestamp()) {
                return draft.getTimestamp();
            }
        }
        if (lastMessage == null) return 0;
        return lastMessage.getMessage().timestamp();
    }

    @Override
    protected long getLastMessageId() {
        // 0 stands for no message yet.
        return lastMessage == null ? 0 : lastMessage.getMessage().getMsgUniqueId();
    }
}
