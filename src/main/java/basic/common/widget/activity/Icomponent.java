package basic.common.widget.activity;

import basic.common.widget.view.LXProgressDialog;

/**
 * 页面(Activity/Fragment)共有的提示、加载框和组件注册方法
 */
public interface Icomponent {

    void showToast(String msg);

    void showToast(int resId);

    void showProgressDialog(String msg);

    void showProgressDialog(int resId);

    void updateProgressDialogMessage(String msg);

    void updateProgressDialogMessage(int resId);

    void hideProgressDialog();

    void dismissProgressDialog();

    LXProgressDialog getProgressDialog();

    /**
     * 注册组件(如EventBus、广播)，setUpView之后调用
     */
    void registerComponent();

    /**
     * 注销组件，页面销毁时调用
     */
    void unRegisterComponet();

    /**
     * loading 对话框被取消时回调
     */
    void onDialogCancelled();
}
