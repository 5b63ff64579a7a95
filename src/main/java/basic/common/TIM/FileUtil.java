/*
 * Resolves a chat attachment Uri to a readable local file path. File-scheme and scheme-less Uris
 * give their path directly. Content Uris first try the provider's _data column, but only when it
 * names an existing file. Otherwise the stream is copied into a chat_file folder under the app
 * cache, named after the display name or a timestamp. Any other scheme, or a failed copy, gives
 * null.
 */
package basic.common.TIM;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 聊天选择文件用：把 Uri 换成本地路径
 */
public class FileUtil {

    /**
     * Static helper only; never instantiated.
     */
    private FileUtil() {
    }

    /**
     * file:// 直接取路径；content:// 取 _data 列，没有时复制到缓存目录
     */
    public static String getFilePath(Context context, Uri uri) {
        if (uri == null) return null;
        // A Uri with no scheme is treated as a bare filesystem path, e.g. "/sdcard/a.txt" returns
        // "/sdcard/a.txt".
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme()) || uri.getScheme() == null) {
            return uri.getPath();
        }
        if (!ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) return null;
        String name = null;
        Cursor cursor = null;
        // Query errors are swallowed so the method still falls through to copying the stream.
        try {
            cursor = context.getContentResolver().query(uri, null, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                int data = cursor.getColumnIndex("_data");
                // The _data path is returned only if the file exists; otherwise the display name
                // is kept for naming the copy.
                if (data >= 0 && cursor.getString(data) != null && new File(cursor.getString(data)).exists()) {
                    return cursor.getString(data);
                }
                int nameIndex = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                if (nameIndex >= 0) name = cursor.getString(nameIndex);
            }
        } catch (Exception ignored) {
        } finally {
            if (cursor != null) cursor.close();
        }
        if (name == null) name = "file_" + System.currentTimeMillis();
        File dir = new File(context.getCacheDir(), "chat_file");
        dir.mkdirs();
        // getName strips any directory part of the display name, so "a/b.pdf" becomes
        // chat_file/b.pdf, and an earlier copy with that name is overwritten.
        File dst = new File(dir, new File(name).getName());
        InputStream in = null;
        OutputStream out = null;
        try {
            in = context.getContentResolver().openInputStream(uri);
            if (in == null) return null;
            out = new FileOutputStream(dst);
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            return dst.getAbsolutePath();
        } catch (Exception e) {
            return null;
        } finally {
            try {
                if (in != null) in.close();
                if (out != null) out.close();
            } catch (Exception ignored) {
            }
        }
    }
}
