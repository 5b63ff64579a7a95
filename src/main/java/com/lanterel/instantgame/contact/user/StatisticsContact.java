/*
 * Contract for reporting statistics events: each of the four Presenter calls sends a caller-built
 * map of string parameters and is answered by the View callback of the matching name with the raw
 * String response. There is no onError callback.
 */
package com.lanterel.instantgame.contact.user;

import basic.common.base.BasePresenter;
import basic.common.base.BaseView;

import java.util.Map;

public interface StatisticsContact {

    interface Presenter extends BasePresenter {
        void statisticsStarts(Map<String, String> params);
        void statisticsGetdata(Map<String, String> params);
        void statisticsLogin(Map<String, String> params);
        void statisticsThirdreg(Map<String, String> params);
    }

    interface View extends BaseView {
        void statisticsStartsResult(String result);

        void statisticsGetdataResult(String result);

        void statisticsLoginResult(String result);

        void statisticsThirdregResult(String result);
    }
}
