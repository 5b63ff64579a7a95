/*
 * Turns integer result codes from the server into user-facing prompt text. The lookup table lives
 * in a static map that every constructor call rebuilds, so all instances, including the one held
 * by getInstance, read the same table. getErrorHite reads from that map and falls back to an empty
 * string. Many codes are registered with empty text, so for a prompt they behave like unknown
 * codes: the caller gets "" and has to supply its own message.
 */
package basic.common.util;

import java.util.HashMap;

/**
 * 全局的提示文案
 *
 */
public class ServerCodeUtil {

    private static final String TAG = "ServerCodeUtil";

    /**
     * Assigns a fresh map to the static field and fills it, so every construction replaces the
     * table seen by all existing instances; the table holds the same entries after each rebuild.
     */
    public ServerCodeUtil() {
        errorCodeMap = new HashMap<>();
        initData();
    }

    /**
     * Lazily created singleton; stays null until the first getInstance call.
     */
    private static ServerCodeUtil mInstance;

    /**
     * Creates the instance on first use without synchronization, so two threads calling at once
     * can each build one; the last construction's map ends up in the static field.
     */
    public static ServerCodeUtil getInstance() {
        if (mInstance == null) {
            mInstance = new ServerCodeUtil();
        }
        return mInstance;
    }


    /**
     * Shared by all instances because it is static; null until the first constructor runs.
     */
    private static HashMap<Integer, String> errorCodeMap;


    /**
     * Returns the prompt for a result code, or "" when the mapped text is rejected by
     * StrUtil.isNotEmpty; for example 8203 yields the insufficient-coins text, while 4000 yields
     * "" because it maps to an empty string.
     */
    public String getErrorHite(int result) {
        // Default result, kept when the lookup yields nothing usable.
        String toastStr = "";
        // The new instance is discarded; the call is made only for the constructor's side effect
        // of filling the static map before the lookup below.
        if (null == errorCodeMap) {
            new ServerCodeUtil();
        }

        // Codes mapped to "" and codes with no entry both leave toastStr at its default, so
        // callers cannot tell them apart.
        if (StrUtil.isNotEmpty(errorCodeMap.get(result))) {
            toastStr = errorCodeMap.get(result);
        }

        String str1 = errorCodeMap.get(result);

        return toastStr;
    }


    /**
     * Fills the shared map; later put calls for an existing key would overwrite earlier ones, and
     * all keys here are distinct.
     */
    private void initData() {
        // Clearing first keeps a rebuild from leaving stale entries in the reused map.
        errorCodeMap.clear();
        // 200 is the success code, so asking for it returns a success text rather than an empty
        // string.
        errorCodeMap.put(200, "成功");//成功
        // Empty-text entries are still registered; getErrorHite returns "" for them, the same as
        // for unknown codes.
        errorCodeMap.put(4000, "");
        errorCodeMap.put(4001, "");
        errorCodeMap.put(4002, "");
        errorCodeMap.put(4003, "");
        errorCodeMap.put(4004, "");
        errorCodeMap.put(4005, "");
        errorCodeMap.put(4006, "");
        errorCodeMap.put(4007, "");
        errorCodeMap.put(4008, "");
        errorCodeMap.put(500, "");
        // In the 5000 range, 5002 and 5003 share one text, as do 5006 and 6105; codes 5004 and
        // 6002 have no entry.
        errorCodeMap.put(5001, "请先登陆");
        errorCodeMap.put(5002, "您的IP异常");
        errorCodeMap.put(5003, "您的IP异常");
        errorCodeMap.put(5005, "");
        errorCodeMap.put(5006, "操作频繁 请稍后再试");
        errorCodeMap.put(5007, "一天内超过发送次");
        errorCodeMap.put(5008, "");
        errorCodeMap.put(5009, "");

        errorCodeMap.put(6001, "");
        errorCodeMap.put(6003, "");
        errorCodeMap.put(6004, "");
        errorCodeMap.put(6101, "");

        errorCodeMap.put(6105, "操作频繁 请稍后再试");
        errorCodeMap.put(6106, "密码不能和上次相同");

        // Every code from 8000 through 8056 maps to empty text, so none of them produces a prompt.
        errorCodeMap.put(8000, "");
        errorCodeMap.put(8001, "");
        errorCodeMap.put(8002, "");
        errorCodeMap.put(8003, "");
        errorCodeMap.put(8004, "");
        errorCodeMap.put(8005, "");
        errorCodeMap.put(8006, "");
        errorCodeMap.put(8007, "");
        errorCodeMap.put(8008, "");
        errorCodeMap.put(8009, "");
        errorCodeMap.put(8010, "");
        errorCodeMap.put(8011, "");
        errorCodeMap.put(8012, "");
        errorCodeMap.put(8013, "");
        errorCodeMap.put(8014, "");
        errorCodeMap.put(8015, "");
        errorCodeMap.put(8016, "");
        errorCodeMap.put(8017, "");
        errorCodeMap.put(8018, "");
        errorCodeMap.put(8019, "");
        errorCodeMap.put(8020, "");
        errorCodeMap.put(8021, "");
        errorCodeMap.put(8022, "");
        errorCodeMap.put(8023, "");
        errorCodeMap.put(8024, "");
        errorCodeMap.put(8025, "");
        errorCodeMap.put(8026, "");
        errorCodeMap.put(8027, "");
        errorCodeMap.put(8028, "");
        errorCodeMap.put(8029, "");
        errorCodeMap.put(8030, "");
        errorCodeMap.put(8031, "");
        errorCodeMap.put(8032, "");
        errorCodeMap.put(8033, "");
        errorCodeMap.put(8034, "");
        errorCodeMap.put(8035, "");
        errorCodeMap.put(8036, "");
        errorCodeMap.put(8037, "");
        errorCodeMap.put(8038, "");
        errorCodeMap.put(8039, "");
        errorCodeMap.put(8040, "");
        errorCodeMap.put(8041, "");
        errorCodeMap.put(8042, "");
        errorCodeMap.put(8043, "");
        errorCodeMap.put(8044, "");
        errorCodeMap.put(8045, "");
        errorCodeMap.put(8046, "");
        errorCodeMap.put(8047, "");
        errorCodeMap.put(8048, "");
        errorCodeMap.put(8049, "");
        errorCodeMap.put(8050, "");
        errorCodeMap.put(8051, "");
        errorCodeMap.put(8052, "");
        errorCodeMap.put(8053, "");
        errorCodeMap.put(8054, "");
        errorCodeMap.put(8055, "");
        errorCodeMap.put(8056, "");

        errorCodeMap.put(8101, "");
        errorCodeMap.put(8102, "");
        errorCodeMap.put(8105, "登陆异常");
        errorCodeMap.put(8109, "");
        errorCodeMap.put(8110, "短信验证码错误");//短信验证码错误
        errorCodeMap.put(8112, "");
        errorCodeMap.put(8113, "");
        errorCodeMap.put(8114, "图片大于2MB");
        errorCodeMap.put(8115, "文件只支持jpg、png、bmp");
        errorCodeMap.put(8116, "");
        errorCodeMap.put(8117, "文件上传失败");
        errorCodeMap.put(8118, "文件上传失败");
        errorCodeMap.put(8119, "手机号格式错误");//手机号格式错误
        errorCodeMap.put(8120, "邮箱格式错误");

        errorCodeMap.put(8200, "");
        errorCodeMap.put(8201, "密码错误");//密码错误
        errorCodeMap.put(8202, "");
        errorCodeMap.put(8203, "金币不足");//金币不足
        errorCodeMap.put(8204, "");
        errorCodeMap.put(8205, "用户日常任务-今日已添加");//用户日常任务-今日已添加
        errorCodeMap.put(8206, "用户没有今日任务");//用户没有今日任务
        errorCodeMap.put(8207, "任务已经完成");//任务已经完成
        errorCodeMap.put(8208, "任务已经领取奖励");//任务已经领取奖励
        errorCodeMap.put(8209, "");
        errorCodeMap.put(8210, "");
        errorCodeMap.put(8211, "");
        errorCodeMap.put(8212, "");
        errorCodeMap.put(8213, "");
        errorCodeMap.put(8215, "");
        errorCodeMap.put(8216, "任务不是您的，请不要冒领");
        errorCodeMap.put(8217, "任务还未完成");
        errorCodeMap.put(8218, "任务已刷新");
        errorCodeMap.put(8219, "已领取过了");
        errorCodeMap.put(8220, "");
        errorCodeMap.put(8221, "");
        errorCodeMap.put(8222, "");
        errorCodeMap.put(8223, "");
        errorCodeMap.put(8224, "");
        errorCodeMap.put(8225, "");
        errorCodeMap.put(8226, "");
        errorCodeMap.put(8227, "");
        errorCodeMap.put(8228, "");
        errorCodeMap.put(8229, "");

        // Codes 8230 to 8232 all return the same re-login prompt, so callers cannot tell these
        // three apart from the text alone.
        errorCodeMap.put(8230, "登陆失效，请重新登陆");
        errorCodeMap.put(8231, "登陆失效，请重新登陆");
        errorCodeMap.put(8232, "登陆失效，请重新登陆");
        errorCodeMap.put(8233, "");
        errorCodeMap.put(8234, "");
        errorCodeMap.put(8235, "");
        errorCodeMap.put(8236, "");
        errorCodeMap.put(8237, "");
        errorCodeMap.put(8238, "");
        errorCodeMap.put(8239, "今日金币已达上限");
        errorCodeMap.put(8240, "商品库存不足");
        errorCodeMap.put(8241, "积分不足");
        errorCodeMap.put(8242, "");
        errorCodeMap.put(8243, "已注册其他账号");
        errorCodeMap.put(8244, "");
        errorCodeMap.put(8245, "");
        errorCodeMap.put(8246, "请不要重复收藏");
        errorCodeMap.put(8247, "请不要重复关注");
        errorCodeMap.put(8248, "已为好友，请不要重复申请添加");
        errorCodeMap.put(8249, "一个小时内，只能对同一用户，发起一次好友申请");
        errorCodeMap.put(8250, "非好好关系，不能操作");
        errorCodeMap.put(8251, "");
        errorCodeMap.put(8252, "请不要重复拉黑");
        errorCodeMap.put(8253, "对方并没有在黑名单中");
        errorCodeMap.put(8254, "不能关注自己");
        errorCodeMap.put(8255, "不能加自己");
        errorCodeMap.put(8256, "并没有好友申请记录");
        errorCodeMap.put(8257, "");
        errorCodeMap.put(8258, "不允许给自己发消息");
        errorCodeMap.put(8259, "");
        errorCodeMap.put(8260, "");
        errorCodeMap.put(8261, "");
        errorCodeMap.put(8262, "");
        errorCodeMap.put(8263, "");
        errorCodeMap.put(8264, "该游戏记录已经给过奖励了");
        errorCodeMap.put(8265, "");
        errorCodeMap.put(8266, "");
        errorCodeMap.put(8267, "");
        errorCodeMap.put(8268, "不能自己举报自己");
        errorCodeMap.put(8269, "");
        errorCodeMap.put(8270, "用户并不在黑名单中");//用户并不在黑名单中
        errorCodeMap.put(8271, "您已把对方拉黑");
        errorCodeMap.put(8272, "");
        errorCodeMap.put(8273, "");
        errorCodeMap.put(8274, "并没有将对方加入免打扰中");
        errorCodeMap.put(8275, "不要重复添加免打扰");
        errorCodeMap.put(8276, "手机号已存在");
        errorCodeMap.put(8277, "");
        errorCodeMap.put(8278, "");
        errorCodeMap.put(8279, "今日玩游戏获取金币，已达上限");
        errorCodeMap.put(8280, "您已经绑定过邀请码了，请不要重复操作");
        errorCodeMap.put(8281, "");
        errorCodeMap.put(8282, "未绑定手机");//未绑定手机
        errorCodeMap.put(8283, "未绑定微信");//未绑定微信
        errorCodeMap.put(8284, "");
        errorCodeMap.put(8285, "提现金额已达上限100");
        // Shares its text with 8203, so both codes yield the same insufficient-coins prompt.
        errorCodeMap.put(8286, "金币不足");
        errorCodeMap.put(8287, "系统繁忙，请稍后再试");
        errorCodeMap.put(8288, "宝箱开启时间未到");
        errorCodeMap.put(8289, "抽奖次数已用完");
        errorCodeMap.put(8290, "金币数异常");
        errorCodeMap.put(8291, "1元的金额，只能提取一次");
        errorCodeMap.put(8292, "");
        errorCodeMap.put(8293, "");
        errorCodeMap.put(8294, "该设备已经绑定过邀请码");
        errorCodeMap.put(8295, "已绑定过了");
        errorCodeMap.put(8296, "游客不允许写邀请码");

        // Code 100 and code 1006 return identical text; 100 sits outside the 1000 range that the
        // following entries cover.
        errorCodeMap.put(100, "用户不存在");//用户不存在
        errorCodeMap.put(1001, "");
        errorCodeMap.put(1002, "");
        errorCodeMap.put(1003, "");
        errorCodeMap.put(1004, "");
        errorCodeMap.put(1005, "短信验证已失效");
        errorCodeMap.put(1006, "用户不存在");//用户不存在
        errorCodeMap.put(1007, "");
        errorCodeMap.put(1008, "");
        errorCodeMap.put(1009, "");
        errorCodeMap.put(1010, "");
        errorCodeMap.put(1011, "");
        errorCodeMap.put(1012, "");
        errorCodeMap.put(1013, "");
        errorCodeMap.put(1014, "");
        errorCodeMap.put(1015, "");
        errorCodeMap.put(1016, "");
        errorCodeMap.put(1017, "");
        errorCodeMap.put(1018, "");
        errorCodeMap.put(1019, "");
        errorCodeMap.put(1020, "");
        errorCodeMap.put(1021, "");
        errorCodeMap.put(1022, "邀请码不存在");
        errorCodeMap.put(1023, "");
        // The 9991 to 9993 entries are empty, so these codes produce no prompt.
        errorCodeMap.put(9991, "");
        errorCodeMap.put(9992, "");
        errorCodeMap.put(9993, "");



    }


}
