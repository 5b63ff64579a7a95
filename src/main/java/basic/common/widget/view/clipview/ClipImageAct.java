/*
 * Lets the user crop an image whose file path arrives in the IMAGE_PATH extra. The image is
 * decoded downsampled, shown in a zoomable view under a border overlay, and can be rotated in
 * 90-degree steps. On save, the visible region is clipped and written as a JPEG into a freshly
 * emptied crop folder, and that file's path is returned in the IMAGE_PATH extra with RESULT_OK.
 * onCreate sets time before getSaveImageUri because the output file name is built from it. A
 * missing image or missing extras ends the activity before any buttons are wired.
 */
package basic.common.widget.view.clipview;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;

import basic.common.log.LoggerUtil;
import basic.common.util.FileUtil;

import com.lanterel.instantgame.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 图片裁剪activity
 * <p/>
 * 使用方法：
 * Intent intent = new Intent(context, ClipImageAct.class);
 * intent.putExtra(ClipImageAct.IMAGE_PATH, "你的图片路径");
 * startActivityForResult(intent, requestCode);
 * 最后在onActivityResult中取得路径
 * intent.getStringExtra(ClipImageAct.IMAGE_PATH) 即是裁剪后的图片路径
 */
public class ClipImageAct extends MonitoredActivity implements View.OnClickListener {
    private static final String TAG = ClipImageAct.class.getSimpleName();

    /**
     * x方向放大比例
     */
    public static final String ASPECT_X = "aspectX";
    /**
     * y方向放大比例
     */
    public static final String ASPECT_Y = "aspectY";
    /**
     * scale size
     */
    public static final String SCALE = "scale";
    /**
     * 图片路径
     */
    public static final String IMAGE_PATH = "image-path";
    /**
     * 画布左边与右边的间距（dp）
     */
    private int mHorizontalPadding = 100;

    /**
     * Longest edge, in pixels, above which getBitmap decodes with a power-of-two sample size.
     */
    private final int IMAGE_MAX_SIZE = 1024;
    /**
     * 经过裁剪后的图片路径
     */
    private String mReturnPath;
    /**
     * 保存图像的uri
     */
    private Uri mSaveUri = null;
    /**
     * 加载进来图片的路径
     */
    private String mImagePath;

    private Bitmap mBitmap;
    private ClipZoomImageView mZoomImageView;
    private ClipImageBorderView mClipImageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Must precede getSaveImageUri, which names the output file after this value.
        time = System.currentTimeMillis();
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            mImagePath = extras.getString(IMAGE_PATH);
            mBitmap = getBitmap(mImagePath);
            // A missing or undecodable file shows a message and finishes after 500 ms. Returning
            // here skips setContentView and all click listeners.
            if (mBitmap == null) {
                Log.d(TAG, "finish!!!");
                LoggerUtil.show(this, "未找到图片文件");
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ClipImageAct.this.finish();
                    }
                }, 500);
                return;
            }

            setContentView(R.layout.act_clip_image);

            mZoomImageView = (ClipZoomImageView) findViewById(R.id.mZoomImageView);
            mClipImageView = (ClipImageBorderView) findViewById(R.id.mClipImageView);

            mSaveUri = getSaveImageUri();
            mZoomImageView.setImageBitmap(mBitmap);

            // Converts the 100 dp default to pixels; at density 2 this gives 200 px. Both views
            // get the same value so the border and the clip area line up.
            mHorizontalPadding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, mHorizontalPadding, getResources().getDisplayMetrics());
            mZoomImageView.setHorizontalPadding(mHorizontalPadding);
            mClipImageView.setHorizontalPadding(mHorizontalPadding);
        } else {
            finish();
            return;
        }
        findViewById(R.id.discard).setOnClickListener(this);
        findViewById(R.id.save).setOnClickListener(this);
        findViewById(R.id.rotateLeft).setOnClickListener(this);
        findViewById(R.id.rotateRight).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.discard) {
            setResult(RESULT_CANCELED);
            finish();
        } else if (v.getId() == R.id.rotateLeft) {
            // Rotation replaces mBitmap, so repeated taps accumulate, and imageReposition refits
            // the rotated image inside the border.
            mBitmap = ClipImageUtil.rotateImage(mBitmap, -90);
            mZoomImageView.setImageBitmap(null);
            mZoomImageView.setImageBitmap(mBitmap);
            mZoomImageView.imageReposition();
        } else if (v.getId() == R.id.rotateRight) {
            mBitmap = ClipImageUtil.rotateImage(mBitmap, 90);
            mZoomImageView.setImageBitmap(null);
            mZoomImageView.setImageBitmap(mBitmap);
            mZoomImageView.imageReposition();
        } else if (v.getId() == R.id.save) {
            try {
                // Clipping and saving run as a background job with a Handler made on the UI
                // thread; if starting the job throws, the activity just finishes.
                ClipImageUtil.startBackgroundJob(this, null, "保存", new Runnable() {
                    @Override
                    public void run() {
                        Bitmap bitmap = mZoomImageView.clip();
                        saveOutput(bitmap);
                    }
                }, new Handler());
            } catch (Exception e) {
                finish();
            }
        }
    }

    private long time = 0;

    /**
     * 取得裁剪后的图片保存路径
     */
    private Uri getSaveImageUri() {
        // The whole crop folder is emptied each time, so only the latest crop file survives and
        // earlier returned paths stop existing.
        String dir = FileUtil.getAidFolder() + File.separator + "image" + File.separator + "crop" + File.separator;
        // For example, a time of 12345 yields 12345temp.jpg.
        String imageFileName = time + "temp.jpg";
        try {
            File fileDir = new File(dir);
            FileUtil.delAllFile(dir);
            if (!fileDir.exists()) {
                fileDir.mkdirs();
            }
            File file = new File(dir + imageFileName);
            if (file.exists()) {
                file.delete();
            }
            file.createNewFile();
            // Set only when the file was created; on IOException the method returns null and
            // saveOutput takes its no-URI branch.
            mReturnPath = dir + imageFileName;
            return Uri.fromFile(file);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 取得保存后的图片路径
     */
    private String getReturnPath() {
        return mReturnPath;
    }

    /**
     * 保存裁剪之后的图片数据.
     */
    private void saveOutput(Bitmap croppedImage) {
        if (mSaveUri != null) {
            OutputStream outputStream = null;
            try {
                outputStream = getContentResolver().openOutputStream(mSaveUri);
                if (outputStream != null) {
                    croppedImage.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
                }
            } catch (IOException ex) {
                Log.e(TAG, "Cannot open file: " + mSaveUri, ex);
                setResult(RESULT_CANCELED);
                finish();
                return;
            } finally {
                ClipImageUtil.closeSilently(outputStream);
            }
            Bundle extras = new Bundle();
            // The result intent's action is the output URI string; callers read the path from
            // IMAGE_PATH.
            Intent intent = new Intent(mSaveUri.toString());
            intent.putExtras(extras);
            intent.putExtra(IMAGE_PATH, getReturnPath());
            setResult(RESULT_OK, intent);
        } else {
            // No result is set here, so the caller receives the default RESULT_CANCELED once
            // finish runs below.
            Log.e(TAG, "not defined image url");
        }
        // The cropped bitmap is recycled and the activity closed in both branches.
        croppedImage.recycle();
        finish();
    }

    private Uri getImageUri(String path) {
        return Uri.fromFile(new File(path));
    }

    private Bitmap getBitmap(String url) {
        Uri uri = getImageUri(url);
        InputStream in = null;
        try {
            in = getContentResolver().openInputStream(uri);
            //Decode image size
            BitmapFactory.Options o = new BitmapFactory.Options();
            // The first pass reads only the dimensions, allocating no pixel memory.
            o.inJustDecodeBounds = true;
            BitmapFactory.decodeStream(in, null, o);
            in.close();
            int scale = 1;
            if (o.outHeight > IMAGE_MAX_SIZE || o.outWidth > IMAGE_MAX_SIZE) {
                // Picks the power of two nearest to longest/1024. For example, a 3000 px edge
                // gives 1024/3000 ≈ 0.341 and log base 0.5 ≈ 1.55, which rounds to 2, so scale 4
                // decodes to 750 px. Rounding can land below 1024.
                scale = (int) Math.pow(2, (int) Math.round(Math.log(IMAGE_MAX_SIZE / (double) Math.max(o.outHeight, o.outWidth)) / Math.log(0.5)));
            }
            //Decode with inSampleSize
            BitmapFactory.Options o2 = new BitmapFactory.Options();
            o2.inSampleSize = scale;
            in = getContentResolver().openInputStream(uri);
            Bitmap bitmap = BitmapFactory.decodeStream(in, null, o2);
            in.close();
            return bitmap;
        } catch (FileNotFoundException e) {
            Log.e(TAG, "file " + url + " not found");
        } catch (IOException e) {
            Log.e(TAG, "file " + url + " not found");
        } catch (OutOfMemoryError error) {
            // Running out of memory is treated like a missing file: null is returned and onCreate
            // shows the not-found message.
            Log.e(TAG, "file " + url + " OutOfMemoryError");
        }
        return null;
    }
}
