/*
 * Base for conversation list items: holds the peer id, type and name, and leaves the avatar,
 * unread count and last message details to subclasses. compareTo sorts by newest last-message time
 * first, and getLastMessageId breaks ties within one second. equals and hashCode match on id and
 * type only, so the same peer found twice counts as one item.
 */
package basic.common.TIM.model;

import android.content.Context;

import com.lanterel.instantgame.helper.IntentHelper;
import com.tencent.imsdk.TIMConversationType;

/**
 * 会话列表的一项，按最后消息时间排序，新的在前
 */
public abstract class Conversation implements Comparable<Conversation> {

    //会话对象id
    protected String identify;

    //会话类型
    protected TIMConversationType type;

    //会话对象名称
    protected String name;

    public String getIdentify() {
        return identify;
    }

    public TIMConversationType getType() {
        return type;
    }

    /**
     * 跳转到聊天界面
     */
    public void navToDetail(Context context) {
        IntentHelper.gotoChatCoverAct(context, identify, type);
    }

    /**
     * 显示的名字，没有昵称时为 id
     */
    public String getName() {
        // A null or empty name falls back to the id.
        return name == null || name.length() == 0 ? identify : name;
    }

    public abstract String getAvatar();

    public abstract long getUnreadNum();

    public abstract String getLastMessageSummary();

    /**
     * 最后消息时间，秒
     */
    public abstract long getLastMessageTime();

    @Override
    public int compareTo(Conversation another) {
        // The reversed subtraction gives descending order: times 200 and 100 put the 200 item
        // first.
        long timeGap = another.getLastMessageTime() - getLastMessageTime();
        if (timeGap > 0) return 1;
        else if (timeGap < 0) return -1;
        //同一秒内按消息先后
        long idGap = another.getLastMessageId() - getLastMessageId();
        return idGap > 0 ? 1 : (idGap < 0 ? -1 : 0);
    }

    /**
     * 最后消息的 id，越新越大；同一秒内排序用
     */
    protected long getLastMessageId() {
        // The default 0 leaves same-second conversations equal unless a subclass overrides it.
        return 0;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        Conversation that = (Conversation) o;
        if (identify == null ? that.identify != null : !identify.equals(that.identify)) return false;
        return type == that.type;
    }

    @Override
    public int hashCode() {
        int result = identify == null ? 0 : identify.hashCode();
        result = 31 * result + (type == null ? 0 : type.hashCode());
        return result;
    }
}
