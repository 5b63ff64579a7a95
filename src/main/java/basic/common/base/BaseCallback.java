/*
 * Subclasses implement only onSuccess; disposing the stream is left to the view's composite.
 */
package basic.common.base;

import io.reactivex.observers.DisposableObserver;

/**
 * Rx请求回调：结果交给onSuccess，结束或出错时关闭页面的loading
 */
public abstract class BaseCallback<T> extends DisposableObserver<T> {

    protected BaseView view;

    public BaseCallback(BaseView view) {
        this.view = view;
    }

    public abstract void onSuccess(T t);

    @Override
    public void onNext(T t) {
        onSuccess(t);
    }

    /**
     * onSuccess is not called on error. Rx calls either onError or onComplete, never both, so
     * loading is dismissed once per stream.
     */
    @Override
    public void onError(Throwable e) {
        e.printStackTrace();
        if (view != null) {
            view.dismissLoading();
        }
    }

    @Override
    public void onComplete() {
        if (view != null) {
            view.dismissLoading();
        }
    }
}
