/*
 * Previews one local image file given as the "path" extra, scaled to fit the screen and rotated by
 * its EXIF orientation, with a checkbox labelled with the file size. The top bar's first button
 * closes the screen; its third returns RESULT_OK with the same path and the checkbox state under
 * "isOri". If the file is missing or its size can't be read, the activity finishes without setting
 * a result.
 */
package com.lanterel.instantgame.ui.message;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.Toast;

import basic.common.widget.view.Topbar;

import com.lanterel.instantgame.R;

import java.io.File;
import java.io.IOException;

public class ImagePreviewActivity extends Activity {
    private String path;
    private CheckBox isOri;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_preview);
        path = getIntent().getStringExtra("path");
        isOri = (CheckBox) findViewById(R.id.isOri);

        Topbar topbar = (Topbar) findViewById(R.id.topbar);
        topbar.setTitle(getString(R.string.chat_image_preview_title));
        topbar.showButtonText(getString(R.string.chat_image_preview_send), 4);
        topbar.setmListener(new Topbar.TopBarListener() {
            @Override
            public void onButton1Click(View v) {
                finish();
            }

            @Override
            public void onButton2Click(View v) {
            }

            @Override
            public void onButton3Click(View v) {
                Intent intent = new Intent();
                intent.putExtra("path", path);
                intent.putExtra("isOri", isOri.isChecked());
                setResult(RESULT_OK, intent);
                finish();
            }
        });

        showImage();
    }

    private void showImage() {
        // An empty path shows no image but leaves the screen open.
        if (path.equals("")) {
            return;
        }

        File file = new File(path);
        if (file.exists()) {
            // The first pass decodes only the dimensions into opt, without allocating pixels.
            BitmapFactory.Options opt = new BitmapFactory.Options();
            opt.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, opt);
            // Closes when no size could be read.
            if (opt.outWidth <= 0 || opt.outHeight <= 0) {//有些图片异常，长高为0
                finish();
                return;
            }

            long imgLength;
            // The size label uses the file length; when that reads as 0, it uses width×height/3
            // instead, so 1200×900 gives 360000.
            if (file.length() != 0) {
                imgLength = file.length();
            } else {
                imgLength = opt.outWidth * opt.outHeight / 3;//估算
            }
            int width = opt.outWidth;
            int height = opt.outHeight;
            int showWidth;
            int showHeight;
            // The longer side is fitted to the screen: a landscape image takes the display width
            // and scales its height by the same ratio, and any other image takes the display
            // height. For example, 4000×3000 on a 1080-wide screen gives 1080×810.
            if (width > height) {
                showWidth = getWindowManager().getDefaultDisplay().getWidth();
                showHeight = showWidth * height / width;
            } else {
                showHeight = getWindowManager().getDefaultDisplay().getHeight();
                showWidth = showHeight * width / height;
            }

            // Chooses a power-of-two sample size, doubling it while both halved dimensions divided
            // by it still exceed the target. For 4000×3000 into 1080×810 the halves are 2000×1500;
            // at 1 both exceed, so it becomes 2; at 2 they are 1000×750, no longer larger, so it
            // stays 2.
            int sampleSize = 1;
            if (height > showHeight || width > showWidth) {
                int heightRatio = height / 2;
                int widthRatio = width / 2;
                while ((heightRatio / sampleSize) > showHeight && (widthRatio / sampleSize) > showWidth) {
                    sampleSize *= 2;
                }
            }

            isOri.setText(getString(R.string.chat_image_preview_ori) + "(" + getFileSize(imgLength) + ")");
            try {
                opt.inSampleSize = sampleSize;
                opt.inJustDecodeBounds = false;

                // Scales from the subsampled size to the target: with sample size 2, the decoded
                // 2000×1500 scales by 0.54 to 1080×810.
                float scaleWidth = ((float) showWidth) / (width / sampleSize);
                float scaleHeight = ((float) showHeight) / (height / sampleSize);

                Matrix matrix = new Matrix();
                matrix.postScale(scaleWidth, scaleHeight);

                Bitmap bmp = BitmapFactory.decodeFile(path, opt);
                ExifInterface exifInterface = new ExifInterface(path);
                // Orientation 6 adds a 90-degree rotation and 3 adds 180 after the scale; any
                // other value, including the default 1, leaves the image unrotated.
                int orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, 1);
                switch (orientation) {
                    case 6:
                        matrix.postRotate(90);
                        break;
                    case 3:
                        matrix.postRotate(180);
                        break;
                }
                bmp = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), matrix, true);
                ((ImageView) findViewById(R.id.image)).setImageBitmap(bmp);
            } catch (IOException e) {
                // Only the IOException from ExifInterface is caught; the toast reports it and the
                // screen stays open.
                Toast.makeText(this, getString(R.string.chat_image_preview_load_err), Toast.LENGTH_SHORT).show();
            }
        } else {
            finish();
        }
    }

    /**
     * Uses truncating integer division: 1536 gives 1K, and 5500000 gives 5M (5500000/1024 = 5371,
     * then 5371/1024 = 5).
     */
    private String getFileSize(long length) {
        StringBuilder sb = new StringBuilder();

        if (length < 1024) {
            sb.append(length);
            sb.append("B");
        } else if (length < 1024 * 1024) {
            sb.append(length / 1024);
            sb.append("K");
        } else {
            length = length / 1024;
            sb.append(length / 1024);
            sb.append("M");
        }

        return sb.toString();
    }
}
