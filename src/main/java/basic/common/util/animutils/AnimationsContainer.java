/*
 * Plays a frame-by-frame animation on an ImageView. The container holds a drawable-array resource
 * id and a frame rate, and it reads the frame ids when an animation is created.
 * FramesSequenceAnimation then swaps images on the main thread with a Runnable that reposts
 * itself. start and stop only flip flags: the loop checks shouldRun on each tick and ends itself,
 * so a stop takes effect on the next tick and leaves the last shown frame in place.
 */
package basic.common.util.animutils;

import android.content.res.TypedArray;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.lang.ref.SoftReference;

/**
 * 逐帧动画：帧图片来自资源数组(array of drawable)，按给定帧率循环播放，直到 stop()
 */
public class AnimationsContainer {

    private final int arrayRes;
    private final int fps;

    private AnimationsContainer(int arrayRes, int fps) {
        this.arrayRes = arrayRes;
        this.fps = fps;
    }

    /**
     * @param arrayRes 帧图片的资源数组
     * @param fps      每秒帧数
     */
    public static AnimationsContainer getInstance(int arrayRes, int fps) {
        // Each call returns a new container; nothing is cached.
        return new AnimationsContainer(arrayRes, fps);
    }

    /**
     * 在 imageView 上播放的动画
     */
    public FramesSequenceAnimation createProgressDialogAnim(ImageView imageView) {
        // Frame ids are read from resources again for every animation created.
        return new FramesSequenceAnimation(imageView, getFrames(imageView), fps);
    }

    private int[] getFrames(ImageView imageView) {
        TypedArray array = imageView.getResources().obtainTypedArray(arrayRes);
        int[] frames = new int[array.length()];
        for (int i = 0; i < frames.length; i++) {
            // An entry that is not a resource reference yields 0.
            frames[i] = array.getResourceId(i, 0);
        }
        // Returns the TypedArray to the framework; it must not be read after this.
        array.recycle();
        return frames;
    }

    public static class FramesSequenceAnimation {
        private final int[] frames;
        private final int delayMillis;
        /**
         * A soft reference, so the animation does not keep the view alive. Once the reference is
         * cleared, the loop stops.
         */
        private final SoftReference<ImageView> imageViewRef;
        /**
         * Bound to the main looper, so frame changes run on the UI thread whichever thread calls
         * start.
         */
        private final Handler handler = new Handler(Looper.getMainLooper());
        /**
         * Starts at -1, so the first nextFrame call yields frame 0.
         */
        private int index = -1;
        private boolean shouldRun;
        private boolean isRunning;

        FramesSequenceAnimation(ImageView imageView, int[] frames, int fps) {
            this.frames = frames;
            // Example: fps 12 gives 1000/12 = 83 ms per frame. An fps of 0 or less is treated as
            // 1, giving 1000 ms.
            this.delayMillis = 1000 / Math.max(1, fps);
            this.imageViewRef = new SoftReference<>(imageView);
            if (frames.length > 0) {
                imageView.setImageResource(frames[0]);
            }
        }

        private int nextFrame() {
            // Wraps to 0 after the last frame, so playback loops until stopped.
            index++;
            if (index >= frames.length) {
                index = 0;
            }
            return frames[index];
        }

        /**
         * 开始循环播放
         */
        public synchronized void start() {
            shouldRun = true;
            // shouldRun is set before the isRunning check. A start right after stop, while the old
            // loop is still queued, therefore keeps that loop going instead of starting a second
            // one. An empty frame list never starts a loop.
            if (isRunning || frames.length == 0) {
                return;
            }
            isRunning = true;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    ImageView imageView = imageViewRef.get();
                    // The loop ends here and clears isRunning, so a later start can post a new
                    // loop.
                    if (!shouldRun || imageView == null) {
                        isRunning = false;
                        return;
                    }
                    imageView.setImageResource(nextFrame());
                    handler.postDelayed(this, delayMillis);
                }
            });
        }

        /**
         * 停止播放，停在当前帧
         */
        public synchronized void stop() {
            shouldRun = false;
        }
    }
}
