package basic.common.http;

import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;

import basic.common.log.LoggerUtil;

import java.io.File;
import java.io.IOException;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * AbsHttp 的 OkHttp 实现。异步请求的结果总是投递到主线程，回调时带上请求的tag。
 */
public class OkHttpUtil extends AbsHttp {

    public static final String TAG = "OkHttpUtil";
    // 上传文件时默认的表单字段名
    private static final String DEFAULT_FILE_KEY = "file";

    private static OkHttpUtil instance;

    /**
     * One client serves every call, so cancel() can find all of them through its single
     * dispatcher.
     */
    private final OkHttpClient client;
    /**
     * OkHttp callbacks run on its worker threads, so results are posted to the main looper through
     * this handler.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private OkHttpUtil() {
        client = new OkHttpClient.Builder()
                .connectTimeout(15, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .writeTimeout(60, TimeUnit.SECONDS)
                .build();
    }

    public static synchronized OkHttpUtil getInstance() {
        if (instance == null) {
            instance = new OkHttpUtil();
        }
        return instance;
    }

    @Override
    public void doGet(@NonNull String url, @NonNull IHttpParameters params, IHttpResponseListener listener) {
        String query = params.fromMap();
        // An empty query leaves url unchanged; otherwise the joiner depends on an existing '?':
        // "a/b" plus "k=v" gives "a/b?k=v", and "a/b?x=1" gives "a/b?x=1&k=v".
        String fullUrl = query.isEmpty() ? url : url + (url.contains("?") ? "&" : "?") + query;
        Request request = newRequest(fullUrl, params.getTag()).get().build();
        enqueue(request, params.getTag(), listener);
    }

    @Override
    public String execute(@NonNull String url, @NonNull IHttpParameters params) {
        // Sends the same form POST as doPost but blocks the calling thread.
        Request request = newRequest(url, params.getTag()).post(formBody(params)).build();
        try (Response response = client.newCall(request).execute()) {
            String body = response.body() == null ? "" : response.body().string();
            // The status is not checked here: a non-2xx reply still returns its body, and only an
            // IOException yields null.
            sendTokenTimeOutBroad(body);
            return body;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public void doPost(@NonNull String url, @NonNull IHttpParameters params, IHttpResponseListener listener) {
        Request request = newRequest(url, params.getTag()).post(formBody(params)).build();
        enqueue(request, params.getTag(), listener);
    }

    @Override
    public void uploadAsyncKey(@NonNull String key, String url, String file, IHttpResponseListener listener, Object... tag)
            throws IOException {
        uploadAsyncKey(key, url, toFile(file), listener, tag);
    }

    @Override
    public void uploadAsync(@NonNull String url, String file, IHttpResponseListener listener, Object... tag)
            throws IOException {
        uploadAsyncKey(DEFAULT_FILE_KEY, url, toFile(file), listener, tag);
    }

    @Override
    public void uploadAsync(@NonNull String url, File file, IHttpResponseListener listener, Object... tag)
            throws IOException {
        uploadAsyncKey(DEFAULT_FILE_KEY, url, file, listener, tag);
    }

    @Override
    public void uploadAsyncKey(@NonNull String key, String url, File file, IHttpResponseListener listener, Object... tag)
            throws IOException {
        // Fails before the request is built, so a missing file throws IOException to the caller
        // instead of reaching the listener.
        checkFile(file);
        // Only the first varargs tag is used; any extra tags are ignored.
        Object t = firstTag(tag);
        Request request = newRequest(url, t).post(multipartBody(key, file, null)).build();
        enqueue(request, t, listener);
    }

    @Override
    public String uploadSync(@NonNull String url, String file, Object... tag) throws IOException {
        return uploadSync(url, toFile(file), tag);
    }

    @Override
    public String uploadSync(@NonNull String url, File file, Object... tag) throws IOException {
        return uploadSync(url, DEFAULT_FILE_KEY, file, null, tag);
    }

    /**
     * 同步上传本地文件，请求体由 wrapper 包装(如加上进度回调)；返回应答文本，失败时抛出IOException
     */
    public String uploadSync(@NonNull String url, String file, BodyWrapper wrapper) throws IOException {
        return uploadSync(url, DEFAULT_FILE_KEY, toFile(file), wrapper);
    }

    /**
     * Shared body of the synchronous uploads; the public overloads differ only in where the File
     * comes from and in whether a wrapper is supplied.
     */
    private String uploadSync(@NonNull String url, String key, File file, BodyWrapper wrapper, Object... tag)
            throws IOException {
        checkFile(file);
        // The wrapper goes around the whole multipart body, so progress counts the form boundaries
        // as well as the file bytes.
        Request request = newRequest(url, firstTag(tag)).post(multipartBody(key, file, wrapper)).build();
        try (Response response = client.newCall(request).execute()) {
            String body = response.body() == null ? "" : response.body().string();
            // The token check runs before the status check, so an error reply can also trigger it.
            sendTokenTimeOutBroad(body);
            if (!response.isSuccessful()) {
                sendIntentErrorCodrBroad(response.code());
                // For a non-2xx reply the error-code broadcast fires first, then the status
                // becomes an IOException such as "http 500 " followed by errorCodrToString's text.
                throw new IOException("http " + response.code() + " " + errorCodrToString(response.code()));
            }
            return body;
        }
    }

    /** 包装上传的请求体 */
    public interface BodyWrapper {
        RequestBody wrap(RequestBody body);
    }

    @Override
    public void cancel(@NonNull Object tag) {
        // Scans both queued and running calls, because a call leaves the queue once it starts.
        for (Call call : client.dispatcher().queuedCalls()) {
            // equals is called on the argument, so a request with no tag never matches.
            if (tag.equals(call.request().tag())) {
                call.cancel();
            }
        }
        for (Call call : client.dispatcher().runningCalls()) {
            if (tag.equals(call.request().tag())) {
                call.cancel();
            }
        }
    }

    // ---- 内部 ----

    private Request.Builder newRequest(String url, Object tag) {
        Request.Builder builder = new Request.Builder().url(url)
                .header(HEADER_KEY_CLIENT_DATA, ClientDataValue());
        // The tag is set only when it is non-null, so untagged requests are left out of cancel().
        if (tag != null) {
            builder.tag(tag);
        }
        return builder;
    }

    private static RequestBody formBody(IHttpParameters params) {
        FormBody.Builder form = new FormBody.Builder();
        for (Map.Entry<String, String> e : params.toMap().entrySet()) {
            // Entries with a null key or a null value are skipped.
            if (e.getKey() != null && e.getValue() != null) {
                form.add(e.getKey(), e.getValue());
            }
        }
        return form.build();
    }

    private static RequestBody multipartBody(String key, File file, BodyWrapper wrapper) {
        // Sent as generic binary under the file's own name; the file is read when the body is
        // written, not here.
        RequestBody fileBody = RequestBody.create(MediaType.parse("application/octet-stream"), file);
        RequestBody body = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart(key, file.getName(), fileBody)
                .build();
        // A null wrapper leaves the body unchanged; asynchronous uploads always pass null.
        return wrapper == null ? body : wrapper.wrap(body);
    }

    private void enqueue(Request request, final Object tag, final IHttpResponseListener listener) {
        LoggerUtil.d(TAG, "request " + request.method() + " " + request.url());
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                LoggerUtil.e(TAG, "request failed " + call.request().url() + " : " + e);
                deliverError(tag, listener, new HTTPException(e));
            }

            @Override
            public void onResponse(Call call, Response response) {
                final String body;
                try {
                    // Reads the whole body to a string on OkHttp's thread, because the response is
                    // closed below before anything is posted.
                    body = response.body() == null ? "" : response.body().string();
                } catch (IOException e) {
                    deliverError(tag, listener, new HTTPException(e));
                    return;
                } finally {
                    response.close();
                }
                // Runs on OkHttp's thread before the status check, for every response whose body
                // was read.
                sendTokenTimeOutBroad(body);
                // A non-2xx reply goes to onError with the message "http <code> <text>", and its
                // body is discarded.
                if (!response.isSuccessful()) {
                    sendIntentErrorCodrBroad(response.code());
                    deliverError(tag, listener, new HTTPException("http " + response.code() + " "
                            + errorCodrToString(response.code())));
                    return;
                }
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.onComplete(tag, body);
                        }
                    }
                });
            }
        });
    }

    /**
     * Every error path goes through here, so onError also runs on the main thread; listener is
     * checked for null only when the posted task runs.
     */
    private void deliverError(final Object tag, final IHttpResponseListener listener, final HTTPException e) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onError(tag, e);
                }
            }
        });
    }

    private static Object firstTag(Object... tag) {
        // A null varargs array and an empty one both give null.
        return tag == null || tag.length == 0 ? null : tag[0];
    }

    // 本地路径可能带有 "file://" 前缀
    private static File toFile(String path) {
        if (path != null && path.startsWith("file://")) {
            path = path.substring("file://".length());
        }
        // A null path becomes an empty File, which then fails checkFile.
        return new File(path == null ? "" : path);
    }

    private static void checkFile(File file) throws IOException {
        // isFile rejects directories as well as missing paths.
        if (file == null || !file.isFile()) {
            throw new IOException("file not found: " + file);
        }
    }
}
