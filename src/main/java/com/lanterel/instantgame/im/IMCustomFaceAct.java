/*
 * Manages the user's server-side list of custom face images: it fetches the list and shows it in a
 * grid that ends with an add tile, uploads newly picked images and deletes the ones the user
 * selects. Added images flow from the picker through onActivityResult, transfToResourceList,
 * startUpLoadFile and addUserDefinedFace. Each successful add or delete ends in
 * getUserDefinedFace, which rebuilds mArrayList from the server reply. The activity and
 * IMCustomFaceAdapter share mArrayList and the FaceObjects in it; the adapter reports checkbox
 * changes back through its listener, which fills mDeleteList. mTag switches the third top-bar
 * button between organize mode and delete mode.
 */
package com.lanterel.instantgame.im;

import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import basic.common.cache.file.PhotosUploader;
import basic.common.http.HTTPException;
import basic.common.http.IHttpResponseListener;
import basic.common.model.FaceObject;
import basic.common.model.MediaResource;
import basic.common.util.FaceCustomUtil;
import basic.common.util.FileUtil;
import basic.common.util.ImageUrlUtil;
import basic.common.util.ImageUtil;
import basic.common.util.SelectMediaUtil;
import basic.common.widget.activity.AbsBaseFragmentActivity;
import basic.common.widget.view.Topbar;

import com.google.gson.Gson;
import com.lanterel.instantgame.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class IMCustomFaceAct extends AbsBaseFragmentActivity implements AdapterView.OnItemClickListener {

    private Topbar mTopbar;
    private GridView mGridView;
    private IMCustomFaceAdapter mAdapter;
    /**
     * True while the grid is in delete mode; only the third top-bar button sets and clears it.
     */
    private boolean mTag = false;
    private ArrayList<FaceObject> mArrayList;
    /**
     * Number of faces picked for deletion, copied from mDeleteList.size() on every checkbox change
     * and shown on the second top-bar button while in delete mode.
     */
    private int mSelected = 0;
    /**
     * Faces the user has checked in delete mode, in the order they were checked; it holds the same
     * FaceObject instances as mArrayList, which is why the listener below compares with ==.
     */
    private ArrayList<FaceObject> mDeleteList;
    private List<MediaResource> mediaResourceList = new ArrayList<>();

    @Override
    protected int getInflateLayout() {
        return R.layout.act_im_custom_face;
    }

    @Override
    protected void setUpView(View rootView) {
        init();
        initView(rootView);
        showProgressDialog();
        getUserDefinedFace();
    }

    /**
     * Builds the add tile: the adapter draws a FaceObject with id -1 as the add icon, and it is
     * the only item whose click opens the picker.
     */
    private FaceObject addModle() {
        FaceObject faceObject = new FaceObject();
        faceObject.setId(-1);
        return faceObject;
    }

    /**
     * Besides the top bar, this also binds the grid and its click listener, so it must run before
     * onInitAdapter sets the adapter on mGridView.
     */
    private void initTopbar() {
        mTopbar = (Topbar) $(R.id.topbar);
        mGridView = (GridView) $(R.id.gridView);
        mGridView.setOnItemClickListener(this);
        mTopbar.setTitle("添加表情");
        mTopbar.showConfig(true, false, true);
        mTopbar.showButtonText("", "", "整理");
        mTopbar.setmListener(new Topbar.TopBarListener() {
            @Override
            public void onButton1Click(View v) {
                finish();
            }

            @Override
            public void onButton2Click(View v) {

            }

            @Override
            public void onButton3Click(View v) {
                // Entering delete mode removes the first id -1 item, so the add tile cannot be
                // shown or checked while deleting; the loop stops after that single removal.
                if (!mTag) {
                    //打开
                    mTag = true;
                    mTopbar.showConfig(true, true, true);
                    mTopbar.showButtonText("", mDeleteList.size() + "", "删除");
                    mTopbar.showButtonImage(0, 0, 0);
                    for (int i = 0; i < mArrayList.size(); i++) {
                        if (mArrayList.get(i).getId() == -1) {
                            mArrayList.remove(mArrayList.get(i));
                            break;
                        }
                    }
                    mAdapter.setDelete(true);
                    mAdapter.notifyDataSetChanged();
                } else {
                    //关闭
                    mTag = false;
                    mTopbar.showConfig(true, false, true);
                    mTopbar.showButtonText("", "", "整理");
                    mTopbar.showButtonImage(0, 0, 0);
                    // Leaving delete mode with selections sends them as a JSON array and leaves
                    // the grid as it is until the server replies; with nothing selected, the add
                    // tile is appended again and the grid is redrawn at once.
                    if (mDeleteList != null && mDeleteList.size() > 0) {
                        //调用删除接口
                        String deleteStr = transfListToJson(mDeleteList);
                        removeUserDefinedFace(deleteStr);

                    } else {
                        mAdapter.setDelete(false);
                        mArrayList.add(addModle());
                        mDeleteList.clear();
                        mAdapter.notifyDataSetChanged();
                    }
                }
            }
        });
    }


    private void initView(View parentView) {
        initTopbar();
        mArrayList = new ArrayList<>();
        mDeleteList = new ArrayList<>();
        onInitAdapter();
        mAdapter.setOnImageSelectedListener(new IMCustomFaceAdapter.OnImageSelectedListener() {
            @Override
            public void notifyChecked() {
                mSelected = mDeleteList.size();
                if (mTag) {
                    mTopbar.showButtonText("", mSelected + "", "删除");
                }
            }

            @Override
            public void selectedImageBean(FaceObject imageBean, boolean isSelected) {
                // Keeps mDeleteList free of duplicates: an unchecked face is removed by identity,
                // a face already present that is checked again is ignored, and only a newly
                // checked face is appended. For example, checking A, then B, then unchecking A
                // leaves [B].
                for (int i = 0; i < mDeleteList.size(); i++) {
                    FaceObject selectedImages = mDeleteList.get(i);
                    if (imageBean != null) {
                        if (imageBean == selectedImages && !isSelected) {
                            mDeleteList.remove(i);
                            return;
                        }
                        if (imageBean == selectedImages && isSelected) {
                            return;
                        }
                    }
                }
                if (isSelected) {
                    mDeleteList.add(imageBean);
                }
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        FaceObject bean = mAdapter.getItem(position);
        // Clicks on real faces do nothing here, because the adapter's checkbox handles selection;
        // the add tile opens the picker only outside delete mode, and the chosen images come back
        // through onActivityResult.
        if (!mTag && bean.getId() == -1) {
            SelectMediaUtil.getInstance().selectPic(context, null, 9, false, true);
        }
    }

    /**
     * setData runs on every call, not just the first, because getUserDefinedFace replaces
     * mArrayList with a new list object and the adapter would otherwise keep showing the old one.
     */
    private void onInitAdapter() {
        if (mAdapter == null) {
            mAdapter = new IMCustomFaceAdapter(context);
            mAdapter.setData(mArrayList);
            mGridView.setAdapter(mAdapter);
            mAdapter.notifyDataSetChanged();
        } else {
            mAdapter.setData(mArrayList);
            mAdapter.notifyDataSetChanged();
        }
        mAdapter.notifyDataSetChanged();
    }

    /**
     * 获取自定义表情
     */
    private void getUserDefinedFace() {
        ChatGroupHttpHandler.getUserDefinedFace(0, new IHttpResponseListener() {
            @Override
            public void onComplete(Object reqParam, String result) {
                dismissProgressDialog();
                // The old list is cleared before the reference is swapped; dealResponseList
                // returns an empty list on any failure, in which case the grid shows only the add
                // tile.
                mArrayList.clear();

                mArrayList = dealResponseList(result);
                //将数据存入本地
                FaceCustomUtil.saveCustomFaceToFile(context, mArrayList);
                mArrayList.add(addModle());
                onInitAdapter();
                // Resets the third button label, since a refresh that follows a delete lands back
                // in normal mode.
                mTopbar.showButtonText("", "", "整理");
            }

            @Override
            public void onError(Object reqParam, HTTPException exp) {
                dismissProgressDialog();
                showToast("网络异常");
            }
        });
    }

    /**
     * 添加自定义表情
     *
     * @param uStr
     */
    private void addUserDefinedFace(String uStr) {
        // On success the whole list is fetched again rather than merged, so the new faces appear
        // in the server's order with the add tile last.
        ChatGroupHttpHandler.addUserDefinedFace(0, uStr, new IHttpResponseListener() {
            @Override
            public void onComplete(Object reqParam, String result) {

                dismissProgressDialog();
                getUserDefinedFace();
            }

            @Override
            public void onError(Object reqParam, HTTPException exp) {
                dismissProgressDialog();
                showToast("网络异常");

            }
        });
    }


    /**
     * 删除自定义表情
     *
     * @param uStr
     */
    private void removeUserDefinedFace(String uStr) {
        showProgressDialog();
        ChatGroupHttpHandler.removeUserDefinedFace(0, uStr, new IHttpResponseListener() {
            @Override
            public void onComplete(Object reqParam, String result) {
                dismissProgressDialog();
                // Selection and delete-mode rendering are reset before the refetch; the refetch
                // then replaces mArrayList, so the grid ends with the server's list followed by
                // one add tile.
                mDeleteList.clear();
                mAdapter.setDelete(false);
                mArrayList.add(addModle());
                getUserDefinedFace();
            }

            @Override
            public void onError(Object reqParam, HTTPException exp) {
                dismissProgressDialog();
                showToast("网络异常");

            }
        });
    }

    /**
     * Expects a reply shaped like {"ok":true,"msg":...,"data":{"list":[...]}} and turns each list
     * entry into a FaceObject. When ok is false, msg is shown as a toast and an empty list is
     * returned. A malformed body, a missing data object or a bad entry throws inside the try and
     * also gives an empty list, so callers never get null.
     */
    private ArrayList<FaceObject> dealResponseList(String result) {
        ArrayList<FaceObject> arrayList = new ArrayList<>();
        try {
            JSONObject retObj = new JSONObject(result);
            boolean isOk = retObj.optBoolean("ok");
            String msg = retObj.optString("msg");
            if (isOk) {
                JSONObject dataObj = retObj.optJSONObject("data");
                JSONArray jsonArray = dataObj.optJSONArray("list");
                if (jsonArray != null && jsonArray.length() > 0) {
                    for (int i = 0; i < jsonArray.length(); i++) {
                        FaceObject faceObject = FaceObject.newInstanceWithStr(jsonArray.getJSONObject(i));
                        arrayList.add(faceObject);
                    }
                }

            } else {
                showToast(msg);
            }
        } catch (Exception e) {
            return new ArrayList<>();
        }
        return arrayList;
    }


    /**
     * Uploads the prepared resources through PhotosUploader, using two URLs built by ImageUrlUtil.
     * On success the uploaded list is serialized with Gson and passed to addUserDefinedFace; on
     * failure only the progress dialog is dismissed.
     */
    private void startUpLoadFile(ArrayList<MediaResource> Datas) {
        PhotosUploader photosUploader = new PhotosUploader();
        photosUploader.setResourceListener(new PhotosUploader.PhotosMediaResourceListener() {
            @Override
            public void onResourceNextMission() {

            }

            @Override
            public void onResourceError() {
                dismissProgressDialog();
            }

            @Override
            public void onResourceSucceed(ArrayList<MediaResource> mediaResourceList) {
                String str = new Gson().toJson(mediaResourceList);
                addUserDefinedFace(str);
            }

        });
        String picServerUrl = ImageUrlUtil.uploadFile(1, 2, 0);
        String picBackUrl = ImageUrlUtil.uploadFile(1, 1, 0);
        photosUploader.uploadPhotos(picServerUrl, picBackUrl, Datas);
    }

    /**
     * Turns picked paths into MediaResource entries ready for upload; paths that ImageUrlUtil does
     * not treat as local are skipped, so the result can be shorter than the input.
     */
    private ArrayList<MediaResource> transfToResourceList(ArrayList<String> localPics) {
        ArrayList<MediaResource> fileResourceList = new ArrayList<>();
        if (localPics != null && localPics.size() > 0) {
            for (int i = 0; i < localPics.size(); i++) {
                String filePath = localPics.get(i).replace("file://", "");
                //判断如果是本地图片，则需要处理
                if (ImageUrlUtil.isLocalPath(filePath)) {
                    byte[] bs = FileUtil.readFile(filePath);
                    int imageHeight = 0;
                    int imageWidth = 0;
                    // Width and height stay 0 when the file cannot be read; a 640x480 picture
                    // gives the image size string "640,480", width first.
                    if (bs != null) {
                        Bitmap bitmap = ImageUtil.Bytes2Bimap(filePath, bs);
                        imageHeight = bitmap.getHeight();
                        imageWidth = bitmap.getWidth();
                    }
                    MediaResource mediaResource = new MediaResource();
                    // 1: image, 2: gif
                    int fileType = 1;
                    if (FileUtil.isGif(filePath, null)) {
                        fileType = 2;
                    }
                    mediaResource.setFileName("");
                    mediaResource.setFilePath(localPics.get(i));
                    File file = new File(filePath);
                    // File.length returns 0 for a missing file, so the size never throws.
                    mediaResource.setFileSize(file.length());
                    mediaResource.setFileTime(0);
                    mediaResource.setImageSize(imageWidth + "," + imageHeight);
                    mediaResource.setFileImagePath("");
                    mediaResource.setSourcePathType(0);
                    mediaResource.setFileType(fileType);
                    mediaResource.setPageJSon("");
                    mediaResource.setFileImagePath("");
                    fileResourceList.add(mediaResource);
                }
            }
        }
        return fileResourceList;
    }

    /**
     * Copies each face chosen for deletion into a MediaResource, field by field, and serializes
     * the list with Gson; null or empty input yields "[]". removeUserDefinedFace sends this JSON
     * array to the server.
     */
    public static String transfListToJson(ArrayList<FaceObject> Datas) {
        ArrayList<MediaResource> fileResourceList = new ArrayList<>();
        if (Datas != null && Datas.size() > 0) {
            for (int i = 0; i < Datas.size(); i++) {
                MediaResource mediaResource = new MediaResource();
                mediaResource.setFileName(Datas.get(i).getFileName());
                mediaResource.setFilePath(Datas.get(i).getFilePath());
                mediaResource.setFileSize(Datas.get(i).getFileSize());
                mediaResource.setFileTime(Datas.get(i).getFileTime());
                mediaResource.setImageSize(Datas.get(i).getImageSize());
                mediaResource.setFileImagePath(Datas.get(i).getFileImagePath());
                mediaResource.setSourcePathType(Datas.get(i).getSouecePathType());
                mediaResource.setFileType(Datas.get(i).getFileType());
                mediaResource.setPageJSon(Datas.get(i).getPageJSon());
                mediaResource.setFileImagePath(Datas.get(i).getFileImagePath());
                fileResourceList.add(mediaResource);
            }
        }
        return new Gson().toJson(fileResourceList);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // SelectMediaUtil decodes the picker result and calls onGetImage; a null or empty
        // selection shows no dialog and starts no upload.
        SelectMediaUtil.getInstance().onActivityResult(this, requestCode, resultCode, data, new SelectMediaUtil.OnActivityResultListener() {
            @Override
            public void onGetImage(ArrayList<String> imgSrcList) {
                if (imgSrcList != null && imgSrcList.size() > 0) {
                    //上传图片
                    showProgressDialog();
                    ArrayList<MediaResource> fResList = transfToResourceList(imgSrcList);
                    startUpLoadFile(fResList);
                }
            }
        });
    }


    private void init() {
    }


}
