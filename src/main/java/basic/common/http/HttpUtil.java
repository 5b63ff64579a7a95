/*
 * Static front for the OkHttpUtil singleton: form posts and asynchronous uploads report through
 * IHttpResponseListener on the main thread, while the synchronous upload returns the reply text
 * and reports progress through a ProgressUIListener.
 */
package basic.common.http;

import android.os.Handler;
import android.os.Looper;

import java.io.IOException;

import io.github.lizhangqu.coreprogress.ProgressHelper;
import io.github.lizhangqu.coreprogress.ProgressUIListener;
import okhttp3.RequestBody;

/**
 * 网络请求入口(静态)，由 OkHttpUtil 完成。异步请求的回调在主线程，带上参数的tag。
 */
public class HttpUtil {

    private static AbsHttp getHttp() {
        return OkHttpUtil.getInstance();
    }

    /**
     * 表单POST；listener 可为null
     */
    public static void doPost(String url, HttpParameters params, IHttpResponseListener listener) {
        getHttp().doPost(url, params, listener);
    }

    /**
     * 异步上传一个文件，表单字段名为key；文件不存在时回调onError(调用处按会抛出IOException的方法来写)
     */
    public static void uploadFileAsynchronousKey(String url, String key, String localPath, final IHttpResponseListener listener, final Object tag)
            throws IOException {
        // OkHttpUtil throws IOException when the file is missing; it is caught here and turned
        // into a main-thread onError, so this method reports a missing file through the listener
        // instead of throwing.
        try {
            getHttp().uploadAsyncKey(key, url, localPath, listener, tag);
        } catch (final IOException e) {
            e.printStackTrace();
            // Posts even when already on the main thread, so onError always arrives after this
            // method returns, just as it does for network failures.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.onError(tag, new HTTPException(e));
                    }
                }
            });
        }
    }

    /**
     * 同步上传一个文件(表单字段file)，上传进度在主线程回调给listener(可为null)；返回服务器的应答
     */
    public static String uploadFileSynchronized(String url, String localPath, final ProgressUIListener listener) throws IOException {
        return OkHttpUtil.getInstance().uploadSync(url, localPath, new OkHttpUtil.BodyWrapper() {
            @Override
            public RequestBody wrap(RequestBody body) {
                // Wraps the multipart body so that written bytes are reported as progress; the
                // call blocks on the network, so this method belongs off the main thread.
                return ProgressHelper.withProgress(body, listener);
            }
        });
    }
}
