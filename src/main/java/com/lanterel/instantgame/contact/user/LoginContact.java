/*
 * Contract for login-time requests, each answered by the View callback of the matching name.
 * getOneS and getToken report a raw String, initMission reports a BaseBean of Integer, and there
 * is no onError.
 */
package com.lanterel.instantgame.contact.user;

import basic.common.base.BasePresenter;
import basic.common.base.BaseView;
import basic.common.model.BaseBean;

public interface LoginContact {

    interface Presenter extends BasePresenter {
        void getOneS(long userId, String code);
        void getToken();
        void initMission(String acc);
    }

    interface View extends BaseView {
        void getOneSResult(String result);
        void getTokenResult(String result);
        void initMissionResult(BaseBean<Integer> result);
    }
}
