package com.lanterel.instantgame.model.user;

import org.json.JSONObject;

import java.io.Serializable;

/**
 * 一个可选的提现金额(bank/getMoneyElement/)：cashNum 元，allow 为 0 时可选
 */
public class SelectCashNum implements Serializable {
    private static final long serialVersionUID = 1L;

    private String cashNum;
    private int element_id;
    private int allow;
    // 本地：是否选中
    private boolean select;

    public SelectCashNum(JSONObject json) {
        cashNum = json.optString("cashNum");
        element_id = json.optInt("element_id");
        allow = json.optInt("allow");
    }

    public String getCashNum() {
        return cashNum;
    }

    public int getElement_id() {
        return element_id;
    }

    public int getAllow() {
        return allow;
    }

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }
}
