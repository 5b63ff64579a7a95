package com.lanterel.instantgame.presenter.user;

import basic.common.model.BaseBean;
import basic.common.util.net.RetrofitHelper;

import com.lanterel.instantgame.contact.user.LoginContact;
import com.lanterel.instantgame.model.api.MissionApi;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;

import okhttp3.ResponseBody;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * 用户资料、游客token和任务初始化的请求
 */
public class LoginPresenter implements LoginContact.Presenter {

    /** 资料接口，应答原样交给页面解析 */
    interface UserApi {
        @POST("user/getOneS/")
        Observable<ResponseBody> getOneS(@Query("toUid") long toUid, @Query("token") String token);

        @POST("user/getToken/")
        Observable<ResponseBody> getToken();
    }

    private final LoginContact.View view;

    public LoginPresenter(LoginContact.View view) {
        this.view = view;
    }

    /**
     * 取某个用户的资料，结果为 {code, msg:{用户}} 的原文
     */
    @Override
    public void getOneS(long userId, String token) {
        view.composite(RetrofitHelper.create(UserApi.class).getOneS(userId, token)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new StringObserver() {
                    @Override
                    void onResult(String result) {
                        view.getOneSResult(result);
                    }
                }));
    }

    /**
     * 取游客token，结果为 {code, msg:token} 的原文
     */
    @Override
    public void getToken() {
        view.composite(RetrofitHelper.create(UserApi.class).getToken()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new StringObserver() {
                    @Override
                    void onResult(String result) {
                        view.getTokenResult(result);
                    }
                }));
    }

    @Override
    public void initMission(String token) {
        view.composite(RetrofitHelper.create(MissionApi.class).initMission(token)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableObserver<BaseBean<Integer>>() {
                    @Override
                    public void onNext(BaseBean<Integer> bean) {
                        view.initMissionResult(bean);
                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                        view.dismissLoading();
                    }

                    @Override
                    public void onComplete() {
                        view.dismissLoading();
                    }
                }));
    }

    /**
     * 把应答体读成文本；失败时交出空文本，让页面按解析失败处理
     */
    private abstract class StringObserver extends DisposableObserver<ResponseBody> {

        abstract void onResult(String result);

        @Override
        public void onNext(ResponseBody body) {
            String result = "";
            try {
                result = body.string();
            } catch (Exception e) {
                e.printStackTrace();
            }
            onResult(result);
        }

        @Override
        public void onError(Throwable e) {
            e.printStackTrace();
            view.dismissLoading();
            onResult("");
        }

        @Override
        public void onComplete() {
            view.dismissLoading();
        }
    }
}
