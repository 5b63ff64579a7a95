/*
 * Replacement for the coreprogress library (io.github.lizhangqu.coreprogress), which no registry
 * serves: only what the app's upload needs. Wraps an OkHttp RequestBody so that writing it reports
 * progress to a ProgressUIListener on the main thread.
 */
package io.github.lizhangqu.coreprogress;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;
import okio.Sink;

public class ProgressHelper {

    /** 两次进度回调之间至少间隔的毫秒数（最后一次总会回调） */
    private static final long REFRESH_INTERVAL_MS = 100;

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private ProgressHelper() {
    }

    /** The body itself when listener is null, else a body that reports its writing to it. */
    public static RequestBody withProgress(final RequestBody body, final ProgressUIListener listener) {
        if (listener == null) {
            return body;
        }
        return new RequestBody() {
            @Override
            public MediaType contentType() {
                return body.contentType();
            }

            @Override
            public long contentLength() throws IOException {
                return body.contentLength();
            }

            @Override
            public void writeTo(BufferedSink sink) throws IOException {
                final long total = contentLength();
                final long start = SystemClock.elapsedRealtime();
                BufferedSink counting = Okio.buffer(new ForwardingSink(sink) {
                    private long written;
                    private long lastReport;

                    @Override
                    public void write(Buffer source, long byteCount) throws IOException {
                        super.write(source, byteCount);
                        written += byteCount;
                        long now = SystemClock.elapsedRealtime();
                        if (now - lastReport >= REFRESH_INTERVAL_MS || written == total) {
                            lastReport = now;
                            report(listener, written, total, now - start);
                        }
                    }
                });
                body.writeTo(counting);
                counting.flush();
                MAIN.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onUIProgressFinish();
                    }
                });
            }
        };
    }

    private static void report(final ProgressUIListener listener, final long written, final long total,
                               long elapsedMs) {
        final float percent = total > 0 ? (float) written / total : 0f;
        final float speed = elapsedMs > 0 ? written * 1000f / elapsedMs : written;
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                listener.onUIProgressChanged(written, total, percent, speed);
            }
        });
    }
}
