/*
 * Routes two broadcast actions to the ApkCheckUpdateAndInstallHander singleton. A check request
 * calls checkUpdate. An upgrade request carries a serialized LXVersion that is passed to
 * downLoadAndInstallAPK. On both paths, broadcasts that LXUtil.isCorrectBroadCast rejects are
 * dropped first.
 */
package basic.common.update;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import basic.common.util.LXUtil;

/**
 * 版本更新的广播：检查更新(LXUtil.sendCheckupdateBroadCast 发出)，以及在 UpdateAct 点了"立即更新"后下载安装
 */
public class UpdateReceiver extends BroadcastReceiver {

    public static final String ACTION_CHECK_UPDATE = "com.lianxi.action.check.update.lxhelp";
    public static final String ACTION_UPGRADE_CLIENT = "com.lianxi.action.upgrade.client";

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (ACTION_CHECK_UPDATE.equals(action)) {
            // 只处理本应用发出的检查请求
            if (!LXUtil.isCorrectBroadCast(context, intent)) {
                return;
            }
            // A check request without this extra counts as a background check, because the default
            // is true.
            boolean isBackUpdate = intent.getBooleanExtra("isBackUpdate", true);
            ApkCheckUpdateAndInstallHander.getInstance().checkUpdate(isBackUpdate);
        } else if (ACTION_UPGRADE_CLIENT.equals(action)) {
            // 只处理本应用发出的升级请求
            if (!LXUtil.isCorrectBroadCast(context, intent)) {
                return;
            }
            LXVersion version = (LXVersion) intent.getSerializableExtra("LXVersion");
            // An upgrade broadcast that carries no version extra is ignored.
            if (version != null) {
                ApkCheckUpdateAndInstallHander.getInstance().downLoadAndInstallAPK(version);
            }
        }
    }
}
