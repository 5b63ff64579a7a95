/*
 * Pages through a list of media items in a full-screen viewer, inflating one zoomable PhotoView
 * per page. For each page it uses the locally downloaded original if the picture manager reports
 * one, and otherwise the item's own path (videos use their thumbnail). It then loads the image
 * through the Glide wrapper, retrying with fallback URLs on failure. Views are cached by position
 * in cachedMap so the exit animation can find the page it started from. setTransitionParameters
 * has to be called before pages are built, because the first non-GIF page instantiated consumes
 * that setting to play the enter animation.
 */
package com.lanterel.instantgame.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import basic.common.model.MediaResource;
import basic.common.util.AndroidSysUtil;
import basic.common.util.GlideImgManager;
import basic.common.util.ImageUrlUtil;
import basic.common.util.ImageUtil;
import basic.common.util.OriginalPictureManager;
import basic.common.util.PixelUtil;
import basic.common.util.StrUtil;
import basic.common.widget.view.SmoothImageView;
import basic.common.widget.view.previewphoto.tools.PhotoViewAttacher;
import basic.common.widget.view.previewphoto.view.PhotoView;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.lanterel.instantgame.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ImagePagerAdapter extends PagerAdapter {
    private static final float MAX_SCALE = 3.0f;
    /**
     * Replaced by the caller's list when that list is non-null, so pages and getCount read the
     * caller's list itself.
     */
    private List<MediaResource> mPhotos = new ArrayList<>();
    /**
     * Pages keyed by position so the exit transition can find its view; entries are removed in
     * destroyItem when their page is destroyed.
     */
    private HashMap<Integer, PhotoView> cachedMap = new HashMap<>();

    private Context context;
    private float deviceWidth;
    private float deviceHeight;
    private OriginalPictureManager pictureManager;
    /**
     * Set by setTransitionParameters and cleared by the first non-GIF page built in
     * instantiateItem, so the enter animation plays at most once per call.
     */
    private boolean needTransition = false;

    /**
     * Path and position of the page that played the enter animation. startTransitionOut only
     * animates out when it is given this same path.
     */
    private String transitionImagePath = "";
    private int targetPhotoPosition;
    /**
     * Start rectangle and height change of the image the viewer opened from. The enter animation
     * and the exit animation both use these values.
     */
    private int picStartX, picStartY, picWidth, picHeight, picChangeHeight;
    private SmoothImageView.TransformListener transformListener;
    private PhotoViewAttacher.OnViewTapListener onViewTapListener;
    /**
     * Bound to the looper of the thread that constructs the adapter. Load-failure retries are
     * posted through it rather than started inside the Glide callback.
     */
    private Handler handler = new Handler();


    @Override
    public int getCount() {
        return mPhotos.size();
    }

    public interface OnItemClickListener {
        void onItemClicked(View view, int position);
    }

    public interface OnItemLongClickListener {
        boolean onItemLongClicked(View view, int position);
    }

    /**
     * Initialises the shared original-picture manager with the context before any page asks it to
     * download. A null photo list leaves the empty default list in place, so getCount returns 0.
     */
    public ImagePagerAdapter(Context context, List<MediaResource> photos) {
        this.context = context;
        pictureManager = OriginalPictureManager.getInstance();
        pictureManager.init(context);
        deviceWidth = AndroidSysUtil.getDeviceWidth(context);
        deviceHeight = AndroidSysUtil.getDeviceHeight(context);
        if (photos != null) {
            mPhotos = photos;
        }
    }

    /**
     * Returns null for a position whose page has not been built yet or has already been destroyed.
     */
    public PhotoView getPhotoViewByPosition(int position) {
        return cachedMap.get(position);
    }

    public void setOnViewTapListener(PhotoViewAttacher.OnViewTapListener onViewTapListener) {
        this.onViewTapListener = onViewTapListener;
    }

    public void setTransitionParameters(int picStartX, int picStartY, int picWidth, int picHeight, int picChangeHeight) {
        this.needTransition = true;
        this.picStartX = picStartX;
        this.picStartY = picStartY;
        this.picWidth = picWidth;
        this.picHeight = picHeight;
        this.picChangeHeight = picChangeHeight;
    }

    public void setTransitionListener(SmoothImageView.TransformListener transitionListener) {
        this.transformListener = transitionListener;
    }

    /**
     * Returns false when the path is empty, when it differs from the path that animated in, or
     * when that page is no longer cached. Otherwise it reapplies the start rectangle and runs the
     * exit animation, reporting completion to the listener set through setTransitionListener.
     */
    public boolean startTransitionOut(String originImagePath) {
        if (TextUtils.isEmpty(originImagePath) || !originImagePath.equals(transitionImagePath)) {
            return false;
        }
        PhotoView photoView = getPhotoViewByPosition(targetPhotoPosition);
        if (photoView == null) {
            return false;
        }
        photoView.setOriginalInfo(picWidth, picHeight, picStartX, picStartY, picChangeHeight);
        photoView.setOnTransformListener(transformListener);
        photoView.transformOut();
        return true;
    }

    /**
     * Builds one page in this order: wire tap and long-press to the item listeners with this
     * page's position, choose the image path, set an initial scale type from the stored size, show
     * a placeholder, then start loading.
     */
    @Override
    public View instantiateItem(final ViewGroup container, final int position) {
        View photoView = View.inflate(context, R.layout.item_image_gallery, null);
        final PhotoView iv = (PhotoView) photoView.findViewById(R.id.iv_video);
        final ImageView videoIcon = (ImageView) photoView.findViewById(R.id.video_icon);
        iv.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {
            @Override
            public void onPhotoTap(View view, float x, float y) {
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.onItemClicked(view, position);
                }
            }
        });
        iv.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (mOnItemLongClickListener != null) {
                    return mOnItemLongClickListener.onItemLongClicked(v, position);
                }
                return false;
            }
        });

        final MediaResource mediaResource = mPhotos.get(position);
        String originalPath = mediaResource.getFilePath();
        if (mediaResource.getFileType() == 5) { //视频使用缩略图
            originalPath = mediaResource.getFileImagePath();
        }
        final boolean hasFileImagePath = !TextUtils.isEmpty(mediaResource.getFileImagePath());

        // Asks the manager to fetch the original. The expression below uses the local copy only
        // when the manager already reports it as downloaded; otherwise the page loads
        // originalPath.
        pictureManager.startDownloading(originalPath);
        boolean isSupportGif = mediaResource.getFileType() == 2;

        final String imgPath = !TextUtils.isEmpty(pictureManager.getOriginalPicturePath(originalPath))
                && pictureManager.isOriginalPictureDownloaded(originalPath) ?
                pictureManager.getOriginalPicturePath(originalPath) : originalPath;

        //加入标识
        if (mediaResource.getFileType() == 5) {
            videoIcon.setVisibility(View.VISIBLE);
        } else {
            videoIcon.setVisibility(View.GONE);
        }
        iv.setOnViewTapListener(onViewTapListener);
        iv.setTargetImgUrl(imgPath);
        // Cached before loading starts so that startTransitionOut and getPhotoViewByPosition can
        // reach this view. Rebuilding the same position overwrites the older entry.
        cachedMap.put(position, iv);

        AndroidSysUtil.openHardWareAccelerate(iv, true);

        // imageSize is read as "width,height". An empty value becomes "0,0", which parses to zeros
        // and takes the unknown-size branch. Text without a comma, or with non-numeric parts,
        // makes the parse below throw.
        String imageSize = mediaResource.getImageSize();
        if (StrUtil.isEmpty(imageSize)) {
            imageSize = "0,0";
        }
        int width = Integer.parseInt(imageSize.split(",")[0]);
        int height = Integer.parseInt(imageSize.split(",")[1]);
        // When the size is unknown, the image is centred without upscaling. Videos are also given
        // a square real size equal to the screen width.
        if (width == 0 || height == 0) {
            iv.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

            if (mediaResource.getFileType() == 5) {
                iv.setRealWidth(PixelUtil.getScreenWidth(context));
                iv.setRealHeight(PixelUtil.getScreenWidth(context));
            }

        } else {
            // A positive result from imageLengthToWidthRatio selects CENTER_INSIDE; zero or a
            // negative result selects FIT_CENTER.
            int longImgRatio = ImageUtil.imageLengthToWidthRatio(context, width, height);
            if (longImgRatio > 0) {
                iv.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            } else {
                iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
            }
        }

        // This placeholder stays visible until one of the loads below replaces it.
        iv.setImageResource(R.drawable.app_default_search_logo);

        // Type 2 items load as GIFs and take no part in the enter animation, so needTransition
        // stays set for the next non-GIF page.
        if (isSupportGif) {
            GlideImgManager.getInstance().showImgAsGif(context, iv, imgPath,
                    new RequestListener() {
                        @Override
                        public boolean onLoadFailed(@Nullable GlideException e, Object model, Target target, boolean isFirstResource) {
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Object resource, Object model, Target target,
                                                       DataSource dataSource, boolean isFirstResource) {
                            // Once the GIF is ready, its intrinsic size becomes the view's real
                            // size. Returning false lets Glide put the drawable on the view
                            // itself.
                            iv.setBackgroundResource(0);
                            if (resource instanceof GifDrawable) {
                                GifDrawable gifDrawable = (GifDrawable) resource;
                                //GIF图片未进行放大
                                iv.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                                int width = gifDrawable.getIntrinsicWidth();
                                int height = gifDrawable.getIntrinsicHeight();
                                iv.setRealWidth(width);
                                iv.setRealHeight(height);
                                iv.setGif(true);
                                iv.requestLayout();
                            }
                            return false;
                        }
                    });
        } else {
            if (needTransition) {
                //开始动画
                needTransition = false;
                targetPhotoPosition = position;
                transitionImagePath = imgPath;
                iv.setOriginalInfo(picWidth, picHeight, picStartX, picStartY, picChangeHeight);
                // Wraps the caller's listener and reads the field only when the animation
                // completes, so a listener set after this page is built is still reached.
                iv.setOnTransformListener(new SmoothImageView.TransformListener() {
                    @Override
                    public void onTransformComplete(int mode) {
                        if (transformListener != null) {
                            transformListener.onTransformComplete(mode);
                        }
                    }
                });
                iv.transformIn();
            }
        }

        // Every page, GIF or not, also goes through displayImg, with reloading allowed and result
        // caching on.
        displayImg(mediaResource, imgPath, iv, true, hasFileImagePath, true);

        container.addView(photoView, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        return photoView;
    }

    /**
     * 加载图片
     *
     * @param mediaResource        媒体资源对象
     * @param path                 加载路径
     * @param iv                   加载图片的View
     * @param canReloadWhenFailure 加载失败是否允许重新加载
     * @param hasFileImagePath     是否包含缩略图
     * @param cacheResult          是否允许缓存
     */
    private void displayImg(final MediaResource mediaResource, final String path,
                            final PhotoView iv, final boolean canReloadWhenFailure,
                            final boolean hasFileImagePath, final boolean cacheResult) {
        GlideImgManager.getInstance().transformInToShowPic(context, iv, path, ImageView.ScaleType.FIT_CENTER, cacheResult, new RequestListener() {
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target target, boolean isFirstResource) {
                        // Fallback chain: the first attempt retries with the middle-logo URL
                        // derived from path, with reloading off. If that retry fails and a
                        // thumbnail exists, the formatted thumbnail URL is tried with both flags
                        // off. If that final attempt fails, it sets FIT_CENTER and stops. So a
                        // page makes at most three loads, or two when there is no thumbnail, and
                        // retries never cache their result.
                        if (!canReloadWhenFailure) {
                            if (!hasFileImagePath) {
                                iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
                                return false;
                            }
                            // The retry is posted rather than called directly, so the new request
                            // starts after Glide finishes handling this failure. Returning true
                            // tells Glide the failure was handled, so it does not apply its own
                            // error drawable.
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    displayImg(mediaResource, ImageUrlUtil.formatPictureUrl(mediaResource.getFileImagePath())
                                            , iv, false, false, false);
                                }
                            });
                            return true;
                        }
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                displayImg(mediaResource, ImageUrlUtil.getMiddleLogo(path)
                                        , iv, false, hasFileImagePath, false);
                            }
                        });
                        return true;
                    }

                    @Override
                    public boolean onResourceReady(Object resource, Object model, Target target, DataSource dataSource, boolean isFirstResource) {
                        //设置宽高信息
                        try {
                            // Results that are GIF drawables get FIT_CENTER and skip the
                            // size-based fix below.
                            if (resource instanceof GifDrawable) {
                                iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
                                return false;
                            }

                            // Width and height stay 0 for any resource that is neither a
                            // BitmapDrawable nor a Bitmap, and ImageUtil receives those zeros.
                            int width = 0;
                            int height = 0;
                            if (resource instanceof BitmapDrawable) {
                                BitmapDrawable drawable = ((BitmapDrawable) resource);
                                width = drawable.getIntrinsicWidth();
                                height = drawable.getIntrinsicHeight();
                            } else if (resource instanceof Bitmap) {
                                Bitmap bitmap = (Bitmap) resource;
                                width = bitmap.getWidth();
                                height = bitmap.getHeight();
                            }
                            // When the scale type ImageUtil picks is CENTER_CROP, the view is also
                            // given setGotoTopFlag(true).
                            if (ImageUtil.imageHwaAndScaleTypeAutoFix(context, iv, width, height)
                                    == ImageView.ScaleType.CENTER_CROP) {
                                iv.setGotoTopFlag(true);
                            }
                        } catch (Exception e) {
                            //容错处理，若无法获取到对应的对象禁用掉硬件加速即可
                            AndroidSysUtil.openHardWareAccelerate(iv, false);
                        }
                        return false;
                    }
                }
        );
    }


    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The view is removed along with its cachedMap entry for this position.
        container.removeView((View) object);
        // The entry is removed only if it still holds this page's view. instantiateItem for the
        // same position may already have stored a newer view, and that one must stay reachable.
        if (cachedMap.get(position) == ((View) object).findViewById(R.id.iv_video)) {
            cachedMap.remove(position);
        }
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Each page is keyed by the root view that instantiateItem returns.
        return view == object;
    }

    /**
     * Both listeners are read when the tap happens, so they can be set after pages are built.
     */
    protected OnItemClickListener mOnItemClickListener;
    protected OnItemLongClickListener mOnItemLongClickListener;

    public void setOnItemLongClickListener(OnItemLongClickListener mOnItemLongClickListener) {
        this.mOnItemLongClickListener = mOnItemLongClickListener;
    }

    public void setOnItemClickListener(OnItemClickListener mOnItemClickListener) {
        this.mOnItemClickListener = mOnItemClickListener;
    }
}
