/*
 * Draws a bitmap through a BitmapShader so that it fills the drawable's bounds with center-crop
 * scaling and rounded corners. onBoundsChange rebuilds the shader matrix whenever the bounds
 * change, and draw then fills the stored rectangle with that shader, so bounds must be set before
 * drawing or nothing visible is painted. toBitmap renders a copy at a requested size by swapping
 * the bounds for one draw and then restoring them.
 */
package basic.common.widget.image;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

/**
 * 圆角位图：把位图铺满边界(居中裁剪)并裁成圆角矩形
 */
public class RoundedDrawable extends Drawable {

    private final Bitmap bitmap;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private final BitmapShader shader;
    private final Matrix shaderMatrix = new Matrix();
    private final RectF drawRect = new RectF();
    private float cornerRadius;

    public RoundedDrawable(Bitmap bitmap, float cornerRadius) {
        this.bitmap = bitmap;
        this.cornerRadius = cornerRadius;
        // CLAMP repeats edge pixels outside the bitmap, but after the cover scaling below the
        // scaled bitmap already spans the whole rectangle.
        shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        paint.setShader(shader);
    }

    /**
     * BitmapDrawable转为圆角图，其他类型原样返回
     */
    public static Drawable fromDrawable(Drawable drawable, float cornerRadius) {
        // Only a BitmapDrawable with a non-null bitmap is wrapped; any other drawable comes back
        // as the same instance, unrounded.
        if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
            return new RoundedDrawable(((BitmapDrawable) drawable).getBitmap(), cornerRadius);
        }
        return drawable;
    }

    public void setCornerRadius(float cornerRadius) {
        this.cornerRadius = cornerRadius;
        invalidateSelf();
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);
        drawRect.set(bounds);
        // Cover scale: the larger of the two ratios, so both sides are filled and the overflowing
        // side is cropped. Example: a 100x50 bitmap in 200x200 bounds gives max(2, 4) = 4, scaling
        // it to 400x200.
        float scale = Math.max(drawRect.width() / bitmap.getWidth(), drawRect.height() / bitmap.getHeight());
        // Centers the scaled bitmap inside the bounds; for the example above dx = 0 + (200 - 400)
        // / 2 = -100 and dy = 0, so 100 pixels are cut from each side.
        float dx = drawRect.left + (drawRect.width() - bitmap.getWidth() * scale) / 2f;
        float dy = drawRect.top + (drawRect.height() - bitmap.getHeight() * scale) / 2f;
        shaderMatrix.setScale(scale, scale);
        shaderMatrix.postTranslate(dx, dy);
        shader.setLocalMatrix(shaderMatrix);
    }

    @Override
    public void draw(Canvas canvas) {
        // A radius of zero or less falls back to a plain rectangle.
        if (cornerRadius > 0) {
            canvas.drawRoundRect(drawRect, cornerRadius, cornerRadius, paint);
        } else {
            canvas.drawRect(drawRect, paint);
        }
    }

    /**
     * 按指定大小画成位图
     */
    public Bitmap toBitmap(int width, int height) {
        // Clamped to at least 1, because Bitmap.createBitmap rejects zero or negative sizes.
        width = Math.max(width, 1);
        height = Math.max(height, 1);
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // The current bounds are copied first, because setBounds runs onBoundsChange and the
        // on-screen shader matrix has to be rebuilt afterwards by restoring them.
        Rect oldBounds = new Rect(getBounds());
        setBounds(0, 0, width, height);
        draw(new Canvas(result));
        setBounds(oldBounds);
        return result;
    }

    @Override
    public int getIntrinsicWidth() {
        return bitmap.getWidth();
    }

    @Override
    public int getIntrinsicHeight() {
        return bitmap.getHeight();
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
