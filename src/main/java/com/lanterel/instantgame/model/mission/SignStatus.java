package com.lanterel.instantgame.model.mission;

import java.io.Serializable;

/**
 * 签到状态(sign/getStatus/)
 */
public class SignStatus implements Serializable {
    private static final long serialVersionUID = 1L;

    // "1" 今日已签到，"2" 未签到
    private String todayIsSign;
    private String todayRewardGoldcoin;
    private String tomorrowRewardGoldcoin;

    public String getTodayIsSign() {
        return todayIsSign;
    }

    public String getTodayRewardGoldcoin() {
        return todayRewardGoldcoin;
    }

    public String getTomorrowRewardGoldcoin() {
        return tomorrowRewardGoldcoin;
    }
}
