/*
 * Owns one Camera from surface creation until pause. surfaceCreated opens it and starts the
 * preview, while onPause and surfaceDestroyed release it. onResume reopens it when the surface
 * survived the pause, since no new surfaceCreated arrives then. The shutter goes through
 * takePicture, whose callback saves the JPEG bytes and finishes with the path, or restarts the
 * preview on failure.
 */
package basic.common.camera.activity;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Toast;

import com.lanterel.instantgame.R;

import java.io.File;
import java.io.FileOutputStream;

/**
 * 拍照：相机预览，按快门后把照片存成jpg，路径以 RETURN_KEY_PIC 返回(isOri 为 false)。
 * 附加参数"mode"：0 拍照(目前只有拍照)
 */
public class CameraActivity extends Activity implements SurfaceHolder.Callback {

    public static final String RETURN_KEY_PIC = "RETURN_KEY_PIC";

    private Camera camera;
    /**
     * True from the shutter press until the picture callback runs. It blocks a second takePicture
     * while a capture is in progress.
     */
    private boolean taking;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera);
        SurfaceView surfaceView = findViewById(R.id.preview_view);
        surfaceView.getHolder().addCallback(this);
        findViewById(R.id.tv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.btn_take).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                takePicture();
            }
        });
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        try {
            camera = Camera.open();
            // Camera.open returns null when the device has no back-facing camera. The preview then
            // stays empty and the shutter shows a toast.
            if (camera == null) {
                return;
            }
            camera.setPreviewDisplay(holder);
            camera.startPreview();
        } catch (Exception e) {
            e.printStackTrace();
            // A failed preview setup releases the camera, so takePicture sees null instead of a
            // half-configured camera.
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
        // The camera can only attach to a valid surface. Otherwise the regular surfaceCreated
        // callback opens it once the surface exists.
        if (camera == null && holder.getSurface() != null && holder.getSurface().isValid()) {
            surfaceCreated(holder);
        }
    }

    private void releaseCamera() {
        if (camera != null) {
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    private void takePicture() {
        if (camera == null) {
            Toast.makeText(this, "无法打开相机", Toast.LENGTH_SHORT).show();
            return;
        }
        if (taking) {
            return;
        }
        taking = true;
        camera.takePicture(null, null, new Camera.PictureCallback() {
            @Override
            public void onPictureTaken(byte[] data, Camera camera) {
                String path = savePicture(data);
                taking = false;
                if (path == null) {
                    // Taking a picture stops the preview, so it is restarted to let the user try
                    // again.
                    camera.startPreview();
                    Toast.makeText(CameraActivity.this, "拍照错误，请重试", Toast.LENGTH_SHORT).show();
                    return;
                }
                Intent intent = new Intent();
                intent.putExtra(RETURN_KEY_PIC, path);
                intent.putExtra("isOri", false);
                setResult(RESULT_OK, intent);
                finish();
            }
        });
    }

    /**
     * 照片存入应用的图片目录，返回文件路径；失败返回null
     */
    String savePicture(byte[] data) {
        if (data == null || data.length == 0) {
            return null;
        }
        File dir = getExternalFilesDir("camera");
        // getExternalFilesDir returns null when shared storage is unavailable, so the internal
        // files directory is the fallback.
        if (dir == null) {
            dir = new File(getFilesDir(), "camera");
        }
        if (!dir.exists() && !dir.mkdirs()) {
            return null;
        }
        File file = new File(dir, "IMG_" + System.currentTimeMillis() + ".jpg");
        // try-with-resources closes the stream on both paths. A write error returns null, and the
        // callback then restarts the preview.
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(data);
            return file.getAbsolutePath();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
