/*
 * Gives data screens one disposable container and default top bar behavior. Requests register
 * through composite and are all disposed in onDestroy. Both top bar helpers look the bar up by id
 * on each call and do nothing when the layout has none, so they only take effect after
 * setContentView.
 */
package basic.common.base;

import android.view.View;

import basic.common.widget.view.Topbar;

import com.lanterel.instantgame.R;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

/**
 * 有数据请求的Activity基类：请求在页面销毁时统一取消；布局中的topbar(R.id.topbar)提供返回和标题
 */
public abstract class BaseDataActivity extends BaseActivity implements BaseView {

    private final CompositeDisposable compositeDisposable = new CompositeDisposable();

    @Override
    public void composite(Disposable disposable) {
        compositeDisposable.add(disposable);
    }

    /**
     * Empty by default; subclasses that show a loading indicator override it.
     */
    @Override
    public void dismissLoading() {
    }

    /**
     * 顶栏左侧按钮返回
     */
    protected void setDefaultBack() {
        Topbar topbar = findViewById(R.id.topbar);
        if (topbar != null) {
            topbar.showConfig(true, false, false);
            topbar.setmListener(new Topbar.TopBarListener() {
                @Override
                public void onButton1Click(View view) {
                    // Only the first button does anything: it closes the activity.
                    finish();
                }

                @Override
                public void onButton2Click(View view) {
                }

                @Override
                public void onButton3Click(View view) {
                }
            });
        }
    }

    protected void setCustomTitle(String title) {
        Topbar topbar = findViewById(R.id.topbar);
        if (topbar != null) {
            topbar.setTitle(title);
        }
    }

    @Override
    protected void onDestroy() {
        // clear disposes every registered request but keeps the container usable, and it runs
        // before the parent's teardown.
        compositeDisposable.clear();
        super.onDestroy();
    }
}
