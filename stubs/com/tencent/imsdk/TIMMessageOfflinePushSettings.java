/*
 * In-process replacement of the Tencent IM SDK (com.tencent.imsdk), which no registry serves:
 * only the members the app and its TIM wrapper call, storing and delivering messages in memory.
 */
package com.tencent.imsdk;

import android.net.Uri;

/**
 * 离线推送设置：只随消息保存，进程内没有离线推送
 */
public class TIMMessageOfflinePushSettings {
    private boolean enabled = true;
    private String descr;
    private byte[] ext;
    private AndroidSettings androidSettings;

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setDescr(String descr) {
        this.descr = descr;
    }

    public void setExt(byte[] ext) {
        this.ext = ext;
    }

    public void setAndroidSettings(AndroidSettings androidSettings) {
        this.androidSettings = androidSettings;
    }

    public enum NotifyMode {
        Normal, Custom
    }

    public static class AndroidSettings {
        private String title;
        private NotifyMode notifyMode = NotifyMode.Normal;
        private Uri sound;

        public void setTitle(String title) {
            this.title = title;
        }

        public void setNotifyMode(NotifyMode notifyMode) {
            this.notifyMode = notifyMode;
        }

        public void setSound(Uri sound) {
            this.sound = sound;
        }
    }

    /** iOS 的推送设置：这里没有 iOS，设了也不保存 */
    public static class IOSSettings {
        public void setBadgeEnabled(boolean badgeEnabled) {
        }

        public void setSound(String sound) {
        }
    }
}
