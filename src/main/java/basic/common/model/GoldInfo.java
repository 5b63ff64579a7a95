/*
 * Holds three gold-coin counters parsed from a JSON object. total and today can be changed later
 * through setters, while sum is only set by the JSON constructor.
 */
package basic.common.model;

import org.json.JSONObject;

import java.io.Serializable;

/**
 * 金币信息：total 当前金币，today 今日获得，sum 累计获得
 */
public class GoldInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    private int total;
    private int today;
    private int sum;

    public GoldInfo() {
    }

    /**
     * Never throws: a null json leaves every counter at 0, and optInt also gives 0 for a missing
     * or non-numeric key.
     */
    public GoldInfo(JSONObject json) {
        if (json != null) {
            total = json.optInt("total");
            today = json.optInt("today");
            sum = json.optInt("sum");
        }
    }

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public int getToday() {
        return today;
    }

    public void setToday(int today) {
        this.today = today;
    }

    public int getSum() {
        return sum;
    }
}
