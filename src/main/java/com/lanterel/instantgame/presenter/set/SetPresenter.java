package com.lanterel.instantgame.presenter.set;

import basic.common.model.BaseBean;
import basic.common.util.net.RetrofitHelper;

import com.lanterel.instantgame.contact.set.SetContact;
import com.lanterel.instantgame.model.api.SetApi;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;

/**
 * 系统设置：退出登录、隐藏位置
 */
public class SetPresenter implements SetContact.Presenter {

    private SetContact.View view;

    public SetPresenter(SetContact.View view) {
        this.view = view;
    }

    /**
     * 退出登录：不论结果都交给页面
     */
    @Override
    public void logout(String clientKey) {
        view.composite(RetrofitHelper.create(SetApi.class).logout(clientKey)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableObserver<BaseBean>() {
                    @Override
                    public void onNext(BaseBean result) {
                        view.dismissLoading();
                        view.logoutResult(result);
                    }

                    @Override
                    public void onError(Throwable e) {
                        view.dismissLoading();
                        view.onError();
                    }

                    @Override
                    public void onComplete() {
                    }
                }));
    }

    /**
     * 隐藏位置：成功(200)才回调结果，否则onError
     */
    @Override
    public void setHiddenGps(int dstType, String userId) {
        view.composite(RetrofitHelper.create(SetApi.class).setHiddenGps(dstType, userId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableObserver<BaseBean>() {
                    @Override
                    public void onNext(BaseBean result) {
                        view.dismissLoading();
                        if (result != null && result.getCode() == 200) {
                            view.setHiddenGpsResult(dstType, result);
                        } else {
                            view.onError();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        view.dismissLoading();
                        view.onError();
                    }

                    @Override
                    public void onComplete() {
                    }
                }));
    }
}
