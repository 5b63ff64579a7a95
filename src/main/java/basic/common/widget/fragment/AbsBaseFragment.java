/*
 * Base fragment that inflates a subclass-supplied layout and then runs fixed setup hooks in order:
 * read the arguments, build the loading dialog, set up the views, register components. onDestroy
 * reverses this by dismissing the dialog and unregistering. The loading dialog is created lazily
 * and is shown, hidden or dismissed through DialogTrafficController rather than directly. Runtime
 * permission requests go through PermissionManager with this fragment as the callback, and the
 * results reach an optional listener. A host calls onPageHidden and onPageShown, so a page hidden
 * for at least ten seconds gets needRefreshDataCauseOfReachingUpdateIntervalTime when it returns.
 */
package basic.common.widget.fragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import basic.common.controller.DialogTrafficController;
import basic.common.controller.IPermissionCallback;
import basic.common.controller.IPermissionEnum;
import basic.common.controller.PermissionManager;
import basic.common.log.LoggerUtil;
import basic.common.util.StrUtil;
import basic.common.widget.activity.Icomponent;
import basic.common.widget.view.CusPopupWindow;
import basic.common.widget.view.LXProgressDialog;

import com.lanterel.instantgame.R;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public abstract class AbsBaseFragment extends Fragment implements Icomponent, IPermissionCallback {

    /**
     * Measured in milliseconds and compared in checkUpdateIntervalTime with the time since
     * onPageHidden.
     */
    private static final long UPDATE_INTERVAL = 10 * 1000;// 页面最少更新间隔时间(10 s)，超过会更新刷新数据

    protected EventBus eventBus;
    protected Activity context;
    protected View rootView;
    private LXProgressDialog loadingDialog;
    private OnDealPermissionsRequestListener listener;
    /**
     * Only stored and returned here; 0 means no offset has been set.
     */
    protected int marginTopHeightForTranslucentScrollingEffect = 0;
    /**
     * Zero means the page has never been hidden, which disables the refresh check.
     */
    private long lastLeaveTime = 0;// 页面最后一次离开的时间

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // On any Throwable from the configured inflater, including an out-of-memory error, the
        // trace is printed, a collection is requested and View.inflate is tried once without the
        // configured inflater.
        try {
            rootView = configureLayoutInflater(inflater).inflate(getInflateLayout(), container, false);
        } catch (Throwable e) {
            e.printStackTrace();
            System.gc();
            rootView = View.inflate(getActivity(), getInflateLayout(), container);
        }
        // context and eventBus are set before the subclass hooks below run, so getBundle and
        // setUpView may use them.
        this.context = getActivity();
        this.eventBus = EventBus.getDefault();
        getBundle(getArguments());
        // Creates the loading dialog up front while the activity is attached; the returned value
        // is not needed here.
        this.getProgressDialog();
        setUpView(rootView);
        // Runs last, after setUpView, so registration sees finished views; it pairs with
        // unRegisterComponet in onDestroy.
        registerComponent();
        return rootView;
    }

    /**
     * 获取整个屏幕透明效果(沉浸式体验)最上方父类MarginTop, 针对非全屏沉浸式页面使用
     */
    public int getMarginTopHeightForTranslucentScrollingEffect() {
        return marginTopHeightForTranslucentScrollingEffect;
    }

    /**
     * 设置整个屏幕透明效果(沉浸式体验)最上方父类MarginTop, 针对非全屏沉浸式页面使用
     */
    public void setMarginTopHeightForTranslucentScrollingEffect(int height) {
        this.marginTopHeightForTranslucentScrollingEffect = height;
    }

    /**
     * 简化findViewById
     */
    protected final <T extends View> T $(int id) {
        // Unchecked cast: a wrong type argument fails with ClassCastException at the caller, and a
        // call before onCreateView fails because rootView is still null.
        return (T) (rootView.findViewById(id));
    }

    /**
     * 显示短consumer_common_toast
     */
    @Override
    public void showToast(String msg) {
        // Null or empty messages are dropped silently.
        if (StrUtil.isNotEmpty(msg)) {
            LoggerUtil.show(context, msg);
        }
    }

    /**
     * 显示短consumer_common_toast
     */
    @Override
    public void showToast(int resId) {
        showToast(getString(resId));
    }

    protected void finishActivity() {
        finishActivity(null);
    }

    protected void finishActivity(Intent intent) {
        try {
            if (context != null) {
                // Without an intent the result code is left unchanged; only a non-null intent sets
                // RESULT_OK.
                if (intent != null) {
                    context.setResult(Activity.RESULT_OK, intent);
                }
                context.finish();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        // The dialog is dismissed before unregistering and before the superclass call, so it does
        // not outlive the fragment.
        this.dismissProgressDialog();
        unRegisterComponet();
        super.onDestroy();
    }

    public void showProgressDialog() {
        showProgressDialog(R.string.wait);
    }

    @Override
    public void showProgressDialog(String msg) {
        getProgressDialog().showMessage(msg);
        DialogTrafficController.showDialog(getProgressDialog());
    }

    /**
     * 显示进度对话框
     *
     * @param resId 显示的信息
     */
    @Override
    public void showProgressDialog(int resId) {
        getProgressDialog().showMessage(getString(resId));
        DialogTrafficController.showDialog(getProgressDialog());
    }

    @Override
    public void updateProgressDialogMessage(String msg) {
        getProgressDialog().showMessage(msg);
    }

    @Override
    public void updateProgressDialogMessage(int resId) {
        getProgressDialog().showMessage(getString(resId));
    }

    /**
     * 为了在activity中来取消loading的框框
     */
    @Override
    public void hideProgressDialog() {
        DialogTrafficController.hideDialog(getProgressDialog());
    }

    /**
     * 为了在activity中来dismiss loading的框框
     */
    @Override
    public void dismissProgressDialog() {
        // Checks the field directly so that a dialog which was never created is not built just to
        // be dismissed.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            DialogTrafficController.dismissDialog(getProgressDialog());
        }
    }

    /**
     * 进度对话框类
     */
    @Override
    public LXProgressDialog getProgressDialog() {
        // Builds one dialog per fragment and reuses it afterwards; while no activity is attached
        // and none exists yet, null is returned.
        if (loadingDialog == null) {
            if (getActivity() == null) {
                return loadingDialog;
            }
            loadingDialog = new LXProgressDialog(getActivity(), null, true);
            // Outside touches cannot cancel the dialog; a cancel by other means reaches
            // onDialogCancelled for subclasses.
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

    /** page被显示出来之后的操作 **/
    public void onPageShown() {
        // 判断当前时间点与上次离开的时间间隔，超过UPDATE_INTERVAL刷新数据
        checkUpdateIntervalTime();
    }

    /** page被隐藏起来之后的操作 **/
    public void onPageHidden() {
        this.lastLeaveTime = System.currentTimeMillis();
    }

    /** 判断当前时间点与上次页面隐藏间隔时间，以断定是否需要重新刷新页面 **/
    private void checkUpdateIntervalTime() {
        // Example: hidden at 0 ms and shown at 12000 ms gives 12000 ≥ 10000, so the data refreshes
        // and the clock restarts. Shown at 5000 ms, nothing happens and the old leave time is
        // kept, so the next check still measures from 0.
        if (lastLeaveTime == 0) {
            return;
        }

        long page_interval_time = System.currentTimeMillis() - lastLeaveTime;
        if (page_interval_time >= UPDATE_INTERVAL) {
            needRefreshDataCauseOfReachingUpdateIntervalTime();
            // Restarting the clock stops a second onPageShown, with no new hide in between, from
            // refreshing again straight away.
            lastLeaveTime = System.currentTimeMillis();
        }
    }

    // 关于更新数据
    public void needRefreshDataCauseOfReachingUpdateIntervalTime() {
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /* 方法描述：定制返回响应点击
     * 是否耗家返回. 如果耗家了返回,子类return true;
     * 否则return false;
     */
    public boolean onBackPressed() {
        // By default the result of the shared popup dismissal decides whether the press is
        // consumed.
        return CusPopupWindow.dismissWindow();
    }

    /**
     * 申请权限，结果通过dealPermissionsRequest方法回调
     *
     * @param permissions 申请权限
     */
    public void requestPermission(final IPermissionEnum.PERMISSION... permissions) {
        // Tag 0 is the default request tag passed on to PermissionManager.
        requestPermission(0, permissions);
    }

    /**
     * 申请权限，结果通过dealPermissionsRequest方法回调
     *
     * @param permissions 申请权限
     */
    public void requestPermission(int tag, final IPermissionEnum.PERMISSION... permissions) {
        PermissionManager.requestPermission(context, this, tag, permissions);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Forwarded so that PermissionManager can map the raw results and call
        // dealPermissionsRequest on this fragment.
        PermissionManager.onRequestPermissionsResult(context, this, requestCode, permissions, grantResults);
    }

    /** 判断是否所有返回结果都为true */
    protected boolean isAllPermissionGranted(boolean[] results) {
        return PermissionManager.isAllPermissionGranted(results);
    }

    @Override
    public boolean dealPermissionsRequest(int requestCode, IPermissionEnum.PERMISSION[] permissions, boolean[] grantResult) {
        // Without a listener the result counts as unhandled (false).
        if (listener != null) {
            return listener.onDealPermissionsRequest(requestCode, permissions, grantResult);
        }
        return false;
    }

    public boolean hasPermission(IPermissionEnum.PERMISSION permission) {
        return PermissionManager.hasPermission(getActivity(), permission);
    }

    public void setListener(OnDealPermissionsRequestListener listener) {
        this.listener = listener;
    }

    /**
     * 申请权限的回调
     */
    public interface OnDealPermissionsRequestListener {

        /**
         * 是否已处理
         *
         * @param requestCode 请求的ID
         * @param permissions 请求的权限组
         * @param results     相应的结果
         * @return true为已处理
         */
        boolean onDealPermissionsRequest(int requestCode, IPermissionEnum.PERMISSION[] permissions, boolean[] results);
    }

    protected boolean enableTouchBlockWhenLoadingShowing() {
        return false;
    }

    /**
     * 接收EventBus发送的Intent事件
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(Intent intent) {
    }

    @Override
    public void unRegisterComponet() {
    }

    @Override
    public void registerComponent() {
    }

    protected abstract int getInflateLayout();

    /**
     * 获取传递给fragment的参数
     */
    protected abstract void getBundle(Bundle bundle);

    protected void enableTopbarShadow() {

    }

    /**
     * 子类重写此方法初始化布局和控件
     */
    protected abstract void setUpView(View view);

    /**
     * 加载完成，重载此方法设置滚动事件
     */
    public void scrollStateChange(int state, int hidedHeight) {
    }

    /** 重构此方法，提供 layout inflater 配置项 */
    protected LayoutInflater configureLayoutInflater(LayoutInflater inflater) {
        return inflater;
    }

    /** loading 对话框被取消时回调 */
    @Override
    public void onDialogCancelled() {
    }

    /**
     * @return 返回统计事件id, 需要页面自行埋点的，重构此方法返回统计Id
     */
    public String getStatisticsEventId() {
        return null;
    }
}
