/*
 * Defines a catalogue of public string constants with no methods and no other state. Each value is
 * a compile-time constant, so the Java compiler copies the string into every class that reads the
 * field, and a changed value reaches that code only after it is rebuilt.
 * ACTION_UPDATE_GROUP_MEMBER_LIST and ACTION_UPDATE_GROUP_INFO hold the very same string, so any
 * comparison by value treats them as one. ACTION_UPDATE_IM_GROUPINFO has a similar name but holds
 * a different string. The values mix several dotted prefixes with a few bare lowercase words, such
 * as the group ring and name-display entries.
 */
package com.lanterel.instantgame.im;

/**
 * Only public static final String fields live here, so callers read them through the class name,
 * and an instance would carry nothing. Field names play no part once a value is compared: equal
 * text means equal actions, whatever the fields are called. When adding an entry, check it against
 * the existing values, not just the names. The group-info pair shows that two different names can
 * share one value, and neither the compiler nor anything here reports such a clash.
 */
public class IMIntentActions {

    /**
     * 发送消息
     */
    public static final String ACTION_SEND_IM = "com.lianxi.action.send.im";
    /**
     * 在本地数据库中发送消息
     */
    public static final String ACTION_SEND_IM_DB = "com.lianxi.action.send.im.db";
    /**
     * 在网络中发送消息
     */
    public static final String ACTION_SEND_IM_NET = "com.lianxi.action.send.im.net";
    /**
     * 再次发送消息
     */
    public static final String ACTION_SEND_IM_AGAIN = "com.lianxi.action.send.im.again";
    /**
     * 结束我的对话界面
     */
    public static final String ACTION_FINISH_IM = "com.lianxi.action.im.finish_im";
    /**
     * 更新群信息
     */
    public static final String ACTION_UPDATE_IM_GROUPINFO = "com.lianxi.action.im.update_group_info";

    /**
     * 删除im数据库中的信息
     */
    public static final String ACTION_DEL_IM_DB = "com.lianxi.action.del.im.db";

    /**
     * 当前聊天群变动
     **/
    public static final String ACTION_CHANGE_GROUP = "com.lianxi.action.change_group";
    /**
     * 退出群聊
     **/
    public static final String ACTION_EXIT_IM_GROUP = "com.lianxi.action.im.exit_group";
    /**
     * 更新消息
     **/
    public static final String MESSAGE_UPDATE_IM = "com.lianxi.message.update.im";
    /**
     * 清空消息
     **/
    public static final String MESSAGE_CLEAR_IM = "com.lianxi.message.clear.im";
    /**
     * Belongs with MESSAGE_UPDATE_IM and MESSAGE_CLEAR_IM. The three values share one stem and
     * differ only in their last verb segment (receive, update, clear). Unlike most fields here,
     * they use a message segment instead of an action segment. A match must use the full value,
     * because the common stem alone fits all three.
     */
    public static final String MESSAGE_RECEIVE_IM = "com.lianxi.message.receive.im";
    /**
     * 改变群ID
     **/
    public static final String ACTION_CHANGE_GROUP_ID = "com.lianxi.lx.help.group.ACTION_CHANGE_GROUP_ID";

    /**
     * 改变头像
     **/
    public static final String ACTION_CHANGE_IMGROUP_AVA = "com.lianxi.action.change_imgroup_ava";

    /**
     * 设置背景完成后发送此广播
     */
    public static final String ACTION_CHAT_SET_BG_FINISH = "com.lianxi.lx.help.group.ACTION_CHAT_SET_BG_FINISH";


    /**
     * 退出编辑模式。
     */
    public static final String ACTION_EDIT_MODE_CLOSE = "com.lianxi.lx.help.group.ACTION_EDIT_MODE_CLOSE";
    /**
     * IM点击头像后弹出的dialog中的论坛输入框改变。
     */
    public static final String ACTION_QUAN_SELF_TITLE_CHANGE = "com.lianxi.lx.help.group.ACTION_QUAN_SELF_TITLE_CHANGE";
    /**
     * ONLY FOR DEBATE. 别人加入了唇枪舌剑，需要刷新IM数据集
     */
    public static final String ACTION_OTHER_JOIN_DEBATE = "com.lianxi.lx.help.group.ACTION_OTHER_JOIN_DEBATE";
    /**
     * ONLY FOR DEBATE. 更新debate的数据
     */
    public static final String ACTION_UPDATE_DEBATE_DATA = "com.lianxi.lx.help.group.ACTION_UPDATE_DEBATE_DATA";
    /**
     * 撤回消息后重新编辑。
     */
    public static final String ACTION_REVOCATION_RE_EDIT = "com.lianxi.lx.help.group.ACTION_REVOCATION_RE_EDIT";
    /**
     * 编辑模式下选择项改变
     */
    public static final String ACTION_EDIT_MODE_SELECTION_CHANGE = "com.lianxi.lx.help.group.ACTION_EDIT_MODE_SELECTION_CHANGE";

    /**
     * ONLY FOR DEBATE.
     * 催办状态改变
     */
    public static final String ACTION_OTHER_CHANGE_HURRY_STATE = "com.lianxi.lx.help.group.ACTION_OTHER_CHANGE_HURRY_STATE";

    /**
     * 休眠待发送信息
     */
    public static final String ACTION_REQUEST_SENDING_IM = "com.lianxi.lx.help.group.ACTION_REQUEST_SENDING_IM";
    /**
     * Pairs with ACTION_REQUEST_SENDING_IM above. The two values differ only by the RE on the last
     * segment, so mixing up SENDING and RESENDING still compiles and quietly yields the other
     * valid value. Both use the same group-style prefix as most of the chat-screen actions around
     * them.
     */
    public static final String ACTION_REQUEST_RESENDING_IM = "com.lianxi.lx.help.group.ACTION_REQUEST_RESENDING_IM";

    /**
     * 更新名称显示样式
     */
    public static final String ACTION_UPDATE_SHOW_NAME = "com.lianxi.lx.help.group.ACTION_UPDATE_SHOW_NAME";

    /**
     * 可能有@我的信息，需要展示PopupWindow
     */
    public static final String ACTION_RECEIVE_AT_PERSON = "com.lianxi.lx.help.group.ACTION_RECEIVE_AT_PERSON";
    /**
     * Its value is ACTION_RECEIVE_AT_PERSON with _WITH_CONTACT_INFO appended. The two are distinct
     * under equals, but a prefix test such as startsWith on the shorter string would also match
     * this one. Keep comparisons exact wherever the two must be told apart.
     */
    public static final String ACTION_RECEIVE_AT_PERSON_WITH_CONTACT_INFO = "com.lianxi.lx.help.group.ACTION_RECEIVE_AT_PERSON_WITH_CONTACT_INFO";

    /**
     * 可能是关键词动画，并且需要显示。
     */
    public static final String ACTION_RECEIVE_KEY_WORD_ANIMATION = "com.lianxi.lx.help.group.ACTION_RECEIVE_KEY_WORD_ANIMATION";

    /**
     * 检查是否展示往下
     */
    public static final String ACTION_CHECK_NEED_GO_TO_BOTTOM = "com.lianxi.lx.help.group.ACTION_CHECK_NEED_GO_TO_BOTTOM";

    /**
     * 强制滚动到底部
     */
    public static final String ACTION_FORCE_GO_TO_BOTTOM = "com.lianxi.lx.help.group.ACTION_FORCE_GO_TO_BOTTOM";
    /***
     * 标记已显示的消息
     */
    public static final String ACTION_FLAG_IM_ID_SHOWN = "com.lianxi.lx.help.group.ACTION_FLAG_IM_ID_SHOWN";

    /**
     * 转发信息完成
     */
    public static final String ACTION_TRANSMIT_IM_FINISH = "com.lianxi.lx.help.group.ACTION_TRANSMIT_IM_FINISH";

    /**
     * 保存到本地完成，更新列表
     */
    public static final String ACTION_SAVE_TO_BOOK_FINISH = "com.lianxi.lx.help.group.ACTION_SAVE_TO_BOOK_FINISH";
    /**
     * Follows ACTION_SAVE_TO_BOOK_FINISH. The two share the SAVE_TO_BOOK stem but end in FINISH
     * and LIST_CHANGE, so they are separate values. Code that handles both must name each one,
     * since neither string contains the other.
     */
    public static final String ACTION_SAVE_TO_BOOK_LIST_CHANGE = "com.lianxi.lx.help.group.ACTION_SAVE_TO_BOOK_LIST_CHANGE";

    /**
     * 更新IM信息中的名称显示
     */
    public static final String ACTION_UPDATE_PERSON_REMARK = "com.lianxi.lx.help.group.ACTION_UPDATE_PERSON_REMARK";

    /**
     * 群新通知
     */
    public static final String ACTION_NEW_GROUP_NOTICE = "com.lianxi.lx.help.group.ACTION_NEW_GROUP_NOTICE";
    /**
     * 刷新群通知
     */
    public static final String ACTION_GROUP_NOTICE_REFRESH = "com.lianxi.lx.help.group.ACTION_GROUP_NOTICE_REFRESH";


    /**
     * 群投票发起成功
     */
    public static final String ACTION_GROUP_VOTE_START_SUCCEED = "com.lianxi.lx.help.group.ACTION_GROUP_VOTE_START_SUCCEED";

    /**
     * 群报告数量更新
     */
    public static final String ACTION_GROUP_REPORT_NUMBER_UPDATE = "com.lianxi.lx.help.group.ACTION_GROUP_REPORT_NUMBER_UPDATE";

    /**
     * 收到新消息，按需刷新模糊背景
     */
    public static final String ACTION_RECEIVE_NEW_IM_AND_REFRESH_BLURRED_VIEW_IF_NEEDED = "com.lianxi.lx.help.group.ACTION_RECEIVE_NEW_IM_AND_REFRESH_BLURRED_VIEW_IF_NEEDED";


    /**
     * 更新聊天界面底部讨论信息
     */
    public static final String ACTION_UPDATE_BOTTOM_IM_BAR_DISCUSS_INFO = "com.lianxi.lx.help.group.ACTION_UPDATE_BOTTOM_IM_BAR_DISCUSS_INFO";

    /**
     * 检查界面是否需要跳转到最新数据页面
     */
    public static final String ACTION_GO_TO_BEST_IM_LIST_PAGE = "com.lianxi.lx.help.group.ACTION_GO_TO_BEST_IM_LIST_PAGE";

    /**
     * 更新备注
     */
    public static final String ACTION_UPDATE_REMARK = "com.lianxi.help.action.update.remark";

    /**
     * 更新群成员列表
     */
    public static final String ACTION_UPDATE_GROUP_MEMBER_LIST = "com.lianxi.help.action.update.group.info";
    /**
     * 【群聊类】数据不足，需要从网络更新数据.
     */
    public static final String ACTION_UPDATE_GROUP_CHAT_DISCUSS_LIST_DATA_FROM_NET = "com.lianxi.help.action.update.group.chat.discuss.list.data.from.net";
    /**
     * 【群聊类】更新讨论列表数据。
     */
    public static final String ACTION_UPDATE_GROUP_CHAT_DISCUSS_LIST_DATA = "com.lianxi.help.action.update.group.chat.discuss.list.data";
    
    /**
     * 更新群信息
     */
    public static final String ACTION_UPDATE_GROUP_INFO = "com.lianxi.help.action.update.group.info";

    /**
     * 隐藏底部栏
     */
    public static final String ACTION_HIDE_BOTTOM_BAR = "com.lianxi.help.action.hide.bottom.bar";

    /**
     * 数据集改变，不包括删除某条信息
     */
    public static final String ACTION_IM_DATA_SET_CHANGE = "com.lianxi.action.send.im.data.set.change";

    /**
     * 数据集改变，通知召唤令悬浮布局
     */
    public static final String ACTION_IM_DATA_SET_CHANGE_FOR_SUMMON_ROOM = "com.lianxi.action.send.im.data.set.change.summon_room";

    /**
     * 更新IM数据集
     */
    public static final String ACTION_UPDATE_IM_DATA_SET = "com.lianxi.lx.help.group.ACTION_UPDATE_IM_DATA_SET";

    /**
     * 保存群聊到通讯录
     */

    public static final String ACTION_SAVE_CHAT_GROUP_TO_CONTACT = "save_chat_group_to_contact";

    /**
     * 更新群聊列表
     */
    public static final String ACTION_UPDATE_CHAT_GROUP_LIST = "com.lianxi.ismpbc.ACTION_UPDATE_CHAT_GROUP_LIST";


    /**
     * 群聊解散
     */
    public static final String ACTION_CHAT_GROUP_DISMISS = "com.lianxi.action.chat.group.dismiss";


    /**设置群名称显示**/
    public static final String ACTION_SET_GROUP_NAME_DISPLAY = "set_group_name_display";
    /**更新群名称显示**/
    public static final String ACTION_UPDATA_GROUP_NAME_DISPLAY = "updata_group_name_display";

    /**
     * 设置消息提示音
     **/
    public static final String ACTION_SET_GROUP_MESSAGE_RING = "set_group_message_ring";

    /**
     * 更新提示音图标
     */
    public static final String ACTION_UPDATA_GROUP_RING_ICON = "updata_group_ring_icon";

    /**
     * 结束群聊详情界面
     */
    public static final String ACTION_FINISH_GROUP_CHAT_DETAIL_ACT = "com.lianxi.ismpbc.ACTION_FINISH_GROUP_CHAT_DETAIL_ACT";

    /**
     * 键盘返回，取消搜索
     */
    public static final String ACTION_KEYBACK_CANCLE_SEARCH = "com.lianxi.calendar.ACTION_KEYBACK_CANCLE_SEARCH";

    /**
     * 刷新群下方主题入口widget
     */
    public static final String ACTION_UPDATE_TOPIC_ENTRANCE_WIDGET = "com.lianxi.lx.help.group.ACTION_UPDATE_TOPIC_ENTRANCE_WIDGET";
    /**
     * 点击了聊天界面底部未读新信息栏
     */
    public static final String ACTION_CLICK_BOTTOM_UNREAD_IM_MSG = "com.lianxi.lx.help.group.ACTION_CLICK_BOTTOM_UNREAD_IM_MSG";
    /**
     * 房间信息改变，更新布局
     */
    public static final String ACTION_UPDATE_LAYOUT_WHEN_ROOM_INFO_CHANGE = "com.lianxi.lx.help.group.ACTION_UPDATE_LAYOUT_WHEN_ROOM_INFO_CHANGE";
    /**
     * 分发主题入口widget事件
     */
    public static final String ACTION_DISPATCH_TOPIC_ENTRANCE_WIDGET = "com.lianxi.lx.help.group.ACTION_DISPATCH_TOPIC_ENTRANCE_WIDGET";
    
    /**
     * 发送添加好友消息
     */
    public static final String ACTION_SEND_ADD_FRIEND_MSG = "com.lianxi.lx.help.group.ACTION_SEND_ADD_FRIEND_MSG";
    /**
     * 清除所有面聊视频后
     */
    public static final String ACTION_AFTER_CLEAR_ALL_FACE_CHAT_VIDEOS = "com.lianxi.lx.help.group.ACTION_AFTER_CLEAR_ALL_FACE_CHAT_VIDEOS";

    /**
     * ********************超级密友群**********************************
     */
    /**
     * 踢人
     */
    public static final String ACTION_KICK_BY_MASTER = "com.lianxi.action.kick.by.master";
    /**
     * 删除管理员
     */
    public static final String ACTION_DELETE_MANAGER = "com.lianxi.help.action.delete.manager";


    /**
     * 设置管理员
     */
    public static final String ACTION_SET_MANAGER_CHANGE_MODE = "com.lianxi.help.action.set.manager.change.mode";

    /**
     * 前往超级密友选择管理
     */
    public static final String ACTION_GOTO_SELECT_MANAGER = "com.lianxi.help.action.goto.select.manager";

    /**
     * 收到新消息后的通知广播
     **/
    public static final String ACTION_ADD_NEW_NOTIF = "com.lianxi.action.add.new.notif";
}
