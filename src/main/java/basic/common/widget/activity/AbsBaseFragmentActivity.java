/*
 * Base activity that runs a fixed setup order in onCreate: status-bar styling, layout inflation,
 * intent extras via getBundle and creation of the progress dialog. After that come setUpView and
 * registerComponent, unless getBundle has already finished the activity. It implements Icomponent,
 * so subclasses share toast and progress-dialog helpers, and dialog show, hide and dismiss go
 * through DialogTrafficController. Permission requests and results go to PermissionManager, which
 * reports back through dealPermissionsRequest. onDestroy dismisses the dialog and calls
 * unRegisterComponet before the framework teardown.
 */
package basic.common.widget.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;

import basic.common.controller.DialogTrafficController;
import basic.common.controller.IPermissionCallback;
import basic.common.controller.IPermissionEnum;
import basic.common.controller.PermissionManager;
import basic.common.log.LoggerUtil;
import basic.common.util.StrUtil;
import basic.common.widget.view.CusPopupWindow;
import basic.common.widget.view.LXProgressDialog;

import com.lanterel.instantgame.R;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Activity基类(与AbsBaseFragment对应)：加载布局，设置context和eventBus，读取intent参数，
 * 初始化控件，注册组件；提供进度框、toast和权限申请的方法
 */
public abstract class AbsBaseFragmentActivity extends FragmentActivity implements Icomponent, IPermissionCallback {

    /**
     * Set to the default EventBus in onCreate. This class never registers with it;
     * registerComponent is the hook for that.
     */
    protected EventBus eventBus;
    // 有子类在super.onCreate之前就用到context，所以声明时即赋值
    protected Activity context = this;
    /**
     * Null when getInflateLayout returns 0, and setUpView then receives null.
     */
    protected View rootView;
    /**
     * Created lazily by getProgressDialog; onCreate forces its creation.
     */
    private LXProgressDialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.context = this;
        this.eventBus = EventBus.getDefault();
        setDeepDownStatusBarStyle();
        enableDeepDownStatusBarEffect();
        // getInflateLayout is called twice, so it must return the same id each time.
        if (getInflateLayout() != 0) {
            // Inflated with a null parent, so layout_ attributes on the root element are not
            // applied.
            rootView = LayoutInflater.from(this).inflate(getInflateLayout(), null);
            setContentView(rootView);
        }
        enableTopbarShadow();
        getBundle(getIntent().getExtras());
        // Creates the dialog up front, so later show and hide calls find it ready.
        this.getProgressDialog();
        // getBundle里参数不对时会直接finish，此时不再初始化控件
        if (isFinishing()) {
            return;
        }
        setUpView(rootView);
        registerComponent();
    }

    /**
     * 简化findViewById
     */
    protected final <T extends View> T $(int id) {
        // Unchecked cast: a wrong target type fails with ClassCastException at the caller's
        // assignment, and an unknown id returns null.
        return (T) (findViewById(id));
    }

    /**
     * 状态栏颜色，默认为白色
     */
    protected void setDeepDownStatusBarStyle() {
        // The status-bar colour can only be set from Lollipop on; older versions keep the theme
        // colour.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.setStatusBarColor(Color.WHITE);
        }
    }

    /**
     * 状态栏深色图标(配合白色状态栏)，不需要的页面重写为空
     */
    protected void enableDeepDownStatusBarEffect() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            View decor = getWindow().getDecorView();
            // ORs the flag into the current visibility so that other system UI flags stay set. The
            // light-status-bar flag exists only from Marshmallow on.
            decor.setSystemUiVisibility(decor.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
    }

    protected void enableTopbarShadow() {
    }

    /**
     * 请求服务器数据
     *
     * @param isUpRefresh 是否为下拉刷新
     */
    protected void requestDataFromServer(boolean isUpRefresh) {
    }

    /**
     * 显示短consumer_common_toast
     */
    @Override
    public void showToast(String msg) {
        // Messages that StrUtil.isNotEmpty rejects are not shown.
        if (StrUtil.isNotEmpty(msg)) {
            LoggerUtil.show(context, msg);
        }
    }

    @Override
    public void showToast(int resId) {
        showToast(getString(resId));
    }

    public void showProgressDialog() {
        // Uses R.string.wait as the default message.
        showProgressDialog(R.string.wait);
    }

    @Override
    public void showProgressDialog(String msg) {
        // The message is set before showing, so the dialog never appears with old text. Showing
        // goes through DialogTrafficController instead of calling show directly.
        getProgressDialog().showMessage(msg);
        DialogTrafficController.showDialog(getProgressDialog());
    }

    @Override
    public void showProgressDialog(int resId) {
        showProgressDialog(getString(resId));
    }

    @Override
    public void updateProgressDialogMessage(String msg) {
        // Only changes the text; a hidden dialog stays hidden.
        getProgressDialog().showMessage(msg);
    }

    @Override
    public void updateProgressDialogMessage(int resId) {
        getProgressDialog().showMessage(getString(resId));
    }

    @Override
    public void hideProgressDialog() {
        // getProgressDialog creates the dialog here if needed, unlike dismissProgressDialog, which
        // acts only on an existing dialog that is showing.
        DialogTrafficController.hideDialog(getProgressDialog());
    }

    @Override
    public void dismissProgressDialog() {
        // Reads the field directly, so a dismiss never creates a dialog, which matters when called
        // from onDestroy.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            DialogTrafficController.dismissDialog(loadingDialog);
        }
    }

    @Override
    public LXProgressDialog getProgressDialog() {
        if (loadingDialog == null) {
            loadingDialog = new LXProgressDialog(this, null, true);
            // Touches outside do not cancel the dialog. Any other cancel reaches onDialogCancelled
            // through the listener below.
            loadingDialog.setCanceledOnTouchOutside(false);
            loadingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    onDialogCancelled();
                }
            });
        }
        return loadingDialog;
    }

    @Override
    protected void onDestroy() {
        // The dialog is dismissed and components are unregistered before super.onDestroy runs.
        this.dismissProgressDialog();
        unRegisterComponet();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // 有弹出菜单时先关闭菜单
        if (CusPopupWindow.dismissWindow()) {
            return;
        }
        super.onBackPressed();
    }

    /**
     * 申请权限，结果通过dealPermissionsRequest方法回调
     */
    public void requestPermission(final IPermissionEnum.PERMISSION... permissions) {
        // Uses tag 0 as the default request tag.
        requestPermission(0, permissions);
    }

    /**
     * 申请权限，结果通过dealPermissionsRequest方法回调
     */
    public void requestPermission(int tag, final IPermissionEnum.PERMISSION... permissions) {
        PermissionManager.requestPermission(this, null, tag, permissions);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // super runs first, so FragmentActivity can route fragment-issued codes to their fragments
        // before the check below.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // 高16位不为0的是Fragment发起的申请，已由FragmentActivity转给对应的Fragment
        if ((requestCode >> 16) != 0) {
            return;
        }
        PermissionManager.onRequestPermissionsResult(this, null, requestCode, permissions, grantResults);
    }

    /** 判断是否所有返回结果都为true */
    protected boolean isAllPermissionGranted(boolean[] results) {
        return PermissionManager.isAllPermissionGranted(results);
    }

    public boolean hasPermission(IPermissionEnum.PERMISSION permission) {
        return PermissionManager.hasPermission(this, permission);
    }

    @Override
    public boolean dealPermissionsRequest(int requestCode, IPermissionEnum.PERMISSION[] permissions, boolean[] grantResult) {
        // The default handles nothing and returns false. Subclasses that request permissions
        // override it.
        return false;
    }

    /**
     * 接收EventBus发送的Intent事件
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(Intent intent) {
    }

    @Override
    public void registerComponent() {
    }

    @Override
    public void unRegisterComponet() {
    }

    @Override
    public void onDialogCancelled() {
    }

    /**
     * Return 0 to skip inflation and leave rootView null.
     */
    protected abstract int getInflateLayout();

    /**
     * 获取intent传递的参数
     */
    protected void getBundle(Bundle bundle) {
    }

    /**
     * 子类重写此方法初始化布局和控件
     */
    protected abstract void setUpView(View view);

    /**
     * @return 返回统计事件id, 需要页面自行埋点的，重构此方法返回统计Id
     */
    public String getStatisticsEventId() {
        return null;
    }
}
