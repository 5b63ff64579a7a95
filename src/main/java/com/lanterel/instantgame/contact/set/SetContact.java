/*
 * Contract for a settings screen with two server actions, logout and hiding GPS.
 * setHiddenGpsResult receives the same dstType alongside its BaseBean result.
 */
package com.lanterel.instantgame.contact.set;

import basic.common.base.BasePresenter;
import basic.common.base.BaseView;
import basic.common.model.BaseBean;

public interface SetContact {

    interface Presenter extends BasePresenter {
        void logout(String clientKey);

        void setHiddenGps(int dstType, String userId);
    }

    interface View extends BaseView {
        void logoutResult(BaseBean result);

        void setHiddenGpsResult(int dstType, BaseBean result);

        void onError();
    }
}
