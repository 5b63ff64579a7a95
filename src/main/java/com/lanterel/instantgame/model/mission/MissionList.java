package com.lanterel.instantgame.model.mission;

import java.io.Serializable;
import java.util.List;

/**
 * 任务列表(task/getUserList/)：成长任务和每日任务
 */
public class MissionList implements Serializable {
    private static final long serialVersionUID = 1L;

    private List<GrowUpBean> growUp;
    private List<DailyBean> daily;

    public List<GrowUpBean> getGrowUp() {
        return growUp;
    }

    public List<DailyBean> getDaily() {
        return daily;
    }

    /**
     * 成长任务
     */
    public static class GrowUpBean implements Serializable {
        private static final long serialVersionUID = 1L;

        private String title;
        private String desc;
        private int taskId;
        // 1 显示
        private int bntStatus;
        private String rewardGoldcoin;

        public String getTitle() {
            return title;
        }

        public String getDesc() {
            return desc;
        }

        public int getTaskId() {
            return taskId;
        }

        public int getBntStatus() {
            return bntStatus;
        }

        public String getRewardGoldcoin() {
            return rewardGoldcoin;
        }
    }

    /**
     * 每日任务
     */
    public static class DailyBean implements Serializable {
        private static final long serialVersionUID = 1L;

        private String title;
        private String desc;
        private int taskId;
        private int taskConfigId;
        // 1 显示
        private int bntStatus;
        private int rewardGoldcoin;
        // 宝箱倒计时(秒)，0 为可开
        private int countdown;

        public String getTitle() {
            return title;
        }

        public String getDesc() {
            return desc;
        }

        public int getTaskId() {
            return taskId;
        }

        public int getTaskConfigId() {
            return taskConfigId;
        }

        public int getBntStatus() {
            return bntStatus;
        }

        public int getRewardGoldcoin() {
            return rewardGoldcoin;
        }

        public int getCountdown() {
            return countdown;
        }
    }
}
