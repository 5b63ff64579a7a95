/*
 * Helpers for the crop screen: rotating a bitmap, closing a stream while ignoring errors, and
 * running work on a new thread behind a non-cancelable progress dialog. The background job
 * registers with MonitoredActivity, so the dialog hides, shows and is dismissed along with the
 * page.
 */
package basic.common.widget.view.clipview;

import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Handler;

import java.io.Closeable;

/**
 * 裁剪页用的工具：旋转图片、带进度框跑后台任务、安静地关流。
 */
public class ClipImageUtil {

    /**
     * 旋转图片，degrees 为正时顺时针。旋转出新图后旧图回收。
     */
    public static Bitmap rotateImage(Bitmap bitmap, int degrees) {
        if (degrees == 0 || bitmap == null) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        // Rotates around the center, and createBitmap sizes the result to the rotated bounds, so
        // 90° turns a 400×300 bitmap into 300×400.
        matrix.postRotate(degrees, bitmap.getWidth() / 2f, bitmap.getHeight() / 2f);
        try {
            Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            // createBitmap can return the input itself, so the input is recycled only when a
            // distinct bitmap came back. Callers must not use the input afterward.
            if (rotated != bitmap) {
                bitmap.recycle();
            }
            return rotated;
        } catch (OutOfMemoryError e) {
            // 内存不够就不转
            return bitmap;
        }
    }

    public static void closeSilently(Closeable c) {
        if (c == null) {
            return;
        }
        try {
            c.close();
        } catch (Throwable t) {
            // 关闭失败不处理
        }
    }

    /**
     * 显示进度框，在新线程里跑 job，跑完通过 handler 关掉进度框；页面先被销毁时也关掉。
     */
    public static void startBackgroundJob(MonitoredActivity activity, String title, String message,
                                          Runnable job, Handler handler) {
        // The flags mean indeterminate and not cancelable, so the user cannot close the dialog
        // before the job ends.
        ProgressDialog dialog = ProgressDialog.show(activity, title, message, true, false);
        new Thread(new BackgroundJob(activity, job, dialog, handler)).start();
    }

    private static class BackgroundJob extends MonitoredActivity.LifeCycleAdapter implements Runnable {

        private final MonitoredActivity mActivity;
        private final ProgressDialog mDialog;
        private final Runnable mJob;
        private final Handler mHandler;
        /**
         * Unregisters the job and dismisses the dialog. It runs either from the handler after the
         * job or directly when the activity is destroyed.
         */
        private final Runnable mCleanupRunner = new Runnable() {
            @Override
            public void run() {
                mActivity.removeLifeCycleListener(BackgroundJob.this);
                if (mDialog.getWindow() != null) {
                    mDialog.dismiss();
                }
            }
        };

        BackgroundJob(MonitoredActivity activity, Runnable job, ProgressDialog dialog, Handler handler) {
            mActivity = activity;
            mDialog = dialog;
            mJob = job;
            mActivity.addLifeCycleListener(this);
            mHandler = handler;
        }

        @Override
        public void run() {
            try {
                mJob.run();
            } finally {
                // Placed in finally so the dialog closes even if the job throws. The cleanup runs
                // on the handler's thread.
                mHandler.post(mCleanupRunner);
            }
        }

        @Override
        public void onActivityDestroyed(MonitoredActivity activity) {
            // 页面没了：马上收尾，之后 handler 里的收尾什么也不用做
            mCleanupRunner.run();
            // Drops a cleanup that the finished job may already have posted, since the cleanup has
            // just run here.
            mHandler.removeCallbacks(mCleanupRunner);
        }

        @Override
        public void onActivityStopped(MonitoredActivity activity) {
            mDialog.hide();
        }

        @Override
        public void onActivityStarted(MonitoredActivity activity) {
            mDialog.show();
        }
    }
}
