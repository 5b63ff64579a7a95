/*
 * Animates a voice level meter as a filled wave that is mirrored into four quadrants around the
 * view's centre. Callers first call start(), then feed loudness through setVoiceStrongInt(). Each
 * onDraw() turns the strongest level seen in the last 100 ms into a fresh run of random peaks. It
 * builds one path from the shared point list and draws it four times with flips. It then moves the
 * points left, lets them rise and bounce, and schedules the next frame. The UI thread and
 * createPoint both touch pointList inside synchronized blocks on the list, and stop() clears it
 * the same way.
 */
package basic.common.bezier;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Region;
import android.graphics.Shader;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

import basic.common.util.PixelUtil;

import java.util.ArrayList;
import java.util.Random;

public class VoiceWaveView extends View {
    private Paint mPaint;
    private Paint mPaint2;
    private Paint mPaint3;

    private LinearGradient linearGradient;
    private LinearGradient linearGradient2;
    private LinearGradient linearGradient3;

    /**
     * Points ordered by x. Each covers one segment from (preX, preY) to (x, y). New segments start
     * near the horizontal centre and drift toward the left edge, where they are removed.
     */
    private ArrayList<Point> pointList = new ArrayList<>();
    private long time;
    private Random random = new Random();
    /**
     * Timestamp of the last createPoint(voiceStrongInt) call. onDraw compares it with time so that
     * peaks are regenerated at most every CREATE_POINT_INTERVAL ms.
     */
    private long lastCreatePointsTime;
    private static final long CREATE_POINT_INTERVAL = 100L;
    private Path mWavePath;
    private final float FPS = 60;
    private Matrix matrix = new Matrix();
    /**
     * Holds the loudest value reported since the last peak generation. onDraw resets it to 0 after
     * using it.
     */
    private int voiceStrongInt = 0;
    private boolean isRunning = false;

    public VoiceWaveView(Context context) {
        super(context);
        init();
    }

    public VoiceWaveView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public VoiceWaveView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setStyle(Paint.Style.FILL);
        mPaint2 = new Paint();
        mPaint2.setAntiAlias(true);
        mPaint2.setStyle(Paint.Style.FILL);
        mPaint3 = new Paint();
        mPaint3.setAntiAlias(true);
        mPaint3.setStyle(Paint.Style.FILL);
        mWavePath = new Path();

    }

    /**
     * Only sets the flag and requests a draw. onDraw then keeps rescheduling itself for as long as
     * isRunning stays true.
     */
    public void start() {
        isRunning = true;
        invalidate();
    }

    /**
     * Clearing the points under the same lock as onDraw and createPoint means a restart begins
     * with a fresh wave. Because isRunning is false, the next draw clears the view and does not
     * reschedule.
     */
    public void stop() {
        isRunning = false;
        synchronized (pointList) {
            pointList.clear();
        }
        invalidate();
    }

    /**
     * Lower values are ignored. Only the peak within each 100 ms window counts, for example
     * reports of 40, 80 and 60 leave 80.
     */
    public void setVoiceStrongInt(int voiceStrongInt) {
        if (voiceStrongInt < this.voiceStrongInt) {
            return;
        }
        this.voiceStrongInt = voiceStrongInt;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // When stopped, it returns without drawing the wave or calling postInvalidate, so the
        // frame loop ends here.
        if (!isRunning) {
            canvas.drawColor(Color.TRANSPARENT);
            return;
        }
        // Falls back to 16 ms on the first frame or after a pause of 500 ms or more. This keeps
        // one long gap from making points jump far.
        long deltaTime = 16;
        if (time != 0 && System.currentTimeMillis() - time < 500) {
            deltaTime = System.currentTimeMillis() - time;
        }
        // scale is the elapsed time relative to one 60 fps frame of about 16.67 ms. For example,
        // 33 ms gives about 1.98, so movement and rise speed stay per-time rather than per-frame.
        float scale = deltaTime / (1000 / FPS);
        time = System.currentTimeMillis();

        // The gradients are built once, using the width at the first running draw. Each runs from
        // x = 0 to half width, and MIRROR repeats it reversed over the right half. The start
        // colours have zero alpha, so the wave fades out toward the left and right edges.
        if (linearGradient == null || linearGradient2 == null) {
            linearGradient = new LinearGradient(0, 0, getWidth() / 2, 0,
                    Color.parseColor("#00B300FF"), Color.parseColor("#5FB300FF"), Shader.TileMode.MIRROR);
            mPaint.setShader(linearGradient);

            linearGradient2 = new LinearGradient(0, 0, getWidth() / 2, 0,
                    Color.parseColor("#00650CFF"), Color.parseColor("#FF650CFF"), Shader.TileMode.MIRROR);
            mPaint2.setShader(linearGradient2);

            linearGradient3 = new LinearGradient(0, 0, getWidth() / 2, 0,
                    Color.parseColor("#00FFFFFF"), Color.parseColor("#FFFFFFFF"), Shader.TileMode.MIRROR);
            mPaint3.setShader(linearGradient3);
        }

        // Seeds a low, quiet wave (voice 0) so that there is always something to draw before the
        // first interval elapses.
        if (pointList.isEmpty()) {
            createPoint(0);
        }

        if (time - lastCreatePointsTime >= CREATE_POINT_INTERVAL) {
            lastCreatePointsTime = time;
            createPoint(voiceStrongInt);
            voiceStrongInt = 0;
        }

        float halfWidth = getWidth() / 2;
        float halfHeight = getHeight() / 2;

        mWavePath.reset();


        synchronized (pointList) {
            if (pointList.isEmpty()) {
                return;
            }

            for (int i = 0; i < pointList.size(); i++) {
                Point point = pointList.get(i);
                if (i == 0) {
                    mWavePath.moveTo(point.preX, point.preY);
                }

                BezierPath.draw(point, mWavePath);
            }

            // Closes the wave down to the centre line and back to the first start point. The fill
            // then covers only the area between the peaks and the horizontal middle.
            mWavePath.lineTo(pointList.get(pointList.size() - 1).x, halfHeight);
            mWavePath.lineTo(pointList.get(0).preX, halfHeight);
            mWavePath.lineTo(pointList.get(0).preX, pointList.get(0).preY);

            canvas.save();
            // Everything drawn below is clipped to the view and has a circle cut out. The circle
            // is 65 dp across and centred horizontally, 32.5 dp from the top.
            canvas.clipRect(0, 0, getWidth(), getHeight());
            Path path = new Path();
            path.addCircle(getWidth() / 2, PixelUtil.dp2px(getContext(), 32.5f),
                    PixelUtil.dp2px(getContext(), 65f) / 2, Path.Direction.CW);
            canvas.clipPath(path, Region.Op.DIFFERENCE);
            canvas.drawPath(mWavePath, mPaint3);
            canvas.drawPath(mWavePath, mPaint);
            // matrix accumulates across the three transforms, and each transform applies to the
            // already-transformed path. The first flips vertically, and with the height
            // translation the mirror image is drawn below the centre line.
            matrix.reset();
            matrix.postScale(1, -1);
            mWavePath.transform(matrix);
            canvas.save();
            canvas.translate(0, getHeight());
            canvas.drawPath(mWavePath, mPaint2);
            canvas.restore();
            canvas.save();
            canvas.translate(getWidth(), 0);
            // matrix is now scale(-1,-1). Applied to the vertically flipped path, the net effect
            // on the original is a horizontal flip, and translating by the width draws the
            // top-right copy.
            matrix.postScale(-1, 1);
            mWavePath.transform(matrix);
            canvas.drawPath(mWavePath, mPaint3);
            canvas.drawPath(mWavePath, mPaint);
            canvas.restore();
            canvas.save();
            canvas.translate(getWidth(), getHeight());
            // Another postScale turns matrix back into scale(1,-1). The path becomes flipped on
            // both axes, and translating by width and height fills the bottom-right quadrant.
            matrix.postScale(-1, 1);
            mWavePath.transform(matrix);
            canvas.drawPath(mWavePath, mPaint2);
            canvas.restore();
            canvas.restore();
            //move 点

            for (int i = 0; i < pointList.size(); i++) {
                Point point = pointList.get(i);
                // Only segments that have reached the left half animate their heights. Segments
                // still right of centre keep their values and only slide left.
                if (point.getPreX() <= halfWidth) {
                    point.down(scale);
                }
                point.move(scale);
            }

            //清除移出界面的点
            if (pointList.get(0).x <= 0) {
                // At most one point is removed per frame. move() clamps x at 0, so the first point
                // always eventually reaches this test.
                pointList.remove(0);
            }
        }

        // If the last interval already exceeded one 60 fps frame, the next draw is requested at
        // once. Otherwise it waits the remainder, for example 16.67 − 10 gives a delay of about 6
        // ms.
        if (deltaTime > 1000 / FPS) {
            postInvalidate();
        } else {
            postInvalidateDelayed((long) (1000 / FPS - deltaTime));
        }
    }

    /**
     * Regenerates the segments from the centre to 10% past it, continuing from the last segment
     * that ends left of centre so the wave stays joined. Segments already in the list are reused
     * with resetValues, and only the surplus is appended.
     */
    private void createPoint(int voice) {
        float baseY = this.getHeight() / 2;
        float maxY = baseY - 2;
        float y = baseY;
        float preX = getWidth() / 2.0f;

        synchronized (pointList) {
            // Defaults to the last index, or −1 for an empty list. The loop picks the index before
            // the first point whose x reaches the centre. When that is −1, generation starts from
            // the centre at baseY.
            int addedIndex = pointList.size() - 1;
            for (int i = 0; i < pointList.size(); i++) {
                if (pointList.get(i).getX() >= getWidth() / 2.0f) {
                    addedIndex = i - 1;
                    break;
                }
            }

            if (!pointList.isEmpty() && addedIndex >= 0) {
                preX = pointList.get(addedIndex).getX();
                y = pointList.get(addedIndex).getY();
            }

            while (true) {
                // louder voice gives a range closer to the top, i.e. a higher wave
                float minY = 5;
                float upperY;

                // deltaY is the peak's y, where smaller values are higher. At 75 or more it lies
                // in [5, baseY/2). At 50 or less it stays within 10 px of baseY.
                if (voice >= 75) {
                    upperY = baseY / 2;
                } else if (voice > 50) {
                    // For values between 50 and 75, both bounds shrink linearly toward the top.
                    // For example, voice 60 with baseY 100 gives upperY 80 and minY 56, so the
                    // peak lies between 56 and 80.
                    upperY = (75 - voice) * baseY / 50 + baseY / 2;
                    minY = (75 - voice) * (baseY - 15) / 25 + 5;
                } else {
                    minY = baseY - 10;
                    upperY = maxY;
                }

                // Segments are 10 to 50 px wide, and each moves toward its peak at 1.5% to 3% of
                // its height per nominal frame.
                float deltaX = (random.nextFloat()) * 40 + 10;

                float deltaY = random.nextFloat() * (upperY - minY) + minY;

                float downSpeed = random.nextFloat() * 0.015f + 0.015f;

                addedIndex++;
                // A slot beyond addedIndex already exists and is overwritten in place. This keeps
                // the list order and avoids allocating a new point.
                if (pointList.size() > addedIndex) {
                    Point point = pointList.get(addedIndex);
                    point.resetValues(preX, y, preX + deltaX, deltaY, downSpeed, maxY, baseY - deltaY, deltaY, baseY);
                } else {
                    Point point = new Point(preX, y, preX + deltaX, deltaY, downSpeed, maxY, baseY - deltaY, deltaY, baseY);
                    pointList.add(point);
                }

                preX += deltaX;

                y = deltaY;

                // Once the run passes 1.1 times the centre x, the list's last point is pinned to
                // baseY so the wave ends on the centre line, and the loop stops.
                if (preX >= getWidth() / 2.0f * 1.1f) {
                    pointList.get(pointList.size() - 1).y = baseY;
                }
                if (!(preX < getWidth() / 2.0f * 1.1f)) {
                    return;
                }
            }
        }
    }


    /**
     * One wave segment whose start (preX, preY) and end (x, y) heights animate on their own. The
     * end rises from baseY − 2 to its peak and then settles back with small bounces, while the
     * start only falls and bounces.
     */
    public static class Point {
        private static Random random = new Random();

        float x;
        float y;
        float preX;
        float preY;
        float minY;
        float downSpeed;
        float minYPre;
        float downSpeedPre;

        /**
         * The first floor height passed in. down() restores minY and minYPre to it after each
         * small bounce.
         */
        float oriMinY;

        float initHeight;
        float initHeightPre;

        float c1X;
        float c1Y;
        float c2X;
        final private static float C1X_MIN = 0;
        final private static float C1X_MAX = 1;
        final private static float C1Y_MIN = 0;
        final private static float C1Y_MAX = 0.5f;
        float c2Y;
        final private static float C2Y_MIN = 1;
        final private static float C2Y_MAX = 1;
        final private static float C2X_MIN = 0.5f;
        final private static float C2X_MAX = 0.5f;

        float maxY;

        /**
         * Every field is set through resetValues, so a new point and a reused one start from
         * exactly the same state.
         */
        public Point(float preX, float preY, float x, float maxY, float downSpeed, float minY, float initHeight, float initHeightPre, float baseY) {
            resetValues(preX, preY, x, maxY, downSpeed, minY, initHeight, initHeightPre, baseY);
        }

        void resetValues(float preX, float preY, float x, float maxY, float downSpeed, float minY, float initHeight, float initHeightPre, float baseY) {
            this.x = x;
            // The end always starts 2 px above the centre line, whatever peak it is given. down()
            // then raises it toward maxY.
            this.y = baseY - 2;
            this.maxY = maxY;
            this.preX = preX;
            this.preY = preY;
            this.downSpeed = downSpeed;
            this.downSpeedPre = downSpeed;
            this.minY = minY;
            this.minYPre = minY;
            this.oriMinY = minY;
            this.initHeight = initHeight;
            this.initHeightPre = initHeightPre;

            this.c1X = random.nextFloat() * (C1X_MAX - C1X_MIN) + C1X_MIN;
            this.c1Y = random.nextFloat() * (C1Y_MAX - C1Y_MIN) + C1Y_MIN;

            // c1X is random in [0,1) and c1Y in [0,0.5). When maxY is at or below preY on screen,
            // c2X becomes 1 − c1X and c1X is fixed at 0.5. c2Y always stays 1.
            boolean up = (maxY - preY >= 0);

            this.c2X = C2X_MAX;
            this.c2Y = C2Y_MAX;
            if (up) {
                this.c2X = C1X_MAX - c1X;
                this.c1X = C2X_MAX;
            }
        }

        /**
         * Slides the segment 5 px left per nominal frame. Both ends are clamped at 0, and the list
         * removes the point once x reaches 0.
         */
        void move(float scale) {
            x -= 5 * scale;
            preX -= 5 * scale;

            if (x < 0) {
                x = 0;
            }

            if (preX < 0) {
                preX = 0;
            }
        }

        /**
         * A maxY of 0 or more marks the rising phase. y falls by downSpeed × initHeight × scale
         * each frame, for example 0.02 × 60 × 1 = 1.2 px, until it reaches maxY. Then maxY becomes
         * −1 and the falling phase begins.
         */
        void down(float scale) {
            if (maxY >= 0) {
                float shift = downSpeed * initHeight * scale;
                y -= shift;
                if (y <= maxY) {
                    maxY = -1;
                }
            } else {
                float shift = downSpeed * initHeight * scale;
                float srcY = y;
                y += shift;
                if (downSpeed > 0 && y > minY) {
                    // On the frame after y was clamped onto the floor, it reverses into a small
                    // rebound with a height of 8 px. Once y passes 8 px above, the speed flips
                    // back and the floor is restored, so the end keeps bouncing.
                    if (srcY == minY) {
                        initHeight = 8;
                        downSpeed = -downSpeed;
                        y = minY - shift;
                        minY = y - initHeight;
                    } else {
                        y = minY;
                    }
                } else if (downSpeed < 0 && y < minY) {
                    downSpeed = -downSpeed;
                    minY = oriMinY;
                }
            }

            // The start height has no rising phase. It falls toward minYPre at a rate scaled by
            // initHeightPre, then bounces with the same 8 px rule as the end.
            float shiftPre = downSpeedPre * initHeightPre * scale;
            float srcYPre = preY;
            preY += shiftPre;
            if (downSpeedPre > 0 && preY > minYPre) {
                if (srcYPre == minYPre) {
                    initHeightPre = 8;
                    downSpeedPre = -downSpeedPre;
                    preY = minYPre - shiftPre;
                    minYPre = preY - initHeightPre;
                } else {
                    preY = minYPre;
                }
            } else if (downSpeedPre < 0 && preY < minYPre) {
                downSpeedPre = -downSpeedPre;
                minYPre = oriMinY;
            }
        }

        public float getX() {
            return x;
        }

        public void setX(float x) {
            this.x = x;
        }

        public float getY() {
            return y;
        }

        public void setY(float y) {
            this.y = y;
        }

        public float getPreX() {
            return preX;
        }

        public void setPreX(float preX) {
            this.preX = preX;
        }

        public float getPreY() {
            return preY;
        }

        public void setPreY(float preY) {
            this.preY = preY;
        }

        public float getDownSpeed() {
            return downSpeed;
        }

        public void setDownSpeed(float downSpeed) {
            this.downSpeed = downSpeed;
        }

        public float getMinY() {
            return minY;
        }

        public void setMinY(float minY) {
            this.minY = minY;
        }

        public float getInitHeight() {
            return initHeight;
        }

        public void setInitHeight(float initHeight) {
            this.initHeight = initHeight;
        }

        public float getC1X() {
            return c1X;
        }

        public void setC1X(float c1X) {
            this.c1X = c1X;
        }

        public float getC1Y() {
            return c1Y;
        }

        public void setC1Y(float c1Y) {
            this.c1Y = c1Y;
        }

        public float getC2X() {
            return c2X;
        }

        public void setC2X(float c2X) {
            this.c2X = c2X;
        }

        public float getC2Y() {
            return c2Y;
        }

        public void setC2Y(float c2Y) {
            this.c2Y = c2Y;
        }
    }
}
