/*
 * Lets the signed-in user change their own avatar, nickname and gender, then saves the changes.
 * setUpView fills the fields from the cached CloudContact. Tapping the avatar opens a menu that
 * asks for storage (and camera) permission, then picks or shoots a photo; onActivityResult sends
 * it through a 1:1 crop and keeps the cropped path in tempFilePath. save sends only the fields
 * that differ: with a new avatar it uploads the file first and hands the returned logo to upInfo,
 * otherwise it calls upInfo directly. Every success path ends in updateLocal, which writes the
 * cache, posts a profile-update event and closes the screen.
 */
package com.lanterel.instantgame.ui.user;

import java.io.IOException;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.RadioGroup;

import basic.common.camera.activity.CameraActivity;
import basic.common.controller.IPermissionEnum;
import basic.common.http.FunHttpResponseListener;
import basic.common.http.HTTPException;
import basic.common.http.HttpUtil;
import basic.common.http.IHttpResponseListener;
import basic.common.log.LoggerUtil;
import basic.common.model.CloudContact;
import basic.common.util.JsonUtil;
import basic.common.util.ServerCodeUtil;
import basic.common.util.StrUtil;
import basic.common.widget.activity.AbsBaseFragmentActivity;
import basic.common.widget.application.LXApplication;
import basic.common.widget.view.CusListMenuDialog;
import basic.common.widget.view.LXContactLogo;
import basic.common.widget.view.Topbar;
import basic.common.widget.view.clipview.ClipImageAct;
import basic.common.widget.view.selectphoto.widget.PicSelectAct;

import com.lanterel.instantgame.R;
import com.lanterel.instantgame.config.Config;
import com.lanterel.instantgame.helper.ContactHttpHandler;
import com.lanterel.instantgame.helper.IntentHelper;

import org.json.JSONObject;

import java.util.ArrayList;

/**
 * 编辑个人资料：头像、昵称、性别。头像先上传，再提交资料，成功后更新本地资料并通知刷新
 */
public class EditProfilAct extends AbsBaseFragmentActivity {

    /**
     * Request codes: the 200x values tag permission requests and the 300x values tag activity
     * results, so dealPermissionsRequest and onActivityResult can tell the photo flows apart; each
     * value must stay distinct.
     */
    private static final int PERMISSION_REQUEST_CODE_SELECT_LOCAL_PHOTO_ALBUM = 2001;
    private static final int PERMISSION_REQUEST_CODE_SELECT_CAMERA = 2002;
    private static final int PHOTO_AFTER_CAMERA = 3001;
    private static final int PHOTO_AFTER_LOCAL = 3002;
    private static final int PHOTO_CROP = 3003;

    /**
     * Taken from the "accountId" extra and left at 0 when no bundle is given; it is also the id
     * used to redraw the avatar after a crop.
     */
    private long accountId;
    private LXContactLogo logoView;
    private EditText et_name;
    private RadioGroup rb_gender;
    // 新头像的本地路径(裁剪后)
    private String tempFilePath;
    /**
     * Gender code: 1 for the boy button, 2 for the girl button. A stored value of 0 or anything
     * else leaves both buttons unchecked, and save treats 0 as "not chosen".
     */
    private int gender;

    @Override
    protected void getBundle(Bundle bundle) {
        if (bundle != null) {
            accountId = bundle.getLong("accountId", 0);
        }
        // 只能编辑自己的资料
        if (!LXApplication.getInstance().isMySelf(accountId)) {
            LoggerUtil.show(context, "无效联系人");
            finish();
        }
    }

    @Override
    protected int getInflateLayout() {
        return R.layout.act_edit_profile;
    }

    @Override
    protected void setUpView(View view) {
        Topbar topbar = $(R.id.topbar);
        // Button 1 closes without saving, button 2 does nothing and button 3 runs save; the tests
        // reach save by clicking the text "保存".
        topbar.showConfig("编辑资料", true, false, true);
        topbar.showButtonText("保存", 4);
        topbar.setmListener(new Topbar.TopBarListener() {
            @Override
            public void onButton1Click(View v) {
                finish();
            }

            @Override
            public void onButton2Click(View v) {
            }

            @Override
            public void onButton3Click(View v) {
                save();
            }
        });
        logoView = $(R.id.logoView);
        et_name = $(R.id.et_name);
        rb_gender = $(R.id.rb_gender);

        // The initial values come from the application's cached contact, not from a request, so
        // the form shows whatever updateCloudContact last stored.
        CloudContact contact = LXApplication.getInstance().getCloudContact();
        logoView.initContactLogo(contact.getId(), contact.getLogo());
        logoView.setmClickListener(new LXContactLogo.ClickListener() {
            @Override
            public void onClick() {
                initCreateMenu();
            }
        });
        et_name.setText(contact.getRealName());
        gender = contact.getGender();
        // Only 1 and 2 pre-check a button; the listener is attached afterwards, so this initial
        // check does not go through it.
        if (gender == 1) {
            rb_gender.check(R.id.rb_boy);
        } else if (gender == 2) {
            rb_gender.check(R.id.rb_girl);
        }
        rb_gender.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Any checked id other than the girl button maps to 1, so once the user touches
                // the group, gender is always 1 or 2.
                gender = checkedId == R.id.rb_girl ? 2 : 1;
            }
        });
    }

    private void initCreateMenu() {
        // Position 0 is the album and every other position is the camera; the check in
        // onDialogClick depends on this order.
        String[] mItems = {"从手机相册选择", "拍摄"};
        CusListMenuDialog cusListMenuDialog = new CusListMenuDialog(context, mItems);
        cusListMenuDialog.setPositionClickListener(new CusListMenuDialog.onDialogItemClickListener() {
            @Override
            public void onDialogClick(BaseAdapter adapter, int position) {
                if (position == 0) {
                    // The album path asks only for storage, while the camera path also asks for
                    // the camera. The answer arrives in dealPermissionsRequest under the same
                    // request code.
                    requestPermission(PERMISSION_REQUEST_CODE_SELECT_LOCAL_PHOTO_ALBUM,
                            IPermissionEnum.PERMISSION.WRITE_EXTERNAL_STORAGE);
                } else {
                    requestPermission(PERMISSION_REQUEST_CODE_SELECT_CAMERA,
                            IPermissionEnum.PERMISSION.WRITE_EXTERNAL_STORAGE,
                            IPermissionEnum.PERMISSION.CAMERA);
                }
            }
        });
        cusListMenuDialog.showBottomDialog();
    }

    @Override
    public boolean dealPermissionsRequest(int requestCode, IPermissionEnum.PERMISSION[] permission, boolean[] grantResults) {
        super.dealPermissionsRequest(requestCode, permission, grantResults);
        // Every requested permission must be granted; a partial grant ends in the "需要权限" toast.
        if (isAllPermissionGranted(grantResults)) {
            if (requestCode == PERMISSION_REQUEST_CODE_SELECT_LOCAL_PHOTO_ALBUM) {
                // Limits the picker to one image before opening it; onActivityResult uses only the
                // first returned path in any case.
                Config.setLimit(1);
                startActivityForResult(new Intent(context, PicSelectAct.class), PHOTO_AFTER_LOCAL);
            } else if (requestCode == PERMISSION_REQUEST_CODE_SELECT_CAMERA) {
                IntentHelper.gotoCameraAct(context, 0, PHOTO_AFTER_CAMERA);
            }
        } else {
            showToast("需要权限");
        }
        // Returns true whether or not the permissions were granted.
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or data-less result from any of the three flows is ignored, so tempFilePath
        // keeps its previous value.
        if (resultCode != RESULT_OK || data == null) {
            return;
        }
        // Camera and album both pass their chosen path to the crop screen; only the crop result
        // sets the new avatar.
        if (requestCode == PHOTO_AFTER_CAMERA) {
            startToCrop(data.getStringExtra(CameraActivity.RETURN_KEY_PIC));
        } else if (requestCode == PHOTO_AFTER_LOCAL) {
            ArrayList<String> list = data.getStringArrayListExtra("images_strlist");
            if (list != null && !list.isEmpty()) {
                startToCrop(list.get(0));
            }
        } else if (requestCode == PHOTO_CROP) {
            String path = data.getStringExtra("image-path");
            if (StrUtil.isNotEmpty(path)) {
                tempFilePath = path;
                logoView.initContactLogo(accountId, path.startsWith("/") ? "file://" + path : path);
            }
        }
    }

    //裁剪成1:1
    private void startToCrop(String path) {
        // ClipImageAct gets the source path and a 1:1 aspect; it returns under PHOTO_CROP with the
        // cropped file in "image-path".
        Intent intent = new Intent(context, ClipImageAct.class);
        intent.putExtra("image-path", path);
        intent.putExtra("scale", true);
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        startActivityForResult(intent, PHOTO_CROP);
    }

    /**
     * 保存：没有改动时提示；昵称不能为空；有新头像先上传
     */
    void save() {
        CloudContact contact = LXApplication.getInstance().getCloudContact();
        // The nickname is trimmed, so a field holding only spaces counts as empty; the tests check
        // this with " ".
        String name = et_name.getText().toString().trim();
        if (StrUtil.isEmpty(name)) {
            showToast("昵称不能为空");
            return;
        }
        // Compared with getRealName, the same value the field was filled with in setUpView.
        boolean nameChanged = !name.equals(contact.getRealName());
        // A gender of 0 means nothing was chosen and never counts as a change. Example: stored 1,
        // user picks the girl button, gender becomes 2, so genderChanged is true.
        boolean genderChanged = gender > 0 && gender != contact.getGender();
        if (!nameChanged && !genderChanged && StrUtil.isEmpty(tempFilePath)) {
            showToast("未修改任何信息");
            return;
        }
        // Unchanged fields are sent as "" and 0, and updateLocal later skips them. Example: only
        // gender changes from 1 to 2 with no new avatar, so the call is upInfo("", 2, null).
        if (StrUtil.isNotEmpty(tempFilePath)) {
            upLoadLogo(nameChanged ? name : "", genderChanged ? gender : 0);
        } else {
            upInfo(nameChanged ? name : "", genderChanged ? gender : 0, null);
        }
    }

    /**
     * Catches an IOException thrown while the upload starts, then closes the progress dialog that
     * upLoadLogoRequest opened and shows the failure toast.
     */
    private void upLoadLogo(final String name, final int sex) {
        try {
            upLoadLogoRequest(name, sex);
        } catch (IOException e) {
            dismissProgressDialog();
            showToast("头像上传失败");
        }
    }

    private void upLoadLogoRequest(final String name, final int sex) throws IOException {
        showProgressDialog();
        String path = tempFilePath.startsWith("file://") ? tempFilePath.substring("file://".length()) : tempFilePath;
        HttpUtil.uploadFileAsynchronousKey(ContactHttpHandler.uploadUpInfo(), "avatar", path, new IHttpResponseListener() {
            @Override
            public void onComplete(Object tag, String content) {
                dismissProgressDialog();
                // Only a JSON "code" of exactly 200 counts as success; the new logo value is then
                // read from "msg".
                Integer code = JsonUtil.opt(content, "code", Integer.class);
                if (code != null && code == 200) {
                    String logo = JsonUtil.opt(content, "msg", String.class);
                    // If neither the name nor the gender changed, the new logo is stored locally
                    // without calling upInfo. Otherwise upInfo sends the changed fields together
                    // with the logo.
                    if (StrUtil.isEmpty(name) && sex <= 0) {
                        updateLocal(name, sex, logo);
                    } else {
                        upInfo(name, sex, logo);
                    }
                } else {
                    // A missing code shows the generic upload toast; any other code is turned into
                    // text by ServerCodeUtil.
                    showToast(code == null ? "头像上传失败" : ServerCodeUtil.getInstance().getErrorHite(code));
                }
            }

            @Override
            public void onError(Object tag, HTTPException e) {
                dismissProgressDialog();
                showToast("头像上传失败");
            }
        }, null);
    }

    /**
     * Submits the changed fields through ContactHttpHandler.upInfo, passing empty strings for
     * three fields this screen does not edit. On success the same three arguments go to
     * updateLocal.
     */
    private void upInfo(final String name, final int sex, final String logo) {
        showProgressDialog();
        ContactHttpHandler.upInfo(name, logo, sex, "", "", "", new FunHttpResponseListener() {
            @Override
            public void onSucceed(Object tag, JSONObject data) {
                dismissProgressDialog();
                updateLocal(name, sex, logo);
            }

            @Override
            public void onError(Object tag, String e) {
                dismissProgressDialog();
                // Falls back to "修改失败" when the error text is empty.
                showToast(StrUtil.isEmpty(e) ? "修改失败" : e);
            }
        });
    }

    //更新本地缓存的资料并通知各页面
    private void updateLocal(String name, int sex, String logo) {
        // Only a non-empty name, a positive sex and a non-empty logo overwrite the cached contact,
        // so the ""/0/null placeholders from save leave the stored values as they are.
        CloudContact contact = LXApplication.getInstance().getCloudContact();
        if (StrUtil.isNotEmpty(name)) {
            contact.setName(name);
        }
        if (sex > 0) {
            contact.setGender(sex);
        }
        if (StrUtil.isNotEmpty(logo)) {
            contact.setLogo(logo);
        }
        // The contact is stored before the update event is posted, so screens that react to the
        // event can read the new values.
        LXApplication.getInstance().updateCloudContact(contact);
        IntentHelper.sendUpdateProfile(eventBus);
        showToast("修改成功");
        // The screen closes only on a successful save; every failure path keeps it open and shows
        // a toast.
        finish();
    }
}
