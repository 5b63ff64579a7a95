/*
 * Pager adapter that builds one zoomable PhotoView per page, wrapped in a full-size centered
 * RelativeLayout, and loads its image through GlideImgManager. With more than one photo it reports
 * Integer.MAX_VALUE pages and maps each raw position to a photo by modulo, which gives endless
 * paging in both directions. Live PhotoViews are kept in cachedMap under their raw position from
 * instantiateItem until destroyItem, so the activity can reach the visible one. The URL per page
 * comes from OriginalPictureManager, and after loading, the view's scale type and size are
 * adjusted separately for GIFs and bitmaps.
 */
package basic.common.widget.view.previewphoto.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import basic.common.log.LoggerUtil;
import basic.common.util.AndroidSysUtil;
import basic.common.util.GlideImgManager;
import basic.common.util.ImageUrlUtil;
import basic.common.util.ImageUtil;
import basic.common.util.OriginalPictureManager;
import basic.common.widget.view.previewphoto.tools.PhotoViewAttacher;
import basic.common.widget.view.previewphoto.view.PhotoView;
import basic.common.widget.view.selectphoto.entity.ImageBean;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ImageBrowserAdapter extends PagerAdapter {
    private boolean zoom = false;
    /**
     * Holds the caller's list itself rather than a copy; a null list leaves this empty list, so
     * the count is 0.
     */
    private List<ImageBean> mPhotos = new ArrayList<>();
    private PhotoViewAttacher.OnViewTapListener onViewTapListener;

    /**
     * Keyed by raw pager position, which can be far larger than the list size.
     */
    private HashMap<Integer, PhotoView> cachedMap = new HashMap<Integer, PhotoView>();

    public ImageBrowserAdapter(Context context, List<ImageBean> photos) {
        this.context = context;
        if (null != photos) {
            this.mPhotos = photos;
        }
    }

    @Override
    public int getCount() {
        // Two or more photos give an effectively endless count; one photo gives 1 and none gives
        // 0, so instantiateItem is never asked for a page with an empty list.
        if (mPhotos.size() > 1) {
            return Integer.MAX_VALUE;
        } else {
            return mPhotos.size();
        }

    }

    public void setOnViewTapListener(PhotoViewAttacher.OnViewTapListener onViewTapListener) {
        this.onViewTapListener = onViewTapListener;
    }

    /**
     * Returns null when no page is instantiated at that raw position.
     */
    public PhotoView getPhotoViewByPosition(int position) {
        return cachedMap.get(position);
    }

    Context context;

    @Override
    public View instantiateItem(ViewGroup container, int position) {
        final PhotoView photoView = new PhotoView(container.getContext());
        // Hardware acceleration is turned on here and turned off again for this view if the
        // resource handling below throws.
        AndroidSysUtil.openHardWareAccelerate(photoView, true);

        photoView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        photoView.setOnViewTapListener(onViewTapListener);
        // A page re-created at the same raw position replaces the earlier entry.
        cachedMap.put(position, photoView);
        String realUrl;
        // Raw positions wrap onto the list, e.g. position 10 with 3 photos shows photo index 1.
        String path = mPhotos.get(position % mPhotos.size()).getPath();
        // A downloaded original is used first; an image that has an original but not yet
        // downloaded uses getBigestLogo of the path; an image without an original uses the
        // formatted path.
        if (!TextUtils.isEmpty(OriginalPictureManager.getInstance().getOriginalPicturePath(path))) {// 有原图
            if (OriginalPictureManager.getInstance().isOriginalPictureDownloaded(path)) {// 用原图替换掉略缩图
                realUrl = OriginalPictureManager.getInstance().getOriginalPicturePath(path);
                LoggerUtil.d("test", "使用原图 " + realUrl);
            } else {
                realUrl = ImageUrlUtil.getBigestLogo(path);
                LoggerUtil.d("test", "有原图，用_4 " + realUrl);
            }
        } else {
            realUrl = ImageUrlUtil.formatPictureUrl(path);
            LoggerUtil.d("test", "没原图，用_1 " + realUrl);
        }
        photoView.setTargetImgUrl(realUrl);

        GlideImgManager.getInstance().showImgWithThumbnail(context, photoView, realUrl, ImageView.ScaleType.FIT_CENTER, new RequestListener() {
            @Override
            public boolean onLoadFailed(@Nullable GlideException e, Object model, Target target, boolean isFirstResource) {
                return false;
            }

            @Override
            public boolean onResourceReady(Object resource, Object model, Target target, DataSource dataSource, boolean isFirstResource) {
                try {

                    // GIFs keep CENTER_INSIDE and pass their intrinsic size and GIF flag to the
                    // view, then request a new layout.
                    if (resource instanceof GifDrawable) {
                        int w = 0;
                        int h = 0;
                        ImageView.ScaleType scaleType = null;
                        GifDrawable drawable = (GifDrawable) resource;
                        w = drawable.getIntrinsicWidth();
                        h = drawable.getIntrinsicHeight();
                        scaleType = ImageView.ScaleType.CENTER_INSIDE;
                        photoView.setScaleType(scaleType);
                        photoView.setRealWidth(w);
                        photoView.setRealHeight(h);
                        photoView.setGif(true);
                        photoView.requestLayout();

                    } else {
                        int w = 0;
                        int h = 0;
                        // Only BitmapDrawable and Bitmap resources report a size; any other type
                        // passes 0 by 0 to the auto-fix below.
                        if (resource instanceof BitmapDrawable) {
                            BitmapDrawable drawable = (BitmapDrawable) resource;
                            w = drawable.getIntrinsicWidth();
                            h = drawable.getIntrinsicHeight();
                        } else if (resource instanceof Bitmap) {
                            Bitmap drawable = (Bitmap) resource;
                            w = drawable.getWidth();
                            h = drawable.getHeight();
                        }
                        // When the auto-fix chooses CENTER_CROP the view is flagged to start at
                        // the top.
                        if (ImageUtil.imageHwaAndScaleTypeAutoFix(context, photoView, w, h) == ImageView.ScaleType.CENTER_CROP) {
                            photoView.setGotoTopFlag(true);
                        }
                    }
                } catch (Exception e) {
                    AndroidSysUtil.openHardWareAccelerate(photoView, false);
                }

                // Returning false lets Glide deliver the resource to the PhotoView as usual.
                return false;
            }
        });
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        RelativeLayout rt = new RelativeLayout(context);
        rt.setLayoutParams(params);
        rt.addView(photoView, params);
        container.addView(rt, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        return rt;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Removes both the page view and its cache entry, so getPhotoViewByPosition returns null
        // for pages the pager has discarded.
        container.removeView((View) object);
        cachedMap.remove(position);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the wrapper layout itself, so page views are matched by
        // identity.
        return view == object;
    }
}
