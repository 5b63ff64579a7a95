/*
 * Retrofit declarations for the game endpoints. Each method returns an RxJava Observable of a
 * BaseBean that wraps the parsed payload, and the request is sent only when that Observable is
 * subscribed. Every call is a POST. All of them pass parameters as URL query values except
 * gameEnd, which sends its map as a form-encoded body. Calls made on behalf of the user carry a
 * token.
 */
package com.lanterel.instantgame.model.api;

import basic.common.model.BaseBean;

import com.lanterel.instantgame.model.game.GamePageInfo;
import com.lanterel.instantgame.model.game.GamePrepare;
import com.lanterel.instantgame.model.game.GameStart;
import com.lanterel.instantgame.model.game.RecommendGame;
import com.lanterel.instantgame.model.game.RewardRule;

import io.reactivex.Observable;

import java.util.List;
import java.util.Map;

import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * Paths are relative to the base URL of the Retrofit instance that creates this interface.
 */
public interface GameApi {

    /**
     * 列表接口
     *
     * @return
     */
    @POST("game/getList/")
    Observable<BaseBean<GamePageInfo>> getGameList(@Query("page") int offset);



    /**
     * Sends the toUid value along with the caller's token and returns a list of RecommendGame.
     */
    @POST("game/playedGameHistoryList/")
    Observable<BaseBean<List<RecommendGame>>> playedGameHistoryList(@Query("toUid") long toUid, @Query("token") String token);

    /**
     * 获取推荐游戏列表
     *
     * @return
     */
    @POST("game/recommendIndex/")
    Observable<BaseBean<List<RecommendGame>>> getRecommend();


    /**
     * 获取新游戏列表
     *
     * @return
     */
    @POST("game/topOnline/")
    Observable<BaseBean<List<RecommendGame>>> getNewGame();


    /**
     * Uses the same "page" query key and GamePageInfo result as getGameList but calls a different
     * path; there the Java parameter is named offset, while the query key is still "page".
     */
    @POST("game/exceptRecommendIndex/")
    Observable<BaseBean<GamePageInfo>> getMoreFun(@Query("page") int page);

    /**
     * 游戏web页面准备，包含web url
     *
     * @param gameId
     * @return
     */
    @POST("game/playGamePrepare/")
    Observable<BaseBean<GamePrepare>> gamePrepare(@Query("gameId") int gameId, @Query("token") String token);

    /**
     * 游戏开始，返回游戏参数
     *
     * @param gameId
     * @return
     */
    @POST("game/gameStart/")
    Observable<BaseBean<GameStart>> gameStart(@Query("gameId") int gameId, @Query("token") String token);

    /**
     * 游戏结束调用
     *
     * @return
     */
    @FormUrlEncoded
    @POST("game/gameEnd/")
    Observable<BaseBean> gameEnd(@FieldMap Map<String, String> params);

    /**
     * 游戏收藏服务器
     *
     * @param gameId
     * @param token
     * @return
     */
    @POST("game/addCollect/")
    Observable<BaseBean> addPlayCollect(@Query("gameId") int gameId, @Query("token") String token);

    /**
     * 取消游戏收藏
     *
     * @param gameId
     * @param token
     * @return
     */
    @POST("game/cancelCollect/")
    Observable<BaseBean> cancelPlayCollect(@Query("gameId") int gameId, @Query("token") String token);

    /**
     * Takes only the token, with no game id, and returns a list of rules.
     */
    @POST("game/getPlayGameRewardRule/")
    Observable<BaseBean<List<RewardRule>>> gameRewardRule(@Query("token") String token);


}
