/*
 * Contract for fetching the games a given user has played: the presenter takes the target uid and
 * a client key, and the view receives the RecommendGame list or onError.
 */
package com.lanterel.instantgame.contact.person;

import basic.common.base.BasePresenter;
import basic.common.base.BaseView;
import basic.common.model.BaseBean;

import com.lanterel.instantgame.model.game.RecommendGame;

import java.util.List;

public interface PersonContact {

    interface Presenter extends BasePresenter {
        void playedGameHistoryList(long toUid, String clientKey);
    }

    interface View extends BaseView {
        void playedGameHistoryListResult(BaseBean<List<RecommendGame>> result);

        void onError();
    }
}
