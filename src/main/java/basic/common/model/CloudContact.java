/*
 * Profile of another user built from server JSON. The constructor accepts several alternative key
 * names for the core fields, fills BaseContact through its setters, reads the remaining fields
 * directly, and finally rebuilds the sort index. A non-empty memo name replaces the shown name
 * everywhere getName is used, sorting included, while getRealName still returns the profile name.
 * Blacklist state comes from selfBlack, not from BaseContact's flag.
 */
package basic.common.model;

import android.text.TextUtils;

import org.json.JSONObject;

import java.io.Serializable;

/**
 * 云端联系人(账号资料)，由服务器的JSON构造。
 * 服务器键：id(也认 aid/uid)、nickname(也认 name，资料名)、avatar(也认 logo)、sex(也认 gender)、age、
 * memoName(我给对方的备注名)、isFollow、isBother、selfBlack、cellphone、mobile、point、invite_code、
 * invite_uid、a_time、today_time、qq_uid、wechat_uid、hidden_gps、authFlag、socialId、
 * gold(也认 goldInfo：{total,today,sum})。
 */
public class CloudContact extends BaseContact implements Serializable {
    private static final long serialVersionUID = 1L;

    // 备注名：非空时 getName() 显示它
    private String nickname = "";
    // 1 已关注 2 未关注
    private int isFollow;
    // 免打扰 1是 2否
    private int isBother;
    // 我拉黑了对方 1是 2否
    private int selfBlack;
    private GoldInfo goldInfo = new GoldInfo();
    // 金币兑人民币汇率(本地设置)
    private double exchangeRate;
    private int point;
    private String invite_code = "";
    private long invite_uid;
    // 注册时间(毫秒)
    private long a_time;
    private long todayTime;
    private String cellphone = "";
    private String qq_uid = "";
    private String wechat_uid = "";
    // 1 隐藏位置
    private int hidden_gps;
    private int authFlag;
    private String socialId;
    private long timeBecomeFriend;
    private boolean markAsNewFriend;
    private boolean oftenFlagForDisplay;

    public CloudContact() {
        // Contact type 1 marks this as a cloud contact even when it is built without JSON.
        setContactType(1);
    }

    public CloudContact(JSONObject json) {
        this();
        // A null JSON yields an empty contact with type 1 and default fields.
        if (json == null) {
            return;
        }
        // The first key present wins: a JSON with both "id" and "uid" uses "id", and one with
        // neither gives 0.
        setAccountId(optLong(json, "id", "aid", "uid"));
        // setName rebuilds the sort index here, but memoName is assigned later, so the index is
        // rebuilt once more at the end.
        setName(optString(json, "nickname", "name"));
        setLogo(optString(json, "avatar", "logo"));
        setGender(optInt(json, "sex", "gender"));
        setAge(json.optInt("age"));
        setMobile(json.optString("mobile", ""));
        nickname = json.optString("memoName", "");
        isFollow = json.optInt("isFollow");
        isBother = json.optInt("isBother");
        selfBlack = json.optInt("selfBlack");
        // "gold" is preferred over "goldInfo"; when both are absent, GoldInfo is built from null.
        JSONObject gold = json.optJSONObject("gold");
        if (gold == null) {
            gold = json.optJSONObject("goldInfo");
        }
        goldInfo = new GoldInfo(gold);
        exchangeRate = json.optDouble("exchangeRate", 0);
        point = json.optInt("point");
        invite_code = json.optString("invite_code", "");
        invite_uid = json.optLong("invite_uid");
        a_time = json.optLong("a_time");
        todayTime = json.optLong("today_time");
        cellphone = json.optString("cellphone", "");
        qq_uid = json.optString("qq_uid", "");
        wechat_uid = json.optString("wechat_uid", "");
        hidden_gps = json.optInt("hidden_gps");
        authFlag = json.optInt("authFlag");
        // Without a default, optString still returns an empty string when the key is absent.
        socialId = json.optString("socialId");
        timeBecomeFriend = json.optLong("timeBecomeFriend");
        // Runs after memoName is set, so the sort key follows the name getName now returns.
        initSortIndexByName();
    }

    // 取第一个存在的键
    private static long optLong(JSONObject json, String... keys) {
        for (String key : keys) {
            // has() alone decides which key is used, so a key that is present with a non-numeric
            // value still wins and gives optLong's fallback of 0 rather than falling through to
            // the next key.
            if (json.has(key)) {
                return json.optLong(key);
            }
        }
        return 0;
    }

    private static int optInt(JSONObject json, String... keys) {
        // Narrowed by a cast, so values beyond int range wrap around.
        return (int) optLong(json, keys);
    }

    private static String optString(JSONObject json, String... keys) {
        for (String key : keys) {
            if (json.has(key)) {
                return json.optString(key, "");
            }
        }
        return "";
    }

    public static CloudContact toCloudContact(JSONObject json) {
        if (json == null) {
            return null;
        }
        return new CloudContact(json);
    }

    /**
     * key 为空时取 json 本身，否则取 json 中 key 对应的对象
     */
    public static CloudContact toCloudContact(JSONObject json, String key) {
        if (json == null) {
            return null;
        }
        // A missing or non-object key gives null from optJSONObject, and so a null result.
        return toCloudContact(TextUtils.isEmpty(key) ? json : json.optJSONObject(key));
    }

    /**
     * 有备注名时显示备注名，否则显示资料名
     */
    @Override
    public String getName() {
        // The field nickname holds the memo name, not the JSON key of that name. For example,
        // memoName "Boss" with nickname "Tom" shows "Boss", and an empty memo shows "Tom".
        return TextUtils.isEmpty(nickname) ? super.getName() : nickname;
    }

    // 资料名，不管备注
    public String getRealName() {
        return super.getName();
    }

    public void setNickname(String nickname) {
        // The index is rebuilt because changing the memo changes what getName returns.
        this.nickname = nickname == null ? "" : nickname;
        initSortIndexByName();
    }

    @Override
    public boolean isBlack() {
        // Replaces the stored black flag: only a selfBlack of exactly 1 counts, so 2 and 0 both
        // read as not blocked.
        return selfBlack == 1;
    }

    public int getIsFollow() {
        return isFollow;
    }

    public void setIsFollow(int isFollow) {
        this.isFollow = isFollow;
    }

    public int getIsBother() {
        return isBother;
    }

    public void setIsBother(int isBother) {
        this.isBother = isBother;
    }

    public int getSelfBlack() {
        return selfBlack;
    }

    public void setSelfBlack(int selfBlack) {
        this.selfBlack = selfBlack;
    }

    public GoldInfo getGoldInfo() {
        // After setGoldInfo(null) this returns a fresh empty GoldInfo instead of null.
        if (goldInfo == null) {
            goldInfo = new GoldInfo();
        }
        return goldInfo;
    }

    public void setGoldInfo(GoldInfo goldInfo) {
        this.goldInfo = goldInfo;
    }

    public double getExchangeRate() {
        return exchangeRate;
    }

    public void setExchangeRate(double exchangeRate) {
        this.exchangeRate = exchangeRate;
    }

    public int getPoint() {
        return point;
    }

    public void setPoint(int point) {
        this.point = point;
    }

    public String getInvite_code() {
        return invite_code;
    }

    public long getInvite_uid() {
        return invite_uid;
    }

    public long getA_time() {
        return a_time;
    }

    public long getTodayTime() {
        return todayTime;
    }

    public String getCellphone() {
        return cellphone;
    }

    public String getQq_uid() {
        return qq_uid;
    }

    public void setQq_uid(String qq_uid) {
        this.qq_uid = qq_uid;
    }

    public String getWechat_uid() {
        return wechat_uid;
    }

    public void setWechat_uid(String wechat_uid) {
        this.wechat_uid = wechat_uid;
    }

    public int getHidden_gps() {
        return hidden_gps;
    }

    public void setHidden_gps(int hidden_gps) {
        this.hidden_gps = hidden_gps;
    }

    public int getAuthFlag() {
        return authFlag;
    }

    public void setAuthFlag(int authFlag) {
        this.authFlag = authFlag;
    }

    public String getSocialId() {
        return socialId;
    }

    public long getTimeBecomeFriend() {
        return timeBecomeFriend;
    }

    public boolean isMarkAsNewFriend() {
        return markAsNewFriend;
    }

    public boolean isOftenFlagForDisplay() {
        return oftenFlagForDisplay;
    }
}
