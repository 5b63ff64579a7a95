/*
 * Lets a user fill in nickname, password, gender and avatar, and save them to the server. Tapping
 * the avatar opens a menu. The chosen source first needs its permissions granted, then opens the
 * photo picker or the camera, and the image always goes through a square crop before it is shown
 * and kept as tempFilePath. The continue button checks the input. If an avatar was chosen it is
 * uploaded first, and its server path then feeds the profile update. Every finish, whether from
 * skip, save or error, posts the end-of-login-process action on the event bus.
 */
package basic.common.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioGroup;

import basic.common.camera.activity.CameraActivity;
import basic.common.controller.IPermissionEnum;
import basic.common.http.FunHttpResponseListener;
import basic.common.http.HTTPException;
import basic.common.http.HttpUtil;
import basic.common.http.IHttpResponseListener;
import basic.common.log.LoggerUtil;
import basic.common.util.GlideImgManager;
import basic.common.util.JsonUtil;
import basic.common.util.ServerCodeUtil;
import basic.common.util.StrUtil;
import basic.common.widget.activity.AbsBaseFragmentActivity;
import basic.common.widget.image.CircularImage;
import basic.common.widget.view.CusListMenuDialog;
import basic.common.widget.view.Topbar;
import basic.common.widget.view.clipview.ClipImageAct;
import basic.common.widget.view.selectphoto.widget.PicSelectAct;

import com.lanterel.instantgame.R;
import com.lanterel.instantgame.config.Config;
import com.lanterel.instantgame.helper.ContactHttpHandler;
import com.lanterel.instantgame.helper.IntentHelper;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 完善个人信息
 */
public class RegPerfectInformationAct extends AbsBaseFragmentActivity {
    /**
     * Permission request codes. The camera code is also passed as the literal 2002 in the menu
     * handler.
     */
    public static final int PERMISSION_REQUEST_CODE_SELECT_LOCAL_PHOTO_ALBUM = 2001;
    public static final int PERMISSION_REQUEST_CODE_SELECT_CAMERA = 2002;
    /**
     * Request code given to the crop screen for camera photos; its result is handled in the same
     * branch as PHOTO_CROP.
     */
    private static final int PHOTO_WITH_CAMERA = 7011;// 拍照
    private static final int PHOTO_CROP = 7012;// 裁剪
    private static final int PHOTO_AFTER_CAMERA = 7014;
    private static final int PHOTO_AFTER_LOCAL = 7015;// 打开本地相册返回
    private Topbar topbar;
    private CircularImage cv_headLogo;
    private EditText et_name;
    private EditText et_psd;
    private RadioGroup rb_gender;
    private Button regGoon;

    private String nickName;
    private String password;
    /**
     * Server path returned by a successful avatar upload, sent with the profile update; it stays
     * null when no avatar was uploaded.
     */
    private String filePath;
    private String tempFilePath;
    /**
     * 0 means no choice, 1 and 2 follow the two radio buttons. A value of 0 counts as unchanged.
     */
    private int gender = 0;

    @Override
    protected void getBundle(Bundle extras) {
    }

    @Override
    protected int getInflateLayout() {
        return R.layout.reg_act_perfect_information;
    }

    @Override
    protected void setUpView(View v) {
        topbar = $(R.id.topbar);
        cv_headLogo = $(R.id.cv_headLogo);
        et_name = $(R.id.et_name);
        et_psd = $(R.id.et_psd);
        rb_gender = $(R.id.rb_gender);
        regGoon = $(R.id.regGoon);
        topbar.setTitle("欢迎来到" + context.getResources().getString(com.xg.hw.R.string.app_name));
        topbar.showConfig(false, false, true);
        // Only the third button shows text, and tapping it skips the form through finish.
        topbar.showButtonText("", "", "跳过");
        topbar.setmListener(new Topbar.TopBarListener() {

            @Override
            public void onButton3Click(View v) {
                finish();
            }

            @Override
            public void onButton2Click(View v) {
            }

            @Override
            public void onButton1Click(View v) {
            }
        });
        rb_gender.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                int radioButtonId = group.getCheckedRadioButtonId();
                // Any checked id other than the two buttons leaves gender unchanged.
                switch (radioButtonId) {
                    case R.id.rb_boy:// 男
                        gender = 1;
                        break;
                    case R.id.rb_girl:
                        gender = 2;
                        break;
                }
            }
        });
        initClick();
    }

    private void initClick() {
        regGoon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                verificationText();
            }
        });
        cv_headLogo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                initCreateMenu();
            }
        });
    }

    private void initCreateMenu() {
        // Menu position 0 opens the album and position 1 opens the camera; both start with a
        // permission request.
        String[] mItems = {"从手机相册选择", "拍摄"};
        CusListMenuDialog cusListMenuDialog = new CusListMenuDialog(context, mItems);
        cusListMenuDialog.setPositionClickListener(new CusListMenuDialog.onDialogItemClickListener() {

            @Override
            public void onDialogClick(BaseAdapter adapter, int position) {
                switch (position) {
                    case 0:
                        requestPermission(PERMISSION_REQUEST_CODE_SELECT_LOCAL_PHOTO_ALBUM,
                                new IPermissionEnum.PERMISSION[]{
                                        IPermissionEnum.PERMISSION.WRITE_EXTERNAL_STORAGE
                                });
                        break;
                    case 1:
                        // Camera capture asks for storage, camera and audio permissions together.
                        requestPermission(2002, new IPermissionEnum.PERMISSION[]{
                                IPermissionEnum.PERMISSION.WRITE_EXTERNAL_STORAGE,
                                IPermissionEnum.PERMISSION.CAMERA,
                                IPermissionEnum.PERMISSION.RECORD_AUDIO
                        });
                        break;
                }
            }
        });
        cusListMenuDialog.showBottomDialog();
    }

    @Override
    public boolean dealPermissionsRequest(int requestCode, IPermissionEnum.PERMISSION[] permission,
                                          boolean[] grantResults) {
        super.dealPermissionsRequest(requestCode, permission, grantResults);
        // Acts only when every requested permission is granted; otherwise it shows a toast that
        // names the permissions this request code needs.
        if (isAllPermissionGranted(grantResults)) {
            if (requestCode == PERMISSION_REQUEST_CODE_SELECT_LOCAL_PHOTO_ALBUM) {
                Intent intent = new Intent(context, PicSelectAct.class);
                int selectMaxCount = 1;// 可选择最大张数
                // Sets a global selection limit before opening the picker, so only one image can
                // be picked.
                Config.setLimit(selectMaxCount);
                startActivityForResult(intent, PHOTO_AFTER_LOCAL);
            } else if (requestCode == PERMISSION_REQUEST_CODE_SELECT_CAMERA) {
                IntentHelper.gotoCameraAct(context, 0, PHOTO_AFTER_CAMERA);
            }
        } else {
            if (requestCode == PERMISSION_REQUEST_CODE_SELECT_LOCAL_PHOTO_ALBUM) {
                showToast("需要存储权限");
            } else if (requestCode == PERMISSION_REQUEST_CODE_SELECT_CAMERA) {
                showToast("需要存储,相机,录音等权限");
            } else {
                showToast("需要权限");
            }
        }
        // Always reports the request as handled.
        return true;
    }

    @Override
    public void finish() {
        // Because every exit path goes through finish, listeners always receive this action,
        // whether the user skipped or saved.
        Intent intent = new Intent("com.lanterel.instantgame.action.update.login.process.end");
        eventBus.post(intent);
        super.finish();
    }

    /**
     * 下一步
     */
    private void verificationText() {
        nickName = et_name.getText().toString().trim();
        password = et_psd.getText().toString().trim();
        // An empty password is allowed and means no change; only a non-empty password is checked
        // against the password rule.
        if (StrUtil.isNotEmpty(password) && !LoginHandler.verifyPassword(password)) {
            LoggerUtil.show(context, getString(R.string.password_noncompliant));
            return;
        }
        if (StrUtil.isNotEmpty(nickName)) {
            nickName = LoginHandler.replaceBlank(nickName);
        }
        // Checked after blanks are replaced. For example, a 21-character nickname shows a toast
        // and nothing is saved.
        if (nickName.length() > 20) {
            showToast("昵称不能超过二十个字");
            return;
        }
        upDataInfo();
    }

    /**
     * 完善资料
     */
    private void upDataInfo() {
        // Stops when nothing was entered: empty nickname, no avatar, gender 0 and empty password.
        if (!StrUtil.isNotEmpty(nickName) && !StrUtil.isNotEmpty(tempFilePath) && gender <= 0
                && !StrUtil.isNotEmpty(password)) {
            showToast("未修改任何信息");
            return;
        }
        // The avatar goes first, because the profile update needs the server path that the upload
        // returns.
        if (StrUtil.isNotEmpty(tempFilePath)) {
            upLoadLogo();
        } else {
            upInfo();
        }
    }

    private void upInfo() {
        showProgressDialog();
        // Sends filePath, which holds the upload result or stays null, plus two empty strings. On
        // success it signals that the profile must be refreshed and closes the screen.
        ContactHttpHandler.upInfo(nickName, filePath, gender, "", "", password,
                new FunHttpResponseListener() {
                    @Override
                    public void onSucceed(Object seft, JSONObject resultJson) {
                        dismissProgressDialog();
                        IntentHelper.sendUpdateProfileNeed(eventBus);
                        RegPerfectInformationAct.this.finish();
                    }

                    @Override
                    public void onError(Object seft, String msg) {
                        dismissProgressDialog();
                        showToast(msg);
                    }
                });
    }

    private void upLoadLogo() {
        showProgressDialog();
        try {
            // Uploads the cropped file under the form key "avatar". On an IOException only the
            // progress dialog is closed.
            HttpUtil.uploadFileAsynchronousKey(ContactHttpHandler.uploadUpInfo(), "avatar",
                    tempFilePath, new IHttpResponseListener() {

                        @Override
                        public void onComplete(Object self, String content) {
                            dismissProgressDialog();
                            try {
                                int code =
                                        JsonUtil.opt(content, "code", Integer.class).intValue();
                                // The upload counts as successful only when the JSON "code" is
                                // 200; the "msg" field then holds the server path.
                                boolean isSuccess = (code == 200);
                                if (isSuccess) {
                                    String logoPath = JsonUtil.opt(content, "msg", String.class);
                                    filePath = logoPath;
                                    // When only the avatar changed, the profile update is skipped.
                                    // A password entered without a nickname or gender still goes
                                    // through the profile update.
                                    if (!StrUtil.isNotEmpty(nickName) && gender <= 0
                                            && !StrUtil.isNotEmpty(password)) {
                                        IntentHelper.sendUpdateProfileNeed(eventBus);
                                        RegPerfectInformationAct.this.finish();
                                    } else {
                                        upInfo();
                                    }
                                } else {
                                    // Any other code is turned into a readable hint and shown, and
                                    // the screen stays open.
                                    String errorHite = ServerCodeUtil.getInstance().getErrorHite(
                                            code);
                                    showToast(errorHite);
                                }

                            } catch (Exception e) {
                                // A parse failure is only printed. The dialog is already closed by
                                // then, so the user stays on the form.
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onError(Object self, HTTPException e) {
                            dismissProgressDialog();
                            showToast("头像上传失败");
                        }
                    }, null);
        } catch (IOException e) {
            e.printStackTrace();
            dismissProgressDialog();
        }
    }

    /**
     * 进入裁剪模式
     */
    public static void startToCrop(Activity context, Fragment fragment, String path, int resultCode) {
        Intent intent = new Intent(context, ClipImageAct.class);
        intent.putExtra("image-path", path);
        intent.putExtra("scale", true);
        // 设置裁剪框的宽高比为1:1
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        if (fragment != null) {
            fragment.startActivityForResult(intent, resultCode);
        } else {
            context.startActivityForResult(intent, resultCode);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results other than RESULT_OK, such as a cancelled pick, are ignored without any message.
        if (resultCode == RESULT_OK) {
            if (requestCode == PHOTO_AFTER_CAMERA) {// 拍照后
                String path = data.getStringExtra(CameraActivity.RETURN_KEY_PIC);
                // A camera photo is cropped before use, with PHOTO_WITH_CAMERA as the request
                // code.
                startToCrop(context, null, path, PHOTO_WITH_CAMERA);
            } else if (requestCode == PHOTO_AFTER_LOCAL) {// 相册后
                if (data != null) {
                    ArrayList<String> mList = data.getStringArrayListExtra("images_strlist");
                    if (mList != null && !mList.isEmpty()) {
                        // Only the first picked image is used. This local variable does not set
                        // the field; the field is set only when the crop returns.
                        String tempFilePath = mList.get(0);
                        Log.v("test", "PHOTO_CROP tempFilePath111 =" + tempFilePath);
                        startToCrop(context, null, tempFilePath, PHOTO_CROP);
                    } else {
                        LoggerUtil.show(context, "错误，请重试");
                    }
                } else {
                    LoggerUtil.show(context, "错误，请重试");
                }
            } else if (requestCode == PHOTO_CROP || requestCode == PHOTO_WITH_CAMERA) {
                if (data != null) {
                    String path = data.getStringExtra("image-path");
                    Log.v("test", "PHOTO_CROP path =" + path);
                    if (StrUtil.isNotEmpty(path)) {
                        if (!path.startsWith("file://")) {
                            tempFilePath = "file://" + path;
                        } else {
                            tempFilePath = path;
                        }
                        // Shows the crop as a preview; the upload happens only when the user taps
                        // continue.
                        GlideImgManager.getInstance().showImg(context, cv_headLogo, tempFilePath);
                    }
                } else {
                    LoggerUtil.show(context, "拍照错误，请重试");
                }
            } else {
                LoggerUtil.show(context, "参数异常");
            }
        }
    }
}
