/*
 * Base wrapper around one TIMMessage for the chat list and conversation previews. It forwards
 * self, status and removal to the SDK message. It also holds per-row display state: whether a time
 * header shows, set from the previous message, and an optional desc. Subclasses supply the summary
 * and may override save, which uses saveFile to copy a local file into the public downloads folder
 * and report the outcome in a toast.
 */
package basic.common.TIM.model;

import android.os.Environment;
import android.widget.Toast;

import basic.common.widget.application.LXApplication;

import com.lanterel.instantgame.R;
import com.tencent.imsdk.TIMMessage;
import com.tencent.imsdk.TIMMessageStatus;
import com.tencent.imsdk.ext.message.TIMMessageExt;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 聊天消息：包装一条 TIMMessage，供聊天列表和会话预览使用
 */
public abstract class Message {

    /** 与上一条消息相隔超过5分钟时显示时间 */
    private static final long TIME_GAP = 5 * 60;

    protected TIMMessage message;
    private boolean hasTime;
    private String desc;

    public TIMMessage getMessage() {
        return message;
    }

    /**
     * 是否显示时间：没有上一条消息，或与上一条相隔较久
     */
    public void setHasTime(TIMMessage message) {
        if (message == null) {
            hasTime = true;
            return;
        }
        // Timestamps are in seconds: 400 s after the previous message exceeds 300 and shows the
        // time, while exactly 300 does not.
        hasTime = this.message.timestamp() - message.timestamp() > TIME_GAP;
    }

    public boolean hasTime() {
        return hasTime;
    }

    public boolean isSelf() {
        return message.isSelf();
    }

    public boolean isSendFail() {
        return message.status() == TIMMessageStatus.SendFail;
    }

    public boolean isRevoked() {
        return message.status() == TIMMessageStatus.HasRevoked;
    }

    /**
     * 从本地会话中删除
     */
    public void remove() {
        new TIMMessageExt(message).remove();
    }

    /**
     * 保存图片或文件到下载目录，其他消息无可保存的内容
     */
    public void save() {
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    /**
     * 会话列表里的消息预览
     */
    public abstract String getSummary();

    /**
     * 把 path 复制到下载目录并提示结果
     */
    protected void saveFile(String path, String fileName) {
        LXApplication app = LXApplication.getInstance();
        File src = new File(path == null ? "" : path);
        if (!src.exists()) {
            Toast.makeText(app, app.getString(R.string.chat_file_not_exist), Toast.LENGTH_SHORT).show();
            return;
        }
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        // Only the last name segment is kept, so the copy lands directly in downloads, and an
        // existing file with that name is overwritten.
        File dst = new File(dir, new File(fileName).getName());
        InputStream in = null;
        OutputStream out = null;
        try {
            dir.mkdirs();
            in = new FileInputStream(src);
            out = new FileOutputStream(dst);
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            // The success toast includes the destination path; a copy failure shows the failure
            // toast instead.
            Toast.makeText(app, app.getString(R.string.chat_save_succ, dst.getAbsolutePath()), Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            Toast.makeText(app, app.getString(R.string.chat_save_fail), Toast.LENGTH_SHORT).show();
        } finally {
            try {
                if (in != null) in.close();
                if (out != null) out.close();
            } catch (Exception ignored) {
            }
        }
    }
}
