package com.lanterel.instantgame.model.game;

import java.io.Serializable;

/**
 * 游戏开始时的参数(game/gameStart/)：本局的id，结束时(game/gameEnd/)带回
 */
public class GameStart implements Serializable {
    private static final long serialVersionUID = 1L;

    private long playId;

    public long getPlayId() {
        return playId;
    }
}
