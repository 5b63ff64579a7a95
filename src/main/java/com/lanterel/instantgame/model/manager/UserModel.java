/*
 * Static store for the user's local state. Flags, timestamps and the sign status live in the
 * "user_info" SharedPreferences file. Each is written with commit() and read back with a default
 * (false, 0 or a new SignStatus) when its key is missing. The sign status and the cached game list
 * are saved as Gson JSON. The game list sits in a separate "game_data" file, so loginOut, which
 * clears all of "user_info", leaves it in place.
 */
package com.lanterel.instantgame.model.manager;

import android.content.Context;

import basic.common.util.ActivityManagerUtil;
import basic.common.widget.application.LXApplication;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lanterel.instantgame.model.game.RecommendGame;
import com.lanterel.instantgame.model.mission.SignStatus;
import com.lanterel.instantgame.model.user.UserInfo;

import java.util.ArrayList;
import java.util.List;

public class UserModel {

    private static UserInfo userinfo;

    private static String token;

    /**
     * Returns false until something has been stored.
     */
    public static boolean getIsLoginWithFb() {
        return LXApplication.getInstance().getSharedPreferences("user_info", Context.MODE_PRIVATE).getBoolean("isloginfb", false);
    }

    public static void setIsLoginWithFb(boolean isLoginWithFb) {
        // commit() writes synchronously on the calling thread.
        LXApplication.getInstance().getSharedPreferences("user_info", Context.MODE_PRIVATE).edit().putBoolean("isloginfb", isLoginWithFb).commit();
    }


    public static boolean getIsShowDialog() {
        return LXApplication.getInstance().getSharedPreferences("user_info", Context.MODE_PRIVATE).getBoolean("isshowdialog", false);
    }

    public static void setIsShowDialog(boolean isShowDialog) {
        LXApplication.getInstance().getSharedPreferences("user_info", Context.MODE_PRIVATE).edit().putBoolean("isshowdialog", isShowDialog).commit();
    }

    /**
     * Returns 0 when the flag was never set.
     */
    public static int getShareFlag() {
        return LXApplication.getInstance().getSharedPreferences("user_info", Context.MODE_PRIVATE).getInt("shareflag", 0);
    }

    public static void setShareFlag(int flag) {
        LXApplication.getInstance().getSharedPreferences("user_info", Context.MODE_PRIVATE).edit().putInt("shareflag", flag).commit();
    }

    /**
     * A return of 0 means no start time has been stored.
     */
    public static long getStartTime() {
        return LXApplication.getInstance().getSharedPreferences("user_info", Context.MODE_PRIVATE).getLong("starttime", 0);
    }

    public static void setStartTime(long time) {
        LXApplication.getInstance().getSharedPreferences("user_info", Context.MODE_PRIVATE).edit().putLong("starttime", time).commit();
    }

    public static long getLastAdTime() {
        return LXApplication.getInstance().getSharedPreferences("user_info", Context.MODE_PRIVATE).getLong("lastadtime", 0);
    }

    public static void setLastAdTime(long time) {
        LXApplication.getInstance().getSharedPreferences("user_info", Context.MODE_PRIVATE).edit().putLong("lastadtime", time).commit();
    }

    public static SignStatus getSignStatus() {
        // The null default tells a missing key apart from any stored JSON.
        String json = LXApplication.getInstance().getSharedPreferences("user_info", Context.MODE_PRIVATE).getString("sign_status", null);
        if (json != null) {
            SignStatus signStatus = new Gson().fromJson(json, SignStatus.class);
            return signStatus;
        }
        // With nothing stored, callers get a new SignStatus instead of null.
        return new SignStatus();
    }

    public static void setSignStatus(SignStatus signStatus) {
        String json = new Gson().toJson(signStatus);
        LXApplication.getInstance().getSharedPreferences("user_info", Context.MODE_PRIVATE).edit().putString("sign_status", json).commit();
    }

    /*
     * 用户退出
     */
    public static void loginOut() {
        // Delegates with true.
        loginOut(true);
    }

    public static void loginOut(boolean doagin) {
        // Clears the in-memory user first, then every "user_info" key (flags, times and sign
        // status), then finishes all activities through ActivityManagerUtil.
        userinfo = null;
        LXApplication.getInstance().getSharedPreferences("user_info", Context.MODE_PRIVATE).edit().clear().commit();
        ActivityManagerUtil.getInstance().finishAllActivity();
    }


    public static List<RecommendGame> getGameData() {
        // Starts as an empty list, so a missing cache returns empty rather than null.
        List<RecommendGame> games = new ArrayList<>();
        String json = LXApplication.getInstance().getSharedPreferences("game_data", Context.MODE_PRIVATE).getString("game_list", null);
        if (json != null) {
            // The TypeToken tells Gson the element type; without it the elements would come back
            // as generic maps instead of RecommendGame.
            games = new Gson().fromJson(json, new TypeToken<List<RecommendGame>>() {
            }.getType());
        }
        return games;
    }

    public static void setGameData(List<RecommendGame> games) {
        // Replaces the whole cached list; nothing is merged.
        String json = new Gson().toJson(games);
        LXApplication.getInstance().getSharedPreferences("game_data", Context.MODE_PRIVATE).edit().putString("game_list", json).commit();
    }
}
