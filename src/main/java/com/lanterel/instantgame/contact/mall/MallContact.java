/*
 * Contract for a points mall screen: the presenter loads commodities by type string and redeems
 * one, and the view gets either the list or a String exchange result paired with the Commodity,
 * with onError for failures.
 */
package com.lanterel.instantgame.contact.mall;

import basic.common.base.BasePresenter;
import basic.common.base.BaseView;
import basic.common.model.BaseBean;

import com.lanterel.instantgame.model.mall.Commodity;

import java.util.List;

public interface MallContact {

    interface Presenter extends BasePresenter {
        void getGoodsList(String type);

        void pointExchangeGoods(Commodity commodity, long commodityId, String address, String phone);
    }

    interface View extends BaseView {
        void getGoodsListResult(BaseBean<List<Commodity>> result);

        void pointExchangeGoodsResult(String result,Commodity commodity);

        void onError();
    }
}
