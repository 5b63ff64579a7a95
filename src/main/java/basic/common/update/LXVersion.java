/*
 * Holds the server's latest-version record, parsed once from a JSON object in the constructor and
 * then read-only through getters. It is Serializable so it can travel as an Intent extra, which is
 * how UpdateReceiver receives it.
 */
package basic.common.update;

import org.json.JSONObject;

import java.io.Serializable;

/**
 * 服务器返回的最新版本信息(index/getAppVersionInfo/ 的 msg)
 */
public class LXVersion implements Serializable {
    private static final long serialVersionUID = 1L;

    // 最新版本号(versionCode)
    private int latestVersionId;
    private String latestVersionName;
    // 安装包下载地址
    private String updateUrl;
    // 更新说明
    private String updateLog;
    // 1 为完整安装包，否则为增量包
    private int isCompleteUpdate;
    // 安装所需的最小空间(字节)
    private long minSpaceRequiredToInstall;

    public LXVersion(JSONObject json) {
        latestVersionId = json.optInt("versionCode");
        latestVersionName = json.optString("versionName", "");
        updateUrl = json.optString("downloadUrl", "");
        updateLog = json.optString("updateLog", "");
        // Missing keys fall back to defaults: versionCode 0, empty strings, package type 1 (full
        // package) and a required space of 0. An incomplete reply is therefore read as a full
        // update that needs no space.
        isCompleteUpdate = json.optInt("isCompleteUpdate", 1);
        minSpaceRequiredToInstall = json.optLong("minSpace", 0);
    }

    public int getLatestVersionId() {
        return latestVersionId;
    }

    public String getLatestVersionName() {
        return latestVersionName;
    }

    public String getUpdateUrl() {
        return updateUrl;
    }

    public String getUpdateLog() {
        return updateLog;
    }

    public int getIsCompleteUpdate() {
        return isCompleteUpdate;
    }

    public long getMinSpaceRequiredToInstall() {
        return minSpaceRequiredToInstall;
    }
}
