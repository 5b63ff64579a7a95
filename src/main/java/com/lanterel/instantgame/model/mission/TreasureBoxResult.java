package com.lanterel.instantgame.model.mission;

import java.io.Serializable;

/**
 * 开宝箱(看完广告)的奖励：rewardType 1 金币，3 小游戏
 */
public class TreasureBoxResult implements Serializable {
    private static final long serialVersionUID = 1L;

    private int rewardType;
    private String rewardGold;

    public int getRewardType() {
        return rewardType;
    }

    public String getRewardGold() {
        return rewardGold;
    }
}
