/*
 * Retrofit endpoints for the store: one lists goods wrapped in BaseBean, the other exchanges
 * points for one item and returns the raw ResponseBody for the caller to parse. Every parameter,
 * including the token, goes in the query string of a POST.
 */
package com.lanterel.instantgame.model.api;

import basic.common.model.BaseBean;

import com.lanterel.instantgame.model.mall.Commodity;

import io.reactivex.Observable;

import java.util.List;

import okhttp3.ResponseBody;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface MallApi {

    /**
     * 商城商品列表
     */
    @POST("mall/getGoodsList/")
    Observable<BaseBean<List<Commodity>>> getGoodsList(@Query("token") String token);

    /**
     * 积分兑换商品，结果按原文返回
     */
    @POST("mall/pointExchangeGoods/")
    Observable<ResponseBody> pointExchangeGoods(@Query("goodsId") long goodsId, @Query("email") String email, @Query("token") String token);
}
