/*
 * Contract that BaseCallback and the data base classes rely on for request cleanup and loading
 * state.
 */
package basic.common.base;

import io.reactivex.disposables.Disposable;

/**
 * 页面(View)基础接口：请求的Disposable交给页面统一管理，请求结束后关闭loading
 */
public interface BaseView {

    void composite(Disposable disposable);

    void dismissLoading();
}
