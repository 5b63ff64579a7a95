/*
 * Full-screen video player that reads a source path or URL from its launch Intent, turns it into a
 * Uri and plays it in a VideoView with a MediaController. onCreate calls overridable hooks in a
 * fixed order: theme, content view, progress bar, source, VideoView setup, listeners and playback,
 * and later steps use fields set by earlier ones. The progress bar hides once the player is
 * prepared. A playback error shows a non-cancelable dialog whose confirm button closes the
 * activity.
 */
package basic.common.widget.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.VideoView;

import basic.common.util.ImageUrlUtil;

import com.lanterel.instantgame.R;

/**
 * 基础视频播放界面（一般是使用URL播放在线视频）
 */

public class BaseVideoActivity extends AbsBaseFragmentActivity {
    /**
     * 标签类型的提示框类型
     */
    protected static final int DIALOG_TYPE_MSG = 0;
    /**
     * 播放视频中发生了致命错误
     */
    protected static final int DIALOG_TYPE_FATAL_ERROR = 99;
    /**
     * Intent extra holding the video path or URL; onGetVideoSource reads it.
     */
    public static final String KEY_VIDEO_SRC = "Key_video_src";
    /**
     * 主题样式
     */
    public static final String KEY_THEME = "Key_theme";
    /**
     * 自定义的布局的key
     */
    public static final String KEY_LAYOUT = "Key_layout";

    //播放器相关变量
    protected VideoView videoView;
    /**
     * 视频资源地址
     */
    protected String videoSrcURL;
    /**
     * 进度条
     */
    protected ProgressBar pb;


    @Override
    protected void setUpView(View convertView) {
        //do nothing
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();

        //先设置主题
        onSetTheme(intent);
        //设置布局，可能是获取到intent属性后进行个性布局
        onSetContentView(intent);
        //确保设置好布局和获取到进度条
        onGetProgressBar();
        //获得视频播放源
        onGetVideoSource(intent);
        //给播放器赋值,准备资源
        videoView = onPrepareVideo();
        //注册回调监听
        onRegisterListener();
        //播放视频
        onPlayVideo();
    }

    /**
     * 注册监听器
     */
    protected void onRegisterListener() {
        // 设置视频出现异常的回调事件
        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                showTextDialog("提示信息", "抱歉！播放视频时遇到错误...", DIALOG_TYPE_FATAL_ERROR);
                // Returning true marks the error as handled, so no completion callback follows it.
                return true;
            }
        });
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // Once the stream is ready, the loading indicator is removed; a layout without
                // video_progress_bar leaves pb null.
                if (pb != null && pb.isShown()) {
                    pb.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * 获取进度条
     */
    protected void onGetProgressBar() {
        pb = (ProgressBar) findViewById(R.id.video_progress_bar);
    }

    /**
     * 设置主题
     *
     * @param intent 主结构intent
     */
    protected void onSetTheme(Intent intent) {
        // Falls back to a black full-screen theme without a title bar when the Intent carries no
        // KEY_THEME.
        setTheme(intent.getIntExtra(KEY_THEME,
                android.R.style.Theme_Black_NoTitleBar_Fullscreen));
    }

    /**
     * 设置布局，一般情况下不需要重写此方法
     *
     * @param intent 主结构intent
     */
    protected void onSetContentView(Intent intent) {
    }

    /**
     * 获取视频播放源
     *
     * @param intent 主结构intent
     */
    protected void onGetVideoSource(Intent intent) {
        try {
            // videoSrcURL stays null when the extra is missing.
            videoSrcURL = intent.getStringExtra(KEY_VIDEO_SRC);
        } catch (Exception ex) {
        }
    }

    /**
     * 准备播放的视频文件
     */
    protected VideoView onPrepareVideo() {
        if (ImageUrlUtil.isLocalPath(videoSrcURL) && !videoSrcURL.startsWith("file://")) {
            //对于无Host本地地址的采用File协议
            videoSrcURL = "file://" + videoSrcURL;
        } else if (!ImageUrlUtil.isLocalPath(videoSrcURL)) {
            //不是本地地址，则格式化为网络地址
            videoSrcURL = ImageUrlUtil.formatPictureUrl(videoSrcURL);
        }
        Uri uri = Uri.parse(videoSrcURL);
        VideoView ret = (VideoView) findViewById(R.id.video_view);
        // 创建一个控制条
        MediaController mc = new MediaController(this);
        // 为VideoView指定控制条
        ret.setMediaController(mc);
        // 为VideoView设置播放源的URI(统一资源标识符(也包括URL))
        ret.setVideoURI(uri);
        return ret;
    }

    /**
     * 开始播放视频
     */
    protected void onPlayVideo() {
        // 播放视频
        videoView.start();
        // Focus lets the VideoView and its controller receive key events.
        videoView.requestFocus();
    }

    /**
     * 显示消息框
     *
     * @param title      标题
     * @param msg        内容
     * @param dlgBtnType 确认类型 0：默认 99：致命错误，确认后关闭界面
     */
    protected void showTextDialog(String title, String msg, int dlgBtnType) {
        // 设置消息框的参数
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setTitle(title);
        dialog.setMessage(msg);
        // Type 0 only closes the dialog, type 99 also finishes the activity, and any other type
        // adds no button.
        if (dlgBtnType == DIALOG_TYPE_MSG) {
            dialog.setPositiveButton("确定", null);
        } else if (dlgBtnType == DIALOG_TYPE_FATAL_ERROR) {
            dialog.setPositiveButton("确定", new AlertDialog.OnClickListener() {
                @Override
                public void onClick(DialogInterface arg0, int arg1) {
                    BaseVideoActivity.this.finish();
                }
            });
        }
        // 显示消息框
        AlertDialog alertDialog = dialog.create();
        // Neither the back key nor a tap outside closes the dialog, so the user must press its
        // button.
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.setCancelable(false);
        alertDialog.show();
    }

    /**
     * 获取布局
     */
    @Override
    protected int getInflateLayout() {
        return R.layout.default_video_view_layout;
    }
}
