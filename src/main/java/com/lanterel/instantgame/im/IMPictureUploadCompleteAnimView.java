/*
 * Draws a translucent black cover over a picture, then reveals the picture by punching a growing
 * transparent circle out of the cover once upload progress ends. drawUploadPercent drives the
 * trigger: while the inherited progress drawing reports true, the view keeps redrawing. On the
 * first frame after it turns false, it draws one forced progress frame, and reset and start arm
 * the reveal. Each later onDraw widens the circle until it reaches the maximum radius, and then
 * reset stops the run.
 */
package com.lanterel.instantgame.im;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.support.annotation.Nullable;
import android.util.AttributeSet;

import basic.common.widget.image.RoundRectImage;

public class IMPictureUploadCompleteAnimView extends RoundRectImage {

    //用于画CirleView的画笔
    private Paint circlePaint;
    private Paint paint;

    protected Paint coverPaint = new Paint();

    /*上传照片成功后的动画的最大半径*/
    private float completeAnimCircleRadiusMax;
    /*上传照片成功后的动画的当前半径*/
    private float completeAnimCircleRadiusCurrent = 0;
    /*上传照片成功后的动画的动画速度*/
    private float completeAnimCircleRadiusStepSpeed = 15;

    /**
     * Records that the previous frame showed progress, so drawUploadPercent can catch the frame
     * where progress disappears.
     */
    private boolean hasUploadProgress = false;
    private boolean start = false;


    public IMPictureUploadCompleteAnimView(Context context) {
        super(context);
        init();
    }

    public IMPictureUploadCompleteAnimView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public IMPictureUploadCompleteAnimView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init(){
        coverPaint.setARGB(160, 0, 0, 0);
        circlePaint = new Paint();
        circlePaint.setStyle(Paint.Style.FILL);
        circlePaint.setAntiAlias(true);
        circlePaint.setColor(Color.WHITE);

        paint = new Paint();
        paint.setStyle(Paint.Style.FILL);
        paint.setAntiAlias(true);
        paint.setColor(Color.RED);
    }

    public void reset(){
        // This is half the larger side, times 1.5, and the halving is integer division. Example: a
        // 200 by 301 view gives 301 / 2 = 150 and a maximum of 225. At 15 per frame, the circle is
        // drawn at radius 0, 15 … 210 (fifteen frames) before 225 ends the run.
        completeAnimCircleRadiusMax = (Math.max(getWidth(), getHeight()) / 2) * 1.5f;
        completeAnimCircleRadiusCurrent = 0;
        start = false;
        hasUploadProgress = false;
    }

    public void start(){
        start = true;
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if(drawUploadPercent(canvas, false)){
            postInvalidate();
            return;
        }

        // The radius and the maximum both start at 0, so the very first draw lands here, and reset
        // computes the maximum from the view's size.
        if(completeAnimCircleRadiusCurrent >= completeAnimCircleRadiusMax){
            reset();
            return;
        }

        if(!start){
            return;
        }


        // 背景画玩之后，调用canvas.saveLayer 保存当前的画布状态并合成画布
        int layerId = canvas.saveLayer(0, 0, getWidth(), getHeight(), null, Canvas.ALL_SAVE_FLAG);
        //首先绘制一个带圆角的矩形
        canvas.drawRoundRect(new RectF(0, 0, getWidth(), getHeight()), 20, 20, paint);
        //绘制矩形副对象
        if(typeCorner == 0){
            // A 50-pixel square squares off one rounded corner: top-left when typeCorner is 0,
            // top-right otherwise. The red paint only shapes the mask, because SRC_IN then
            // replaces it with the cover.
            canvas.drawRect(new RectF(0, 0, 50, 50), paint);
        } else {
            canvas.drawRect(new RectF(getWidth() - 50, 0, getWidth(), 50), paint);
        }

        //设置要前景交叉模式
        coverPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        //绘制前景颜色
        canvas.drawRect(new RectF(0, 0, getWidth(), getHeight()), coverPaint);
        coverPaint.setXfermode(null);

        // DST_OUT clears the layer inside the circle. The layer saved above keeps both modes from
        // touching pixels beneath it.
        circlePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
        canvas.drawCircle(getWidth() / 2, getHeight() / 2, completeAnimCircleRadiusCurrent, circlePaint);
        circlePaint.setXfermode(null);

        //恢复画布状态
        canvas.restoreToCount(layerId);

        completeAnimCircleRadiusCurrent += completeAnimCircleRadiusStepSpeed;

        postInvalidate();
    }

    @Override
    public void setUid(long uid) {
        long oldUid = this.uid;
        super.setUid(uid);
        // A changed uid drops any reveal still running from the previous value.
        if(oldUid != uid){
            reset();
            postInvalidate();
        }
    }

    @Override
    protected boolean drawUploadPercent(Canvas canvas, boolean forceDraw) {
        boolean x = super.drawUploadPercent(canvas, false);
        if(x) {
            hasUploadProgress = true;
        } else {
            // The forceDraw argument is ignored: progress is always checked with false, and only
            // this transition passes true.
            if(hasUploadProgress) {
                super.drawUploadPercent(canvas, true);
                hasUploadProgress = false;
                reset();
                start();
                return true;
            }
        }
        return x;
    }
}
