package com.lanterel.instantgame.model.mission;

import java.io.Serializable;
import java.util.List;

/**
 * 自动签到的结果(sign/getListAndReward/)：本次奖励的金币和本周每天的签到情况
 */
public class SignBean implements Serializable {
    private static final long serialVersionUID = 1L;

    // 本次签到得到的金币，"0" 表示今天已签过
    private String rewardGold;
    private List<HistoryListBean> historyList;

    public String getRewardGold() {
        return rewardGold;
    }

    public List<HistoryListBean> getHistoryList() {
        return historyList;
    }

    /**
     * 一天的签到情况
     */
    public static class HistoryListBean implements Serializable {
        private static final long serialVersionUID = 1L;

        private String rewardGold;
        // 额外加成的金币
        private int addition;
        // 0 未签到
        private int isSign;

        public String getRewardGold() {
            return rewardGold;
        }

        public int getAddition() {
            return addition;
        }

        public int getIsSign() {
            return isSign;
        }
    }
}
