/*
 * Fragment counterpart of BaseDataActivity. Requests registered through composite are disposed in
 * onDestroy, which comes after the fragment's view is already gone.
 */
package basic.common.base;

import android.support.v4.app.Fragment;
import android.view.View;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

/**
 * 有数据请求的Fragment基类：子类自己inflate rootView，请求在销毁时统一取消
 */
public abstract class BaseDataFragment extends Fragment implements BaseView {

    protected View rootView;
    private final CompositeDisposable compositeDisposable = new CompositeDisposable();

    /**
     * 页面名称
     */
    protected abstract String getCustomTitle();

    @Override
    public void composite(Disposable disposable) {
        compositeDisposable.add(disposable);
    }

    /**
     * Empty by default; subclasses override it.
     */
    @Override
    public void dismissLoading() {
    }

    @Override
    public void onDestroy() {
        compositeDisposable.clear();
        super.onDestroy();
    }
}
