/*
 * Sends a feedback message through the inherited create-handler flow. pushImToNet posts the IM's
 * text or file path, plus device details, to the feedback endpoint. When the response arrives,
 * sendCompleTe marks the matching local IM row as sent, using the Context kept here for the
 * content resolver.
 */
package com.lanterel.instantgame.im;

import android.content.ContentValues;
import android.content.Context;

import basic.common.config.Constants;
import basic.common.config.VersionConfig;
import basic.common.http.HttpParameters;
import basic.common.http.HttpUtil;
import basic.common.http.IHttpResponseListener;
import basic.common.util.AndroidSysUtil;
import basic.common.util.JsonUtil;
import basic.common.util.StrUtil;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

public class CreateFeedBackIMHandler extends CreateIMHandler {

    public static final String CREATEFEEDBACK = Constants.webDomain + "feedback/createFeedback";

    private Context context;

    public CreateFeedBackIMHandler(Context context, IM t) {
        super(context, t);
        this.context = context;
    }

    /**
     * Hands the work to createFeedback and reports true at once; the outcome arrives later through
     * the listener, not through this return value.
     */
    @Override
    public boolean pushImToNet(Context context, IM im, IHttpResponseListener iHttpResponse) {
        createFeedback(context, im, iHttpResponse);
        return true;
    }

    /**
     * Sets status 1 on the IM row whose _id is t's id. The date is replaced by the server
     * createTime only when that time is positive, so a zero time keeps the local date. Any error
     * is only printed, and the row then keeps its old status.
     */
    @Override
    public void sendCompleTe(String responseStr) {
        try {
            long date = (Long) JsonUtil.opt(responseStr, "createTime", Long.class);
            ContentValues cv = new ContentValues();
            cv.put("status", 1);
            if (date > 0) {
                cv.put("date", date);
            }
            context.getContentResolver().update(IMColum.getContentUri(context), cv, "_id = ? ", new String[]{"" + t.getId()});
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    /**
     * When a file path is set, a fixed placeholder string is sent as content instead of the
     * message text. The path itself is always sent as feedbackIcon, even when it is empty.
     */
    public static void createFeedback(Context context, IM feedBack,
                                      IHttpResponseListener iHttpResponseListener) {
        HttpParameters para = new HttpParameters();
        if (StrUtil.isNotEmpty(feedBack.getFilePath())) {
            para.append("content", "图片");
        } else {
            para.append("content", feedBack.getMsg());
        }
        para.append("feedbackIcon", feedBack.getFilePath());
        para.append("operateType", 1);
        para.append("phoneMondel", AndroidSysUtil.getMobileModel(context));
        para.append("phoneSystem", AndroidSysUtil.getSdkVersion(context));
        para.append("version", VersionConfig.getVersionCode());
        para.append("channel", AndroidSysUtil.getChannel(context));
        HttpUtil.doPost(CREATEFEEDBACK, para, iHttpResponseListener);
    }
}
