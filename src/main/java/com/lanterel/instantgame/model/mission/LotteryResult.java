package com.lanterel.instantgame.model.mission;

import java.io.Serializable;

/**
 * 抽奖结果(lottery/doing/)：抽中的金币和今天剩余的次数
 */
public class LotteryResult implements Serializable {
    private static final long serialVersionUID = 1L;

    private String rewardGold;
    private int times;

    public String getRewardGold() {
        return rewardGold;
    }

    public int getTimes() {
        return times;
    }
}
