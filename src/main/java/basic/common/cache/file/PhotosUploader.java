/*
 * Each call uploads its list on one new thread and reports progress through a main-looper Handler.
 * Every resource is tried against the primary address, then the backup. Its filePath is replaced
 * in place once it succeeds, so the same list object serves as the result. The listener must be
 * set before uploading, because post drops callbacks while it is null.
 */
package basic.common.cache.file;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;

import basic.common.http.HttpUtil;
import basic.common.model.MediaResource;
import basic.common.util.JsonUtil;
import basic.common.util.StrUtil;

/**
 * 依次上传多张本地图片(后台线程)。每张先传 serverUrl，失败时再传 backUrl；
 * 成功后把资源的 filePath 换成服务器返回的 "filePath"。回调都在主线程
 */
public class PhotosUploader {

    public interface PhotosMediaResourceListener {
        /** 一张传完，开始下一张 */
        void onResourceNextMission();

        /** 有一张两个地址都没传上，停止 */
        void onResourceError();

        /** 全部传完 */
        void onResourceSucceed(ArrayList<MediaResource> mediaResourceList);
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private PhotosMediaResourceListener resourceListener;

    public void setResourceListener(PhotosMediaResourceListener resourceListener) {
        this.resourceListener = resourceListener;
    }

    public void uploadPhotos(final String serverUrl, final String backUrl, final ArrayList<MediaResource> resources) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (resources != null) {
                    // Resources upload one after another, in list order, never in parallel.
                    for (MediaResource resource : resources) {
                        String path = upload(serverUrl, resource.getFilePath());
                        if (StrUtil.isEmpty(path)) {
                            path = upload(backUrl, resource.getFilePath());
                        }
                        if (StrUtil.isEmpty(path)) {
                            post(new Runnable() {
                                @Override
                                public void run() {
                                    resourceListener.onResourceError();
                                }
                            });
                            // Stops at the first resource both addresses reject; earlier resources
                            // already carry server paths and later ones keep local ones. For
                            // example, with three photos where the second fails, the listener sees
                            // one onResourceNextMission, then onResourceError, and never
                            // onResourceSucceed.
                            return;
                        }
                        resource.setFilePath(path);
                        post(new Runnable() {
                            @Override
                            public void run() {
                                resourceListener.onResourceNextMission();
                            }
                        });
                    }
                }
                post(new Runnable() {
                    @Override
                    public void run() {
                        // A null input still reports success, with an empty list.
                        resourceListener.onResourceSucceed(resources == null ? new ArrayList<MediaResource>() : resources);
                    }
                });
            }
        }, "PhotosUploader").start();
    }

    /**
     * 上传一个文件，返回服务器上的路径；失败为空串
     */
    private String upload(String url, String localPath) {
        // An empty address returns at once without a request, so an empty serverUrl goes straight
        // to the backup.
        if (StrUtil.isEmpty(url) || StrUtil.isEmpty(localPath)) {
            return "";
        }
        try {
            String body = HttpUtil.uploadFileSynchronized(url, localPath.replace("file://", ""), null);
            return JsonUtil.opt(body, "filePath", String.class).trim();
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    private void post(Runnable r) {
        if (resourceListener != null) {
            handler.post(r);
        }
    }
}
