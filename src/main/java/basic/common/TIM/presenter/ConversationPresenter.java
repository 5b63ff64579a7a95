/*
 * Feeds the conversation list screen. It subscribes to the shared MessageEvent and RefreshEvent
 * observables in its constructor, so stop must be called when the screen goes away. Event data is
 * cast and forwarded to the view unfiltered, so a null payload reaches updateMessage as null.
 * getConversation builds the list first, then replays each conversation's last stored message
 * through updateMessage, the same path live messages take.
 */
package basic.common.TIM.presenter;

import basic.common.TIM.event.MessageEvent;
import basic.common.TIM.event.RefreshEvent;
import basic.common.TIM.viewfeatures.ConversationView;

import com.tencent.imsdk.TIMConversation;
import com.tencent.imsdk.TIMConversationType;
import com.tencent.imsdk.TIMMessage;
import com.tencent.imsdk.ext.message.TIMConversationExt;
import com.tencent.imsdk.ext.message.TIMManagerExt;

import java.util.List;
import java.util.Observable;
import java.util.Observer;

/**
 * 会话列表：读取当前登录身份的会话，新消息和刷新事件转给界面
 */
public class ConversationPresenter implements Observer {

    private ConversationView view;

    public ConversationPresenter(ConversationView view) {
        //注册消息监听
        MessageEvent.getInstance().addObserver(this);
        //注册刷新监听
        RefreshEvent.getInstance().addObserver(this);
        this.view = view;
    }

    @Override
    public void update(Observable observable, Object data) {
        if (observable instanceof MessageEvent) {
            view.updateMessage((TIMMessage) data);
        } else if (observable instanceof RefreshEvent) {
            view.refresh();
        }
    }

    /**
     * 获取会话列表，再逐个显示最后一条消息
     */
    public void getConversation() {
        List<TIMConversation> list = TIMManagerExt.getInstance().getConversationList();
        view.initView(list);
        for (TIMConversation conversation : list) {
            TIMMessage last = new TIMConversationExt(conversation).getLastMsg();
            // Conversations with no stored message are left as initView drew them.
            if (last != null) {
                view.updateMessage(last);
            }
        }
    }

    /**
     * 删除会话及本地消息
     */
    public boolean delConversation(TIMConversationType type, String id) {
        // Returns the SDK's result without telling the view, so the caller removes the row itself.
        return TIMManagerExt.getInstance().deleteConversationAndLocalMsgs(type, id);
    }

    public void stop() {
        MessageEvent.getInstance().deleteObserver(this);
        RefreshEvent.getInstance().deleteObserver(this);
    }
}
