package com.lanterel.instantgame.model.game;

import org.json.JSONObject;

import java.io.Serializable;

/**
 * 一个小游戏(列表、推荐、分享卡片共用)；字段名即服务器JSON的键
 */
public class RecommendGame implements Serializable {
    private static final long serialVersionUID = 1L;

    private int id;
    // 屏幕方向
    private int screen;
    private String name;
    private String small_img;
    private String list_img;
    private String index_reco_img;
    private String summary;
    private String background_color;
    private String play_url;
    // 玩过的人数
    private int played_num;

    public RecommendGame(JSONObject json) {
        id = json.optInt("id");
        screen = json.optInt("screen");
        name = json.optString("name");
        small_img = json.optString("small_img");
        list_img = json.optString("list_img");
        index_reco_img = json.optString("index_reco_img");
        summary = json.optString("summary");
        background_color = json.optString("background_color");
        play_url = json.optString("play_url");
        played_num = json.optInt("played_num");
    }

    public int getId() {
        return id;
    }

    public int getScreen() {
        return screen;
    }

    public String getName() {
        return name;
    }

    public String getSmall_img() {
        return small_img;
    }

    public String getList_img() {
        return list_img;
    }

    public String getIndex_reco_img() {
        return index_reco_img;
    }

    public String getSummary() {
        return summary;
    }

    public String getBackground_color() {
        return background_color;
    }

    public String getPlay_url() {
        return play_url;
    }

    public int getPlayed_num() {
        return played_num;
    }
}
