package com.lanterel.instantgame.model.mission;

import java.io.Serializable;

/**
 * 抽奖结果(lottery/doing/)。代码中没有读取它的任何字段。
 */
public class LotteryResult implements Serializable {
    private static final long serialVersionUID = 1L;
}
