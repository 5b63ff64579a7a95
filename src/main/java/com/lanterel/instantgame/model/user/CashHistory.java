package com.lanterel.instantgame.model.user;

import org.json.JSONObject;

import java.io.Serializable;

/**
 * 一条提现记录(bank/getMoneyLog/)：金额、申请时间(毫秒)、状态 1 进行中 2 成功 其他失败
 */
public class CashHistory implements Serializable {
    private static final long serialVersionUID = 1L;

    private String cashNum;
    private long time;
    private int status;

    public CashHistory(JSONObject json) {
        cashNum = json.optString("cashNum");
        time = json.optLong("time");
        status = json.optInt("status");
    }

    public String getCashNum() {
        return cashNum;
    }

    public long getTime() {
        return time;
    }

    public int getStatus() {
        return status;
    }
}
