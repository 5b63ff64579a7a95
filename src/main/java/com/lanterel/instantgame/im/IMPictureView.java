/*
 * Draws its drawable clipped to a rounded rectangle with 5 dp corners by compositing, and it never
 * calls the inherited onDraw. Each draw turns the drawable into a bitmap and draws it into a saved
 * layer. It then draws a same-sized mask with DST_IN, so only the pixels under the rounded
 * rectangle remain. Every draw also invalidates the linked upload overlay, so the two repaint
 * together.
 */
package com.lanterel.instantgame.im;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;

import basic.common.util.PixelUtil;
import basic.common.widget.image.RoundRectImage;
import basic.common.widget.image.RoundedDrawable;

import com.lanterel.instantgame.R;

public class IMPictureView extends RoundRectImage {
    private IMPictureUploadCompleteAnimView imPictureUploadCompleteAnimView;

    private Paint paint;
    private static final int CORNER_RADIUS = 25;
    private RectF rectF;

    @Override
    protected void init(Context context, AttributeSet attrs) {
        super.init(context, attrs);
        // The inherited corner radius is zeroed. typeCorner is read from the first IMPictureView
        // styleable attribute and keeps its current value when that attribute is absent.
        cornerRadius = 0;
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.IMPictureView);
        typeCorner = a.getInt(0, typeCorner);
        a.recycle();

        paint = new Paint();
        paint.setStyle(Paint.Style.FILL);
        paint.setAntiAlias(true);
        paint.setColor(Color.RED);
    }

    public void setImPictureUploadCompleteAnimView(IMPictureUploadCompleteAnimView imPictureUploadCompleteAnimView) {
        this.imPictureUploadCompleteAnimView = imPictureUploadCompleteAnimView;
    }

    public IMPictureView(Context context) {
        super(context);
    }

    public IMPictureView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public IMPictureView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mDrawable == null) {
            return;
        }

        if(imPictureUploadCompleteAnimView != null){
            imPictureUploadCompleteAnimView.postInvalidate();
        }

        Bitmap srcBitmap = null;
        // A RoundedDrawable is asked for a bitmap at the view's width and height, while a
        // BitmapDrawable's bitmap is used at its own size from the top-left.
        if (mDrawable instanceof RoundedDrawable) {
            srcBitmap = ((RoundedDrawable) mDrawable).toBitmap(getWidth(), getHeight());
        } else if (mDrawable instanceof BitmapDrawable) {
            // A BitmapDrawable is drawn from its bitmap inside the clipped layer only.
            srcBitmap = ((BitmapDrawable) mDrawable).getBitmap();
        } else {
            // Any other drawable type draws nothing at all.
            return;
        }

        //new一个和要裁剪的图片一样大小的Bitmap来当工具图
        Bitmap cutBitmap = Bitmap.createBitmap(getWidth(), getHeight(), srcBitmap.getConfig());
        // Bitmap.createBitmap above throws when the width or height is 0, so this path expects a
        // laid-out view. A new mask bitmap is allocated on every draw.
        Canvas canvas1 = new Canvas(cutBitmap);
        canvas1.drawRoundRect(new RectF(0, 0, getWidth(), getHeight()), PixelUtil.dp2px(getContext(), 5), PixelUtil.dp2px(getContext(), 5), paint);

        // 背景画玩之后，调用canvas.saveLayer 保存当前的画布状态并合成画布
        int layerId = canvas.saveLayer(0, 0, getWidth(), getHeight(), null, Canvas.ALL_SAVE_FLAG);
        //首先再原画布画原图
        canvas.drawBitmap(srcBitmap, 0, 0, paint);
        //新建一个图层原图和工具图交叉区域对来绘制工具图
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        // DST_IN keeps the picture only where the mask is opaque, so the red colour itself never
        // shows. Clearing the mode afterwards leaves the shared paint plain for the next draw.
        canvas.drawBitmap(cutBitmap, 0, 0, paint);
        paint.setXfermode(null);

        //恢复画布状态
        canvas.restoreToCount(layerId);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
