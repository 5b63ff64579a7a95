package com.lanterel.instantgame.model.game;

import java.io.Serializable;

/**
 * 玩游戏的奖励规则(game/getPlayGameRewardRule/)。代码中没有读取它的任何字段。
 */
public class RewardRule implements Serializable {
    private static final long serialVersionUID = 1L;
}
