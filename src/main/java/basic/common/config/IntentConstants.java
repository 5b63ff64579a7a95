/*
 * Holds the app's action strings as public static final String constants, each a dotted key whose
 * whole text is the value to match on. Because every initializer is a string literal, each
 * constant is a compile-time constant. javac copies the text into any class that reads it, so a
 * changed value only reaches callers after they are recompiled. The constants can also serve as
 * case labels in a switch on a String. The class has no mutable state and no methods; it is only a
 * shared table of names.
 */
package basic.common.config;

/**
 * Give each new constant a value unlike every existing one, since two names sharing one string
 * could not be told apart by comparing the text.
 */
public class IntentConstants {
    /**
     * Two namespaces appear below, "com.lianxi" and "com.lanterel.instantgame"; keep an existing
     * value as it is when adding a constant, because the prefix carries no meaning in matching
     * beyond being part of the string.
     */
    public static final String ACTION_UPDATE_MY_PROFILE = "com.lianxi.action.update.my.profile";
    public static final String ACTION_UPDATE_CONTACT_PROFILE = "com.lianxi.action.update.contact.profile";

    public static final String ACTION_GOTO_LOGIN_AFTER_REWARD = "com.lianxi.action.login.after.reward";
    /**
     * The value repeats the action segment as action.action and ends with the constant's own name
     * in capitals, while the next two lines do not repeat it; the exact text, doubled segment
     * included, is what must match.
     */
    public static final String ACTION_APP_START = "com.lianxi.action.action.ACTION_APP_START";
    public static final String ACTION_APP_IN_BACKGROUND = "com.lianxi.action.ACTION_APP_IN_BACKGROUND";
    public static final String ACTION_APP_IN_FOREGROUND = "com.lianxi.action.ACTION_APP_IN_FOREGROUND";
    /**
     * 关闭登录界面
     */
    public static final String ACTION_UPDATE_LOGIN_SUCCESS_CLOSE = "com.lanterel.instantgame.action.login.success.close";
    /**
     * 关闭登录相关界面
     */
    public static final String ACTION_UPDATE_LOGIN_PROCESS_END = "com.lanterel.instantgame.action.update.login.process.end";
    public static final String ACTION_UPDATE_LOG_OUT = "com.lanterel.instantgame.action.update.log.out";
    public static final String ACTION_VIEW = "com.lanterel.instantgame.action.view";
    /**
     * The value ends in messge.gold.num with no task segment, and ACTION_UPDATE_MESSGE_ADMIN
     * beside it shares the messge spelling; the spelling is part of the key, so correcting it in
     * the value would stop matching with code built against the old text.
     */
    public static final String ACTION_UPDATE_MESSGE_TASK_GOLD_NUM = "com.lanterel.instantgame.action.messge.gold.num";
    public static final String ACTION_UPDATE_MESSGE_ADMIN = "com.lanterel.instantgame.action.messge.admin";
    public static final String ACTION_UPDATE_MY_PROFILE_SUCCESS = "com.lanterel.instantgame.action.update.my.profile.success";
    public static final String ACTION_TO_VIDEO_FROM_SIGN_WINDOW = "com.lanterel.instantgame.action.to.video.from.sign.window";
    public static final String ACTION_WALLET_HOME_FINISH = "com.lanterel.instantgame.action.wallet.home.finish";
    /**
     * This and the next three names end in an underscore, and their values drop the action segment
     * used by most keys of the same namespace; refer to them by the names exactly as written.
     */
    public static final String ACTION_SIGN_STATUS_UPDATE_ = "com.lanterel.instantgame.sign.status.update";
    public static final String ACTION_LOTTERY_TURNFINISHED_RESULT_ = "com.lanterel.instantgame.lottery.view.turnfinished.result";
    public static final String ACTION_LOTTERY_GET_RESULT_ = "com.lanterel.instantgame.lottery.view.get.result";
    public static final String ACTION_REWARD_VIDEO_CLOSED_ = "com.lanterel.instantgame.reward.video.closed";
    public static final String ACTION_INVITE_CODE_SUCCESS = "com.lanterel.instantgame.action.invite.code.success";
    public static final String ACTION_REGISTER_MISSION_COMPLETE = "com.lanterel.instantgame.action.register.mission.complete";
    public static final String ACTION_OTHERS_MISSION_COMPLETE = "com.lanterel.instantgame.action.others.mission.complete";
    public static final String ACTION_GAME_FINISHED_GET_REWARD = "com.lanterel.instantgame.action.game.finished.get.reward";
    public static final String ACTION_GAME_MISSION_COMPLETE = "com.lanterel.instantgame.action.game.mission.complete";
    public static final String ACTION_AD_LOADFINISHED_BEFORE_GAME_START = "com.lanterel.instantgame.ad.loadfinished.before.game.start";
    /**
     * The value ends in before.end, without the game segment the name suggests, so it cannot be
     * derived from ACTION_AD_LOADFINISHED_BEFORE_GAME_START by replacing start with end.
     */
    public static final String ACTION_AD_LOADFINISHED_BEFORE_GAME_END = "com.lanterel.instantgame.ad.loadfinished.before.end";
    /**
     * Most IM keys live under a calendar segment, but the two card-template keys below use
     * action.im directly, so no single prefix selects every IM action.
     */
    public static final String ACTION_IM_GOTO_FAST_REPLY = "com.lianxi.calendar.ACTION_IM_GOTO_FAST_REPLY";

    public static final String ACTION_CLEAR_ALL_MSG_UNREAD_COUNT = "com.lianxi.help.action.clear.all.msg.unread.count";

    public static final String ACTION_IM_GOTO_COLLECTION = "com.lianxi.calendar.ACTION_IM_GOTO_COLLECTION";
    public static final String ACTION_IM_SCROLL_TO_LAST_UNREAD_IM = "com.lianxi.calendar.action.im.ACTION_IM_SCROLL_TO_LAST_UNREAD_IM";
    public static final String ACTION_IM_WHEN_LIANYI_PLAY_GAME_HEART = "com.lianxi.calendar.action.im.ACTION_IM_WHEN_LIANYI_PLAY_GAME_HEART";
    public static final String ACTION_IM_CREATE_DISCUSS = "com.lianxi.calendar.action.im.create.discuss";
    public static final String ACTION_IM_QUIT_HIDE_NAME = "com.lianxi.calendar.action.im.quit.hide.name";
    public static final String ACTION_IM_TASK = "com.lianxi.calendar.action.im.task";
    public static final String ACTION_IM_CREATE_DYNAMIC = "com.lianxi.calendar.action.im.create.dynamic";
    public static final String ACTION_IM_APPOINTMENT = "com.lianxi.calendar.action.im.appointment";
    public static final String ACTION_IM_HIDE_NAME = "com.lianxi.calendar.action.im.hide.name";
    public static final String ACTION_IM_SCHEDULE = "com.lianxi.calendar.action.im.schedule";
    public static final String ACTION_IM_CARD_TEMPLATE_ADD = "com.lianxi.action.im.card.template.add";
    public static final String ACTION_IM_CARD_TEMPLATE_ADD_AND_SET_CARD = "com.lianxi.action.im.card.template.add.and.set.card";

    public static final String ACTION_IM_LOCATION = "com.lianxi.calendar.action.im.location";
    /**
     * Another key with the doubled action.action segment, shared with
     * ACTION_ACCEPT_ACTIVITY_FINISH, the summon keys and several hall, village and topic keys
     * further down.
     */
    public static final String ACTION_FOLLOW_HALL_CHANGE_STATE = "com.lianxi.action.action.ACTION_FOLLOW_HALL_CHANGE_STATE";

    /*连连语音互换*/
    public static final String ACTION_VOICE_TRANSLATER_SUCCESS = "com.lianxi.action.ACTION_VOICE_TRANSLATER_SUCCESS";
    /*群加一事件*/
    public static final String ACTION_UPDATE_GROUP_PLUS_LIST = "com.lianxi.calendar.ACTION_UPDATE_GROUP_PLUS_LIST";
    /*个人心情更换*/
    public static final String ACTION_PERSON_MOOD_CHANGE = "com.lianxi.action.ACTION_PERSON_MOOD_CHANGE";
    /*好友列表更新*/
    public static final String ACTION_FRIEND_LIST_NEED_UPDATE = "com.lianxi.action.ACTION_FRIEND_LIST_NEED_UPDATE";
    /**
     * 用户选择了首页标签
     */
    public static final String ACTION_SELECT_HOME_TAB = "com.lianxi.action.select.home.tab";
    /**
     * 修改标签数字
     */
    public static final String ACTION_SELECT_TAB_UPDATA = "com.lianxi.action.select.tab.updata";
    /**
     * 修改连连桌面、关注的标签数字
     */
    public static final String ACTION_SELECT_TAB_CONCERN_DOUBLE_UPDATA = "com.lianxi.action.select.tab.concern.double.updata";
    /**
     * The updata and racharge spellings here, like updata in the location and task keys, belong to
     * the value itself and must be kept exactly.
     */
    public static final String ACTION_UPDATA_PAY_SUCCESS = "com.lianxi.action.updata.pay.success";
    public static final String ACTION_UPDATA_RACHARGE_SUCCESS = "com.lianxi.action.updata.racharge.success";
    public static final String ACTION_NEW_FRIEND_LIST_NEED_UPDATE = "com.lianxi.action.ACTION_NEW_FRIEND_LIST_NEED_UPDATE";
    public static final String ACTION_UPDATE_HOME_IM_DETAILS_PAGE_LOGO_HEAD_INFO = "com.lianxi.ACTION_UPDATE_HOME_IM_DETAILS_PAGE_LOGO_HEAD_INFO";
    /**
     * These three location keys use the help namespace segment and differ only in their last
     * segment: success, fail, again.
     */
    public static final String ACTION_LOCATION_UPDATA_SUCCESS = "com.lianxi.help.location.updata.success";
    public static final String ACTION_LOCATION_UPDATA_FAIL = "com.lianxi.help.location.updata.fail";
    public static final String ACTION_LOCATION_UPDATA_AGAIN = "com.lianxi.help.location.updata.again";
    public static final String ACTION_TOPIC_LIST_UPDATE = "com.lianxi.action.ACTION_TOPIC_LIST_UPDATE";
    public static final String ACTION_TOPIC_NUM_PLUS = "com.lianxi.action.ACTION_TOPIC_NUM_PLUS";
    public static final String ACTION_DELETE_IMG_GALLERY = "com.lianxi.action.ACTION_DELETE_IMG_GALLERY";
    public static final String ACTION_UPDATE_BLACK_LIST = "com.lianxi.action.ACTION_UPDATE_BLACK_LIST";
    public static final String ACTION_DELETE_FRIEND = "com.lianxi.action.ACTION_DELETE_FRIEND";
    public static final String ACTION_UPDATE_QUAN_LINK = "com.lianxi.action.ACTION_UPDATE_QUAN_LINK";
    public static final String ACTION_UPDATE_SETTING_MSG_VOICE = "com.lianxi.action.update.setting.msg.voice";
    public static final String ACTION_UPDATE_SETTING_PICTURE = "com.lianxi.action.update.setting.picture";
    public static final String ACTION_UPGRADE_CLIENT = "com.lianxi.action.upgrade.client";
    public static final String ACTION_TASK_UPDATA_EVENT = "com.lianxi.action.task.updata.event";
    /**
     * The value ends in check.update.lxhelp, not in office; code matching on it needs this exact
     * text.
     */
    public static final String ACTION_CHECK_UPDATE_OFFICE = "com.lianxi.action.check.update.lxhelp";
    public static final String ACTION_CLEAR_UPDATE_CLIENT_OFFICE = "com.lianxi.action.clear.update.client.office";
    /**
     * Not the same key as ACTION_UPDATE_LOGIN_SUCCESS_CLOSE above, which sits in the other
     * namespace and adds a close segment; ACTION_LOGOUT_SUCCESS below differs from
     * ACTION_UPDATE_LOG_OUT in the same way.
     */
    public static final String ACTION_LOGIN_SUCCESS = "com.lianxi.action.login.success";
    public static final String ACTION_LOGOUT_SUCCESS = "com.lianxi.action.logout.success";
    public static final String ACTION_DOUBLE_CLICK_HOME_LIST_FRAG = "com.lianxi.action.ACTION_DOUBLE_CLICK_HOME_LIST_FRAG";
    /*单击*/
    public static final String ACTION_SINGLE_CLICK_HOME_LIST_FRAG = "com.lianxi.action.ACTION_SINGLE_CLICK_HOME_LIST_FRAG";

    public static final String ACTION_FINISH_MAIN_ACT = "com.lianxi.action.finish.main.act";
    public static final String ACTION_FINISH_FOR_KICK_PERSON = "com.lianxi.calendar.ACTION_FINISH_FOR_KICK_PERSON";

    public static final String ACTION_SELECT_VIRTUAL_HOME_CARD = "com.lianxi.calendar.ACTION_SELECT_VIRTUAL_HOME_CARD";
    /**
     * This value and the next use underscores after the namespace root instead of dots, so
     * splitting them on dots yields fewer segments than for the other keys.
     */
    public static final String ACTION_OTHER_PERSON_SETTING = "com.lianxi.action_other_person_setting";
    public static final String ACTION_SAVE_IMG_TO_GALLERY = "com.lianxi.action_save_img_to_gallery";
    public static final String ACTION_CHOOSE_VIDEO_SRC = "com.lianxi.help.action.choose.video.src";
    public static final String ACTION_ADD_ONE_MY_RECORD = "com.lianxi.action.ACTION_ADD_ONE_MY_RECORD";
    public static final String ACTION_MODIFY_ONE_MY_RECORD = "com.lianxi.action.ACTION_MODIFY_ONE_MY_RECORD";
    public static final String ACTION_DELETE_ONE_MY_RECORD = "com.lianxi.action.ACTION_DELETE_ONE_MY_RECORD";
    public static final String ACTION_CLEAR_MY_RECORD = "com.lianxi.action.ACTION_CLEAR_MY_RECORD";
    public static final String ACTION_CHANGE_APPOINTMENT_SUCCESS = "com.lianxi.action.ACTION_CHANGE_APPOINTMENT_SUCCESS";
    public static final String ACTION_POST_APPOINTMENT_SUCCESS = "com.lianxi.action.ACTION_POST_APPOINTMENT_SUCCESS";
    public static final String ACTION_ACCEPT_ACTIVITY_FINISH = "com.lianxi.action.action.ACTION_ACCEPT_ACTIVITY_FINISH";
    public static final String ACTION_TALK_GROUP_CUS_SELECTION_BAR_RIGHT_IMG_CLICK = "com.lianxi.action.ACTION_TALK_GROUP_CUS_SELECTION_BAR_RIGHT_IMG_CLICK";
    public static final String ACTION_DELETE_MY_FINDMAP = "com.lianxi.action.ACTION_DELETE_MY_FINDMAP";
    public static final String ACTION_DELETE_COLLECT = "com.lianxi.action.ACTION_DELETE_COLLECT";
    public static final String ACTION_MODIFY_DRAWERLAYOUT_BG = "com.lianxi.action.ACTION_MODIFY_DRAWERLAYOUT_BG";
    /**
     * The four keys from here sit under an ismpbc segment, and the two bind keys keep the accound
     * spelling that the constant names also use.
     */
    public static final String ACTION_UPDATE_BIND_ACCOUND = "com.lianxi.ismpbc.bind.accound.success";
    public static final String ACTION_UPDATE_BIND_ACCOUND_PHONE = "com.lianxi.ismpbc.bind.accound.phone.success";
    public static final String ACTION_UPDATE_DEFEND_DEVICE = "com.lianxi.ismpbc.defend.device.success";
    public static final String ACTION_UPDATE_CUSTOM_FACE = "com.lianxi.ismpbc.custom.face.success";

    public static final String ACTION_UPDATE_MY_PROFILE_NEED = "com.lanterel.instantgame.action.update.my.profile.need";
    public static final String ACTION_UPDATE_CLICK_LOGO = "com.lanterel.instantgame.action.update.click.logo";
    public static final String ACTION_UPDATE_COLLECT_GAME_LIST = "com.lanterel.instantgame.action.update.collect.game.list";
    public static final String ACTION_NEED_UPDATA_GOLD = "com.lanterel.instantgame.action.need.updata.gold";
    public static final String ACTION_UPDATE_SET_NICK_NAME_PERSON = "com.lanterel.instantgame.action.update.set.nick.name.person";
    public static final String ACTION_UPDATE_FOLLOW_PERSON_SUCCESS = "com.lanterel.instantgame.action.update.follow.person.success";
    public static final String ACTION_UPDATE_BLACK_PERSON_SUCCESS = "com.lanterel.instantgame.action.update.black.person.success";
    /**
     * The value contains a capital B in Bother; String.equals is case-sensitive, so an
     * all-lowercase version of this key would not match.
     */
    public static final String ACTION_UPDATE_BOTHER_SET_PERSON_SUCCESS = "com.lanterel.instantgame.action.update.Bother.set.person.success";
    public static final String ACTION_UPDATE_CUSTOM_IMGAMEINVITE = "com.lanterel.instantgame.action.custom.imgameinvite.success";
    public static final String ACTION_SINGLE_TALK_IM_BLOCKED_BY_OTHERS = "com.lianxi.action.ACTION_SINGLE_TALK_IM_BLOCKED_BY_OTHERS";

    // 关注，粉丝，被关注
    public static final String ACTION_UPDATE_JOIN_QUAN_FANS_SUCCESS = "com.lianxi.action.ACTION_UPDATE_JOIN_QUAN_FANS_SUCCESS";
    /**
     * Together with ACTION_UPDATE_JOIN_QUAN_FANS_SUCCESS above and the failure key below, this
     * forms one group that differs only in the final part, each keeping the full constant name in
     * capitals as its last segment.
     */
    public static final String ACTION_UPDATE_JOIN_QUAN_FOLLOWER_SUCCESS = "com.lianxi.action.ACTION_UPDATE_JOIN_QUAN_FOLLOWER_SUCCESS";
    public static final String ACTION_UPDATE_JOIN_QUAN_FAILED = "com.lianxi.action.ACTION_UPDATE_JOIN_QUAN_FAILED";

    public static final String ACTION_TASK_CREATE_SUCCESS = "com.lianxi.action.task.create.success";
    public static final String ACTION_TASK_DELETE_SUCCESS = "com.lianxi.action.task.delete.success";

    public static final String ACTION_SUMMON_LINK_MIC = "com.lianxi.action.action.summon.link.mic";
    public static final String ACTION_SUMMON_CLOSED = "com.lianxi.action.action.summon.closed";


    /**
     * The watch and quit-watch keys sit directly under the namespace root with no action segment,
     * as does ACTION_KICK_FROM_QUAN_ZI.
     */
    public static final String ACTION_FANS_OR_GUEST_WATCH_QUAN_CHAT = "com.lianxi.ACTION_FANS_OR_GUEST_WATCH_QUAN_CHAT";
    public static final String ACTION_FANS_OR_GUEST_QUIT_WATCH_QUAN_CHAT = "com.lianxi.ACTION_FANS_OR_GUEST_QUIT_WATCH_QUAN_CHAT";

    public static final String ACTION_KICK_FROM_QUAN_ZI = "com.lianxi.ACTION_KICK_FROM_QUAN_ZI";

    /**
     * The value adds an im suffix that the name lacks and uses underscores rather than dots.
     */
    public static final String ACTION_CLEAR_QUOTE = "com.lianxi.action_clear_quote_im";

    //通知话题时间设置页面需要刷新
    public static final String ACTION_UPDATE_TOPIC_TIME_SET_LIST = "com.lianxi.action.action.update.topic.time.set.list";

    //通知更新圈子村落
    public static final String ACTION_UPDATE_QUAN_VILLAGE_LIST = "com.lianxi.action.action.ACTION_UPDATE_QUAN_VILLAGE_LIST";

    //跟新大厅列表
    public static final String ACTION_UPDATE_HALL_LIST = "com.lianxi.action.action.update.hall.list";

    // 离开大厅
    public static final String ACTION_LEAVE_HALL = "com.lianxi.action.action.ACTION_LEAVE_HALL";
    // 隐退圈子
    public static final String ACTION_QUAN_CLOSE_BY_ADMIN = "com.lianxi.action.action.ACTION_QUAN_CLOSE_BY_ADMIN";

    public static final String ACTION_COMMUNICATE_PAGE_TOP_TAB = "com.lianxi.action.ACTION_COMMUNICATE_PAGE_TOP_TAB";

    /**
     * Both photo-wall keys share the ismpbc segment and the photoswall.update stem, so they differ
     * only after that.
     */
    public static final String ACTION_UPDATE_PHOTOSWALL_ALBUM_LIST = "com.lianxi.ismpbc.photoswall.update.album.list";
    public static final String ACTION_UPDATE_PHOTOSWALL_UPDATE_UPLOADING_MISSION_WATCHER = "com.lianxi.ismpbc.photoswall.update.uploading.mission.watcher";

    /**
     * The two unread-count keys that close the class use different namespaces, and
     * ACTION_CLEAR_ALL_MSG_UNREAD_COUNT near the top is a third, separate key.
     */
    public static final String ACTION_UPDATE_IM_UNREAD_NUM = "com.lanterel.instantgame.action.update.im.unread.num";
    public static final String ACTION_CLEAR_ALL_GROUP_IM_UNREAD_COUNT = "com.lianxi.help.action.clear.all.group.im.unread.count";
}
