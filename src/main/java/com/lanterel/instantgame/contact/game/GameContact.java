/*
 * Defines how a game presenter and its view talk. Each Presenter request, such as
 * getGameList(type), is answered by the View callback of the matching name with a BaseBean result.
 * getGameList and getMoreFun both carry a GamePageInfo page, and onError is the shared failure
 * path.
 */
package com.lanterel.instantgame.contact.game;

import basic.common.base.BasePresenter;
import basic.common.base.BaseView;
import basic.common.model.BaseBean;

import com.lanterel.instantgame.model.game.GamePageInfo;
import com.lanterel.instantgame.model.game.RecommendGame;

import java.util.List;

public interface GameContact {

    interface Presenter extends BasePresenter {
        void getRecommend();

        void getGameList(int type);

        void getNewGame();

        void getMoreFun(int type);
    }

    interface View extends BaseView {
        void getRecommendResult(BaseBean<List<RecommendGame>> result);

        void getGameListResult(BaseBean<GamePageInfo> result);

        void getNewGameResult(BaseBean<List<RecommendGame>> result);

        void getMoreFunResult(BaseBean<GamePageInfo> result);

        void onError();
    }
}
