package com.lanterel.instantgame.model.game;

import java.io.Serializable;

/**
 * 游戏开始时的参数(game/gameStart/)。代码中没有读取它的任何字段。
 */
public class GameStart implements Serializable {
    private static final long serialVersionUID = 1L;
}
