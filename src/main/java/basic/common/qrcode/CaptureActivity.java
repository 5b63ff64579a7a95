/*
 * Shows a camera preview and tries to read a QR code from each preview frame, returning the first
 * decoded text as an OK result and then finishing. The camera is opened when the surface is
 * created, or in onResume if the surface outlived a pause. It is released on pause or when the
 * surface is destroyed. The decoded flag stops frames already queued after a success from
 * producing a second result. A static helper renders text as a black-and-white QR bitmap.
 */
package basic.common.qrcode;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.EncodeHintType;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.google.zxing.qrcode.QRCodeWriter;
import com.lanterel.instantgame.R;

import java.util.HashMap;
import java.util.Map;

/**
 * 扫描二维码：相机预览逐帧用zxing识别，识别到内容后以"result"返回并关闭。
 * CreateTwoDCode 生成二维码图片。
 */
public class CaptureActivity extends Activity implements SurfaceHolder.Callback, Camera.PreviewCallback {

    public static final String RETURN_KEY_RESULT = "result";

    /**
     * Null whenever no camera is held; releaseCamera resets it, and onResume uses that to decide
     * whether to reopen.
     */
    private Camera camera;
    private final QRCodeReader reader = new QRCodeReader();
    private boolean decoded;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_capture);
        SurfaceView surfaceView = findViewById(R.id.preview_view);
        surfaceView.getHolder().addCallback(this);
        findViewById(R.id.tv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        try {
            camera = Camera.open();
            // Camera.open returns null when the device has no back-facing camera; the activity
            // then stays open with an empty preview.
            if (camera == null) {
                return;
            }
            camera.setPreviewDisplay(holder);
            camera.setPreviewCallback(this);
            camera.startPreview();
        } catch (Exception e) {
            e.printStackTrace();
            releaseCamera();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        releaseCamera();
    }

    @Override
    protected void onPause() {
        super.onPause();
        releaseCamera();
    }

    @Override
    protected void onResume() {
        super.onResume();
        SurfaceView surfaceView = findViewById(R.id.preview_view);
        SurfaceHolder holder = surfaceView.getHolder();
        // If the surface outlived the pause, surfaceCreated is not called again, so the camera is
        // reopened here; the null check prevents opening it twice.
        if (camera == null && holder.getSurface() != null && holder.getSurface().isValid()) {
            surfaceCreated(holder);
        }
    }

    private void releaseCamera() {
        if (camera != null) {
            // The preview callback is removed first so no frame reaches onPreviewFrame for a
            // released camera. Setting the field to null makes repeated calls, as from onPause
            // followed by surfaceDestroyed, do nothing.
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    //预览帧(NV21)交给zxing识别
    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        if (decoded || data == null || camera == null) {
            return;
        }
        // The preview size is read for each frame because the buffer layout depends on it; the
        // NV21 luminance plane is the first width*height bytes.
        Camera.Size size = camera.getParameters().getPreviewSize();
        String text = decode(data, size.width, size.height);
        if (text != null) {
            decoded = true;
            Intent intent = new Intent();
            intent.putExtra(RETURN_KEY_RESULT, text);
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    /**
     * 识别一帧亮度数据中的二维码，没有则返回null
     */
    public String decode(byte[] yuv, int width, int height) {
        try {
            // The whole frame is the crop, unmirrored. Any failure, including no code found,
            // returns null, and reset clears reader state before the next frame.
            PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(yuv, width, height, 0, 0, width, height, false);
            Result result = reader.decode(new BinaryBitmap(new HybridBinarizer(source)));
            return result.getText();
        } catch (Exception e) {
            return null;
        } finally {
            reader.reset();
        }
    }

    /**
     * 生成二维码图片
     */
    public static Bitmap CreateTwoDCode(String content, int width, int height) throws WriterException {
        Map<EncodeHintType, Object> hints = new HashMap<>();
        hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
        hints.put(EncodeHintType.MARGIN, 1);
        BitMatrix matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, width, height, hints);
        int w = matrix.getWidth();
        int h = matrix.getHeight();
        int[] pixels = new int[w * h];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                // Pixels are stored row by row: with w = 200, module (3, 2) lands at index 2*200+3
                // = 403.
                pixels[y * w + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
        return bitmap;
    }
}
