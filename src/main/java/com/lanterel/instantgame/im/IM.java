/*
 * Defines the chat-message entity that moves between the server's JSON, the local SQLite table and
 * the chat UI. The JSON constructor normalises a server message into fields, including the sender,
 * the room ("home"), topic and comment counters, media and page data. The Cursor constructor and
 * toDB() are the read and write halves of the same table row. Most per-message flags (upload,
 * clicked, gift, anonymity, source room) live in the extJson string and are edited by parsing it,
 * changing one key and re-serialising it. Voice messages also implement IVoiceTranslationModel, so
 * a transcription result is written back into msg and into the stored row.
 */
package com.lanterel.instantgame.im;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Environment;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import basic.common.config.Constants;
import basic.common.log.LoggerUtil;
import basic.common.model.IVoiceTranslationModel;
import basic.common.util.ContactRemarkHelper;
import basic.common.util.ImageUrlUtil;
import basic.common.util.JsonUtil;
import basic.common.util.OriginalPictureManager;
import basic.common.util.StrUtil;
import basic.common.widget.application.LXApplication;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Description: 普通聊天消息entity
 */
public class IM implements Serializable, Cloneable, IVoiceTranslationModel {

    /**
     * Fixed serialization id, so serialized instances are read back against this class shape.
     */
    private static final long serialVersionUID = 0L;

//    外部存储根路径
    public static final String SDPATH = Environment.getExternalStorageDirectory() + "/";

    public static final int COMMENT_TYPE_GLOBAL = 1;    //全局评论
    public static final int COMMENT_TYPE_POINT_ONE = 1; //对某一条评论
    public static final int SOURCE_ORIGINAL = 0;
    public static final int SOURCE_SHARE = 1;

    private boolean useOriginal = false;

    private long accountId;     //当前账户ID
    private long id;            //本地ID
    private long imId;          //消息ID(后台)
    private String msg = "";          //消息正文
    private int type;                   //聊天类型
    private String fileImagePath;   //缩略图本地
    private String filePath;        //资源文件路径
    private int fileSize;       //文件大小
    private int status;         //0.发送中，1发送成功，-1发送失败 、-2保存成功 、-3保存失败
    private long date;              //消息时间
    private int fileType;       //文件类型
    private String fileName; //文件名
    private long fromAccount;   //发送方
    private long fileTime;      //文件播放时间(音频秒)
    private String tempFilePath; //本地文件路径
    private String tempFilePathOri; //本地原图路径
    private long toAccount;                 //接收方
    private long groupId;       //组ID(用于保存到数据库)
    private long imGroupId;     // 聊天组ID (用于聊天界面,其实就是homeId)
    private int isMy;                   //0非该用户发送，1该用户发送
    private String imGroupName;               // 会话名称
    private String fromAccountName; //发送方用户名
    private String fromAccountRealName; //发送方真实名
    private String fromAccountLogo;
    private String toAccountName; //接收方用户名
    private int fromAccountGender;
    private long imGroupNum; // 聊天组号码
    /**
     * Raw JSON array text taken from "pageJson" for fileType 81, 82 and 9999; getShareList() and
     * getGiftData() read it back.
     */
    private String shareUrls;
    private long organizationId;    //机构id
    private int roomType;
    /**
     * Serialized JSON object used as a key/value bag; keys read or written in this class include
     * isNeedToUpload, isClicked, imWithGift, anonymousjson, srcroomid, home and homeJson.
     */
    private String extJson;

    private int sendSource = 0; //用作多选转发标记
    private String originalPath; //生成原图的网址（上传时服务器生成）
    private int originalSize; //生成原图的大小（上传时服务器生成）

    private boolean isSendToNet = true;      //用于本地转发
    private boolean isSelectedInIMEditMode = false; //聊天项目被选中(用于转发,保存标记)

    private int searchCount;
    private long srcRoomId;         //用于借调
    private int reportCount;        //举报次数,用于判断是否屏蔽
    private int reportDealType;        //0:无 ,1:违规 ,2:撤回
    /**
     * Starts as the message's "homeType" and is replaced by the room object's "privacy" when a
     * room object is found during JSON parsing.
     */
    private int privacy;
    private boolean isRealTime;
    private long discussId = 0; //加入现场时转发历史消息用
    private boolean isHistoryMsg; //加入现场时转发历史消息用
    private boolean isCunGanJoinSys;//加入现场时转发历史消息用（从系统公号快捷加入现场）
    private long homeId;//加入现场时转发历史消息用

    private boolean hasNewComment; //是否有新评论
    private boolean needNotifyChange = true;
    private boolean isInsertToDb = true;
    private boolean isStrangerChat = false;

    /*{"curUnderCount":0,"curCommentCount":0,"curLikeFlag":0,"content":"","creamFlag":0,"topicId":18,"mediaList":null,
            "commentId":137671,"isSpecial":false,"commentType":1,"passFlag":1,"curLikeCount":0}*/
    private String content;         //话题内容
    private long commentId = 0;         //评论id
    private int commentType;             //评论分类: {0: 热门; 1:全局; 2:最新}
    private int curCommentCount;    //当前评论总数(主评论)
    private int curUnderCount;      //当前回复总数 (副评论)
    private int curLikeFlag;        //是否已赞
    private int curLikeCount;       //赞次数
    private long topicId;           //话题IM的ID
    private int creamFlag;          //是否加精

    /**
     * Comma-free raw string from the server's "at" field; setNotifyAtIds() ignores empty input, so
     * once set it can't be cleared through that setter.
     */
    private String at=""; //需要通知的@人
    private long transmitTargetAccountId; //转发到聊天界面时，转发目标账户ID
    private long transmitTargetImGroupId; //转发到聊天界面时，转发目标聊天IMGroupID
    private String topicJsonStr;   //话题信息JSON串
    private String nickName;       //备注名或昵称
    private boolean isLocalSend = false; //本地构建的IM(用于消息没被过滤掉，却不被存入数据库)

    private boolean isFromFaceChat      = false;       //是否通过面对面聊天存储到数据库,UI中不需要
    private boolean isInYourEyes        = true;        //是否过我的眼睛，UI中不需要
    private String tempVoiceTranslateText = "";        //临时语音转文字；

    private String titleStr; // 搜索话题用：标题，如：xxx的物语 价格：xxx元，形状：xxx
    /**
     * Server-sent anonymity flag (1 or 0); it is independent of the anonymousjson node that
     * hasHideNameFlag() and getFromAccountName() actually check.
     */
    private int anonymous;

    private long quoteImId;

	private boolean isSendExtJson    = false;       //是否发送extJson

    public IM() {
    }

    /**
     * 从数据库游标构建
     */
    public IM(Cursor cursor) {
        // Columns are read by name, so column order in the query doesn't matter, but each
        // getColumnIndexOrThrow column must be in the projection or construction throws.
        accountId = cursor.getLong(cursor.getColumnIndexOrThrow("accountid"));
        fromAccount = cursor.getLong(cursor.getColumnIndexOrThrow("fromaccountid"));
        fromAccountName = cursor.getString(cursor.getColumnIndexOrThrow("fromAccountName"));
        fromAccountRealName = cursor.getString(cursor.getColumnIndexOrThrow("fromAccountRealName"));
        fromAccountLogo = cursor.getString(cursor.getColumnIndexOrThrow("fromAccountLogo"));
        fromAccountGender = cursor.getInt(cursor.getColumnIndexOrThrow("fromAccountGender"));
        toAccount = cursor.getLong(cursor.getColumnIndexOrThrow("toacccountid"));
        fileType = cursor.getInt(cursor.getColumnIndexOrThrow("filetype"));
        date = cursor.getLong(cursor.getColumnIndexOrThrow("date"));
        status = cursor.getInt(cursor.getColumnIndexOrThrow("status"));
        type = cursor.getInt(cursor.getColumnIndexOrThrow("type"));
        groupId = cursor.getLong(cursor.getColumnIndexOrThrow("groupid"));
        imGroupId = cursor.getLong(cursor.getColumnIndexOrThrow("imgroupid"));
        id = cursor.getLong(cursor.getColumnIndexOrThrow("_id"));
        fileImagePath = cursor.getString(cursor.getColumnIndexOrThrow("fileimagepath"));

        filePath = cursor.getString(cursor.getColumnIndexOrThrow("filepath"));
        this.tempFilePath = cursor.getString(cursor.getColumnIndexOrThrow("filelocalpath"));
        fileTime = cursor.getInt(cursor.getColumnIndexOrThrow("filetime"));
        msg = cursor.getString(cursor.getColumnIndexOrThrow("msg"));
        fileName = cursor.getString(cursor.getColumnIndexOrThrow("filename"));
        imId = cursor.getLong(cursor.getColumnIndexOrThrow("imid"));
        fileSize = cursor.getInt(cursor.getColumnIndexOrThrow("filesize"));
        shareUrls = cursor.getString(cursor.getColumnIndexOrThrow("shareurls"));
        // ext_1, ext_2 and ext_3 are read after fromAccountName, fromAccountLogo and
        // fromAccountGender and overwrite them; toDB() writes the raw field values into the ext
        // columns, so those are what a reloaded message keeps.
        fromAccountName = cursor.getString(cursor.getColumnIndexOrThrow("ext_1"));
        fromAccountLogo = cursor.getString(cursor.getColumnIndexOrThrow("ext_2"));
        fromAccountGender = cursor.getInt(cursor.getColumnIndexOrThrow("ext_3"));
        organizationId = cursor.getLong(cursor.getColumnIndexOrThrow("organizationId"));
        roomType = cursor.getInt(cursor.getColumnIndexOrThrow("roomType"));
        // These three use getColumnIndex, which yields -1 rather than throwing when the projection
        // lacks the column.
        extJson = cursor.getString(cursor.getColumnIndex("extJson"));
        discussId = cursor.getLong(cursor.getColumnIndex("discussId"));
        srcRoomId = cursor.getLong(cursor.getColumnIndex("srcRoomId"));
    }

    /**
     * 网络JSON转换
     */
    public IM(JSONObject jsonObject) {
        this(jsonObject, false);
    }

    /**
     * 网络JSON转换
     */
    public IM(JSONObject jsonObject, boolean isRealTime) {
        // accountId is taken from the logged-in account first, because the voice/video status rule
        // below compares the sender against it.
        accountId = LXApplication.getInstance().getAccountId();
        imId = jsonObject.optLong("id");
        fileImagePath = jsonObject.optString("fileImagePath");
        filePath = jsonObject.optString("filePath");
        fileSize = jsonObject.optInt("fileSize");
        status = jsonObject.optInt("status");
        //存在2种时间字段的可能性
        date = jsonObject.optLong("createTime");
        // Messages carry either createTime or sendTime; a createTime of 0 (absent) falls back to
        // sendTime, e.g. {"sendTime":1700} gives date 1700.
        if (date == 0) {
            date = jsonObject.optLong("sendTime");
        }
        this.fileType = jsonObject.optInt("fileType");
        this.fileName = jsonObject.optString("fileName");
        this.fileTime = parseFileTime(jsonObject.optLong("fileTime"));
        toAccount = jsonObject.optLong("rAid");
        this.reportCount = jsonObject.optInt("reportCount");
        this.reportDealType = jsonObject.optInt("reportDealType");
        int iMGroupType =  jsonObject.optInt("homeType");
        // Privacy starts from homeType and may be overwritten below by the room object's own
        // privacy value.
        privacy = iMGroupType;
        roomType = 0;
//        处理@人
        this.at = jsonObject.optString("at");
//        处理扩展字段
        if (jsonObject.has("extJson") && !jsonObject.isNull("extJson")) {
            this.extJson = jsonObject.optJSONObject("extJson").toString();
            this.srcRoomId = getSrcRoomIdFromExtJson();
        }
//        处理imgroup信息
        imGroupId = jsonObject.optLong("homeId");
        // The room object is looked up in order: top-level "home", top-level "homeJson", then
        // "home" and "homeJson" directly inside extJson; the first non-null one wins.
        JSONObject objJson = jsonObject.optJSONObject("home");
        if (objJson == null) {
            objJson = jsonObject.optJSONObject("homeJson");
        }
        if (objJson == null) {
            if (TextUtils.isEmpty(extJson)) {
                objJson = null;
            } else {
                objJson = getExtJsonNodeNoRecursion(null, "home", JSONObject.class);
            }
        }
        if (objJson == null) {
            if (TextUtils.isEmpty(extJson)) {
                objJson = null;
            } else {
                objJson = getExtJsonNodeNoRecursion(null, "homeJson", JSONObject.class);
            }
        }
        // A room id inside the object overrides homeId; if the object has no "id", the homeId
        // value stays.
        if (objJson != null) {
            privacy = objJson.optInt("privacy");
            if (objJson.has("id")) {
                imGroupId = objJson.optLong("id");
            }
            imGroupName = objJson.optString("name");
        }
//        处理发送者信息
        fromAccount = jsonObject.optLong("sAid");
        // When a sender profile exists, its aid overrides sAid. fromAccountRealName keeps the
        // profile name before a non-empty nickname replaces fromAccountName, e.g. name "Li",
        // nickname "Boss" gives real name "Li" and name "Boss".
        JSONObject profile = jsonObject.optJSONObject("sProfileSimple");
        if (null != profile) {
            fromAccount = JsonUtil.opt(profile, "aid", Long.class);
            fromAccountName = JsonUtil.opt(profile, "name", String.class);
            fromAccountRealName = fromAccountName;
            fromAccountLogo = JsonUtil.opt(profile, "logo", String.class);
            fromAccountGender = JsonUtil.opt(profile, "gender", Integer.class);
            // A zero room id marks a one-to-one chat, so the conversation is titled with the
            // sender's name; this runs after the room parsing so it sees the final imGroupId.
            if (imGroupId == 0) {
                imGroupName = fromAccountName;
            }
            nickName = JsonUtil.opt(profile, "nickname", String.class);
            if (!TextUtils.isEmpty(nickName)) {
                fromAccountName = nickName;
            }
        }
//        处理话题信息
        JSONObject topicJson = jsonObject.optJSONObject("topicJson");
        if (topicJson != null) {
            topicJsonStr = topicJson.toString();
        }

        this.content = jsonObject.optString("content");
        this.msg = jsonObject.optString("msg");

        // parsePageJson relies on fileType and filePath already being set from the top-level
        // fields; dealMediaList below runs later and may overwrite them from mediaList.
        JSONArray json = (JSONArray) (JsonUtil.opt(jsonObject, "pageJson", JSONArray.class));
        if (json != null) {
            parsePageJson(fileType, json);
        }
        organizationId = jsonObject.optLong("organizationId");

        //处理语音视频的发送状态
        if (fromAccount != accountId && (fileType == 5 || fileType == 3)) {
            // Voice (3) or video (5) received from someone else is marked -2, which the status
            // field documents as "saved successfully". The check uses the top-level fileType,
            // before mediaList can change it.
            status = -2;
        }

        commentId = jsonObject.optLong("commentId");
        commentType = jsonObject.optInt("commentType");

        // has() is used rather than a zero check, so an explicit curCommentCount of 0 is kept and
        // commentCount is read only when the key is missing.
        if (jsonObject.has("curCommentCount")) {
            curCommentCount = jsonObject.optInt("curCommentCount");
        } else {
            curCommentCount = jsonObject.optInt("commentCount");
        }

        curUnderCount = jsonObject.optInt("curUnderCount");
        // optInt returns 0 for a missing key, so a message without showFlag is treated as a
        // stranger chat.
        int showFlag = jsonObject.optInt("showFlag");
        isStrangerChat = (showFlag == 0);

        curLikeFlag = jsonObject.optInt("curLikeFlag");
        curLikeCount = jsonObject.optInt("curLikeCount");
        topicId = jsonObject.optLong("topicId");
        creamFlag = jsonObject.optInt("creamFlag");
        // Runs last, so media values from the first mediaList entry take precedence over the
        // top-level fileType, fileTime, filePath and fileImagePath.
        dealMediaList(jsonObject);
    }

    /**
     * Shallow field copy; every field is a primitive or an immutable String, so the clone shares
     * no mutable state with the original.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    //是否是通知消息
    public boolean isNotifiIM() {
        // System notifications have no real sender; a missing sAid with no profile also yields 0
        // and so counts as a notification.
        return fromAccount <= 0;
    }

    /**
     * @Description 处理媒体列表
     */
    private void dealMediaList(JSONObject jsonObject) {
        // Only the first media entry is used; a non-object first element makes object null, and
        // the resulting exception is caught and printed, leaving the fields unchanged.
        try {
//            话题列表
            if (jsonObject.has("mediaList")) {
                JSONArray jsonArray = jsonObject.optJSONArray("mediaList");
                if (jsonArray != null && jsonArray.length() > 0) {
                    JSONObject object = jsonArray.optJSONObject(0);
                    this.setFileTime(object.optInt("fileTime"));
                    this.setFileType(object.optInt("fileType"));
                    this.setFilePath(object.optString("filePath"));
                    this.setFileImagePath(object.optString("fileImagePath"));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * @Description 转换成DB对象
     */
    public ContentValues toDB() {
        // Mirrors the columns read by the Cursor constructor. _id and isMy are not written, so the
        // row's local id is assigned by the database.
        ContentValues cv = new ContentValues();
        cv.put("accountid", accountId);
        cv.put("msg", getMsg());
        cv.put("groupid", getGroupId());
        cv.put("imgroupid", getImGroupId());
        cv.put("toacccountid", getToAccount());
        cv.put("fromaccountid", getFromAccount());
        // Uses the getter, which may return an anonymous name or a contact remark, while ext_1
        // below stores the raw field that the Cursor constructor ends up keeping.
        cv.put("fromAccountName", getFromAccountName());
        cv.put("fromAccountLogo", getFromAccountLogo());
        cv.put("fromAccountGender", getFromAccountGender());
        cv.put("filetype", getFileType());
        cv.put("date", getDate());
        cv.put("filesize", getFileSize());
        cv.put("type", type);
        cv.put("status", status);
        // These optional columns are added only when non-empty, so an empty path puts no entry in
        // the ContentValues at all.
        if (StrUtil.isNotEmpty(getFilePath())) {
            cv.put("filepath", formatFilePath());
        }
        if (StrUtil.isNotEmpty(getTempFilePath())) {
            cv.put("filelocalpath", getTempFilePath());
        }
        // getFileName() returns a fixed name chosen by fileType ("" for other types), so this
        // column gets, e.g., "voice.amr" for type 3.
        if (StrUtil.isNotEmpty(getFileName())) {
            cv.put("filename", getFileName());
        }
        if (StrUtil.isNotEmpty(getFileImagePath())) {
            // Local paths are kept, apart from "/opt" removal. Relative server paths get
            // Constants.DOMAIN prefixed, e.g. "/opt/img/a.jpg" becomes DOMAIN + "/img/a.jpg".
            // replace() strips every "/opt" occurrence, not only a leading one.
            if (new File(getFileImagePath()).exists() || ImageUrlUtil.isLocalPath(getFileImagePath())) {
                cv.put("fileimagepath", getFileImagePath().replace("/opt", ""));
            } else if (ImageUrlUtil.needAddUrlPrefix(getFileImagePath())) {
                cv.put("fileimagepath", Constants.DOMAIN + getFileImagePath().replace("/opt", ""));
            } else {
                cv.put("fileimagepath", getFileImagePath().replace("/opt", ""));
            }
        }
        cv.put("filetime", getFileTime());
        cv.put("shareurls", shareUrls);
        // The ext columns duplicate the sender fields but hold the raw values rather than the
        // display name computed by getFromAccountName().
        cv.put("ext_1", fromAccountName);
        cv.put("ext_2", fromAccountLogo);
        cv.put("ext_3", fromAccountGender);
        cv.put("fromAccountRealName", fromAccountRealName);
        cv.put("organizationId", organizationId);
        cv.put("roomType", roomType);
        // extJson is written as-is, so the flags kept in it (clicked, upload, anonymity, etc.)
        // survive a save/reload cycle.
        cv.put("extJson", extJson);
        cv.put("imid", imId);
        cv.put("discussId", discussId);
        cv.put("srcRoomId", srcRoomId);
        return cv;
    }


    /**
     * An empty or null array leaves shareUrls and the original-picture data untouched.
     */
    private void parsePageJson(int msgType, JSONArray pageJsonArray) {
        if (pageJsonArray == null || pageJsonArray.length() == 0) {
            return;
        }
        // Types 81, 82 and 9999 keep the whole array as text in shareUrls instead of reading
        // picture data.
        if (msgType == 81 || msgType == 82) {
            shareUrls = pageJsonArray.toString();

        } else if (msgType == 9999) {
            this.shareUrls = pageJsonArray.toString();
        } else {
            // For other types only the first element is checked, and only originalFlag == 1
            // records an original image.
            JSONObject jsonObject = pageJsonArray.optJSONObject(0);
            if (jsonObject != null) {
                int originalFlag = jsonObject.optInt("originalFlag");
                if (originalFlag == 1) {
                    originalPath = jsonObject.optString("originalPath");
                    originalSize = jsonObject.optInt("originalSize");
                    // Registers a mapping from the formatted thumbnail URL (filePath) to the
                    // formatted original URL and size, so filePath must already be set when this
                    // runs.
                    OriginalPictureManager.getInstance().addPicturePath(
                            ImageUrlUtil.formatPictureUrl(filePath),
                            ImageUrlUtil.formatPictureUrl(originalPath), originalSize);
                }
            }
        }
    }


    public String getGiftData() {
        return shareUrls;
    }


    /**
     * return shareUrls
     */
    public ArrayList<ShareUrl> getShareList() {
        // Returns null when shareUrls is empty or not a JSON array, and a possibly empty list
        // otherwise; empty objects "{}" are skipped rather than turned into ShareUrl entries.
        if (StrUtil.isNotEmpty(shareUrls)) {
            try {
                JSONArray jsonArray = new JSONArray(shareUrls);
                ArrayList<ShareUrl> list = new ArrayList<ShareUrl>();
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.optJSONObject(i);
                    if (jsonObject.toString().equals("{}")) {
                        continue;
                    }
                    list.add(new ShareUrl(jsonObject));
                }
                return list;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Gives the other party's id: for a one-to-one chat (imGroupId 0) sent by the current account
     * 100 to account 200, it returns 200; if 200 sent it, it also returns 200. In a room, it
     * returns the sender.
     */
    public long getSingleChatUid() {
        if (imGroupId == 0) {
            if (fromAccount == LXApplication.getInstance().getAccountId()) {
                return toAccount;
            } else {
                return fromAccount;

            }
        } else {
            return fromAccount;
        }

    }

    /**
     * Types 81 and 82 and URLs are returned unchanged. Paths already under external storage are
     * kept whole, and other relative paths are prefixed and have "/opt" removed, as in toDB's
     * image branch.
     */
    private String formatFilePath() {
        if (getFileType() != 81) {
            if (getFileType() != 82) {
                if (StrUtil.isNotEmpty(getFilePath())) {
                    // The external-storage check comes before any "/opt" stripping, so a local
                    // file path is never altered.
                    if (getFilePath().startsWith(SDPATH)) {
                        return getFilePath();
                    }
                    if (!StrUtil.isUrl(getFilePath())) {
                        if (ImageUrlUtil.needAddUrlPrefix(getFilePath())) {
                            return Constants.DOMAIN + getFilePath().replace("/opt", "");
                        } else {
                            return getFilePath().replace("/opt", "");
                        }
                    }
                }
            }
        }
        return getFilePath();
    }

    public String getToAccountName() {
        return toAccountName;
    }

    public void setToAccountName(String toAccountName) {
        this.toAccountName = toAccountName;
    }

    public boolean isFromFaceChat() {
        return isFromFaceChat;
    }

    public void setFromFaceChat(boolean fromFaceChat) {
        isFromFaceChat = fromFaceChat;
    }

    public long getTransmitTargetAccountId() {
        return transmitTargetAccountId;
    }

    public void setTransmitTargetAccountId(long transmitTargetAccountId) {
        this.transmitTargetAccountId = transmitTargetAccountId;
    }

    public long getTransmitTargetImGroupId() {
        return transmitTargetImGroupId;
    }

    public void setTransmitTargetImGroupId(long transmitTargetImGroupId) {
        this.transmitTargetImGroupId = transmitTargetImGroupId;
    }

    public int getCreamFlag() {
        return creamFlag;
    }

    public void setCreamFlag(int creamFlag) {
        this.creamFlag = creamFlag;
    }

    /**
     * A locally cached contact remark for the sender takes priority over the nickname parsed from
     * the server profile.
     */
    public String getNickName() {
        String name = ContactRemarkHelper.getInstance().getRemarkFromCache(fromAccount);
        if (!TextUtils.isEmpty(name)) {
            return name;
        }
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getTopicJsonStr() {
        return topicJsonStr;
    }

    public void setTopicJsonStr(String topicJsonStr) {
        this.topicJsonStr = topicJsonStr;
    }

    /**
     * Reads the lower-case "srcroomid" key of extJson; an empty extJson gives 0.
     */
    public long getSrcRoomIdFromExtJson() {
        if (TextUtils.isEmpty(extJson)) {
            return 0;
        }
        return getExtJsonNode(null, "srcroomid", Long.class);
    }

    public int getCurLikeCount() {
        return curLikeCount;
    }

    public void setCurLikeCount(int curLikeCount) {
        this.curLikeCount = curLikeCount;
    }

    public int getCurLikeFlag() {
        return curLikeFlag;
    }

    public void setCurLikeFlag(int curLikeFlag) {
        this.curLikeFlag = curLikeFlag;
    }

    public long getTopicId() {
        return topicId;
    }

    public void setTopicId(long topicId) {
        this.topicId = topicId;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public boolean isInYourEyes() {
        return isInYourEyes;
    }

    public void setInYourEyes(boolean inYourEyes) {
        isInYourEyes = inYourEyes;
    }

    public boolean isHistoryMsg() {
        return isHistoryMsg;
    }

    public void setHistoryMsg(boolean historyMsg) {
        isHistoryMsg = historyMsg;
    }

    public boolean isHasNewComment() {
        return hasNewComment;
    }

    public void setHasNewComment(boolean hasNewComment) {
        this.hasNewComment = hasNewComment;
    }

    public boolean isInsertToDb() {
        return isInsertToDb;
    }

    public void setInsertToDb(boolean insertToDb) {
        isInsertToDb = insertToDb;
    }

    public boolean isNeedNotifyChange() {
        return needNotifyChange;
    }

    public void setNeedNotifyChange(boolean needNotifyChange) {
        this.needNotifyChange = needNotifyChange;
    }

    public int getPrivacy() {
        return privacy;
    }

    public void setPrivacy(int privacy) {
        this.privacy = privacy;
    }

    public boolean isRealTime() {
        return isRealTime;
    }

    public void setRealTime(boolean realTime) {
        isRealTime = realTime;
    }

    public long getSrcRoomId() {
        return srcRoomId;
    }

    public void setSrcRoomId(long srcRoomId) {
        this.srcRoomId = srcRoomId;
    }

    public int getReportDealType() {
        return reportDealType;
    }

    public void setReportDealType(int reportDealType) {
        this.reportDealType = reportDealType;
    }

    public int getReportCount() {
        return reportCount;
    }

    public void setReportCount(int reportCount) {
        this.reportCount = reportCount;
    }

    public boolean isUseOriginal() {
        return useOriginal;
    }

    public void setUseOriginal(boolean useOriginal) {
        this.useOriginal = useOriginal;
    }

    public long getAccountId() {
        return accountId;
    }

    public void setAccountId(long accountId) {
        this.accountId = accountId;
    }

    public int getIsMy() {
        return isMy;
    }

    public void setIsMy(int isMy) {
        this.isMy = isMy;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getImId() {
        return imId;
    }

    public void setImId(long imId) {
        this.imId = imId;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;

    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getFileImagePath() {
        return fileImagePath;
    }

    public void setFileImagePath(String fileImagePath) {
        this.fileImagePath = fileImagePath;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public int getFileSize() {
        return fileSize;
    }

    public void setFileSize(int fileSize) {
        this.fileSize = fileSize;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {

        this.status = status;

    }

    public int getFileType() {
        return fileType;
    }

    public void setFileType(int fileType) {
        this.fileType = fileType;
    }

    /**
     * The name comes only from fileType: 1 is jpg, 2 gif, 3 amr voice, 5 mp4 video, anything else
     * is empty. The fileName field set by the constructor or setter is not read here.
     */
    public String getFileName() {
        switch (getFileType()) {
            case 1:
                return "image.jpg";
            case 2:
                return "image.gif";
            case 3:
                return "voice.amr";
            case 5:
                return "video.mp4";
            default:
                return "";
        }
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public long getFromAccount() {
        return fromAccount;
    }

    public boolean isCunGanJoinSys() {
        return isCunGanJoinSys;
    }

    public void setCunGanJoinSys(boolean isCunGanJoinSys) {
        this.isCunGanJoinSys = isCunGanJoinSys;
    }

    public long getHomeId() {
        return homeId;
    }

    public void setHomeId(long homeId) {
        this.homeId = homeId;
    }

    public void setFromAccount(long fromAccount) {
        this.fromAccount = fromAccount;
    }

    public long getFileTime() {
        return fileTime;
    }

    public void setFileTime(long fileTime) {
        this.fileTime = fileTime;
    }

    public long getToAccount() {
        return toAccount;
    }

    public void setToAccount(long toAccount) {
        this.toAccount = toAccount;
    }

    public long getDate() {
        return date;
    }

    public boolean isStrangerChat() {
        return false;
    }

    public void setDate(long date) {
        this.date = date;
    }

    public long getGroupId() {
        return groupId;
    }

    public void setGroupId(long groupId) {
        this.groupId = groupId;
    }

    public long getImGroupId() {
        return imGroupId;
    }

    public void setImGroupId(long imGroupId) {
        this.imGroupId = imGroupId;
    }

    public String getImGroupName() {
        return imGroupName;
    }

    public void setImGroupName(String imGroupName) {
        this.imGroupName = imGroupName;
    }

    public String getFromAccountName() {
        // Anonymous messages show the anonymousjson node's name, or "匿名" when it has none.
        // Otherwise the remark or nickname comes first, and the raw sender name is the last
        // fallback.
        if (hasHideNameFlag()) {
            String anonymousName = JsonUtil.opt(JsonUtil.opt(extJson, "anonymousjson", JSONObject.class), "name", String.class);
            if (TextUtils.isEmpty(anonymousName)) {
                anonymousName = "匿名";
            }
            return anonymousName;
        }
        String name = getNickName();
        if (!TextUtils.isEmpty(name)) {
            return name;
        }
        return fromAccountName;
    }

    public void setFromAccountName(String fromAccountName) {
        this.fromAccountName = fromAccountName;
    }

    /**
     * Falls back to the display field when no real name was recorded, e.g. for rows rebuilt from
     * the database.
     */
    public String getFromAccountRealName() {
        if (TextUtils.isEmpty(fromAccountRealName)) {
            return fromAccountName;
        }
        return fromAccountRealName;
    }

    public void setFromAccountRealName(String fromAccountRealName) {
        this.fromAccountRealName = fromAccountRealName;
    }

    public long getImGroupNum() {
        return imGroupNum;
    }

    public void setImGroupNum(long imGroupNum) {
        this.imGroupNum = imGroupNum;
    }

    public String getShareUrls() {
        return shareUrls;
    }

    public void setShareUrls(String shareUrls) {
        this.shareUrls = shareUrls;
    }

    public long getOrganizationId() {
        return organizationId;
    }

    public void setOrganizationId(long organizationId) {
        this.organizationId = organizationId;
    }

    public String getTempFilePath() {
        return tempFilePath;
    }

    public void setTempFilePath(String tempFilePath) {
        this.tempFilePath = tempFilePath;
    }

    public String getTempFilePathOri() {
        return tempFilePathOri;
    }

    public void setTempFilePathOri(String tempFilePathOri) {
        this.tempFilePathOri = tempFilePathOri;
    }

    public String getFromAccountLogo() {
        return fromAccountLogo;
    }

    public void setFromAccountLogo(String fromAccountLogo) {
        this.fromAccountLogo = fromAccountLogo;
    }

    public int getFromAccountGender() {
        return fromAccountGender;
    }

    public void setFromAccountGender(int fromAccountGender) {
        this.fromAccountGender = fromAccountGender;
    }

    public int getSendSource() {
        return sendSource;
    }

    public void setSendSource(int sendSource) {
        this.sendSource = sendSource;
    }

    public boolean isSendToNet() {
        return isSendToNet;
    }

    public void setSendToNet(boolean sendToNet) {
        isSendToNet = sendToNet;
    }

    public boolean isSelectedInIMEditMode() {
        return isSelectedInIMEditMode;
    }

    public void setSelectedInIMEditMode(boolean selectedInIMEditMode) {
        isSelectedInIMEditMode = selectedInIMEditMode;
    }

    /**
     * Flips the multi-select mark used when choosing messages to forward or save.
     */
    public void changeSelectedInIMEditMode() {
        isSelectedInIMEditMode = !isSelectedInIMEditMode;
    }

    public void setStrangerChat(boolean strangerChat) {
        isStrangerChat = strangerChat;
        isStrangerChat = false;
    }

    /**
     * Any failure, including an empty or invalid extJson, a missing key or a non-boolean value,
     * defaults to true, so messages without the flag count as needing upload.
     */
    public boolean isNeedToUpload() {
        try {
            JSONObject jsonObject = new JSONObject(extJson);
            return jsonObject.getBoolean("isNeedToUpload");
        } catch (Exception e) {
            return true;
        }
    }

    /**
     * Read-modify-write of extJson. An empty extJson starts a new object, and an unparsable one
     * makes the exception swallowed, leaving extJson unchanged.
     */
    public void setNeedToUpload(boolean isNeedToUpload) {
        try {
            JSONObject jsonObject;
            if (TextUtils.isEmpty(extJson)) {
                jsonObject = new JSONObject();
            } else {
                jsonObject = new JSONObject(extJson);
            }
            jsonObject.put("isNeedToUpload", isNeedToUpload);
            extJson = jsonObject.toString();
        } catch (Exception e) {
        }
    }

    public int getRoomType() {
        return roomType;
    }

    public void setRoomType(int roomType) {
        this.roomType = roomType;
    }

    public long getDiscussId() {
        return discussId;
    }

    public void setDiscussId(long discussId) {
        this.discussId = discussId;
    }

    public long getCommentId() {
        return commentId;
    }

    public void setCommentId(long commentId) {
        this.commentId = commentId;
    }

    public int getCommentType() {
        return commentType;
    }

    public void setCommentType(int commentType) {
        this.commentType = commentType;
    }

    public String getExtJson() {
        return extJson;
    }

    public void setExtJson(String extJson) {
        this.extJson = extJson;
    }

    /**
     * Same read-modify-write as setNeedToUpload, setting isClicked to true; setUnclicked below
     * writes false the same way.
     */
    public void setClicked() {
        try {
            JSONObject jsonObject;
            if (TextUtils.isEmpty(extJson)) {
                jsonObject = new JSONObject();
            } else {
                jsonObject = new JSONObject(extJson);
            }
            jsonObject.put("isClicked", true);
            extJson = jsonObject.toString();
        } catch (Exception e) {
        }
    }

    public void setUnclicked() {
        try {
            JSONObject jsonObject;
            if (TextUtils.isEmpty(extJson)) {
                jsonObject = new JSONObject();
            } else {
                jsonObject = new JSONObject(extJson);
            }
            jsonObject.put("isClicked", false);
            extJson = jsonObject.toString();
        } catch (Exception e) {
        }
    }

    /**
     * Defaults to false when extJson is empty, invalid or lacks a boolean isClicked.
     */
    public boolean isClicked() {
        boolean isClicked;
        try {
            JSONObject jsonObject = new JSONObject(extJson);
            isClicked = jsonObject.getBoolean("isClicked");
        } catch (Exception e) {
            isClicked = false;
        }
        return isClicked;
    }

    /**
     * Returns -1 when extJson is empty, unparsable or has no imWithGift object (the null object's
     * exception is caught); an imWithGift without "type" gives 0.
     */
    public int getGiftType() {
        if (TextUtils.isEmpty(extJson)) {
            return -1;
        }
        try {
            JSONObject jsonObject = (new JSONObject(extJson)).optJSONObject("imWithGift");
            return jsonObject.optInt("type");
        } catch (Exception e) {
            return -1;
        }
    }

    /**
     * Strips "/opt" from giftLogo before formatting it as a picture URL; any parse failure or
     * missing imWithGift returns null.
     */
    public String getGiftImg() {
        try {
            JSONObject jsonObject = (new JSONObject(extJson)).optJSONObject("imWithGift");
            String giftImage = jsonObject.optString("giftLogo").replace("/opt", "");
            giftImage = ImageUrlUtil.formatPictureUrl(giftImage);
            return giftImage;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Only the presence of an anonymousjson object inside extJson counts; the separate anonymous
     * int field is not consulted.
     */
    public boolean hasHideNameFlag() {
        if (!TextUtils.isEmpty(extJson)) {
            try {
                JSONObject jsonObject = (new JSONObject(extJson)).optJSONObject("anonymousjson");
                if (jsonObject != null) {
                    return true;
                }
            } catch (Exception e) {
            }
        }
        return false;
    }

    /**
     * 服务器下发匿名返回值。1匿名 0不匿名
     */
    public void setHideNameFlag(int anonymous) {
        // Stores only the int field; it does not touch extJson, so it has no effect on
        // hasHideNameFlag() or the displayed sender name.
        this.anonymous = anonymous;
    }

    /**
     * 服务器下发匿名标记。1匿名 0不匿名
     */
    public int getHideNameFlag() {
        return anonymous;
    }

    public void setQuote(long quoteImId) {
        this.quoteImId = quoteImId;
    }

    public long getQuote() {
        return quoteImId;
    }

    /**
     * Empty input is ignored, so an existing value is kept.
     */
    public void setNotifyAtIds(String at) {
        if (TextUtils.isEmpty(at)) {
            return;
        }
        this.at = at;
    }

    public String getNotifyAtIds() {
        return at;
    }

    public boolean isSendExtJson() {
        return isSendExtJson;
    }

    public void setSendExtJson(boolean isSendExtJson) {
        this.isSendExtJson = isSendExtJson;
    }

    /**
     * With a parent, the node is read from the parent object inside extJson; without one, from
     * extJson itself. Both go through JsonUtil.opt, and exceptions are printed and turn into null.
     */
    public <T> T getExtJsonNode(String parent, String nodeName, Class<T> clazz) {
        try {
            if (!TextUtils.isEmpty(parent)) {
                JSONObject json = JsonUtil.opt(extJson, parent, JSONObject.class);
                return JsonUtil.opt(json, nodeName, clazz);
            } else {
                return JsonUtil.opt(extJson, nodeName, clazz);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Reads only a direct key of the top-level object or of the named parent object. The value is
     * returned as stored with an unchecked cast, so clazz only fixes the compile-time type and
     * does no conversion.
     */
    public <T> T getExtJsonNodeNoRecursion(String parent, String nodeName, Class<T> clazz) {
        try {
            if (!TextUtils.isEmpty(parent)) {
                JSONObject json = JsonUtil.opt(extJson, parent, JSONObject.class);
                if (json == null) {
                    return null;
                }
                Object object = json.opt(nodeName);
                return (T) object;
            } else {
                // An empty or invalid extJson makes the JSONObject constructor throw, which is
                // caught and yields null; the JSON constructor checks for an empty extJson before
                // calling this.
                JSONObject jsonObject = new JSONObject(extJson);
                Object object = jsonObject.opt(nodeName);
                return (T) object;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * A long argument selects this overload, so ids are stored as JSON numbers; as with the other
     * extJson writers, an unparsable extJson makes the exception swallowed and leaves it
     * unchanged.
     */
    public void addExtJsonNode(String key, long id) {
        try {
            JSONObject json;
            if (TextUtils.isEmpty(extJson)) {
                json = new JSONObject();
            } else {
                json = new JSONObject(extJson);
            }
            json.put(key, id);
            extJson = json.toString();
        } catch (Exception e) {
        }
    }

    /**
     * Stores any value accepted by JSONObject.put under the key, replacing an earlier value for
     * that key.
     */
    public void addExtJsonNode(String key, Object o) {
        try {
            JSONObject json;
            if (TextUtils.isEmpty(extJson)) {
                json = new JSONObject();
            } else {
                json = new JSONObject(extJson);
            }
            json.put(key, o);
            extJson = json.toString();
        } catch (Exception e) {
        }
    }


    /**
     * Stores a nested object rather than its string form, so getExtJsonNode can later read inside
     * it by using the key as parent.
     */
    public void addExtJsonNode(String key, JSONObject jsonObject) {
        try {
            JSONObject json;
            if (TextUtils.isEmpty(extJson)) {
                json = new JSONObject();
            } else {
                json = new JSONObject(extJson);
            }
            json.put(key, jsonObject);
            extJson = json.toString();
        } catch (Exception e) {
        }
    }

    public int getSearchCount() {
        return searchCount;
    }

    public void setSearchCount(int searchCount) {
        this.searchCount = searchCount;
    }

    public int getCurCommentCount() {
        return curCommentCount;
    }

    public void setCurCommentCount(int curCommentCount) {
        this.curCommentCount = curCommentCount;
    }

    public int getCurUnderCount() {
        return curUnderCount;
    }

    public void setCurUnderCount(int curUnderCount) {
        this.curUnderCount = curUnderCount;
    }

    public boolean isLocalSend() {
        return isLocalSend;
    }

    public void setLocalSend(boolean localSend) {
        isLocalSend = localSend;
    }

    public String getTitleStr() {
        return titleStr;
    }

    public void setTitleStr(String titleStr) {
        this.titleStr = titleStr;
    }

    @Override
    public String toString() {
        // Lists only a subset of the fields, enough to identify the message, its media and its
        // sender in logs.
        return "IM{" +
                "accountId=" + accountId +
                ", useOriginal=" + useOriginal +
                ", id=" + id +
                ", imId=" + imId +
                ", msg='" + msg + '\'' +
                ", type=" + type +
                ", fileImagePath='" + fileImagePath + '\'' +
                ", filePath='" + filePath + '\'' +
                ", fileSize=" + fileSize +
                ", status=" + status +
                ", date=" + date +
                ", fileType=" + fileType +
                ", fileName='" + fileName + '\'' +
                ", fromAccount=" + fromAccount +

                ", fileTime=" + fileTime +
                ", toAccount=" + toAccount +
                ", groupId=" + groupId +
                ", imGroupId=" + imGroupId +
                ", imGroupName='" + imGroupName + '\'' +
                ", fromAccountName='" + fromAccountName + '\'' +
                ", fromAccountLogo='" + fromAccountLogo + '\'' +
                ", fromAccountGender=" + fromAccountGender +
                ", imGroupNum=" + imGroupNum +
                ", shareUrls='" + shareUrls + '\'' +
                ", organizationId=" + organizationId +
                ", roomType=" + roomType +

                ", extJson='" + extJson + '\'' +


                ", sendSource=" + sendSource +
                ", tempFilePath='" + tempFilePath + '\'' +
                ", originalPath='" + originalPath + '\'' +
                ", originalSize=" + originalSize +
                ", isSendToNet=" + isSendToNet +
                ", isSelectedInIMEditMode=" + isSelectedInIMEditMode +
                ", searchCount=" + searchCount +
                ", isMy=" + isMy +
                '}';
    }

    /********************* 语音转文字 *****************************/


    @Override
    public boolean canTranslate() {
        // Only voice messages (type 3) with a local audio file qualify, since
        // getLocalVoiceFilePath() hands that file to the translator.
        boolean b = getFileType() == 3 && !TextUtils.isEmpty(getTempFilePath());
        if (b) {
            // An earlier silent result ("[什么都没有听到]") still counts as untranslated, so it can be
            // tried again; any other non-empty text blocks retranslation.
            return TextUtils.isEmpty(getMsg()) || getMsg().equals("[什么都没有听到]");
        }
        return false;
    }

    @Override
    public String getLocalVoiceFilePath() {
        return getTempFilePath();
    }

    @Override
    public boolean checkSameModel(IVoiceTranslationModel model) {
        // Matches by server id when this message has one, for example both 500. If this imId is 0
        // or they differ, it falls back to the local row id, and that must also be non-zero.
        if (!(model instanceof IM)) {
            return false;
        } else if (getImId() != 0 && getImId() == ((IM) model).getImId()) {
            return true;
        } else {
            return getId() != 0 && getId() == ((IM) model).getId();
        }
    }

    @Override
    public String getTempVoiceTranslateText() {
        return tempVoiceTranslateText;
    }

    @Override
    public void setTempVoiceTranslateText(String tempVoiceTranslateText) {
        this.tempVoiceTranslateText = tempVoiceTranslateText;
    }

    @Override
    public void dealTranslateResult(boolean isSilence, @Nullable String text) {
        // An empty result caused by silence becomes the placeholder text; any other empty result
        // is logged and stored as "", which keeps canTranslate() true.
        if (TextUtils.isEmpty(text) && isSilence) {
            text = "[什么都没有听到]";
        }
        if (TextUtils.isEmpty(text)) {
            text = "";
            LoggerUtil.show("语音转文字失败");
        }
        reWriteVoiceTranslateMsgToDb(text);
    }

    public void reWriteVoiceTranslateMsgToDb(String msg) {
        // Normalises null to "" so the in-memory msg and the stored column never receive null.
        if (TextUtils.isEmpty(msg)) {
            msg = "";
        }
        setMsg(msg);
        ContentValues values = new ContentValues();
        values.put("msg", msg);
        // Rows with a server id are matched by imid, so every local row with that imid is updated;
        // unsent messages (imId 0) are matched by the local _id instead.
        if (getImId() > 0) {
            LXApplication.getInstance().getContentResolver().update(IMColum.getContentUri(LXApplication.getInstance()), values,
                    "imid = ? ", new String[]{getImId() + ""});
        } else {
            LXApplication.getInstance().getContentResolver().update(IMColum.getContentUri(LXApplication.getInstance()), values,
                    "_id = ? ", new String[]{getId() + ""});
        }

    }

    private long parseFileTime(long time) {
        return time;
    }
}
