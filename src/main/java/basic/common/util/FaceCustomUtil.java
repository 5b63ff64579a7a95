/*
 * Holds the current account's custom stickers in a static list that mirrors a file in the app's
 * files directory, named LOCAL_CUSTOM_NAME plus the account id. Loading replaces the list with the
 * file contents. Saving replaces or extends the list, writes it back and posts an Intent on the
 * EventBus as a change event. getFaceCustom splits the list into pages for display.
 */
package basic.common.util;

import android.content.Context;
import android.content.Intent;

import basic.common.log.LoggerUtil;
import basic.common.model.FaceObject;
import basic.common.widget.application.LXApplication;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

public class FaceCustomUtil {

    public static final String LOCAL_CUSTOM_NAME = "face_custom1";
    //自定义表情版本
    public static final int CUSTOM_VERSION = 1;

    private static int pageSize = 8; // 每页8个

    /**
     * Never reassigned, only emptied and refilled on each load or full save.
     */
    private static ArrayList<FaceObject> customFaceList = new ArrayList<>();

    /**
     * 加载自定义表情
     */
    public static void loadFromFile(Context context) {
        getCustomFaceFromFile(context);
    }

    /**
     * Uses the cached list, loading from file when it is empty, and pages a copy. The last page is
     * padded with blank FaceObjects: for 10 stickers, count is ceil(10/8) = 2 and maxCount is 16,
     * items 0 to 7 fill page one, and items 8 and 9 start page two, followed by six blanks. An
     * empty source returns an empty list of pages.
     */
    public static ArrayList<ArrayList<FaceObject>> getFaceCustom(Context context) {

        ArrayList<FaceObject> faceAllList;
        ArrayList<ArrayList<FaceObject>> lists = new ArrayList<>();

        if (customFaceList == null || customFaceList.isEmpty()) {
            faceAllList = getCustomFaceFromFile(context);
        } else {
            faceAllList = new ArrayList<>();
            faceAllList.addAll(customFaceList);
        }

        if (faceAllList == null || faceAllList.size() <= 0) {
            return lists;
        }

        int count = (int) Math.ceil((double) faceAllList.size() / pageSize);
        int maxCount = count * pageSize;
        LoggerUtil.d("IM", "maxCount = " + maxCount);
        lists.clear();

        try {
            for (int i = 0; i < count; i++) {
                lists.add(new ArrayList<FaceObject>());
            }

            int mCount = 1;
            for (int i = 0; i < maxCount; i++) {
                FaceObject faceObject;
                if (i < faceAllList.size()) {
                    faceObject = faceAllList.get(i);
                } else {
                    faceObject = new FaceObject();
                }
                // mCount is the 1-based page number. It advances when i reaches the first index of
                // the next page: 8, 16 and so on.
                if (i == pageSize * mCount) {
                    mCount += 1;
                }
                if (mCount > count) {
                    return lists;
                }
                lists.get(mCount - 1).add(faceObject);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return lists;
    }

    /**
     * 从本地文件读取自定义表情
     */
    public static ArrayList<FaceObject> getCustomFaceFromFile(Context context) {
        ArrayList<FaceObject> fs;
        String cutomPath = context.getFilesDir().getPath() + "/";
        fs = (ArrayList<FaceObject>) FileUtil.getFile(cutomPath + LOCAL_CUSTOM_NAME + LXApplication.getInstance().getAccountId());
        if (fs == null)
            fs = new ArrayList<>();
        customFaceList.clear();
        customFaceList.addAll(fs);
        return fs;
    }

    /**
     * The given list's items are copied into the cache, so later changes to the caller's list do
     * not reach it.
     */
    public static void saveCustomFaceToFile(Context context, ArrayList<FaceObject> list) {
        customFaceList.clear();
        customFaceList.addAll(list);
        FileUtil.saveFile(context.getFilesDir().getPath() + "/", LOCAL_CUSTOM_NAME + LXApplication.getInstance().getAccountId(), customFaceList);
        Intent intent = new Intent("com.lianxi.ismpbc.custom.face.success");
        EventBus.getDefault().post(intent);
    }

    private static void saveCustomFaceToFile(Context context) {
        FileUtil.saveFile(context.getFilesDir().getPath() + "/", LOCAL_CUSTOM_NAME + LXApplication.getInstance().getAccountId(), customFaceList);
        Intent intent = new Intent("com.lianxi.ismpbc.custom.face.success");
        EventBus.getDefault().post(intent);
    }

    //添加然后保存
    public static void saveCustomFaceOnlyToFile(Context context, FaceObject face) {

        customFaceList.add(face);
        saveCustomFaceToFile(context);
    }


}
