package com.lanterel.instantgame.model.mall;

import java.io.Serializable;

/**
 * 商城的一件商品：id 和兑换所需的积分(point)
 */
public class Commodity implements Serializable {
    private static final long serialVersionUID = 1L;

    private long id;
    private int point;

    public long getId() {
        return id;
    }

    public int getPoint() {
        return point;
    }
}
