/*
 * ImageView that wraps each drawable set on it in RoundedDrawable with a 5 dp corner radius. When
 * uid is non-zero, it overlays the upload progress read from UploadEntityManager. onDraw draws the
 * image and then the overlay, and while the upload runs it schedules a redraw every 100 ms, so
 * progress updates without outside calls.
 */
package basic.common.widget.image;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.ImageView;

import basic.common.controller.UploadEntityManager;

/**
 * 圆角图片；设置了uid(消息id)时，上传中在图上盖一层半透明黑色并显示上传百分比
 */
public class RoundRectImage extends ImageView {

    /** 圆角半径(px) */
    protected float cornerRadius;
    /** 哪个角为直角(聊天气泡的尖角一侧)：0 左上，其他 右上 */
    protected int typeCorner = 0;
    /** 上传任务的id，0为没有 */
    protected long uid = 0;
    /** 当前显示的图片 */
    protected Drawable mDrawable;

    private Paint percentCoverPaint;
    private Paint percentTextPaint;

    public RoundRectImage(Context context) {
        super(context);
        init(context, null);
    }

    public RoundRectImage(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public RoundRectImage(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    protected void init(Context context, AttributeSet attrs) {
        // 5 dp in pixels; for example, density 2.0 gives 10 px.
        cornerRadius = 5 * context.getResources().getDisplayMetrics().density;
        percentCoverPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // Black at alpha 120 of 255, which dims the image under the percentage text.
        percentCoverPaint.setARGB(120, 0, 0, 0);
        percentTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        percentTextPaint.setColor(Color.WHITE);
        percentTextPaint.setTextAlign(Paint.Align.CENTER);
        // 14 sp, which follows the user's font scale as well as the screen density.
        percentTextPaint.setTextSize(14 * context.getResources().getDisplayMetrics().scaledDensity);
        // A drawable set from XML during the base constructor was wrapped while cornerRadius was
        // still 0, so it is set again here with the real radius.
        if (getDrawable() != null) {
            setImageDrawable(getDrawable());
        }
    }

    /**
     * 直角所在的一侧：0 左上，其他 右上
     */
    public void setTypeCorner(int typeCorner) {
        this.typeCorner = typeCorner;
        invalidate();
    }

    public void setUid(long uid) {
        this.uid = uid;
        // Redraws so the overlay appears or disappears at once for the new id.
        invalidate();
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        // The instanceof check covers fromDrawable returning something other than a
        // RoundedDrawable; no radius is applied then.
        mDrawable = RoundedDrawable.fromDrawable(drawable, cornerRadius);
        if (mDrawable instanceof RoundedDrawable) {
            ((RoundedDrawable) mDrawable).setCornerRadius(cornerRadius);
        }
        super.setImageDrawable(mDrawable);
    }

    @Override
    public void setImageResource(int resId) {
        super.setImageResource(resId);
        Drawable drawable = getDrawable();
        // The drawable loaded by the base class is wrapped unless it is already the cached one. A
        // null drawable just clears mDrawable.
        if (drawable != null && drawable != mDrawable) {
            setImageDrawable(drawable);
        } else {
            mDrawable = drawable;
        }
    }

    @Override
    public void setImageURI(Uri uri) {
        super.setImageURI(uri);
        // A drawable from a URI is only recorded here and is not passed through
        // RoundedDrawable.fromDrawable.
        mDrawable = getDrawable();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Applies the radius again on every draw, so a changed cornerRadius shows without setting
        // the image again.
        if (mDrawable instanceof RoundedDrawable) {
            ((RoundedDrawable) mDrawable).setCornerRadius(cornerRadius);
        }
        super.onDraw(canvas);
        // True only while an upload is in progress, so the 100 ms refresh loop stops by itself
        // once no percentage is available.
        if (drawUploadPercent(canvas, false)) {
            // 上传中持续刷新进度
            postInvalidateDelayed(100);
        }
    }

    /**
     * 画上传进度
     *
     * @param forceDraw 不在上传中也画(显示100%)
     * @return 是否正在上传
     */
    protected boolean drawUploadPercent(Canvas canvas, boolean forceDraw) {
        if (uid == 0 && !forceDraw) {
            return false;
        }
        // A negative percent from UploadEntityManager means no upload is running for this id.
        int percent = uid == 0 ? -1 : UploadEntityManager.getInstance().getUploadPercent(uid);
        boolean uploading = percent >= 0;
        if (!uploading && !forceDraw) {
            return false;
        }
        if (!uploading) {
            // A forced draw with no upload running shows 100%.
            percent = 100;
        }
        canvas.drawRect(0, 0, getWidth(), getHeight(), percentCoverPaint);
        Paint.FontMetrics fm = percentTextPaint.getFontMetrics();
        // Centres the text vertically: ascent is negative, so subtracting half of ascent plus
        // descent puts the baseline below the middle. Example: ascent -13, descent 3 and height
        // 100 give a baseline of 50 + 5 = 55.
        float baseline = getHeight() / 2f - (fm.ascent + fm.descent) / 2f;
        canvas.drawText(percent + "%", getWidth() / 2f, baseline, percentTextPaint);
        // A forced draw with no upload still returns false, so it does not start the refresh loop.
        return uploading;
    }
}
