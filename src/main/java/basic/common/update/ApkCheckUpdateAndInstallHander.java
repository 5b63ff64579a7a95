/*
 * Checks a server for a newer app version, downloads either a full APK or a patch file into a
 * download folder, shows progress in a notification and hands the result to the system installer.
 * checkUpdate asks HttpHandler for version info and posts a result code to the Handler, which
 * shows a toast, opens UpdateAct or posts a notification. downLoadAndInstallAPK starts
 * DownloadAPK, whose background step calls getFileFromServer and whose completion calls
 * installApk. Worker code reports failures only as handler messages, most carrying the LXVersion
 * so the partial file can be deleted. The singleton's fields (checkIng, isUpdating, nm,
 * notification, maxSize, currentSize) are shared by all these steps.
 */
package basic.common.update;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.FileProvider;
import android.text.format.Time;
import android.util.Log;
import android.widget.RemoteViews;
import android.widget.Toast;

import basic.common.config.VersionConfig;
import basic.common.http.FunHttpResponseListener;
import basic.common.log.LoggerUtil;
import basic.common.util.AndroidSysUtil;
import basic.common.util.FileUtil;
import basic.common.util.LXUtil;
import basic.common.util.StrUtil;
import basic.common.widget.application.LXApplication;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.lanterel.instantgame.R;
import com.lanterel.instantgame.config.SetManager;
import com.lanterel.instantgame.helper.HttpHandler;
import com.lanterel.instantgame.ui.common.MainActivity;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.math.BigDecimal;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

public class ApkCheckUpdateAndInstallHander {

    /**
     * One shared instance, so the busy flags and the progress notification are seen by every
     * caller; getInstance creates it lazily on the first call.
     */
    private static ApkCheckUpdateAndInstallHander instantce;

    /**
     * The Handler field is built with the instance, so the first call must come from a thread with
     * a Looper, normally the main thread; otherwise the Handler constructor throws.
     */
    public static ApkCheckUpdateAndInstallHander getInstance() {
        if (instantce == null)
            instantce = new ApkCheckUpdateAndInstallHander();
        return instantce;
    }

    // 自动检查更新的时间段 3天到4天
    public static final int SEND_NOTIFICATION_DIFFDAYS = 3;
    public static final long SEND_NOTIFICATION_TIME = 15;
    // 下载更新包失败
    private final static int APK_DOWN_ERROR = -105;
    /**
     * Negative codes are failures on the download or install path; for most of them the handler
     * cancels the progress notification and, where msg.obj holds the LXVersion, deletes the
     * partial file.
     */
    private final static int SDCARD_NO_SAPCE = -102;
    // SDCARD未装载
    private final static int SDCARD_NOT_MOUNT = -101;
    // 下载更新包连接超时
    private final static int APK_DOWN_OUTTIME_ERROR = -106;
    /**
     * Results of checkUpdate: arg1 is 1 for a background check and 0 otherwise, which decides
     * whether the up-to-date or retry toasts appear; arg2 carries isAlertM for APK_UPDATE_NEED.
     */
    private final static int APK_UPDATE_NEED = 2001;
    private final static int APK_UPDATE_NO_NEED = 2002;
    private final static int APK_UPDATE_NET_ERROR = 2003;
    private final static int APK_OLD_VERSION_NOT_EXIST = -110;
    private final static int APK_UPGRADE_PARSE_ERROR = -109;
    /**
     * APK_UPGRADE_OK expects arg1 as the new version id and obj as the old APK path (empty string
     * for none); APK_INSTALL_OK matches no case and only clears isUpdating.
     */
    private final static int APK_UPGRADE_OK = 1005;
    private final static int APK_INSTALL_OK = 1006;

    /**
     * Id of the download progress notification, used by pushToNotifition, updateNotifition and
     * every cancel; the update-available notification uses id 102, so the two don't replace each
     * other.
     */
    private static final int NotifiID = 300;
    /**
     * Computed in int arithmetic before widening: 3 days is 259,200,000 ms and 4 days is
     * 345,600,000 ms, both well inside int range.
     */
    long sendDayMinTime = SEND_NOTIFICATION_DIFFDAYS * 24 * 60 * 60 * 1000;
    long sendDayMaxTime = (SEND_NOTIFICATION_DIFFDAYS + 1) * 24 * 60 * 60
            * 1000;

    /**
     * Last downloaded fraction, 0 to 1; it is rounded to two places only when shown.
     */
    double percent = 0d;
    /**
     * Counts progress calls so updateNotifition redraws only on every 201st chunk.
     */
    int updateFreq = 0;
    /**
     * Guards downLoadAndInstallAPK against a second concurrent download; any handler message
     * clears it.
     */
    private boolean isUpdating = false;
    /**
     * Read loop condition; when false the loop stops and getFileFromServer returns null instead of
     * the file.
     */
    private boolean isDownload = true;
    /**
     * A full update is saved here as lx_<versionId>.apk and a patch as group.patch;
     * delTempApkWhileError, installApk and the APK_UPGRADE_OK case rebuild the same names, so they
     * must change together.
     */
    private static final String apkSavePath = FileUtil.ROOT_FOLDER + "/download";
    private static final String apkSaveNamePrefix = "lx_";
    private static final String apkPatchName = "group";
    /**
     * maxSize is the server's Content-Length and currentSize the bytes written so far; together
     * they drive the progress bar.
     */
    private int maxSize = 0;
    private int currentSize = 0;
    private NotificationManager nm;
    private Notification notification;
    private RemoteViews contentView = null;
    /**
     * True while a version request is in flight; checkUpdate returns at once while it is set, and
     * both HTTP callbacks clear it.
     */
    public boolean checkIng = false;
    /**
     * Handler() binds to the creating thread's Looper, so every Toast and startActivity below runs
     * on that thread, whichever thread posted the message.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // Every message, success or failure, ends the current download so that a new one may
            // start.
            isUpdating = false;
            // arg2 only matters for APK_UPDATE_NEED, where it carries isAlertM.
            boolean flag = msg.arg2 == 0? false : true;
            switch (msg.what) {
                case APK_DOWN_ERROR:
                    if (nm != null)
                        nm.cancel(NotifiID);
                    Toast.makeText(LXApplication.getInstance(), "下载新版本失败",
                            Toast.LENGTH_SHORT).show();
                    // msg.obj is the LXVersion sent by the download code; the partial file it
                    // names is removed on a separate thread.
                    delTempApkWhileError(msg.obj);
                    break;
                case APK_DOWN_OUTTIME_ERROR:
                    if (nm != null)
                        nm.cancel(NotifiID);
                    Toast.makeText(LXApplication.getInstance(), "获取服务器更新信息失败",
                            Toast.LENGTH_SHORT).show();
                    delTempApkWhileError(msg.obj);
                    break;
                case APK_UPGRADE_PARSE_ERROR:
                    if (nm != null)
                        nm.cancel(NotifiID);
                    Toast.makeText(LXApplication.getInstance(), "解析新版本失败！",
                            Toast.LENGTH_SHORT).show();
                    delTempApkWhileError(msg.obj);
                    break;
                // The SD card errors are sent before any file is created or notification posted,
                // so there is nothing to delete or cancel.
                case SDCARD_NOT_MOUNT:
                    Toast.makeText(LXApplication.getInstance(), "没有SD卡，无法安装！",
                            Toast.LENGTH_LONG).show();
                    break;
                case SDCARD_NO_SAPCE:
                    Toast.makeText(LXApplication.getInstance(), "剩余空间不足，请整理SD卡！",
                            Toast.LENGTH_LONG).show();
                    break;
                case APK_UPGRADE_OK:
                    Log.i("update", "Combine and Save OK!");
                    // Example: arg1 101 gives lx_101.apk in the download folder; the patch is
                    // deleted first, then the old APK if a non-empty path was given.
                    File newApk = new File(apkSavePath, apkSaveNamePrefix
                            + String.valueOf(msg.arg1) + ".apk");
                    String oldFilePath = (String)msg.obj;
                    File patch = new File(apkSavePath, apkPatchName + ".patch");
                    if (patch.exists())
                        patch.delete();
                    if(!oldFilePath.equals("")) {
                        File oldFile = new File(oldFilePath);
                        if(oldFile.exists())
                            oldFile.delete();
                    }
                    // Opens the installer with a file URI; if the combined APK is missing the user
                    // only sees a toast.
                    if (newApk.exists()) {
                        Log.i("update", " newApk.exists() ");
                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_VIEW);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.setDataAndType(Uri.fromFile(newApk),
                                "application/vnd.android.package-archive");
                        LXApplication.getInstance().startActivity(intent);
                    } else {
                        Toast.makeText(LXApplication.getInstance(),
                                "增量升级失败", Toast.LENGTH_SHORT).show();
                    }
                    break;
                case APK_OLD_VERSION_NOT_EXIST:
                    if (nm != null)
                        nm.cancel(NotifiID);
                    Toast.makeText(LXApplication.getInstance(),
                            "增量升级失败, 老版本已被删除！", Toast.LENGTH_SHORT).show();
                    break;
                // A set isAlertM routes to updateVersionNotification; otherwise UpdateAct is
                // opened with the version as the "obj" extra while the app is in front, and a
                // status bar notification is posted instead when it is not.
                case APK_UPDATE_NEED:
                    LXVersion lxVersion = (LXVersion) msg.obj;
                    if (flag) {
                        updateVersionNotification(LXApplication.getInstance(), lxVersion);
                    } else {
                        LoggerUtil.d("update", "LXUtil.isCurrentAppInFront =" + LXUtil.isCurrentAppInFront());
                        if (LXUtil.isCurrentAppInFront()) {
                            Intent intent = new Intent();
                            intent.setClass(LXApplication.getInstance(),
                                    UpdateAct.class);
                            intent.putExtra("obj", lxVersion);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            LXApplication.getInstance().startActivity(intent);
                        } else {
                            createTempNotification(lxVersion);
                        }
                    }
                    break;
                case APK_UPDATE_NO_NEED:
                    // A user-started check (arg1 0) is told it is already up to date; background
                    // checks stay silent, and the broadcast is sent in both cases.
                    if (msg.arg1 <= 0) {
                        LoggerUtil.show(LXApplication.getInstance(), "当前已经是最新版本");
                    }
                    LXApplication.getInstance().sendBroadcast(new Intent("com.lianxi.action.clear.update.client.office"));
                    break;
                case APK_UPDATE_NET_ERROR:
                    // Only user-started checks report the failure.
                    if (msg.arg1 <= 0) {
                        Toast.makeText(LXApplication.getInstance(), "请稍候重试", Toast.LENGTH_SHORT).show();
                    }
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Shorthand with isAlertM false, so an available update never goes to
     * updateVersionNotification.
     */
    public void checkUpdate(final boolean isBackCheck) {
        checkUpdate(isBackCheck, false);
    }

    public void checkUpdate(final boolean isBackCheck, final boolean isAlertM) {
        // Drops the call while a request is pending; checkIng is cleared only from the two HTTP
        // callbacks.
        if (checkIng)
            return;

        checkIng = true;
        // Creates the download folder up front so the later createNewFile has a parent directory.
        File file = new File(apkSavePath);
        if (!file.exists())
            file.mkdirs();
        int currentVersionCode = VersionConfig.getVersionCode();
        VersionConfig.getVersionName();
        HttpHandler.getAppVersionInfo(currentVersionCode,new FunHttpResponseListener(){

            @Override
            public void onSucceed(Object result, JSONObject jsonObject) {
                int isBackCheckI = isBackCheck?1:0;
                int isAlertInt = isAlertM?1:0;
                try {
                    JSONObject msgJson = jsonObject.optJSONObject("msg");
                    if (msgJson != null) {
                        LXVersion lxVersion = new LXVersion(msgJson);
                        // Example: current 100 and server 101 with a URL gives APK_UPDATE_NEED;
                        // server 100, or 101 with an empty URL, gives APK_UPDATE_NO_NEED.
                        if (lxVersion.getLatestVersionId() > currentVersionCode
                                && StrUtil.isNotEmpty(lxVersion
                                .getUpdateUrl())) {
                            handler.obtainMessage(APK_UPDATE_NEED, isBackCheckI, isAlertInt, lxVersion).sendToTarget();
                        } else {
                            // arg2 is fixed at 0 because isAlertM only matters when an update
                            // exists.
                            handler.obtainMessage(APK_UPDATE_NO_NEED, isBackCheckI, 0, null).sendToTarget();
                        }
                    } else
                        handler.obtainMessage(APK_UPDATE_NO_NEED, isBackCheckI, 0,
                                null).sendToTarget();
                } catch (Exception e) {
                    // A malformed reply that makes LXVersion parsing throw is reported the same
                    // way as a network error.
                    handler.obtainMessage(APK_UPDATE_NET_ERROR, isBackCheckI, 0, null)
                            .sendToTarget();
                }
                // Reached on every parse outcome, because the try catches all exceptions from
                // parsing and posting.
                checkIng = false;
            }

            @Override
            public void onError(Object result, String errorMsg) {
                int isBackCheckI = isBackCheck?1:0;
                handler.obtainMessage(APK_UPDATE_NET_ERROR, isBackCheckI, 0, null).sendToTarget();
                checkIng = false;
            }
        });

    }

    /**
     * Inner, non-static task so it can use the outer handler and nm; downLoadAndInstallAPK creates
     * it on the singleton. The URL passed to execute is not read, since the LXVersion given to the
     * constructor supplies it.
     */
    class DownloadAPK extends AsyncTask<String, Integer, File> {

        private LXVersion lxVersion;

        public DownloadAPK(LXVersion lxVersion) {
            this.lxVersion = lxVersion;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected File doInBackground(final String... urls) {
            File file = null;
            try {
                // getFileFromServer reports its own failures and returns null; this catch adds
                // APK_DOWN_ERROR for anything it lets escape.
                file = getFileFromServer(lxVersion);
            } catch (Exception e) {
                handler.obtainMessage(APK_DOWN_ERROR, lxVersion).sendToTarget();
                e.printStackTrace();
            }
            return file;
        }

        @Override
        protected void onPostExecute(File result) {
            // Runs on the main thread after the download: the progress notification is removed
            // whatever the result, and only a non-null file goes on to installApk.
            if (nm != null)
                nm.cancel(NotifiID);
            if (result != null)
                installApk(result, lxVersion);
            super.onPostExecute(result);
        }

    }

    public void downLoadAndInstallAPK(LXVersion version) {
        // nm is also fetched here so that onPostExecute can cancel the notification even if
        // pushToNotifition never ran.
        if (nm == null) {
            nm = (NotificationManager) LXApplication.getInstance()
                    .getSystemService(Context.NOTIFICATION_SERVICE);
        }
        // A second call while a download runs is ignored until some handler message clears
        // isUpdating.
        if (!isUpdating) {
            getInstance().new DownloadAPK(version).execute(version
                    .getUpdateUrl());
            isUpdating = true;
        }
    }

    /**
     * Runs on the AsyncTask worker thread. Each early exit posts its reason to the handler and
     * returns null, so the caller only gets a file after the whole body was read.
     */
    public File getFileFromServer(LXVersion lxVersion) {

        URL url = null;
        HttpURLConnection conn = null;
        BufferedInputStream bis = null;
        InputStream is = null;
        RandomAccessFile raf = null;
        File file = null;
        String path = lxVersion.getUpdateUrl();
        Log.i("update", " getFileFromServer path " + path);
        try {
            int downLoadSize = 0;
            // The free space needed comes from the server's LXVersion and is checked before any
            // file is written.
            if (!AndroidSysUtil.isSDCardExist()) {
                this.handler.sendEmptyMessage(SDCARD_NOT_MOUNT);
                return null;
            }

            if (!AndroidSysUtil.isSDCardExistAndNotFull(lxVersion
                    .getMinSpaceRequiredToInstall())) {
                this.handler.sendEmptyMessage(SDCARD_NO_SAPCE);
                return null;
            }

            // getIsCompleteUpdate 1 selects a full APK named by the latest version id; any other
            // value selects the patch file.
            if (lxVersion.getIsCompleteUpdate() == 1)
                file = new File(apkSavePath, apkSaveNamePrefix
                        + String.valueOf(lxVersion.getLatestVersionId())
                        + ".apk");
            else
                file = new File(apkSavePath, apkPatchName + ".patch");
            if (!file.exists())
                file.createNewFile();

            // downLoadSize is always 0, so writing starts at the beginning of the file and
            // overwrites earlier bytes.
            raf = new RandomAccessFile(file, "rw");
            url = new URL(path);
            raf.seek(downLoadSize);
            conn = (HttpURLConnection) url.openConnection();
            // Only the connect step has the 5 second limit; a timeout throws into the catch below
            // and is reported as APK_DOWN_OUTTIME_ERROR.
            conn.setConnectTimeout(5 * 1000);
            conn.connect();
            if (conn != null)
                maxSize = conn.getContentLength();
            // getContentLength gives -1 when the server sends no length; without it progress can't
            // be computed, so the download is abandoned.
            if (maxSize <= -1) {
                handler.obtainMessage(APK_DOWN_ERROR, lxVersion).sendToTarget();
                return null;
            }
            // Must run before the read loop: it resets currentSize to 0 and creates the
            // notification that updateNotifition edits.
            pushToNotifition();
            is = conn.getInputStream();
            bis = new BufferedInputStream(is);
            byte[] buffer = new byte[1024];
            int len = 0;
            // Copies in chunks of at most 1024 bytes; each chunk adds to currentSize and may
            // refresh the notification.
            while (isDownload && (len = bis.read(buffer)) != -1) {
                raf.write(buffer, 0, len);
                currentSize += len;
                updateNotifition();
            }
            if (isDownload) {
                return file;
            } else {
                return null;
            }
        } catch (Exception e) {
            e.printStackTrace();
            handler.obtainMessage(APK_DOWN_OUTTIME_ERROR, lxVersion)
                    .sendToTarget();
            return null;
        } finally {
            // Close errors are swallowed so they can't replace the result already returned.
            try {
                if (raf != null)
                    raf.close();
                if (bis != null)
                    bis.close();
                if (is != null)
                    is.close();
                if (conn != null)
                    conn.disconnect();
                if (raf != null)
                    raf.close();
            } catch (Exception e) {
            }
        }
    }

    /**
     * Builds the progress notification with a custom layout and posts it under NotifiID; any
     * exception is only logged.
     */
    public void pushToNotifition() {
        try {
            if (nm == null) {
                nm = (NotificationManager) LXApplication.getInstance()
                        .getSystemService(Context.NOTIFICATION_SERVICE);
            }
            // Devices whose model string contains MI get a separate layout.
            if (android.os.Build.MODEL.contains("MI")) {
                contentView = new RemoteViews(LXApplication.getInstance().getPackageName(),
                        R.layout.login_update_notify_for_mi3);
            } else {
                contentView = new RemoteViews(LXApplication.getInstance().getPackageName(),
                        R.layout.login_update_notify);
            }
            contentView.setImageViewResource(R.id.imageView_update,
                    R.mipmap.ic_launcher);
            contentView.setTextViewText(R.id.textView_update_appname,
                    LXApplication.getInstance().getString(com.xg.hw.R.string.app_name));
            currentSize = 0;
            // The bar starts at 0 of maxSize bytes, since currentSize was just reset.
            contentView.setProgressBar(R.id.progressBar_update, maxSize,
                    currentSize, false);
            contentView.setTextViewText(
                    R.id.textView_update_percent,
                    (int) (getNumber2(percent) * 100) + "%");
            Intent intent = new Intent();
            intent.setClass(LXApplication.getInstance(), MainActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // Request code 0 with a MainActivity intent is also used in createTempNotification;
            // PendingIntent matching ignores extras, so FLAG_UPDATE_CURRENT lets the last one
            // built supply the extras for both.
            PendingIntent pendingIntent = PendingIntent.getActivity(LXApplication.getInstance(),
                    0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            // The channel id is the app channel id turned into a string; from API 26 a
            // notification needs a channel, so it is created before building.
            String channelId = "" + VersionConfig.getAppChannelId();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationChannel notificationChannel = new NotificationChannel(channelId, "kaixin",
                        NotificationManager.IMPORTANCE_HIGH);
                if (nm != null) {
                    nm.createNotificationChannel(notificationChannel);
                }
                notification = new Notification.Builder(LXApplication.getInstance())
                        .setCustomContentView(contentView)
                        .setChannelId(channelId)
                        .setContentTitle(LXApplication.getInstance().getResources()
                                .getString(com.xg.hw.R.string.app_name)).setContentText("版本升级")
                        .setContentIntent(pendingIntent)
                        .setSmallIcon(R.mipmap.ic_launcher)
                        .build();
            } else {
                // Below API 26 the notification is also marked ongoing, so it can't be swiped away
                // during the download.
                notification = new NotificationCompat.Builder(LXApplication.getInstance())
                        .setContentTitle(LXApplication.getInstance().getResources()
                                .getString(com.xg.hw.R.string.app_name)).setContentText("版本升级")
                        .setCustomContentView(contentView)
                        .setSmallIcon(R.mipmap.ic_launcher)
                        .setPriority(Notification.PRIORITY_HIGH)
                        .setContentIntent(pendingIntent)
                        .setOngoing(true)
                        .setChannelId(channelId)
                        .build();
            }

            // The returned notification replaces the built one before it is posted.
            notification = SetManager.showNotificationReminder(LXApplication.getInstance(),0L,notification,1);
            nm.notify(NotifiID, notification);
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    public void updateNotifition() {
        // Throttle: updateFreq counts 0 to 199 on skipped calls, so the view is redrawn on every
        // 201st call, roughly every 201 KB when reads fill the buffer.
        if (updateFreq == 200) {
            updateFreq = 0;
            // Clamps to maxSize so the bar and percent never go past 100%.
            if (currentSize >= maxSize)
                currentSize = maxSize;
            // Example: 524,288 of 1,048,576 bytes gives 0.5, shown as 50%.
            percent = (currentSize * 1.0) / (maxSize * 1.0);
            notification.contentView.setTextViewText(R.id.textView_update_percent,
                    ((int) (getNumber2(percent) * 100)) + "%");
            notification.contentView.setProgressBar(R.id.progressBar_update,
                    maxSize, currentSize, false);
            Log.v("test", "currentSize=" + currentSize + ";maxSize=" + maxSize
                    + ";percent=" + percent);
            // Posting again under the same id makes the system redraw the existing notification.
            nm.notify(NotifiID, notification);
        } else
            updateFreq++;
    }

    /**
     * 数字格式化 - 保留两位小数
     */
    public double getNumber2(double d) {
        // Keeps the raw value if BigDecimal fails; BigDecimal(double) throws for NaN or infinity,
        // which 0/0 would give when maxSize is 0.
        double res = d;
        try {
            BigDecimal bd = new BigDecimal(d);
            res = bd.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
        } catch (Exception e) {

        }
        return res;
    }

    /**
     * Chooses by file extension: .apk opens the system installer, .patch parses version numbers
     * from the update URL, and anything else is a parse error.
     */
    protected void installApk(File file, LXVersion ilxVersion) {
        Log.i("update", "installApk file name : " + file.getName());
        Log.i("update", "ilxVersion getUpdateUrl name : "
                + ilxVersion.getUpdateUrl());
        // Rejects a missing path or one without a dot, since the extension decides the branch.
        if(file == null || StrUtil.isEmpty(file.toString()) || file.toString().indexOf(".") <= -1) {
            handler.obtainMessage(APK_UPGRADE_PARSE_ERROR, ilxVersion)
                    .sendToTarget();
            return;
        }

        if (file.toString().endsWith(".apk")) {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            // From API 24 a file URI can't be handed to another app, so a FileProvider content URI
            // with read permission is used; the authority string must match a FileProvider
            // declared by the app.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                Uri contentUri = FileProvider.getUriForFile(
                        LXApplication.getInstance(),
                        "com.lanterel.instantgame.fileProvider",
                        file);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.setDataAndType(contentUri, "application/vnd.android.package-archive");
            } else {
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
            }
            LXApplication.getInstance().startActivity(intent);
            // Only clears isUpdating; the install itself is left to the system installer.
            handler.sendEmptyMessage(APK_INSTALL_OK);
        } else if (file.toString().endsWith(".patch")) {
            String path = ilxVersion.getUpdateUrl();
            // Expects the URL's last segment to look like <name>_<old>-<new>.<ext>; example
            // .../app_100-101.patch gives fileInfo 100-101.patch, currentVersion 100 and
            // deltaVersion 101, hence lx_101.apk and lx_100.apk.
            String fileName = path.split("/")[path.split("/").length - 1];
            String fileInfo = fileName.split("_")[1];
            String currentVersion = fileInfo.split("\\.")[0].split("-")[0];
            String deltaVersion = fileInfo.split("\\.")[0].split("-")[1];
            String pathPatch = apkSavePath + File.separator + apkPatchName
                    + ".patch";
            String pathNewApk = apkSavePath + File.separator
                    + apkSaveNamePrefix + deltaVersion + ".apk";
            String pathOldApk = apkSavePath + File.separator
                    + apkSaveNamePrefix + currentVersion + ".apk";
            new File(pathNewApk);
            // 增量升级不可用，总是按老版本不存在处理
            handler.sendEmptyMessage(APK_OLD_VERSION_NOT_EXIST);
        } else
            handler.obtainMessage(APK_UPGRADE_PARSE_ERROR, ilxVersion)
                    .sendToTarget();
    }

    /**
     * Whole hours since midnight in milliseconds; at 14:35 it returns 14 × 3,600,000 = 50,400,000.
     * The largest value, 82,800,000, fits in int.
     */
    public long getCurrentHour() {
        Time t = new Time();
        t.setToNow();
        return t.hour * 60 * 60 * 1000;
    }

    /**
     * Posts an update-available notification under id 102; tapping it opens MainActivity with the
     * LXVersion as "version" and 102 as "type". Failures are only logged.
     */
    @SuppressWarnings("deprecation")
    public void createTempNotification(final LXVersion lxVersion) {
        try {
            if (nm == null) {
                nm = (NotificationManager) LXApplication.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);
            }
            Context context = LXApplication.getInstance();
            String appName = context.getString(com.xg.hw.R.string.app_name);
            String contentText = context.getString(R.string.notifi_updateclient_receive);
            context.getString(R.string.notifi_updateclient_receive);
            Intent intent = new Intent();
            intent.setClass(LXApplication.getInstance(), MainActivity.class);
            intent.putExtra("version", lxVersion);
            intent.putExtra("type", 102);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            Notification.Builder builder = new Notification.Builder(context);// 新建状态栏通知
            builder.setSmallIcon(R.mipmap.ic_launcher);
            builder.setContentTitle(appName);
            builder.setContentText(contentText);
            builder.setContentIntent(pendingIntent);
            builder.setWhen(System.currentTimeMillis());
            Notification notification = builder.build();
            notification = SetManager.showNotificationReminder(context,0L,notification,1);
            nm.notify(102,
                    notification);
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    public void updateVersionNotification(Context context, final LXVersion lxVersion) {
    }

    /**
     * Deletes the partial download named from the same LXVersion fields getFileFromServer used, on
     * a new thread so file I/O stays off the handler's thread; a null obj only causes an exception
     * that is caught inside that thread.
     */
    private static void delTempApkWhileError(Object obj) {
        final LXVersion lxVersion = (LXVersion) obj;
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    File file = null;
                    if (lxVersion.getIsCompleteUpdate() == 1)
                        file = new File(apkSavePath, apkSaveNamePrefix + String.valueOf(lxVersion.getLatestVersionId()) + ".apk");
                    else
                        file = new File(apkSavePath, apkPatchName + ".patch");
                    if (file.exists()) {
                        file.delete();
                        Log.i("update", "delete");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }
}
