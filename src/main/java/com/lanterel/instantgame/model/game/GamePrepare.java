package com.lanterel.instantgame.model.game;

import java.io.Serializable;

/**
 * 游戏网页的准备信息(game/playGamePrepare/)：游戏页面地址、是否已收藏和游戏本身
 */
public class GamePrepare implements Serializable {
    private static final long serialVersionUID = 1L;

    private String url;
    // 1 已收藏
    private int isCollect;
    private RecommendGame game;

    public String getUrl() {
        return url;
    }

    public int getIsCollect() {
        return isCollect;
    }

    public RecommendGame getGame() {
        return game;
    }
}
