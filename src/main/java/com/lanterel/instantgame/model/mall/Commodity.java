package com.lanterel.instantgame.model.mall;

import java.io.Serializable;

/**
 * 商城的一件商品：id 和兑换所需的积分(point)，以及列表和兑换框显示的名称(name)、图片(img)、说明(desc)
 */
public class Commodity implements Serializable {
    private static final long serialVersionUID = 1L;

    private long id;
    private int point;
    private String name;
    private String img;
    private String desc;

    public long getId() {
        return id;
    }

    public int getPoint() {
        return point;
    }

    public String getName() {
        return name;
    }

    public String getImg() {
        return img;
    }

    public String getDesc() {
        return desc;
    }
}
