/*
 * Static file helpers for three jobs. The first is Java-serialized object storage under
 * per-account folders. The second is byte-level copying, downloading and reading. The third is
 * folder sizing and recursive deletion. Storage paths are built from ROOT_FOLDER on external
 * storage or from the app's files directory plus an account id. Every stream is closed through
 * closeQuietly, and most failures are logged and turned into null, -1 or a silent return.
 */
package basic.common.util;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.HttpURLConnection;
import java.net.URL;

import basic.common.widget.application.LXApplication;

/**
 * 文件工具
 */
public class FileUtil {

    /** 应用在SD卡上的根目录 */
    public static final String ROOT_FOLDER = Environment.getExternalStorageDirectory().getAbsolutePath() + "/instantgame";

    /**
     * 当前账号在SD卡上的目录(ROOT_FOLDER/账号id)，不存在时创建；游客为0
     */
    public static String getAidFolder() {
        // With no application instance the account id is 0, so the folder is ROOT_FOLDER + "/0".
        long aid = LXApplication.getInstance() == null ? 0 : LXApplication.getInstance().getAccountId();
        File dir = new File(ROOT_FOLDER + "/" + aid);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getAbsolutePath();
    }

    /**
     * 账号的私有文件目录：filesDir/账号id/，以"/"结尾
     */
    public static String getFileDicByAccountId(Context context, long accountId) {
        // For example, account 42 gives filesDir + "/42/". The trailing slash lets
        // getFileByAccountId append the name directly, while saveFile joins dir and name through
        // File.
        return context.getFilesDir().getPath() + "/" + accountId + "/";
    }

    /**
     * 把对象序列化保存到账号的私有目录
     */
    public static void saveFileByAccountId(Context context, String name, long accountId, Object obj) {
        saveFile(getFileDicByAccountId(context, accountId), name, obj);
    }

    /**
     * 读出 saveFileByAccountId 保存的对象；没有或读不出时为null
     */
    public static Object getFileByAccountId(Context context, String name, long accountId) {
        return getFile(getFileDicByAccountId(context, accountId) + name);
    }

    /**
     * 把对象序列化保存为 dir+name，dir 不存在时创建
     */
    public static void saveFile(String dir, String name, Object obj) {
        File folder = new File(dir);
        if (!folder.exists()) {
            folder.mkdirs();
        }
        ObjectOutputStream out = null;
        try {
            // Opening the stream truncates any existing file. The object and everything it
            // references must be Serializable or writeObject throws; that exception is only
            // logged, which can leave a partly written file.
            out = new ObjectOutputStream(new FileOutputStream(new File(folder, name)));
            out.writeObject(obj);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeQuietly(out);
        }
    }

    /**
     * 读出序列化保存的对象；文件不存在或读不出时为null
     */
    public static Object getFile(String path) {
        File file = new File(path);
        if (!file.exists()) {
            return null;
        }
        ObjectInputStream in = null;
        try {
            in = new ObjectInputStream(new FileInputStream(file));
            // Callers cast the result. A stored class that no longer matches, for example through
            // a different serialVersionUID, makes readObject throw, and null is returned.
            return in.readObject();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            closeQuietly(in);
        }
    }

    /**
     * 下载到本地文件；返回写入的字节数(>0 成功)，失败为-1
     */
    public static int downloadFile(String url, String localPath) {
        if (StrUtil.isEmpty(url) || StrUtil.isEmpty(localPath)) {
            return -1;
        }
        File file = new File(localPath);
        // Parent folders are created before connecting, so they remain even if the download fails.
        if (file.getParentFile() != null && !file.getParentFile().exists()) {
            file.getParentFile().mkdirs();
        }
        HttpURLConnection conn = null;
        InputStream in = null;
        OutputStream out = null;
        int total = 0;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            // The connect timeout is 15 s and each read may take 30 s. Any status other than 200
            // returns -1 before the output file is opened.
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(30000);
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return -1;
            }
            in = conn.getInputStream();
            out = new FileOutputStream(file);
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
                // total counts the bytes actually written. For example, 20000 bytes may arrive as
                // reads of 8192, 8192 and 3616, and total ends at 20000.
                total += len;
            }
            out.flush();
        } catch (Exception e) {
            e.printStackTrace();
            total = -1;
        } finally {
            closeQuietly(in);
            closeQuietly(out);
            if (conn != null) {
                conn.disconnect();
            }
        }
        // A body of 0 bytes is treated like an exception: the file is deleted and -1 is returned.
        // A positive result therefore always means a non-empty file was written.
        if (total <= 0) {
            file.delete();
            return -1;
        }
        return total;
    }

    /**
     * 复制文件；目标已存在且 rewrite 为true时覆盖，为false时不复制
     */
    public static void copyfile(File fromFile, File toFile, boolean rewrite) {
        // A missing, unreadable or non-regular source is skipped silently. toFile must not be
        // null.
        if (fromFile == null || !fromFile.exists() || !fromFile.isFile() || !fromFile.canRead()) {
            return;
        }
        if (toFile.getParentFile() != null && !toFile.getParentFile().exists()) {
            toFile.getParentFile().mkdirs();
        }
        if (toFile.exists()) {
            if (!rewrite) {
                return;
            }
            toFile.delete();
        }
        InputStream in = null;
        OutputStream out = null;
        try {
            in = new FileInputStream(fromFile);
            out = new FileOutputStream(toFile);
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) > 0) {
                out.write(buffer, 0, len);
            }
        } catch (Exception e) {
            // Copy errors are only logged, so the caller cannot tell whether the copy finished.
            e.printStackTrace();
        } finally {
            closeQuietly(in);
            closeQuietly(out);
        }
    }

    /**
     * Uri 对应的本地路径：file 直接取路径，content 查询媒体库的 _data 列；取不到为null
     */
    public static String getFilePath(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        if ("content".equalsIgnoreCase(uri.getScheme())) {
            Cursor cursor = null;
            try {
                // Only the MediaStore DATA column is queried. A provider that has no such column
                // or returns no row gives null.
                cursor = context.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null);
                if (cursor != null && cursor.moveToFirst()) {
                    return cursor.getString(0);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return null;
    }

    /**
     * 按文件头判断是否GIF；sizeOut 不为null时填入宽、高
     */
    public static boolean isGif(String path, int[] sizeOut) {
        if (StrUtil.isEmpty(path)) {
            return false;
        }
        InputStream in = null;
        try {
            in = new FileInputStream(path);
            byte[] header = new byte[10];
            int read = in.read(header);
            // The GIF signature begins with "GIF8", followed by "7a" or "9a". Only the first four
            // bytes are checked, and at least six must have been read.
            if (read < 6 || header[0] != 'G' || header[1] != 'I' || header[2] != 'F' || header[3] != '8') {
                return false;
            }
            if (sizeOut != null && sizeOut.length >= 2 && read >= 10) {
                // 逻辑屏幕宽高，小端序
                sizeOut[0] = (header[6] & 0xff) | ((header[7] & 0xff) << 8);
                sizeOut[1] = (header[8] & 0xff) | ((header[9] & 0xff) << 8);
            }
            return true;
        } catch (Exception e) {
            return false;
        } finally {
            closeQuietly(in);
        }
    }

    /**
     * 读出整个文件；读不出时为null
     */
    public static byte[] readFile(String path) {
        File file = new File(path);
        if (!file.isFile()) {
            return null;
        }
        InputStream in = null;
        try {
            in = new FileInputStream(file);
            byte[] data = new byte[(int) file.length()];
            int offset = 0;
            int len;
            // Reading continues until the buffer is full or the stream ends, because a single read
            // may return fewer bytes than requested.
            while (offset < data.length && (len = in.read(data, offset, data.length - offset)) != -1) {
                offset += len;
            }
            return data;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            closeQuietly(in);
        }
    }

    /**
     * 图片后缀(含"."，去掉查询串)，取不到时为".jpg"
     */
    public static String getFileImageEndName(String path) {
        if (StrUtil.isEmpty(path)) {
            return ".jpg";
        }
        int query = path.indexOf('?');
        if (query >= 0) {
            path = path.substring(0, query);
        }
        int dot = path.lastIndexOf('.');
        int slash = path.lastIndexOf('/');
        if (dot < 0 || dot < slash || dot == path.length() - 1) {
            return ".jpg";
        }
        return path.substring(dot);
    }

    /**
     * 删除文件夹下的所有文件和子文件夹，保留该文件夹
     */
    public static void delAllFile(String path) {
        deleteFolderFile(path, false);
    }

    private static void closeQuietly(java.io.Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (Exception e) {
                // ignore
            }
        }
    }

    /**
     * 文件夹(含子文件夹)的总大小，单位字节；不存在的文件夹为0
     */
    public static long getFolderSize(File file) {
        if (file == null || !file.exists()) {
            return 0;
        }
        if (file.isFile()) {
            // Each call adds the lengths of plain files. A folder whose listFiles returns null
            // adds 0.
            return file.length();
        }
        long size = 0;
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                size += getFolderSize(child);
            }
        }
        return size;
    }

    /**
     * 格式化大小：B、KB、MB、GB，保留两位小数
     */
    public static String getFormatSize(long size) {
        // Examples: 500 gives "500B"; 1536 is 1.5 KB and gives "1.50KB"; 1572864 is 1.5 MB and
        // gives "1.50MB". Each value is rounded half-up to two decimal places through BigDecimal.
        double kiloByte = size / 1024d;
        if (kiloByte < 1) {
            return size + "B";
        }
        double megaByte = kiloByte / 1024;
        if (megaByte < 1) {
            return new BigDecimal(kiloByte).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "KB";
        }
        double gigaByte = megaByte / 1024;
        if (gigaByte < 1) {
            return new BigDecimal(megaByte).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "MB";
        }
        return new BigDecimal(gigaByte).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "GB";
    }

    /**
     * 删除文件夹下的所有文件；deleteThisPath为true时连同该文件夹一起删除
     */
    public static void deleteFolderFile(String filePath, boolean deleteThisPath) {
        if (StrUtil.isEmpty(filePath)) {
            return;
        }
        File file = new File(filePath);
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    // Children are always deleted with deleteThisPath true. Each subfolder is
                    // therefore emptied before its own delete, and File.delete only succeeds on an
                    // empty folder.
                    deleteFolderFile(child.getAbsolutePath(), true);
                }
            }
        }
        // A plain file path is deleted even when deleteThisPath is false; a path that does not
        // exist is left alone.
        if (deleteThisPath || file.isFile()) {
            file.delete();
        }
    }
}
