/*
 * Retrofit declarations for the lottery, task, sign-in, share and ad endpoints. Every call is a
 * POST with query parameters, each one carries the token, and each returns an Observable of a
 * BaseBean payload.
 */
package com.lanterel.instantgame.model.api;

import basic.common.model.BaseBean;

import com.lanterel.instantgame.model.mission.LotteryResult;
import com.lanterel.instantgame.model.mission.MissionList;
import com.lanterel.instantgame.model.mission.SignBean;
import com.lanterel.instantgame.model.mission.SignStatus;
import com.lanterel.instantgame.model.mission.TreasureBoxResult;

import io.reactivex.Observable;

import retrofit2.http.POST;
import retrofit2.http.Query;

public interface MissionApi {

    /**
     * The payload is a bare Integer rather than a model class.
     */
    @POST("lottery/pre/")
    Observable<BaseBean<Integer>> initLottery(@Query("token") String token);

    @POST("lottery/doing/")
    Observable<BaseBean<LotteryResult>> excuteLottery(@Query("token") String token);

    @POST("task/init/")
    Observable<BaseBean<Integer>> initMission(@Query("token") String token);

    @POST("task/getUserList/")
    Observable<BaseBean<MissionList>> getMissionList(@Query("token") String token);

    @POST("sign/getStatus/")
    Observable<BaseBean<SignStatus>> getSignStatus(@Query("token") String token);

    /**
     * Calls getListAndReward and returns a SignBean, a different type from the SignStatus returned
     * by getSignStatus.
     */
    @POST("sign/getListAndReward/")
    Observable<BaseBean<SignBean>> autoSign(@Query("token") String token);

    /**
     * The channel goes under the query key "type". toUid is a String here, while GameApi sends it
     * as a long.
     */
    @POST("system/share/")
    Observable<BaseBean<String>> doShare(@Query("type") int channel, @Query("platform") String platform, @Query("toUid") String toUid, @Query("token") String token);

    @POST("system/adStart/")
    Observable<BaseBean<Integer>> adStart(@Query("type") String type, @Query("token") String token);

    /**
     * Takes an int id and returns a TreasureBoxResult.
     */
    @POST("system/adEnd/")
    Observable<BaseBean<TreasureBoxResult>> adEnd(@Query("id") int id, @Query("token") String token);
}
