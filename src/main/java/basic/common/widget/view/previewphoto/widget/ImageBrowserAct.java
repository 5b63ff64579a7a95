/*
 * Full-screen image viewer that shows a list of images in an endlessly scrolling pager built on
 * ImageBrowserAdapter, starting at a position given in the intent, and returns the possibly
 * shortened list as the "M_LIST" result extra when the user goes back. Each tap on a photo toggles
 * the title bar, the delete button removes the current image and rebuilds the adapter, and the
 * "see original" button starts or cancels the download of a full-size version. A self-rescheduling
 * Handler polls OriginalPictureManager and UploadEntityManager every REFRESH_DELAY ms while
 * isAlive is true and updates that button's visibility and progress text. Saving copies a cached
 * or downloaded file into ALBUM_PATH through a second Handler and asks the media scanner to index
 * it.
 */
package basic.common.widget.view.previewphoto.widget;

import android.annotation.TargetApi;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import basic.common.controller.UploadEntityManager;
import basic.common.log.LoggerUtil;
import basic.common.util.AndroidSysUtil;
import basic.common.util.FileUtil;
import basic.common.util.GlideImgManager;
import basic.common.util.ImageUtil;
import basic.common.util.OriginalPictureManager;
import basic.common.widget.activity.AbsBaseFragmentActivity;
import basic.common.widget.view.previewphoto.tools.PhotoViewAttacher;
import basic.common.widget.view.selectphoto.entity.ImageBean;
import basic.common.widget.view.selectphoto.view.PhotoTextView;
import basic.common.widget.view.selectphoto.view.ScrollViewPager;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.transition.Transition;
import com.lanterel.instantgame.R;

import java.io.File;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class ImageBrowserAct extends AbsBaseFragmentActivity implements ViewPager.OnPageChangeListener, View.OnClickListener,
        PhotoViewAttacher.OnViewTapListener {
    /**
     * Evaluated once when the class loads; every saved image lands directly in this folder.
     */
    private static final String ALBUM_PATH = FileUtil.getAidFolder() + "/save_img/";
    public final static String POSITION = "position";
    /**
     * IMAGES takes precedence; IMAGES_URLS is only read when IMAGES is absent, and each string is
     * then wrapped in a new ImageBean.
     */
    public final static String IMAGES = "images";// List<Image>
    public final static String IMAGES_URLS = "images_urls";// List<String>

    public final static String ISDEL = "isdel";
    public final static String ISCOMMENT = "iscomment";

    private static final int MSG_COPY_FILE = 20;
    /**
     * At 20 ms the refresh loop runs roughly fifty times per second for the whole life of the
     * activity.
     */
    private static final long REFRESH_DELAY = 20L;// 检查原图下载进度的间隔

    private LinearLayout llTitle;
    private ImageView ivBack;

    private TextView tvMonth;
    private TextView tvhour;
    private TextView tvIndex;
    private TextView tvContent;
    private LinearLayout llBtm;
    private RelativeLayout rlCommentPraise;
    private TextView tvComment;
    private TextView tvPraise;
    private ImageView delete;
    private PhotoTextView mPtvPage;
    private ScrollViewPager mSvpPager;
    private int mTotal;
    private int mPosition;
    private ImageBrowserAdapter mAdapter;

    /**
     * Written by saveImg and read when MSG_COPY_FILE is handled, so the copy takes the name of the
     * most recent save request.
     */
    private String fileName = "default_pic";

    /**
     * Cleared in onDestroy; the refresh loop checks it and stops rescheduling itself once it is
     * false.
     */
    private boolean isAlive = true;
    /**
     * Keyed by list index (mPosition), not by raw pager position, and holds the Glide target of an
     * original-picture load so pressSeeOriginalBtn can cancel it.
     */
    private HashMap<Integer, Target> targetMap = new HashMap<>();

    @Override
    protected void onCreate(Bundle paramBundle) {
        // Requested before super.onCreate because a window feature must be requested before any
        // content is set on the window.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(paramBundle);
    }

    @Override
    protected int getInflateLayout() {
        return R.layout.act_image_browser;
    }

    boolean isDel = false;
    boolean isComment = false;

    @Override
    protected void getBundle(Bundle bundle) {
        // Both flags default to false; isDel is only consulted in init to show the delete button.
        isDel = getIntent().getBooleanExtra(ISDEL, false);
        isComment = getIntent().getBooleanExtra(ISCOMMENT, false);
    }

    @Override
    protected void setUpView(View view) {
        // init must run before initRefreshTask because the polling reads imagesList and mPosition,
        // which init fills from the intent.
        initViews(view);
        initEvents();
        init();
        initRefreshTask();
    }

    private TextView seeOriginalView;// 点击查看原图按钮

    private void seeOriginalBtnDisappear() {
        seeOriginalView.setVisibility(View.GONE);
    }

    private Handler refreshHandler;

    private void initRefreshTask() {
        // Created on the thread running setUpView, so each poll and each posted Runnable runs on
        // that thread's looper, in order.
        refreshHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // Returning here without the sendEmptyMessageDelayed below ends the polling loop
                // for good.
                if (!isAlive) {
                    return;
                }
                try {
                    checkOriginal(mPosition);

                    // 定时检查一遍下载状态
                    ImageBean item = imagesList.get(mPosition);
                    String thumbUrl = item.getPath();
                    String originalPath = OriginalPictureManager.getInstance().getOriginalPicturePath(thumbUrl);
                    // While downloading, the button shows the percent from UploadEntityManager,
                    // e.g. "37%"; on reaching 100 the button is hidden and the download is marked
                    // complete.
                    if (OriginalPictureManager.getInstance().isDownloading(thumbUrl)) {// 正在下载
                        seeOriginalView.setVisibility(View.VISIBLE);
                        int percent = UploadEntityManager.getInstance().getDownloadingPercent(originalPath);
                        if (percent == 100) {
                            seeOriginalBtnDisappear();
                            OriginalPictureManager.getInstance().downloadComplete(thumbUrl);
                        } else {
                            seeOriginalView.setText(percent + "%");
                        }
                    } else {
                        // When not downloading, the button offers the original with its formatted
                        // size only if an original path exists and it has not been downloaded yet;
                        // otherwise it is hidden.
                        if (!TextUtils.isEmpty(originalPath) && !OriginalPictureManager.getInstance().isOriginalPictureDownloaded(thumbUrl)) {// 有原图可供下载
                            seeOriginalView.setVisibility(View.VISIBLE);
                            int originalPictureSize = OriginalPictureManager.getInstance().getOriginalPictureSize(thumbUrl);
                            seeOriginalView.setText("查看原图(" + AndroidSysUtil.formatFileSize(originalPictureSize) + ")");
                        } else {
                            seeOriginalView.setVisibility(View.GONE);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                sendEmptyMessageDelayed(0, REFRESH_DELAY);
            }
        };
        // Starts the loop; every later poll is scheduled by the previous one.
        refreshHandler.sendEmptyMessage(0);
    }

    protected void initViews(View view) {
        mSvpPager = (ScrollViewPager) view.findViewById(R.id.imagebrowser_svp_pager);
        mPtvPage = (PhotoTextView) view.findViewById(R.id.imagebrowser_ptv_page);
        delete = (ImageView) view.findViewById(R.id.delete);

        // The view with id back is the title bar; it starts hidden and is toggled by taps on the
        // photo.
        llTitle = (LinearLayout) view.findViewById(R.id.back);
        llTitle.setVisibility(View.GONE);
        llBtm = (LinearLayout) view.findViewById(R.id.ll_btm);
        ivBack = (ImageView) view.findViewById(R.id.iv_back);

        tvMonth = (TextView) view.findViewById(R.id.tv_month);
        tvhour = (TextView) view.findViewById(R.id.tv_hour);
        tvIndex = (TextView) view.findViewById(R.id.tv_index);

        rlCommentPraise = (RelativeLayout) view.findViewById(R.id.rl_comment_praise);
        tvContent = (TextView) view.findViewById(R.id.tv_content);
        tvComment = (TextView) view.findViewById(R.id.iv_comment);
        tvPraise = (TextView) view.findViewById(R.id.iv_praise);

        seeOriginalView = (TextView) $(R.id.see_original);
    }

    private void changeTitleState() {
        // When a subclass sets canTitleBarShow to false, taps leave the title bar as it is.
        if (!canTitleBarShow) {
            return;
        }

        if (llTitle.getVisibility() == View.GONE) {
            fadeIn();
        } else {
            fadeOut();
        }
    }

    private void fadeIn() {
        // Visibility is switched before the 500 ms alpha animation starts, so the bar's final
        // state does not depend on the animation finishing.
        AlphaAnimation showAnim = new AlphaAnimation(0, 1);
        showAnim.setDuration(500);
        llTitle.setVisibility(View.VISIBLE);
        llTitle.startAnimation(showAnim);

    }

    private void fadeOut() {
        AlphaAnimation hideAnim = new AlphaAnimation(1, 0);
        hideAnim.setDuration(500);
        llTitle.setVisibility(View.GONE);
        llTitle.startAnimation(hideAnim);

    }

    @TargetApi(23)
    private void initEvents() {
        mSvpPager.setOnPageChangeListener(this);
        delete.setOnClickListener(this);
        llTitle.setOnClickListener(this);
        ivBack.setOnClickListener(this);
        tvComment.setOnClickListener(this);
        tvPraise.setOnClickListener(this);
        seeOriginalView.setOnClickListener(this);
    }

    /**
     * Names the copy after the current time in yyyyMMddHHmmss form (14 digits) followed by the
     * extension taken from the path, then fetches the file.
     */
    protected void saveImg(String path) {
        long currentTimeMillis = System.currentTimeMillis();
        Date date = new Date(currentTimeMillis);
        SimpleDateFormat f = new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault());
        String imageName = f.format(date);
        String imageEndName = FileUtil.getFileImageEndName(path);// 取后缀名
        fileName = imageName + imageEndName;// 重命名文件
        DownIMG(path);

    }

    /**
     * Prefers the local original when it has been downloaded, otherwise uses the given path; the
     * file comes from Glide's cache or a download, and the copy is handed to the handler as
     * MSG_COPY_FILE.
     */
    private void DownIMG(String path) {// 保存图片前先下载
        String formatPictureUrl;
        if (OriginalPictureManager.getInstance().isOriginalPictureDownloaded(path)) {// 有原图
            formatPictureUrl = OriginalPictureManager.getInstance().getOriginalPicturePath(path);
        } else {
            formatPictureUrl = path;

        }
        formatPictureUrl = AndroidSysUtil.formatPictureUrl(formatPictureUrl);

        GlideImgManager.getInstance().findInCacheOrDownload(context, formatPictureUrl, new SimpleTarget<File>() {

            @Override
            public void onResourceReady(@NonNull File resource, @Nullable Transition<? super File> transition) {
                // A missing file sends no message, so the save ends silently.
                if (resource.exists()) {
                    Message msg = new Message();
                    msg.what = MSG_COPY_FILE;
                    msg.obj = resource;
                    handler.sendMessage(msg);
                }
            }
        });

    }

    /**
     * Creates ALBUM_PATH if needed, copies the file under fileName, broadcasts a media scan for
     * the new file and shows its path in a toast; a failed copy is only printed and shows no
     * toast.
     */
    protected Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_COPY_FILE:
                    File file = (File) msg.obj;
                    File albumDir = new File(ALBUM_PATH);
                    if (!albumDir.exists()) {
                        albumDir.mkdirs();
                    }
                    File saveFile = new File(ALBUM_PATH + fileName);
                    try {
                        FileUtil.copyfile(file, saveFile, true);
                        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                        Uri uri = Uri.fromFile(new File(ALBUM_PATH + fileName));
                        intent.setData(uri);
                        sendBroadcast(intent);// 广播更新相册
                        Toast.makeText(context, "图片保存于" + ALBUM_PATH + fileName, Toast.LENGTH_LONG).show();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    break;

            }
        }
    };

    private void showTitleAndComment() {
        llTitle.setVisibility(View.VISIBLE);
    }

    private void hideTitleAndComment() {
        llTitle.setVisibility(View.GONE);
    }

    private void init() {
        // Defaults to the first image when no position is passed.
        mPosition = getIntent().getIntExtra(POSITION, 0);
        if (isDel) {
            delete.setVisibility(View.VISIBLE);
        }
        mPtvPage.setVisibility(View.GONE);

        imagesList = (List<ImageBean>) getIntent().getSerializableExtra(IMAGES);
        if (null == imagesList) {//if image info list is null, try imageurls list to render
            ArrayList<String> imagesUrlList = (ArrayList<String>) getIntent().getSerializableExtra(IMAGES_URLS);
            if (null != imagesUrlList) {
                imagesList = new ArrayList<>();
                for (int i = 0; i < imagesUrlList.size(); i++) {
                    String path = imagesUrlList.get(i);
                    ImageBean imageBean = new ImageBean(path);
                    imagesList.add(imageBean);
                }
            }
        }
        // With neither extra present mTotal stays 0.
        if (null != imagesList) {
            mTotal = imagesList.size();
        }
        // Only positions strictly above mTotal are clamped: with 3 images a position of 5 becomes
        // 2, while 3 is left unchanged.
        if (mPosition > mTotal) {
            mPosition = mTotal - 1;
        }
        // With several images the adapter reports Integer.MAX_VALUE pages, so the starting raw
        // index equals the list index and pages wrap by modulo from there.
        if (mTotal > 1) {
            tvIndex.setText(mPosition + 1 + "/" + mTotal);
            mPtvPage.setText((mPosition + 1) + "/" + mTotal);
            mAdapter = new ImageBrowserAdapter(this, imagesList);
            mSvpPager.setAdapter(mAdapter);
            mSvpPager.setOffscreenPageLimit(1);
            mSvpPager.setCurrentItem(mPosition, false);
        }
        if (mTotal == 1) {
            tvIndex.setText("1/1");
            mPtvPage.setText("1/1");
            mAdapter = new ImageBrowserAdapter(this, imagesList);
            mSvpPager.setAdapter(mAdapter);
            mSvpPager.setCurrentItem(mPosition, false);
        }

        // Requires at least one image, since mAdapter is only created in the two branches above.
        mAdapter.setOnViewTapListener(this);// 在适配器中处理点击事件监听器
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Raw pager positions can run far past the list size; with 3 images position 7 maps to
        // index 1 and shows "2/3".
        mPosition = position % mTotal;
        mPtvPage.setText((mPosition + 1) + "/" + mTotal);
        tvIndex.setText(mPosition + 1 + "/" + mTotal);
        checkOriginal(mPosition);
    }

    /**
     * The button is visible only when the image has an original path that has not been downloaded;
     * a null item or no original hides it.
     */
    private void checkOriginal(int index) {
        ImageBean item = imagesList.get(index);
        if (null != item) {// 检查是否用原图模式显示
            if (!TextUtils.isEmpty(OriginalPictureManager.getInstance().getOriginalPicturePath(item.getPath()))) {// 有原图可供下载
                if (OriginalPictureManager.getInstance().isOriginalPictureDownloaded(item.getPath())) {// 已经下载了
                    seeOriginalView.setVisibility(View.GONE);
                } else {
                    seeOriginalView.setVisibility(View.VISIBLE);
                }
            } else {
                seeOriginalView.setVisibility(View.GONE);
            }
        } else {
            seeOriginalView.setVisibility(View.GONE);
        }
    }

    /**
     * Shared with the adapter, which indexes it by pager position modulo its size.
     */
    protected List<ImageBean> imagesList;// 位置和页面保持一致

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.delete) {
            // getCurrentItem() is the raw pager index. With more than one image and a scrolled
            // pager it can be at least the list size, so it is reduced modulo the list size
            // before the removal.
            mPosition = mSvpPager.getCurrentItem() % imagesList.size();

            if (mPosition < imagesList.size()) {// 防止越界

                imagesList.remove(mPosition);

            }
            mTotal = imagesList.size();

            // When the last image was removed the position steps back: with 3 images, deleting
            // index 2 leaves mTotal 2 and mPosition 1.
            if (mPosition >= mTotal) {// 适配最后一个item被删时
                mPosition = mTotal - 1;
            }

            // A new adapter is built so the page count and the cached views match the shortened
            // list, and the pager jumps to the clamped index.
            if (mTotal >= 1) {// 当前全部总有大于等1张图时刷新页面
                mPtvPage.setText((mPosition + 1) + "/" + mTotal);
                mAdapter = new ImageBrowserAdapter(this, imagesList);
                mSvpPager.setAdapter(mAdapter);
                mSvpPager.setCurrentItem(mPosition, false);

            } else {// 全部图片都删完了,回到主页面
                // With no images left, the empty list is returned to the caller.
                this.onBackPressed();
            }
        } else if (view.getId() == R.id.iv_back) {
            onBackPressed();
        } else if (view.getId() == R.id.iv_comment) {
            LoggerUtil.show(getApplicationContext(), "comment");
        } else if (view.getId() == R.id.iv_praise) {
            LoggerUtil.show(getApplicationContext(), "praise");
        } else if (view.getId() == R.id.see_original) {// 查看原图
            pressSeeOriginalBtn();
        }

    }

    /**
     * 开始/停止下载原图
     */
    private void pressSeeOriginalBtn() {
        // Toggles: a running download is cancelled in OriginalPictureManager and its Glide request
        // stopped; otherwise progress tracking starts in UploadEntityManager, the image is marked
        // as downloading and the load begins, with the polling loop showing progress.
        String thumbUrl = imagesList.get(mPosition).getPath();
        if (OriginalPictureManager.getInstance().isDownloading(thumbUrl)) {// 正在下载
            OriginalPictureManager.getInstance().cancelDownloading(thumbUrl);
            Target remove = targetMap.remove(mPosition);
            GlideImgManager.getInstance().cancelDownloading(this, remove);
        } else {
            // 进度在RefreshTask中控制
            UploadEntityManager.getInstance().startDownload(OriginalPictureManager.getInstance().getOriginalPicturePath(thumbUrl));
            OriginalPictureManager.getInstance().startDownloading(thumbUrl);
            downloadOriginalPic(thumbUrl);
        }
    }

    /**
     * Loads the original for thumb and, once ready, swaps it into the currently visible PhotoView
     * and marks the download complete.
     */
    private void downloadOriginalPic(final String thumb) {
        String originalPicturePath = OriginalPictureManager.getInstance().getOriginalPicturePath(thumb);

        // The view is looked up by the pager's current (unwrapped) position in the adapter's
        // cache. The original is loaded into a throwaway ImageView of the same size, then drawn
        // onto the visible view once it is ready.
        final ImageView photoView = mAdapter.getPhotoViewByPosition(mSvpPager.getCurrentItem());

        ImageView tempImageView = new ImageView(context);
        // The temporary view takes the visible view's current width and height, so the load is
        // sized as the page is displayed.
        tempImageView.setLayoutParams(new ViewGroup.LayoutParams(photoView.getWidth(), photoView.getHeight()));
        tempImageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        Target target = GlideImgManager.getInstance().showImg(context, tempImageView, originalPicturePath, null, new RequestListener() {
            @Override
            public boolean onLoadFailed(@Nullable GlideException e, Object model, Target target, boolean isFirstResource) {
                // On failure a toast is shown and the downloading mark is cleared, so the next
                // poll offers the button again.
                LoggerUtil.showSimplyToastMakeSureOnUIThread(context, "原图下载失败", Toast.LENGTH_SHORT);
                OriginalPictureManager.getInstance().cancelDownloading(thumb);
                return false;
            }

            @Override
            public boolean onResourceReady(Object resource, Object model, Target target, DataSource dataSource, boolean isFirstResource) {
                int w = 0;
                int h = 0;
                // The loaded resource is cast to BitmapDrawable; its intrinsic size sets the
                // visible view's scale type before the drawable is applied.
                BitmapDrawable drawable = (BitmapDrawable) resource;
                w = drawable.getIntrinsicWidth();
                h = drawable.getIntrinsicHeight();
                ImageUtil.imageHwaAndScaleTypeAutoFix(context, photoView, w, h);
                photoView.setImageDrawable(drawable);
                // Marking completion is posted to refreshHandler so it runs in order with the
                // polling, and it is skipped when thumb is no longer marked as downloading.
                refreshHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!OriginalPictureManager.getInstance().isDownloading(thumb)) {
                            return;
                        }
                        OriginalPictureManager.getInstance().downloadComplete(thumb);
                    }
                });

                // Returning false lets Glide also deliver the resource to the temporary view's
                // target.
                return false;
            }

        });
        // Stored under the list index, while the adapter's view cache uses raw pager positions.
        targetMap.put(mPosition, target);
    }

    @Override
    public void onBackPressed() {
        Intent intent = new Intent();
        intent.putExtra("M_LIST", (Serializable) imagesList);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the polling loop and then drops Glide's memory cache for this activity.
        isAlive = false;
        GlideImgManager.getInstance().clearMemoryCache(this);
    }

    @Override
    public void onViewTap(View view, float x, float y) {
        changeTitleState();
    }

    protected boolean canTitleBarShow = true;// 点击图片时是否触发标题栏显示

}
