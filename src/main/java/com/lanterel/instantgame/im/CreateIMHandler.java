/*
 * Turns one chat message, held in t, into a local record, an uploaded file and a server post, and
 * writes the server's answer back into the message and message-group content providers.
 * insertObjToList stores the message and copies the new row id into t. sendError and the update
 * branch of sendCompleTe both select rows by that id, so the insert must come first. uploadToNet
 * uploads attached files synchronously and rewrites t's paths. sendToNet posts the message through
 * pushImToNet, and sendCompleTe applies a JSON answer. Refreshes go out as a broadcast or as
 * EventBus intents.
 */
package com.lanterel.instantgame.im;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import basic.common.config.Constants;
import basic.common.controller.UploadEntityManager;
import basic.common.creationfactory.CreationFactory;
import basic.common.creationfactory.ICreation;
import basic.common.http.HttpParameters;
import basic.common.http.HttpUtil;
import basic.common.http.IHttpResponseListener;
import basic.common.log.LoggerUtil;
import basic.common.util.ImageUrlUtil;
import basic.common.util.IncomingIMUpdateDbHelper;
import basic.common.util.JsonUtil;
import basic.common.util.LXUtil;
import basic.common.util.StrUtil;
import basic.common.widget.application.LXApplication;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import io.github.lizhangqu.coreprogress.ProgressUIListener;

import java.io.File;
import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

/**
 * The message being worked on is the inherited field t; every method here reads or mutates that
 * one object.
 */
public class CreateIMHandler extends ICreation<IM> {
    public static final String TAG = "im";
    /**
     * Used for content resolver updates, broadcasts and toasts; the toast paths cast it to
     * Activity, so it must be an Activity whenever a toast can be shown.
     */
    private Context context;

    public CreateIMHandler(Context context, IM im) {
        super(im);
        this.context = context;
    }

    public void updateListView() {
        // A global broadcast, unlike the EventBus posts elsewhere in this class, so any receiver
        // registered for this action string is woken.
        context.sendBroadcast(new Intent("com.lianxi.action.send.im.net"));
    }

    public void updateListViewAfterNet() {
        updateListView();
    }

    // 本地入库后刷新聊天列表（游标随 provider 的通知重新查询，这里让列表立即重绘）
    public void updateListViewAfterLocal() {
        // Posts only for messages flagged to notify, so silent messages leave the chat list
        // untouched.
        if (this.t.isNeedNotifyChange()) {
            EventBus.getDefault().post(new Intent("com.lianxi.action.send.im.data.set.change"));
        }
    }

    public boolean needUpload() {
        // validNeedUpload is evaluated twice, once for the log and once for the result; only a
        // count above zero means an upload is needed.
        LoggerUtil.d("im", "needUpload =" + IMHandler.validNeedUpload(context, t));
        return IMHandler.validNeedUpload(context, t) > 0;
    }

    /**
     * When the message needs an upload, routeId replaces its file path before posting. Returns
     * false without any request when t is not marked for sending, otherwise returns whatever
     * pushImToNet returns.
     */
    public boolean sendToNet(String routeId, IHttpResponseListener listener) {
        LoggerUtil.d("im", "sendToNet t.isNeedToUpload()=" + this.t.isNeedToUpload() + ",t.isSendToNet()=" + this.t.isSendToNet());
        if (this.t.isNeedToUpload()) {
            this.t.setFilePath(routeId);
        }

        if (this.t.isSendToNet()) {
            return this.pushImToNet(this.context, this.t, listener);
        } else {
            return false;
        }
    }

    /**
     * Applies a JSON send result. ok with a positive chatId records success, ok with chatId zero
     * or less shows a toast and marks failure, and ok false goes to sendError(resp). Any exception
     * while reading the answer also marks the row failed.
     */
    public void sendCompleTe(String res) {
        try {
            JSONObject resp = new JSONObject(res);
            boolean ok = JsonUtil.opt(resp, "ok", Boolean.class);
            String msg = JsonUtil.opt(resp, "msg", String.class);
            if (ok) {
                long chatId = JsonUtil.opt(resp, "chatId", Long.class);
                if (chatId > 0L) {
                    long createTime = JsonUtil.opt(resp, "createTime", Long.class);
                    ContentValues cValue;
                    // A message that was never written locally is completed with the server time
                    // and chatId and handed to IncomingIMUpdateDbHelper, instead of updating a row
                    // that does not exist.
                    if (!this.t.isInsertToDb()) {
                        this.t.setDate(createTime);
                        this.t.setImId(chatId);
                        IncomingIMUpdateDbHelper.getInstance().incomingIm(this.t);
                        if (this.t.isNeedNotifyChange()) {
                            EventBus.getDefault().post(new Intent("com.lianxi.action.send.im.data.set.change"));
                        }

                    } else {
                        cValue = new ContentValues();
                        if (!this.t.isNeedNotifyChange()) {
                            cValue.put("ext_3", 0);
                        }
                        this.t.getDate();
                        // The server time must be in t before LastIMTimeMemory reads it, or the
                        // remembered last time would be the local send time.
                        this.t.setDate(createTime);
                        LastIMTimeMemory.updateLastIMTime(this.t);
                        cValue.put("status", 1);
                        // This group update runs while cValue holds only status and maybe ext_3.
                        // The keys added below are meant for the message row only and would
                        // otherwise also be written to the group row.
                        this.context.getContentResolver().update(IMGroupColum.getContentUri(this.context), cValue, "_id = ? ", new String[]{"" + this.t.getGroupId()});
                        cValue.put("imid", chatId);
                        if (this.t.getFileType() == 1 || this.t.getFileType() == 5 || this.t.getFileType() == 3) {
                            if (!ImageUrlUtil.isLocalPath(this.t.getFilePath())) {
                                String fileStr = this.t.getFilePath();
                                cValue.put("filepath", fileStr != null && fileStr.startsWith(Constants.webDomain) ? fileStr.replace(Constants.webDomain, "/") : fileStr);
                                String filePathStr = this.t.getFileImagePath();
                                if (filePathStr != null && filePathStr.startsWith(Constants.webDomain)) {
                                    filePathStr = filePathStr.replace(Constants.webDomain, "/");
                                }

                                // An empty image path is not written, so the existing
                                // fileimagepath column keeps its value.
                                if (!TextUtils.isEmpty(filePathStr)) {
                                    cValue.put("fileimagepath", filePathStr);
                                }
                            }
                        }

                        cValue.put("date", createTime);
                        if (this.t.getFileType() == 12) {
                            // For file type 12 the stored extJson comes from the server's data
                            // object parsed as an IM, not from the local message.
                            JSONObject dataObj = resp.optJSONObject("data");
                            IM im = new IM(dataObj);
                            String extJson = im.getExtJson();
                            cValue.put("extJson", extJson);
                        }

                        // The message row receives the accumulated cValue: status 1, imid, date,
                        // any relative paths, any extJson, and ext_3 when notification is off.
                        this.context.getContentResolver().update(IMColum.getContentUri(this.context), cValue, "_id = ? ", new String[]{"" + this.t.getId()});
                        // A separate set of values for the group row, so the message-only columns
                        // above cannot leak into it.
                        ContentValues cValsue = new ContentValues();
                        if (!this.t.isNeedNotifyChange()) {
                            cValsue.put("ext_3", 0);
                        }

                        cValsue.put("mtype", 0);
                        String formatedMsgStr = IMConstantsType.msgFormat(this.t);
                        // The group's preview text and latest time change only when the message
                        // formats to non-empty text; otherwise the group row keeps its old
                        // preview.
                        if (StrUtil.isNotEmpty(formatedMsgStr)) {
                            cValsue.put("msg", formatedMsgStr);
                            cValsue.put("latesttime", createTime);
                            this.context.getContentResolver().update(IMGroupColum.getContentUri(this.context), cValsue, "_id = ? ", new String[]{"" + this.t.getGroupId()});
                        }
                    }
                } else {
                    // The cast requires an Activity context; a failure here falls into the catch,
                    // which marks the row failed again.
                    LoggerUtil.showSimplyToastMakeSureOnUIThread((Activity)this.context, "发送失败，未知错误", 0);
                    this.sendError();
                }
            } else {
                this.sendError(resp);
            }
        } catch (Exception e) {
            this.sendError();
            ThrowableExtension.printStackTrace(e);
        }

    }

    /**
     * Sets status -1 on the message row whose _id is t.getId(), so the id must already be set by
     * insertObjToList.
     */
    private void sendError() {
        ContentValues cValue = new ContentValues();
        cValue.put("status", -1);
        this.context.getContentResolver().update(IMColum.getContentUri(this.context), cValue, "_id = ? ", new String[]{"" + this.t.getId()});
    }

    /**
     * Always marks the row failed first, then reacts to the server's code; codes other than -9 and
     * -7 show the server message as a toast.
     */
    private void sendError(JSONObject resp) {
        this.sendError();
        int code = JsonUtil.opt(resp, "code", Integer.class);
        String msg = JsonUtil.opt(resp, "msg", String.class);
        // Posts an intent carrying the server reason, the server time and the recipient account id
        // for listeners on that action.
        if (code == -9) {
            long createTime = JsonUtil.opt(resp, "createTime", Long.class);
            long toAccountId = this.t.getToAccount();
            Intent intent = new Intent("com.lianxi.action.ACTION_SINGLE_TALK_IM_BLOCKED_BY_OTHERS");
            intent.putExtra("reason", msg);
            intent.putExtra("createTime", createTime);
            intent.putExtra("toAccountId", toAccountId);
            EventBus.getDefault().post(intent);
        } else if (code == -7) {
            long createTime = JsonUtil.opt(resp, "createTime", Long.class);
            // A missing or zero server time falls back to the device clock so the inserted system
            // message still has a timestamp.
            if (createTime == 0L) {
                createTime = System.currentTimeMillis();
            }

            String tip = "";
            // With no recipient name the notice starts directly with the fixed text.
            if (!TextUtils.isEmpty(this.t.getToAccountName())) {
                tip = this.t.getToAccountName();
            }

            tip = tip + "开启了朋友验证，你还不是他（她）的朋友，请先发送朋友验证请求，对方验证通过后，才能聊天。发送朋友验证";
            IMHandler.createAndInsertSystemIMByToAccountId(this.context, this.t.getToAccount(), tip, createTime);
        } else if (code == -10) {
            // For group messages, one fixed word in the server text is swapped for another before
            // the toast.
            if (this.t.getImGroupId() > 0L) {
                msg = msg.replace("嘉宾", "成员");
            }

            LoggerUtil.showSimplyToastMakeSureOnUIThread((Activity)this.context, msg, 0);
        } else {
            LoggerUtil.showSimplyToastMakeSureOnUIThread((Activity)this.context, msg, 0);
        }

    }

    public void updateObjToList() {
    }

    public void insertObjToList() {
        // insertToDB's result is the new row id; zero or less means no row was created.
        long incomingId = IMHandler.insertToDB(this.context, this.t);
        // File types 1 and 5 register an upload entry with an empty URL when the insert succeeded
        // and the file is not yet on the server, either empty or a local path. The list refresh is
        // posted for these types even when the insert failed.
        if (this.t.getFileType() == 1 || this.t.getFileType() == 5) {
            if (incomingId > 0L && (TextUtils.isEmpty(this.t.getFilePath()) || ImageUrlUtil.isLocalPath(this.t.getFilePath()))) {
                UploadEntityManager.getInstance().startUpload(incomingId, "");
            }

            EventBus.getDefault().post(new Intent("HallIMListController_INTENT_ACTION_NOTIFY_DATASET_CHANGE_ONLY_NOTIFY"));
        }

        // A failed insert leaves t's previous id unchanged rather than overwriting it with zero or
        // a negative value.
        if (incomingId > 0L) {
            this.t.setId(incomingId);
        }

    }

    public void saveLocalFileList(ArrayList<IM> arrayList) {
    }

    /**
     * Returns null; callers must not iterate the result.
     */
    public ArrayList<IM> getLocalFileList() {
        return null;
    }

    public boolean pushImToNet(Context context, IM im, IHttpResponseListener mHttpResponseListener) {
        // Messages in status -4 are never posted, and false tells sendToNet's caller no request
        // was made.
        if (im.getStatus() == -4) {
            return false;
        } else {
            HttpParameters entity = new HttpParameters();
            entity.append("spaceId", 5);
            // A positive group id posts to the group with receiver 0. A zero group id posts to the
            // single recipient with homeId 0. A negative group id appends neither field.
            if (im.getImGroupId() > 0L) {
                entity.append("homeId", im.getImGroupId());
                entity.append("receiverAccountId", 0);
            } else if (im.getImGroupId() == 0L) {
                entity.append("receiverAccountId", im.getToAccount());
                entity.append("homeId", 0);
                boolean isSystemAccount = LXUtil.isServiceAccount(im.getToAccount());
            }

            entity.append("roomType", im.getRoomType());
            entity.append("content", im.getMsg());
            entity.append("fileType", im.getFileType());
            entity.append("fileTime", im.getFileTime());
            entity.append("filePath", im.getFilePath());
            // The second file path is sent only for file type 5, and only when it is non-empty.
            if (!TextUtils.isEmpty(im.getFileImagePath()) && im.getFileType() == 5) {
                entity.append("fileImagePath", im.getFileImagePath());
            }

            if (im.isUseOriginal()) {
                entity.append("originalFlag", 1);
            }

            // For file types 2 and 1, ext is the clientJson object inside extJson. If extJson is
            // missing, invalid or lacks that object, the exception is swallowed and no ext is
            // sent.
            if (im.getFileType() == 2 || im.getFileType() == 1) {
                try {
                    String extjStr = im.getExtJson();
                    JSONObject jsonObject = JsonUtil.opt(extjStr, "clientJson", JSONObject.class);
                    entity.append("ext", jsonObject.toString());
                } catch (Exception e) {
                    ;
                }
            }

            // Here ext is the clientJson object when extJson contains one, otherwise the whole
            // extJson string. Unparsable extJson again leaves ext out.
            if (im.isSendExtJson() || im.getFileType() == 15 || im.getFileType() == 13) {
                try {
                    String extjStr = im.getExtJson();
                    JSONObject jsonObject = new JSONObject(extjStr);
                    if (jsonObject.has("clientJson")) {
                        entity.append("ext", jsonObject.getJSONObject("clientJson").toString());
                    } else {
                        entity.append("ext", extjStr.toString());
                    }
                } catch (Exception e) {
                    ;
                }
            }

            entity.append("anonymous", im.getHideNameFlag());
            entity.append("parentId", im.getQuote());
            if (!TextUtils.isEmpty(im.getNotifyAtIds())) {
                entity.append("at", im.getNotifyAtIds());
            }

            entity.append("discussid", im.getDiscussId());
            // With no source room, the message's own group id is used. For example, srcRoomId 0
            // and imGroupId 77 send srcroomid 77.
            entity.append("srcroomid", im.getSrcRoomId() == 0L ? im.getImGroupId() : im.getSrcRoomId());
            entity.append("srcdiscussid", im.getDiscussId());
            if (im.getTopicId() > 0L) {
                entity.append("topicId", im.getTopicId());
            }

            // True only means the request was issued. Its outcome reaches mHttpResponseListener,
            // not this return value.
            HttpUtil.doPost(IMHandler.sendIMURL, entity, mHttpResponseListener);
            return true;
        }
    }

    /**
     * Maps the message file type to the server upload type. Types 1, 2 and 3 pass through
     * unchanged, 5 becomes 4, and anything else defaults to 1. For example, file type 5 yields
     * "&uploadType=4".
     */
    private String createUploadUrl() {
        int fileType;
        if (this.t.getFileType() == 1) {
            fileType = 1;
        } else if (this.t.getFileType() == 3) {
            fileType = 3;
        } else if (this.t.getFileType() == 2) {
            fileType = 2;
        } else if (this.t.getFileType() == 5) {
            fileType = 4;
        } else {
            fileType = 1;
        }

        // The token travels as apiCode in the query string, so the URL is built separately from
        // the logged one below.
        String url = CreationFactory.IMUPLOADURL + "?apiCode=" + LXApplication.getInstance().getToken() + "&uploadType=" + fileType + "&originalFlag=1&uploadModule=1";
        // the token is left out of the log
        LoggerUtil.d("IM上传", "上传URL -- " + CreationFactory.IMUPLOADURL + "?uploadType=" + fileType + "&originalFlag=1&uploadModule=1");
        return url;
    }

    /**
     * Registers the upload with UploadEntityManager, then blocks the calling thread while the file
     * uploads. Returns the server path of the main file, or "" on any failure.
     */
    public String uploadToNet() {
        String filePathJson = "";
        String filePathJsonTiny = "";
        long uid = LXApplication.getInstance().getAccountId();
        final long id = this.t.getId();
        String uploadUrl = this.createUploadUrl();
        UploadEntityManager.getInstance().startUpload(id, uploadUrl);

        try {
            LoggerUtil.d("IM上传", "文件长度 -- " + (new File(this.t.getFilePath())).length() + " 字节    路径 -- " + this.t.getFilePath());
            filePathJson = HttpUtil.uploadFileSynchronized(uploadUrl, this.t.getFilePath(), new ProgressUIListener() {
                public void onUIProgressChanged(long numBytes, long total, float percent, float speed) {
                    // Progress arrives as a fraction and is stored as a whole percent. For
                    // example, percent 0.37 becomes 37.
                    UploadEntityManager.getInstance().updateUploadProgress(id, (int)(percent * 100.0F));
                }

                public void onUIProgressFinish() {
                    super.onUIProgressFinish();
                    UploadEntityManager.getInstance().endUpload(id);
                }
            });
            if (this.t.getFileType() == 5) {
                LoggerUtil.d("IM上传", "视频缩略图 文件长度 -- " + (new File(this.t.getFileImagePath())).length() + " 字节    路径 -- " + this.t.getFilePath());
                // For file type 5, the second file from getFileImagePath is uploaded as upload
                // type 1 with no progress reporting.
                filePathJsonTiny = HttpUtil.uploadFileSynchronized(getUploadFileUrl(1), this.t.getFileImagePath(), (ProgressUIListener)null);
            }
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        } catch (OutOfMemoryError e) {
            ThrowableExtension.printStackTrace(e);
        }

        // The response's filePath field is read, with a null response or field treated as "", then
        // trimmed.
        String imId = JsonUtil.opt(filePathJson == null ? "" : filePathJson, "filePath", String.class);
        imId = (imId == null ? "" : imId).trim();
        String videoImId = imId;
        String videoThumbUploadPath = "";
        LoggerUtil.d("im", "IMHandler sendImToNet im upload file uploadPath = " + imId);
        if (this.t.getFileType() == 5) {
            videoThumbUploadPath = JsonUtil.opt(filePathJsonTiny == null ? "" : filePathJsonTiny, "filePath", String.class);
            videoThumbUploadPath = videoThumbUploadPath == null ? "" : videoThumbUploadPath;
            videoThumbUploadPath = videoThumbUploadPath.trim();
            LoggerUtil.d("im", "视频的缩略图 videoThumbUploadPath = " + videoThumbUploadPath);
        }

        if (StrUtil.isEmpty(imId)) {
            return "";
        } else {
            // a numeric answer is an error code, anything else is the uploaded path
            try {
                long errorCode = Long.parseLong(imId);
                if (errorCode <= 0L) {
                    LoggerUtil.e("im", "IMHandler sendImToNet im upload file failed with ERROR CODE " + errorCode);
                    return "";
                } else {
                    return "";
                }
            } catch (Exception e) {
                videoImId = videoImId.replace("/opt", "");
                videoImId = videoImId.trim();
                this.t.setFilePath(videoImId);
                // If the second upload failed, its path is "" and t's file image path is cleared
                // to "".
                if (this.t.getFileType() == 5) {
                    videoThumbUploadPath = videoThumbUploadPath.replace("/opt", "");
                    videoThumbUploadPath = videoThumbUploadPath.trim();
                    this.t.setFileImagePath(videoThumbUploadPath);
                }

                return videoImId;
            }
        }
    }

    /**
     * Builds the same upload URL as createUploadUrl, but with a caller-chosen upload type and no
     * mapping; the token is included as apiCode.
     */
    public static String getUploadFileUrl(int type) {
        String url = CreationFactory.IMUPLOADURL + "?apiCode=" + LXApplication.getInstance().getToken() + "&uploadType=" + type + "&originalFlag=1&uploadModule=1";
        return url;
    }

    public void afterCreate() {
    }

    public void preCreate() {
    }
}
