package com.lanterel.instantgame.im;

import android.content.Context;
import android.text.TextUtils;

import basic.common.config.Constants;
import basic.common.http.HttpParameters;
import basic.common.http.HttpUtil;
import basic.common.model.MediaResource;

/**
 * 消息处理(暂只有相册里转发图片用到的部分)。
 */
public class IMHandler {

    /**
     * 发送消息
     */
    public static final String sendIMURL = Constants.webDomain + "message/sendIm";

    /**
     * 把相册里的图片/视频(已在服务器上，不用再上传)作为单聊消息发给toAccountId
     */
    public static void packageAndSendImage(Context context, MediaResource resource, long toAccountId) {
        if (resource == null || toAccountId <= 0) {
            return;
        }
        HttpParameters entity = new HttpParameters();
        entity.append("spaceId", 5);
        entity.append("receiverAccountId", toAccountId);
        entity.append("homeId", 0);
        entity.append("content", "");
        entity.append("fileType", resource.getFileType());
        entity.append("filePath", resource.getFilePath());
        if (resource.getFileType() == 5 && !TextUtils.isEmpty(resource.getFileImagePath())) {
            entity.append("fileImagePath", resource.getFileImagePath());
        }
        HttpUtil.doPost(sendIMURL, entity, null);
    }
}
