package com.lanterel.instantgame.model.game;

import java.io.Serializable;

/**
 * 游戏网页的准备信息(game/playGamePrepare/)。代码中没有读取它的任何字段。
 */
public class GamePrepare implements Serializable {
    private static final long serialVersionUID = 1L;
}
