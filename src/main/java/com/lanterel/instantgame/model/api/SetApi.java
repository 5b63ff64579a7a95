package com.lanterel.instantgame.model.api;

import basic.common.model.BaseBean;

import io.reactivex.Observable;

import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * 系统设置接口：退出登录、隐藏位置
 */
public interface SetApi {

    /**
     * 退出登录
     */
    @POST("user/logout/")
    Observable<BaseBean> logout(@Query("token") String token);

    /**
     * 隐藏我的位置信息：1 隐藏，2 不隐藏
     */
    @POST("user/setHiddenGps/")
    Observable<BaseBean> setHiddenGps(@Query("hidden_gps") int hiddenGps, @Query("token") String token);
}
