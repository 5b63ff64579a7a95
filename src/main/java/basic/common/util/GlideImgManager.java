/*
 * Loads images into ImageView instances through Glide, using a process-wide singleton that holds a
 * default Config of placeholder and error drawable resource ids. The many public showImg overloads
 * each fill in a decoder type, config, listener or cache flag, and all URL-based ones end in one
 * private showImgInternal that builds the request. Calls that pass no Config fall back to the
 * default set by initDefaultConfig; with neither, nothing loads and null is returned. The returned
 * Target can later be passed to cancelDownloading. Other helpers download a file or bitmap without
 * a view and clear Glide's memory and disk caches.
 */
package basic.common.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import basic.common.log.LoggerUtil;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.Target;
import com.lanterel.instantgame.R;

import java.io.File;

public class GlideImgManager {
    /**
     * Created eagerly when the class loads, so getInstance needs no locking.
     */
    private static GlideImgManager instance = new GlideImgManager();
    /**
     * Default Config used whenever a caller passes none; it is null until initDefaultConfig runs.
     */
    private Config config;

    private GlideImgManager() {
    }

    /**
     * 配置此类的入口
     *
     * @return
     */
    public static GlideImgManager getInstance() {
        return instance;
    }

    /**
     * Stores the object by reference, so later setter calls on it change every load that falls
     * back to the default.
     */
    public void initDefaultConfig(Config config) {
        this.config = config;
    }

    /**
     * AUTO_FORMAT is true, so this resolves to the boolean overload: TYPE_AUTO, default config,
     * loading and error UI on, no thumbnail, full disk caching.
     */
    public Target showImg(Context context, ImageView imgView, String url) {
        return showImg(context, imgView, url, AUTO_FORMAT);
    }

    public Target showImg(Context context, ImageView imgView, String url, boolean saveAllDiskCach) {
        return showImg(context, imgView, url, TYPE_AUTO, saveAllDiskCach);
    }

    public Target showImgWithThumbnail(final Context context, final ImageView imgView, final String url) {
        return showImgWithThumbnail(context, imgView, url, null, null);
    }

    /**
     * Enables a thumbnail request for remote non-GIF URLs: centerCrop when scaleType is
     * CENTER_CROP, fitCenter otherwise; scaleType and requestListener may be null.
     */
    public Target showImgWithThumbnail(final Context context, final ImageView imgView, final String url,
                                       ImageView.ScaleType scaleType, RequestListener requestListener) {
        return showImgInternal(context, imgView, url, TYPE_AUTO, null, true, true,
                true, scaleType, 0, 0, true, requestListener);
    }

    /**
     * The override applies only when both dpWidth and dpHeigh are positive, and the values go to
     * RequestOptions.override unconverted, which takes pixels.
     */
    public Target showImgWithThumbnail(final Context context, final ImageView imgView, final String url,
                                       ImageView.ScaleType scaleType, int dpWidth, int dpHeigh, RequestListener requestListener) {
        return showImgInternal(context, imgView, url, TYPE_AUTO, null, true, true,
                true, scaleType, dpWidth, dpHeigh, true, requestListener);
    }

    /**
     * Resource variant: sets the resource directly and falls back to a Glide load only if that
     * throws; a failure of the fallback is ignored.
     */
    public void showImg(Context context, ImageView imgView, int res) {
        if (res == R.color.transparent) {
            imgView.setImageResource(res);
            return;
        }
        try {
            imgView.setImageResource(res);
        } catch (Exception e) {
            try {
                Glide.with(context).load(res).into(imgView);
            } catch (Exception e1) {
            }
        }
    }

    public Target showImgAsBitmap(Context context, ImageView imgView, String url) {
        return showImg(context, imgView, url, TYPE_BITMAP);
    }

    /**
     * Forces bitmap decoding at a fixed w by h, with no thumbnail, the default loading and error
     * drawables and full disk caching.
     */
    public Target showImgAsBitmapWithOverrideSize(Context context, ImageView imgView, String url, int w, int h) {
        return showImgInternal(context, imgView, url, TYPE_BITMAP, null, true, true, false, null, w, h, true, null);
    }

    public Target showImgAsGif(Context context, ImageView imgView, String url) {
        return showImg(context, imgView, url, TYPE_GIF);
    }

    public Target showImgAsGif(Context context, ImageView imgView, String url, RequestListener requestListener) {
        return showImg(context, imgView, url, TYPE_GIF, requestListener);
    }

    public Target showImg(Context context, ImageView imgView, String url, int type) {
        return showImg(context, imgView, url, type, (RequestListener) null);
    }

    public Target showImg(Context context, ImageView imgView, String url, int type, boolean saveAllDiskCache) {
        return showImg(context, imgView, url, type, saveAllDiskCache, (RequestListener) null);
    }

    public Target showImg(Context context, ImageView imgView, String url, RequestListener requestListener) {
        return showImg(context, imgView, url, TYPE_AUTO, requestListener);
    }

    public Target showImgAsBitmap(Context context, ImageView imgView, String url, RequestListener requestListener) {
        return showImg(context, imgView, url, TYPE_BITMAP, requestListener);
    }

    /**
     * loaddingRes and errorRes follow the sentinel rules of the seven-argument overload below.
     */
    public Target showImgAsBitmap(Context context, ImageView imgView, String url, int loaddingRes, int errorRes) {
        return showImg(context, imgView, url, TYPE_BITMAP, loaddingRes, errorRes);
    }

    public Target showImg(Context context, ImageView imgView, String url, int type, RequestListener requestListener) {
        return showImg(context, imgView, url, type, config, requestListener);
    }

    public Target showImg(Context context, ImageView imgView, String url, int type, boolean saveAllDiskCache, RequestListener requestListener) {
        return showImg(context, imgView, url, type, config, saveAllDiskCache, requestListener);
    }

    public Target showImg(Context context, ImageView imgView, String url, int loaddingRes, int errorRes) {
        return showImg(context, imgView, url, TYPE_AUTO, loaddingRes, errorRes);
    }

    public Target showImg(Context context, ImageView imgView, String url, int type, int loaddingRes, int errorRes) {
        return showImg(context, imgView, url, type, loaddingRes, errorRes, null);
    }

    /**
     * Per slot: -1 turns that slot's drawable off (unless both are -1), any other negative keeps
     * the default resource, and zero or above replaces it. Example: loaddingRes = R.drawable.a,
     * errorRes = -1 gives placeholder a and no error drawable.
     */
    public Target showImg(Context context, ImageView imgView, String url, int type, int loaddingRes, int errorRes, RequestListener requestListener) {
        // When both markers are -1 this keeps the type and listener and loads with the default config.
        if (loaddingRes == LOADING_RES_NO_CHANGE && errorRes == ERROR_RES_NO_CHANGE) {
            return showImg(context, imgView, url, type, requestListener);
        } else {
            // Works on a copy, so per-call resources never alter the shared default.
            Config config = this.config.cloneOne();
            if (loaddingRes >= 0) {
                config.setLoadingImgRes(loaddingRes);
            }
            if (errorRes >= 0) {
                config.setErrorImgRes(errorRes);
            }
            // The show flags are false only for the -1 sentinel, so a value like -2 still shows
            // the default drawable kept in the copy.
            return showImgInternal(context, imgView, url, type, config, loaddingRes != LOADING_RES_NO_CHANGE, errorRes != ERROR_RES_NO_CHANGE, requestListener);
        }
    }

    public Target showImg(Context context, ImageView imgView, String url, Config config) {
        return showImg(context, imgView, url, TYPE_AUTO, config);
    }

    public Target showImg(Context context, ImageView imgView, String url, int type, Config config) {
        return showImg(context, imgView, url, type, config, (RequestListener) null);
    }

    public Target showImg(Context context, ImageView imgView, String url, Config config, RequestListener requestListener) {
        return showImg(context, imgView, url, TYPE_AUTO, config, requestListener);
    }

    /**
     * config may be null; showImgInternal then uses the default.
     */
    public Target showImg(Context context, ImageView imgView, String url, int type, Config config, RequestListener requestListener) {
        return showImgInternal(context, imgView, url, type, config, true, true, requestListener);
    }

    public Target showImg(Context context, ImageView imgView, String url, int type, Config config, boolean saveAllDiskCache, RequestListener requestListener ) {
        return showImgInternal(context, imgView, url, type, config, true, true, saveAllDiskCache, requestListener);
    }

    /**
     * Fixes saveAllDiskCache to true.
     */
    private Target showImgInternal(Context context, ImageView imgView, String url, int type, Config config, boolean shouldShowLoadingUi, boolean shouldShowErrorUi, RequestListener requestListener) {
        return showImgInternal(context, imgView, url, type, config, shouldShowLoadingUi, shouldShowErrorUi, true, requestListener);
    }

    /**
     * Turns off the thumbnail, scale type and size override.
     */
    private Target showImgInternal(Context context, ImageView imgView, String url, int type, Config config,
                                   boolean shouldShowLoadingUi, boolean shouldShowErrorUi, boolean saveAllDiskCache, RequestListener requestListener) {
        return showImgInternal(context, imgView, url, type, config, shouldShowLoadingUi, shouldShowErrorUi, false, null, 0, 0, saveAllDiskCache, requestListener);
    }

    private Target showImgInternal(Context context, ImageView imgView, String url, int type, Config config,
                                   boolean shouldShowLoadingUi, boolean shouldShowErrorUi, boolean canUseThumbnail,
                                   ImageView.ScaleType scaleType, int dpWidth, int dpHeigh, boolean saveAllDiskCache, RequestListener requestListener) {
        // An explicit config wins and the default is used only when none is passed; with neither,
        // an error is logged and null returned.
        if (config == null && this.config == null) {
            LoggerUtil.e("Glide", "config不能为空,检查是否调用过initDefaultConfig");
            return null;
        }

        if (config == null) {
            config = this.config;
        }

        // Any exception while building or starting the request is swallowed and null returned, so
        // callers must accept a null Target.
        try {
            RequestOptions requestOptions = new RequestOptions();

            //自适应gif图
            boolean isGiv = false;
            // GIF detection checks only the lowercase and uppercase suffixes, so ".Gif" is not
            // detected; TYPE_BITMAP overrides detection, so "a.gif" with TYPE_BITMAP decodes as a
            // bitmap.
            if (url.endsWith(".gif") || url.endsWith(".GIF")) {
                isGiv = true;
            }
            if (type == TYPE_BITMAP) {
                isGiv = false;
            }

            RequestBuilder requestBuilder = null;

            if (isGiv) {
                // Detected GIFs use AUTOMATIC disk caching; the cache block further down skips
                // GIFs, so this setting stays.
                requestOptions.diskCacheStrategy(DiskCacheStrategy.AUTOMATIC);
                requestBuilder = Glide.with(context).asGif().load(url);
            } else {
                // TYPE_AUTO lets Glide choose the decoder; any other type is bitmap for
                // TYPE_BITMAP and GIF otherwise, even when the URL has no .gif suffix.
                if (type == TYPE_AUTO) {
                    requestBuilder = Glide.with(context).load(url);
                } else {
                    requestBuilder = (type == TYPE_BITMAP ? Glide.with(context).asBitmap() : Glide.with(context).asGif()).load(url);
                }
            }

            //加载缩略图
            if (canUseThumbnail) {
                // Only the lowercase .gif suffix is excluded here, and paths for which
                // ImageUtil.isLocalPath returns true get no thumbnail.
                if (!url.endsWith(".gif")) {
                    RequestOptions requestOptions2 = new RequestOptions();
                    if (!ImageUtil.isLocalPath(url)) {
                        RequestBuilder request2 = null;
                        // The thumbnail loads the same URL with the same decoder choice but its
                        // own options, so it has none of the main request's placeholder, override
                        // or cache settings.
                        if (type == TYPE_AUTO) {
                            request2 = Glide.with(context).load(url);
                        } else {
                            request2 = (type == TYPE_BITMAP ? Glide.with(context).asBitmap() : Glide.with(context).asGif()).load(url);
                        }

                        if (scaleType != null && scaleType == ImageView.ScaleType.CENTER_CROP) {
                            requestOptions2.centerCrop();
                        } else {
                            requestOptions2.fitCenter();
                        }

                        request2.apply(requestOptions2);
                        requestBuilder.thumbnail(request2);
                    }
                }
            }

            // The loading resource is shown as a placeholder when shouldShowLoadingUi is set.
            if (shouldShowLoadingUi && config.onLoadingImgRes >= 0) {
                requestOptions.placeholder(config.onLoadingImgRes);
            }
            // A negative id in the config turns the error drawable off even when shouldShowErrorUi
            // is true.
            if (shouldShowErrorUi && config.onErrorImgRes >= 0) {
                requestOptions.error(config.onErrorImgRes);
            }

            if (requestListener != null) {
                // The listener is attached to the main request only, not to the thumbnail.
                requestBuilder.listener(requestListener);
            }

            if (dpWidth > 0 && dpHeigh > 0) {
                requestOptions.override(dpWidth, dpHeigh);
            }

            // For non-GIFs, true caches source and transformed data on disk; false bypasses both
            // memory and disk caches, so every display fetches again.
            if (!isGiv) {
                if (saveAllDiskCache){
                    requestOptions.diskCacheStrategy(DiskCacheStrategy.ALL);
                }else{
                    requestOptions.skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE);
                }
            }

            // Options are applied last, after the thumbnail and listener; into() starts the load
            // and returns the target bound to imgView.
            return requestBuilder.apply(requestOptions).into(imgView);
        } catch (Exception e) {
        }

        return null;
    }

    /**
     * Uses the file already in Glide's disk cache or downloads it, then delivers the File to
     * simpleTarget; exceptions are printed, not rethrown.
     */
    public void findInCacheOrDownload(final Context context, String url, final SimpleTarget<File> simpleTarget) {
        try {
            Glide.with(context).load(url).downloadOnly(simpleTarget);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * No view is involved: the w by h bitmap reaches the caller only through requestListener,
     * because the value returned by into(w, h) is discarded.
     */
    public void findInCacheOrDownloadAsBitmap(final Context context, String url, int w, int h, RequestListener<Bitmap> requestListener) {
        try {
            Glide.with(context).asBitmap().load(url).listener(requestListener).into(w, h);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void clearMemoryCache(Context context) {
        Glide.get(context).clearMemory();
    }

    public void clearDiskCache(final Context context) {
        // Runs on the calling thread and finishes before the disk-cache thread starts.
        OriginalPictureManager.getInstance().clearSavedData();
        /**
         Glide.get中从disk厍里删除缓存，不可以在主线程中执行，所以开线程处理
         */
        new Thread() {
            @Override
            public void run() {
                Glide.get(context).clearDiskCache();
            }
        }.start();
    }

    /**
     * Ignores a null Target, such as one returned when a load was refused or threw.
     */
    public void cancelDownloading(Context context, Target target) {
        if (target == null) {
            return;
        }

        Glide.with(context).clear(target);
    }

    /**
     * Loads like the thumbnail overload with the given scaleType and listener: default config, no
     * size override, full disk caching.
     */
    public void transformInToShowPic(final Context context, final ImageView imgView, final String url, ImageView.ScaleType scaleType, boolean saveFileDisk, RequestListener requestListener) {
        transformInToShowPic(context, imgView, url, TYPE_AUTO, null, true, true, true, scaleType, 0, 0, true, saveFileDisk, requestListener);
    }


    @Deprecated
    private void transformInToShowPic(final Context context, final ImageView imgView, final String url, int type, Config config,
                                     boolean shouldShowLoadingUi, boolean shouldShowErrorUi, boolean canUseThumbnail,
                                     ImageView.ScaleType scaleType, int dpWidth, int dpHeigh, boolean saveAllDiskCache, boolean saveFileDisk, RequestListener requestListener) {
        showImgInternal(context, imgView, url, type, config, shouldShowLoadingUi, shouldShowErrorUi, canUseThumbnail, scaleType, dpWidth, dpHeigh, saveAllDiskCache, requestListener);
    }

    /**
     * Passed as saveAllDiskCach by the three-argument showImg.
     */
    public static final boolean AUTO_FORMAT = true;
    /**
     * Decoder choices read by showImgInternal; TYPE_BITMAP also turns off suffix-based GIF
     * detection.
     */
    public static final int TYPE_AUTO = 0;
    public static final int TYPE_BITMAP = 1;
    public static final int TYPE_GIF = 2;
    /**
     * Both sentinels are -1 and are compared separately in the seven-argument showImg.
     */
    public static final int LOADING_RES_NO_CHANGE = -1;
    public static final int ERROR_RES_NO_CHANGE = -1;

    /**
     * Resource ids for the placeholder and error drawables; new fields start at 0, which passes
     * the >= 0 checks in showImgInternal.
     */
    public static class Config {
        private int onLoadingImgRes;
        private int onErrorImgRes;

        public Config setErrorImgRes(int resId) {
            onErrorImgRes = resId;
            return this;
        }

        public Config setLoadingImgRes(int resId) {
            onLoadingImgRes = resId;
            return this;
        }

        /**
         * Copies both ids into a new object so per-call overrides in showImg leave the shared
         * default untouched.
         */
        public Config cloneOne() {
            Config config = new Config();
            config.onErrorImgRes = onErrorImgRes;
            config.onLoadingImgRes = onLoadingImgRes;
            return config;
        }
    }
}
