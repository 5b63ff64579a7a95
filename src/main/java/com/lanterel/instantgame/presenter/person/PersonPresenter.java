package com.lanterel.instantgame.presenter.person;

import basic.common.model.BaseBean;
import basic.common.util.net.RetrofitHelper;

import com.lanterel.instantgame.contact.person.PersonContact;
import com.lanterel.instantgame.model.api.GameApi;
import com.lanterel.instantgame.model.game.RecommendGame;

import java.util.List;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;

/**
 * 个人主页：用户玩过的游戏
 */
public class PersonPresenter implements PersonContact.Presenter {

    private PersonContact.View view;

    public PersonPresenter(PersonContact.View view) {
        this.view = view;
    }

    @Override
    public void playedGameHistoryList(long toUid, String clientKey) {
        view.composite(RetrofitHelper.create(GameApi.class).playedGameHistoryList(toUid, clientKey)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableObserver<BaseBean<List<RecommendGame>>>() {
                    @Override
                    public void onNext(BaseBean<List<RecommendGame>> result) {
                        view.dismissLoading();
                        if (result != null && result.getCode() == 200) {
                            view.playedGameHistoryListResult(result);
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
