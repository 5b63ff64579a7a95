/*
 * Drives the creation of a comment IM through the ICreation steps. The IM is stored locally, its
 * file is uploaded when needed, the comment is posted, and the server reply is written back to
 * both the IM row and its group row. uploadToNet returns the server path that sendToNet then puts
 * into the post through pushImToNet. The post's listener later feeds sendCompleTe. Failures after
 * the post set the IM row's status to -1 through sendError, and upload progress goes to
 * UploadEntityManager keyed by t's id.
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

public class CreateIMCommentHandler extends ICreation<IM> {
    private Context context;
    public static final String TAG = "im";
    public static final String sendIMURL = Constants.webDomain + "message/sendImComment";

    public CreateIMCommentHandler(Context context, IM im) {
        super(im);
        this.context = context;
    }

    @Override
    public void preCreate() {
    }

    @Override
    public ArrayList<IM> getLocalFileList() {
        return null;
    }

    @Override
    public void saveLocalFileList(ArrayList<IM> imList) {
    }

    /**
     * When an upload is needed, localPath becomes the filePath sent in the post. The method
     * returns false without posting when t is not marked for sending, and otherwise passes on
     * pushImToNet's result.
     */
    @Override
    public boolean sendToNet(String localPath, IHttpResponseListener responseListener) {
        LoggerUtil.d(TAG, "sendToNet t.isNeedToUpload()="+t.isNeedToUpload()+",t.isSendToNet()="+t.isSendToNet());
        if (t.isNeedToUpload()) {
            t.setFilePath(localPath);
        }
        if (t.isSendToNet()) {
            return pushImToNet(context, t, responseListener);
        }
        return false;
    }

    @Override
    public void afterCreate() {
    }

    /**
     * Uploads t's file synchronously and returns the trimmed server path, or an empty string on
     * any failure. For fileType 5, a second file from getFileImagePath goes to the same URL
     * without a progress listener, and its path is stored only if the main upload succeeds.
     */
    @Override
    public String uploadToNet() {
        LXApplication.getInstance().getAccountId();
        long UID = t.getId();
        String uploadUrl = createUploadUrl();
        UploadEntityManager.getInstance().startUpload(UID, uploadUrl);
        String uploadContent = "";
        String videoThumbUploadContent = "";
        try {
            LoggerUtil.d("IM上传", "文件长度 -- " + new File(t.getFilePath()).length() + " 字节    路径 -- " + t.getFilePath());
            uploadContent = HttpUtil.uploadFileSynchronized(uploadUrl, t.getFilePath(), new ProgressUIListener() {
                @Override
                public void onUIProgressChanged(long numBytes, long totalBytes, float percent, float speed) {
                    // Progress is stored as percent times 100, truncated by the cast; for example,
                    // 0.456 gives 45.
                    UploadEntityManager.getInstance().updateUploadProgress(UID, (int) (percent * 100));
                }

                @Override
                public void onUIProgressFinish() {
                    super.onUIProgressFinish();
                    // Only the main upload ends the tracked entry; the second upload below is not
                    // tracked at all.
                    UploadEntityManager.getInstance().endUpload(UID);
                }
            });
            if (t.getFileType() == 5) {
                LoggerUtil.d("IM上传", "视频缩略图 文件长度 -- " + new File(t.getFileImagePath()).length() + " 字节    路径 -- " + t.getFilePath());
                videoThumbUploadContent = HttpUtil.uploadFileSynchronized(uploadUrl, t.getFileImagePath(), null);
            }
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        } catch (OutOfMemoryError e) {
            ThrowableExtension.printStackTrace(e);
        }
        // Any exception or OutOfMemoryError above leaves the content empty, and a null reply is
        // also made empty, so the steps below end in an empty return rather than failing.
        if (uploadContent == null) {
            uploadContent = "";
        }
        String uploadPath = ((String) JsonUtil.opt(uploadContent, "filePath", String.class));
        if (uploadPath == null) {
            uploadPath = "";
        }
        uploadPath = uploadPath.trim();
        LoggerUtil.d(TAG, "IMHandler sendImToNet im upload file uploadPath = " + uploadPath);

        String videoThumbUploadPath = "";
        if (t.getFileType() == 5) {
            if (videoThumbUploadContent == null) {
                videoThumbUploadContent = "";
            }
            videoThumbUploadPath = ((String) JsonUtil.opt(videoThumbUploadContent, "filePath", String.class));
            if (videoThumbUploadPath == null) {
                videoThumbUploadPath = "";
            }
            videoThumbUploadPath = videoThumbUploadPath.trim();
            LoggerUtil.d(TAG, "视频的缩略图 videoThumbUploadPath = " + videoThumbUploadPath);
        }

        if (StrUtil.isEmpty(uploadPath)) {
            return "";
        } else {
            // A numeric result is an error code; a real path makes parseLong fail
            try {
                // For example, "-3" is logged as an error code. A positive number such as "42"
                // also parses, passes the check and reaches the final empty return, so only a
                // non-numeric reply counts as success.
                long fileId = Long.parseLong(uploadPath);
                if (fileId <= 0) {
                    LoggerUtil.e(TAG, "IMHandler sendImToNet im upload file failed with ERROR CODE " + fileId);
                    return "";
                }
            } catch (Exception e) {
                // Every "/opt" is removed, so "/opt/img/a.jpg" becomes "/img/a.jpg". The result is
                // stored on t as well as returned, and the second path gets the same treatment.
                uploadPath = uploadPath.replace("/opt", "").trim();
                t.setFilePath(uploadPath);
                if (t.getFileType() == 5) {
                    t.setFileImagePath(videoThumbUploadPath.replace("/opt", "").trim());
                }
                return uploadPath;
            }
        }
        return "";
    }

    public void updateListView() {
        Intent intent = new Intent("com.lianxi.action.send.im.net");
        context.sendBroadcast(intent);
    }

    @Override
    public void updateListViewAfterNet() {
        updateListView();
    }

    @Override
    public void updateListViewAfterLocal() {
    }

    /**
     * validNeedUpload runs twice, once for the log and once for the result; any positive value
     * means an upload is needed.
     */
    @Override
    public boolean needUpload() {
        LoggerUtil.d(TAG, "needUpload =" + IMHandler.validNeedUpload(context, t));
        return IMHandler.validNeedUpload(context, t) > 0;
    }

    /**
     * Only a reply with ok true and a positive chatId counts as success. The other two cases and
     * any exception end in sendError, and the first two also show a toast. When t is not stored in
     * the database, success only copies the date and chatId onto t, may post a change Intent on
     * EventBus, and returns without touching any row.
     */
    @Override
    public void sendCompleTe(String responseStr) {
        try {
            JSONObject response = new JSONObject(responseStr);
            boolean ok = ((Boolean) JsonUtil.opt(response, "ok", Boolean.class));
            String msg = (String) JsonUtil.opt(response, "msg", String.class);
            if (ok) {
                long imId = (Long) JsonUtil.opt(response, "chatId", Long.class);
                if (imId > 0) {
                    long date = (Long) JsonUtil.opt(response, "createTime", Long.class);
                    if (!t.isInsertToDb()) {
                        t.setDate(date);
                        t.setImId(imId);
                        if (t.isNeedNotifyChange()) {
                            Intent intent = new Intent("com.lianxi.action.send.im.data.set.change");
                            EventBus.getDefault().post(intent);
                        }
                        return;
                    }
                    ContentValues cv = new ContentValues();
                    // ext_3 is cleared only when t does not ask for change notification. The same
                    // ContentValues carries ext_3 and status 1 first to the group row, then, with
                    // imid, filepath and date added, to the IM row.
                    if (!t.isNeedNotifyChange()) {
                        cv.put("ext_3", 0);
                    }
                    t.setDate(date);
                    LastIMTimeMemory.updateLastIMTime(t);

                    cv.put("status", 1);
                    context.getContentResolver().update(IMGroupColum.getContentUri(context), cv, "_id = ? ", new String[]{"" + t.getGroupId()});

                    cv.put("imid", imId);
                    if (t.getFileType() == 1
                            || t.getFileType() == 5
                            || t.getFileType() == 3) {
                        // Only a remote path is written back. When it starts with
                        // Constants.webDomain, that prefix text becomes "/", so the domain
                        // followed by img/a.jpg is stored as /img/a.jpg.
                        if (!ImageUrlUtil.isLocalPath(t.getFilePath())) {
                            String pathOld = t.getFilePath();
                            if (pathOld != null && pathOld.startsWith(Constants.webDomain)) {
                                pathOld = pathOld.replace(Constants.webDomain, "/");
                            }
                            cv.put("filepath", pathOld);
                        }
                    }
                    cv.put("date", date);
                    context.getContentResolver().update(IMColum.getContentUri(context), cv, "_id = ? ", new String[]{"" + t.getId()});

                    // A fresh ContentValues keeps status and imid out of this second group update.
                    // The group's message, latesttime and mtype change only when msgFormat yields
                    // non-empty text.
                    cv = new ContentValues();
                    if (!t.isNeedNotifyChange()) {
                        cv.put("ext_3", 0);
                    }
                    cv.put("mtype", 0);
                    String msgFinal = IMConstantsType.msgFormat(t);
                    if (StrUtil.isNotEmpty(msgFinal)) {
                        cv.put("msg", msgFinal);
                        cv.put("latesttime", date);
                        context.getContentResolver().update(IMGroupColum.getContentUri(context), cv, "_id = ? ", new String[]{"" + t.getGroupId()});
                    }
                } else {
                    LoggerUtil.showSimplyToastMakeSureOnUIThread((Activity) context, "发送失败，未知错误", 0);
                    sendError();
                }
            } else {
                sendError();
                LoggerUtil.showSimplyToastMakeSureOnUIThread((Activity) context, msg, 0);
            }
        } catch (Exception e) {
            sendError();
            ThrowableExtension.printStackTrace(e);
        }
    }

    /**
     * Marks the IM row with t's id as failed through status -1 and leaves the group row unchanged.
     */
    private void sendError() {
        ContentValues cv = new ContentValues();
        cv.put("status", -1);
        context.getContentResolver().update(IMColum.getContentUri(context), cv, "_id = ? ", new String[]{"" + t.getId()});
    }

    /**
     * t takes the database id only when the insert returns a positive value; otherwise t keeps its
     * old id, which later updates use as the row key.
     */
    @Override
    public void insertObjToList() {
        long id = IMHandler.insertToDB(context, t);
        if (id > 0) {
            t.setId(id);
        }
    }

    @Override
    public void updateObjToList() {
    }

    /**
     * Returns false without posting for status -4, and true once the request has started. A
     * positive group id targets that group with receiver 0. A group id of 0 targets getToAccount
     * with homeId 0. A negative id sends neither field.
     */
    protected boolean pushImToNet(final Context context, final IM im, IHttpResponseListener iHttpResponse) {
        if (im.getStatus() == -4) {
            return false;
        }
        HttpParameters para = new HttpParameters();
        para.append("spaceId", 5);
        if (im.getImGroupId() > 0) {
            para.append("homeId", im.getImGroupId());
            para.append("receiverAccountId", 0);
        } else if (im.getImGroupId() == 0) {
            para.append("receiverAccountId", im.getToAccount());
            para.append("homeId", 0);
            LXUtil.isServiceAccount(im.getToAccount());
        }
        para.append("roomType", im.getRoomType());
        para.append("content", im.getMsg());
        para.append("fileType", im.getFileType());
        para.append("fileTime", im.getFileTime());
        para.append("filePath", im.getFilePath());
        if (!TextUtils.isEmpty(im.getFileImagePath()) && im.getFileType() == 5) {
            para.append("fileImagePath", im.getFileImagePath());
        }
        if (im.isUseOriginal()) {
            para.append("originalFlag", 1);
        }
        // For fileType 1 or 2, ext is the clientJson object inside the ext JSON. When that object
        // is missing, the exception is ignored and no ext is added. If isSendExtJson is also true,
        // a second ext holding the whole JSON is appended.
        if (im.getFileType() == 2 || im.getFileType() == 1) {
            try {
                para.append("ext", ((JSONObject) JsonUtil.opt(im.getExtJson(), "clientJson", JSONObject.class)).toString());
            } catch (Exception e) {
            }
        }
        if (im.isSendExtJson()) {
            try {
                para.append("ext", im.getExtJson().toString());
            } catch (Exception e) {
            }
        }

        para.append("anonymous", im.getHideNameFlag());
        para.append("parentId", im.getQuote());
        if (!TextUtils.isEmpty(im.getNotifyAtIds())) {
            para.append("at", im.getNotifyAtIds());
        }
        para.append("discussid", im.getDiscussId());
        // Falls back to the group id when no source room is set; for example, srcRoomId 0 with
        // group 12 sends 12.
        para.append("srcroomid", im.getSrcRoomId() == 0 ? im.getImGroupId() : im.getSrcRoomId());
        para.append("srcdiscussid", im.getDiscussId());
        para.append("commentId", im.getCommentId());
        para.append("commentType", im.getCommentType());
        if (im.getTopicId() > 0) {
            para.append("topicId", im.getTopicId());
        }
        HttpUtil.doPost(sendIMURL, para, iHttpResponse);
        return true;
    }

    /**
     * Types 1, 2 and 3 keep their own number as uploadType, 5 becomes 4, and any other type uses
     * 1. The application token is sent as apiCode, and originalFlag and uploadModule are always 1.
     */
    private String createUploadUrl() {
        int uploadType = 1;
        if (t.getFileType() == 1) {
            uploadType = 1;
        } else if (t.getFileType() == 3) {
            uploadType = 3;
        } else if (t.getFileType() == 2) {
            uploadType = 2;
        } else if (t.getFileType() == 5) {
            uploadType = 4;
        }

        String url = CreationFactory.IMUPLOADURL + "?apiCode=" + LXApplication.getInstance().getToken() + "&uploadType=" + uploadType + "&originalFlag=1" + "&uploadModule=1";
        LoggerUtil.d("IM上传", "上传URL -- " + url);
        return url;
    }
}
