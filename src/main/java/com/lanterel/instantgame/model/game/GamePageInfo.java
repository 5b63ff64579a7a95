package com.lanterel.instantgame.model.game;

import java.io.Serializable;

/**
 * 游戏分页列表(game/getList/、game/exceptRecommendIndex/)。代码中没有读取它的任何字段。
 */
public class GamePageInfo implements Serializable {
    private static final long serialVersionUID = 1L;
}
