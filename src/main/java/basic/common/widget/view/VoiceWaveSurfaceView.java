/*
 * Draws another view's current appearance onto a translucent surface that sits above the window,
 * about 60 times a second, from a background thread. surfaceCreated sets isDrawing and starts a
 * thread that runs run(). That loop calls drawing() until surfaceDestroyed clears the flag.
 * drawing() locks the canvas, clears it, draws targetView shifted up 2 px and posts the frame. The
 * target must be supplied through setTargetView; while it is null, frames are only cleared.
 */
package basic.common.widget.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import basic.common.util.PixelUtil;

import com.daimajia.androidanimations.library.YoYo;

/**
 * 音频波形UI
 */
public class VoiceWaveSurfaceView extends SurfaceView implements SurfaceHolder.Callback, Runnable {
    private SurfaceHolder surfaceHolder;
    /**
     * Written by the surface callbacks and polled by the drawing thread; clearing it lets run()
     * fall out of its loop after the current frame.
     */
    private boolean isDrawing;
    private Canvas canvas;
    private View targetView;
    private Thread thread;
    private YoYo.YoYoString yoYoString;
    private boolean canDraw = true;

    public VoiceWaveSurfaceView(Context context) {
        super(context);
        init(context);
    }

    public VoiceWaveSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public VoiceWaveSurfaceView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public void setTargetView(View targetView) {
        this.targetView = targetView;
    }

    private void init(Context context) {
        surfaceHolder = getHolder();
        surfaceHolder.addCallback(this);
        // Placing the surface on top with a translucent format lets the cleared pixels show
        // whatever lies beneath, so only the drawn view is visible.
        setZOrderOnTop(true);
        surfaceHolder.setFormat(PixelFormat.TRANSLUCENT);
    }

    private void drawing() {
        try {
            canvas = surfaceHolder.lockCanvas();
            if (targetView != null && canvas != null) {
                // Surface contents persist between frames, so the previous frame is wiped with
                // CLEAR before redrawing.
                canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
                // A target that was never laid out has zero width and would draw nothing, so it is
                // given a fixed 300x50 dp box.
                if (targetView.getWidth() == 0) {
                    targetView.layout(0, 0, PixelUtil.dp2px(getContext(), 300), PixelUtil.dp2px(getContext(), 50));
                }
                canvas.save();
                canvas.translate(0, -2);//上移2px
                targetView.draw(canvas);
                canvas.restore();
            }
        } catch (Exception e) {
            e.printStackTrace();
            try {
                canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
            } catch (Exception e1) {

            }
        } finally {
            if (canvas != null) {
                try {
                    // When the loop is ending or paused, the frame is blanked before posting so no
                    // stale image stays on screen.
                    if (!isDrawing || !canDraw) {
                        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
                    }
                } catch (Exception e) {

                }
                // Posting happens in finally so a locked canvas is released even after a drawing
                // exception.
                surfaceHolder.unlockCanvasAndPost(canvas);
            }
        }
    }

    @Override
    public void run() {
        while (isDrawing) {
            try {
                if (!canDraw) {
                    Thread.sleep(100);
                    continue;
                }
                long start = System.nanoTime();
                drawing();
                // The elapsed time is converted from nanoseconds to milliseconds and padded to 16
                // ms. For example, a 5 ms draw sleeps 11 ms.
                long spend = (System.nanoTime() - start) / 1000000;
                long frame = 16;//60 fps
                if (spend < frame) {
                    Thread.sleep(frame - spend);
                }
            } catch (Exception e) {

            }
        }
    }

    /**
     * Showing or hiding a SurfaceView creates or destroys its surface, which starts or ends the
     * drawing thread through the callbacks below.
     */
    public void start() {
        setVisibility(VISIBLE);
    }

    public void stop() {
        setVisibility(GONE);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        isDrawing = true;
        // A thread is reused while it is still alive; after the old loop has exited, a recreated
        // surface gets a fresh thread.
        if (thread == null || !thread.isAlive()) {
            thread = new Thread(this);
            thread.start();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        isDrawing = false;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
