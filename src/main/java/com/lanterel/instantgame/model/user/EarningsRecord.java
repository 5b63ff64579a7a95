package com.lanterel.instantgame.model.user;

import org.json.JSONObject;

import java.io.Serializable;

/**
 * 一条金币收支记录(bank/getGoldLog/)：标题、金币数(支出为负)、说明、时间(毫秒)
 */
public class EarningsRecord implements Serializable {
    private static final long serialVersionUID = 1L;

    private String title;
    private int goldNum;
    private String desc;
    private long time;

    public EarningsRecord(JSONObject json) {
        title = json.optString("title");
        goldNum = json.optInt("goldNum");
        desc = json.optString("desc");
        time = json.optLong("time");
    }

    public String getTitle() {
        return title;
    }

    public int getGoldNum() {
        return goldNum;
    }

    public String getDesc() {
        return desc;
    }

    public long getTime() {
        return time;
    }
}
