package com.lanterel.instantgame.model.game;

import java.io.Serializable;
import java.util.List;

/**
 * 游戏分页列表(game/getList/、game/exceptRecommendIndex/)：当前页、总页数和本页的游戏
 */
public class GamePageInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    private int page;
    private int totalPage;
    private List<RecommendGame> list;

    public int getPage() {
        return page;
    }

    public int getTotalPage() {
        return totalPage;
    }

    public List<RecommendGame> getList() {
        return list;
    }
}
