// Part of the replacement for the app's own backend server (see BackendServer): the account
// endpoints — SMS codes, SMS login/registration, password login with the captcha step, password
// recovery, third-party login and binding, phone binding, password change, own profile, profile
// update, avatar upload, logout and the app version. State is in memory; register() (called by
// BackendServer.start) also clears it.
package backend;

import com.lanterel.instantgame.config.Config;

import org.json.JSONObject;

import java.security.SecureRandom;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Keeps all account state in static concurrent maps keyed by phone number or user id, shared by
 * every handler, and answers either in the {code, msg} shape through BackendServer.reply/ok or in
 * the older {ok, code, msg, data} shape through legacy. SMS codes are stored per "type:mobile",
 * copied into a per-phone inbox that smsTo reads, and removed only once they match. Password login
 * counts misses per phone; after three misses a captcha from newCaptcha is required, and each
 * attempt that sends one uses it up. Recovery runs findPwdSMS, then findPwdCheck, which issues a
 * 16-digit safe code, then findPwdReset, which spends it.
 */
public class LoginEndpoints {

    /** 短信验证码类型：1 登录/注册，2 找回密码，3 绑定手机号 */
    public static final int SMS_LOGIN = 1;
    public static final int SMS_FIND_PWD = 2;
    public static final int SMS_BIND = 3;

    /** 连续输错几次密码后需要图片验证码 */
    public static final int MAX_WRONG_PASSWORD = 3;

    private static final SecureRandom RANDOM = new SecureRandom();
    // "类型:手机号" -> 验证码
    private static final Map<String, String> SMS_CODES = new ConcurrentHashMap<>();
    // 手机号 -> 最近发出的短信全文(相当于手机收件箱)
    private static final Map<String, String> SMS_INBOX = new ConcurrentHashMap<>();
    // 手机号 -> 图片验证码
    private static final Map<String, String> CAPTCHAS = new ConcurrentHashMap<>();
    // 手机号 -> 连续输错密码次数
    private static final Map<String, Integer> WRONG_PASSWORDS = new ConcurrentHashMap<>();
    // 手机号 -> 找回密码的安全码
    private static final Map<String, String> SAFE_CODES = new ConcurrentHashMap<>();
    // 用户id -> 密码(客户端发来的MD5)
    private static final Map<Long, String> PASSWORDS = new ConcurrentHashMap<>();
    // 用户id -> 头像文件
    private static final Map<Long, byte[]> AVATARS = new ConcurrentHashMap<>();
    // 被冻结的用户id
    private static final Set<Long> FROZEN = ConcurrentHashMap.newKeySet();
    private static final AtomicLong AVATAR_SEQ = new AtomicLong(1);
    // 最新版本(msg 的内容)，没有发布时为 null
    private static volatile JSONObject latestVersion;

    static void register() {
        SMS_CODES.clear();
        SMS_INBOX.clear();
        CAPTCHAS.clear();
        WRONG_PASSWORDS.clear();
        SAFE_CODES.clear();
        PASSWORDS.clear();
        AVATARS.clear();
        FROZEN.clear();
        latestVersion = null;

        BackendServer.on("api/user/sendSMS/", LoginEndpoints::sendSMS);
        BackendServer.on("api/user/cellphoneSMS/", LoginEndpoints::cellphoneSMS);
        BackendServer.on("api/user/login/", LoginEndpoints::login);
        BackendServer.on("api/userSafe/findPwdSMS/", LoginEndpoints::findPwdSMS);
        BackendServer.on("api/userSafe/findPwdCheck/", LoginEndpoints::findPwdCheck);
        BackendServer.on("api/userSafe/findPwdReset/", LoginEndpoints::findPwdReset);
        BackendServer.on("api/user/authLogin/", LoginEndpoints::authLogin);
        BackendServer.on("api/user/bindThird/", LoginEndpoints::bindThird);
        BackendServer.on("api/userSafe/bindMobile/", LoginEndpoints::bindMobile);
        BackendServer.on("api/userSafe/modifyPwd/", LoginEndpoints::modifyPwd);
        BackendServer.on("api/user/getOneS/", LoginEndpoints::getOneS);
        BackendServer.on("api/user/upInfo/", LoginEndpoints::upInfo);
        BackendServer.on("api/user/upAvatar/", LoginEndpoints::upAvatar);
        BackendServer.on("api/user/logout/", LoginEndpoints::logout);
        BackendServer.on("api/index/getAppVersionInfo/", LoginEndpoints::getAppVersionInfo);
    }

    // ---- 管理(发布版本、冻结帐号)和"手机收到的短信" ----

    /** 发布一个新版本 */
    public static void publishVersion(int versionCode, String versionName, String downloadUrl, String updateLog) {
        try {
            JSONObject v = new JSONObject();
            v.put("versionCode", versionCode);
            v.put("versionName", versionName);
            v.put("downloadUrl", downloadUrl);
            v.put("updateLog", updateLog);
            v.put("isCompleteUpdate", 1);
            v.put("minSpace", 0);
            latestVersion = v;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** 开一个有手机号的帐号；passwordMd5 为密码(客户端发来的MD5)，可为 null(未设密码) */
    public static BackendServer.User createAccount(String mobile, String passwordMd5, String nickname) {
        BackendServer.User user = BackendServer.createUser();
        user.fields.put("cellphone", mobile);
        user.fields.put("mobile", mobile);
        user.fields.put("nickname", nickname);
        if (passwordMd5 != null) {
            PASSWORDS.put(user.id, passwordMd5);
        }
        return user;
    }

    /** 冻结帐号：之后用密码登录被拒绝 */
    public static void freeze(long userId) {
        FROZEN.add(userId);
    }

    /** 发到这个手机号的最近一条短信，没有则为 null */
    public static String smsTo(String mobile) {
        return SMS_INBOX.get(mobile);
    }

    /** 为这个手机号生成的图片验证码(图片上的文字)，没有则为 null */
    public static String captchaFor(String mobile) {
        return CAPTCHAS.get(mobile);
    }

    /** 按手机号找用户 */
    public static BackendServer.User userByCellphone(String mobile) {
        if (mobile == null || mobile.isEmpty()) {
            return null;
        }
        for (BackendServer.User u : BackendServer.users()) {
            if (mobile.equals(u.fields.get("cellphone"))) {
                return u;
            }
        }
        return null;
    }

    // ---- 接口 ----

    // {code} ；type 3 时手机号不能已属于其他帐号
    private static String sendSMS(BackendServer.Request r) {
        String mobile = r.param("mobile", "").trim();
        int type = r.intParam("type", SMS_LOGIN);
        if (!isPhone(mobile)) {
            return BackendServer.reply(8119, "手机号格式错误");
        }
        if (type == SMS_BIND && userByCellphone(mobile) != null) {
            return BackendServer.reply(8276, "手机号已存在");
        }
        issueSmsCode(type, mobile);
        return BackendServer.ok("");
    }

    // {code, msg:{token, isReg}}：验证码正确即登录，未注册的手机号注册新帐号
    private static String cellphoneSMS(BackendServer.Request r) throws Exception {
        String mobile = r.param("mobile", "").trim();
        int check = checkSmsCode(SMS_LOGIN, mobile, r.param("code"));
        if (check != 0) {
            return BackendServer.reply(check, check == 8110 ? "短信验证码错误" : "短信验证已失效");
        }
        BackendServer.User user = userByCellphone(mobile);
        int isReg = 0;
        String token;
        if (user == null) {
            user = BackendServer.createUser();
            user.fields.put("cellphone", mobile);
            user.fields.put("mobile", mobile);
            user.fields.put("nickname", "用户" + mobile.substring(mobile.length() - 4));
            isReg = 1;
            token = user.token;
        } else {
            token = BackendServer.renewToken(user);
        }
        JSONObject msg = new JSONObject();
        msg.put("token", token);
        msg.put("isReg", isReg);
        return BackendServer.ok(msg);
    }

    // 旧格式 {ok, code, msg, data:{loginStatus, apiCode}}。
    // 连续输错 MAX_WRONG_PASSWORD 次后需要图片验证码(-6)，验证码错为 -7，密码错为 -1，冻结为 -101
    private static String login(BackendServer.Request r) throws Exception {
        String mobile = r.param("mobile", "").trim();
        String ps = r.param("ps", "");
        String authCode = r.param("authCode", "");
        int wrong = WRONG_PASSWORDS.getOrDefault(mobile, 0);
        if (wrong >= MAX_WRONG_PASSWORD) {
            if (authCode.isEmpty()) {
                return legacy(false, -6, "请输入验证码", null);
            }
            String captcha = CAPTCHAS.remove(mobile);
            if (captcha == null || !captcha.equalsIgnoreCase(authCode.trim())) {
                return legacy(false, -7, "验证码不正确", null);
            }
        }
        BackendServer.User user = userByCellphone(mobile);
        String saved = user == null ? null : PASSWORDS.get(user.id);
        if (saved == null || !saved.equals(ps)) {
            WRONG_PASSWORDS.put(mobile, wrong + 1);
            return legacy(false, -1, "用户名或密码错误", null);
        }
        WRONG_PASSWORDS.remove(mobile);
        if (FROZEN.contains(user.id)) {
            return legacy(false, -101, "您的帐号存在违规情况，已做“冻结”账户处理。", null);
        }
        JSONObject data = new JSONObject();
        data.put("loginStatus", 1);
        data.put("apiCode", BackendServer.renewToken(user));
        return legacy(true, 0, "", data);
    }

    // 为手机号生成新的图片验证码(每次请求换一个)，回图片上要画的数字(account/getRandomImage 由 BackendServer.serveStatic 答 PNG)
    static String newCaptcha(String mobile) {
        String code = digits(4);
        CAPTCHAS.put(mobile.trim(), code);
        return code;
    }

    // 旧格式 {ok, msg}
    private static String findPwdSMS(BackendServer.Request r) throws Exception {
        String mobile = r.param("mobile", "").trim();
        if (!isPhone(mobile)) {
            return legacy(false, 8119, "手机号格式错误", null);
        }
        if (userByCellphone(mobile) == null) {
            return legacy(false, 1006, "输入帐号不存在，请重新输入...", null);
        }
        issueSmsCode(SMS_FIND_PWD, mobile);
        return legacy(true, 0, "验证码已发送", null);
    }

    // 旧格式 {ok, msg, data:{safeCode}}
    private static String findPwdCheck(BackendServer.Request r) throws Exception {
        String mobile = r.param("mobile", "").trim();
        int check = checkSmsCode(SMS_FIND_PWD, mobile, r.param("code"));
        if (check != 0) {
            return legacy(false, check, check == 8110 ? "短信验证码错误" : "短信验证已失效", null);
        }
        String safeCode = digits(16);
        SAFE_CODES.put(mobile, safeCode);
        JSONObject data = new JSONObject();
        data.put("safeCode", safeCode);
        return legacy(true, 0, "", data);
    }

    // 旧格式 {ok, msg}：安全码对上才设置新密码，安全码只能用一次
    private static String findPwdReset(BackendServer.Request r) throws Exception {
        String mobile = r.param("mobile", "").trim();
        String safeCode = r.param("safeCode", "");
        String ps = r.param("ps", "");
        BackendServer.User user = userByCellphone(mobile);
        if (user == null || safeCode.isEmpty() || !safeCode.equals(SAFE_CODES.get(mobile)) || ps.isEmpty()) {
            return legacy(false, 8105, "安全码无效，请重新验证", null);
        }
        SAFE_CODES.remove(mobile);
        PASSWORDS.put(user.id, ps);
        WRONG_PASSWORDS.remove(mobile);
        return legacy(true, 0, "密码已重置", null);
    }

    // {code, msg:{token, isReg}}：第三方帐号已注册则登录，否则注册
    private static String authLogin(BackendServer.Request r) throws Exception {
        String oauthId = r.param("oauthId", "");
        String key = thirdKey(r.intParam("type", 0));
        if (oauthId.isEmpty() || key == null) {
            return BackendServer.reply(8105, "登陆异常");
        }
        BackendServer.User user = null;
        for (BackendServer.User u : BackendServer.users()) {
            if (oauthId.equals(u.fields.get(key))) {
                user = u;
            }
        }
        int isReg = 0;
        String token;
        if (user == null) {
            user = BackendServer.createUser();
            user.fields.put(key, oauthId);
            user.fields.put("nickname", r.param("name", ""));
            user.fields.put("avatar", r.param("logo", ""));
            user.fields.put("sex", r.intParam("gender", 0));
            isReg = 1;
            token = user.token;
        } else {
            token = BackendServer.renewToken(user);
        }
        JSONObject msg = new JSONObject();
        msg.put("token", token);
        msg.put("isReg", isReg);
        return BackendServer.ok(msg);
    }

    // {code}：给当前帐号绑定第三方帐号
    private static String bindThird(BackendServer.Request r) {
        BackendServer.User me = r.user();
        if (me == null) {
            return BackendServer.reply(BackendServer.CODE_TOKEN_INVALID, "登陆失效，请重新登陆");
        }
        String oauthId = r.param("oauthId", "");
        String key = thirdKey(r.intParam("type", 0));
        if (oauthId.isEmpty() || key == null) {
            return BackendServer.reply(8105, "登陆异常");
        }
        for (BackendServer.User u : BackendServer.users()) {
            if (u != me && oauthId.equals(u.fields.get(key))) {
                return BackendServer.reply(8243, "已注册其他账号");
            }
        }
        me.fields.put(key, oauthId);
        return BackendServer.ok("");
    }

    // {code}：验证码正确后把手机号绑定到当前帐号
    private static String bindMobile(BackendServer.Request r) {
        BackendServer.User me = r.user();
        if (me == null) {
            return BackendServer.reply(BackendServer.CODE_TOKEN_INVALID, "登陆失效，请重新登陆");
        }
        String mobile = r.param("mobile", "").trim();
        int check = checkSmsCode(SMS_BIND, mobile, r.param("code"));
        if (check != 0) {
            return BackendServer.reply(check, "");
        }
        BackendServer.User owner = userByCellphone(mobile);
        if (owner != null && owner != me) {
            return BackendServer.reply(8276, "手机号已存在");
        }
        me.fields.put("cellphone", mobile);
        me.fields.put("mobile", mobile);
        return BackendServer.ok("");
    }

    // {code}：已有密码时原密码要对上
    private static String modifyPwd(BackendServer.Request r) {
        BackendServer.User me = r.user();
        if (me == null) {
            return BackendServer.reply(BackendServer.CODE_TOKEN_INVALID, "登陆失效，请重新登陆");
        }
        String saved = PASSWORDS.get(me.id);
        if (saved != null && !saved.equals(r.param("oldPs", ""))) {
            return BackendServer.reply(8201, "密码错误");
        }
        String ps = r.param("ps", "");
        if (ps.isEmpty()) {
            return BackendServer.reply(8201, "密码错误");
        }
        if (ps.equals(saved)) {
            return BackendServer.reply(6106, "密码不能和上次相同");
        }
        PASSWORDS.put(me.id, ps);
        return BackendServer.ok("");
    }

    // {code, msg:{用户}}：toUid 为空时是自己
    private static String getOneS(BackendServer.Request r) throws Exception {
        BackendServer.User me = r.user();
        if (me == null) {
            return BackendServer.reply(BackendServer.CODE_TOKEN_INVALID, "登陆失效，请重新登陆");
        }
        long toUid = r.longParam("toUid", 0);
        BackendServer.User target = toUid > 0 ? BackendServer.user(toUid) : me;
        if (target == null) {
            return BackendServer.reply(1006, "用户不存在");
        }
        // 别人的资料带上我对他的关系(关注、免打扰、拉黑、备注)
        return BackendServer.ok(target == me ? me.toJson() : BackendServer.contactJson(me, target));
    }

    // {code, msg:{用户}}：只改传来的字段；ps 为新密码(MD5)
    private static String upInfo(BackendServer.Request r) throws Exception {
        BackendServer.User me = r.user();
        if (me == null) {
            return BackendServer.reply(BackendServer.CODE_TOKEN_INVALID, "登陆失效，请重新登陆");
        }
        // 空的字段不改
        for (String key : new String[]{"nickname", "sex", "sign", "summary"}) {
            String value = r.param(key);
            if (value != null && !value.isEmpty()) {
                me.fields.put(key, "sex".equals(key) ? (Object) r.intParam(key, 0) : value);
            }
        }
        if (r.param("ps") != null && !r.param("ps").isEmpty()) {
            PASSWORDS.put(me.id, r.param("ps"));
        }
        return BackendServer.ok(me.toJson());
    }

    // {code, msg:头像地址}：multipart 字段 avatar
    private static String upAvatar(BackendServer.Request r) {
        BackendServer.User me = r.user();
        if (me == null) {
            return BackendServer.reply(BackendServer.CODE_TOKEN_INVALID, "登陆失效，请重新登陆");
        }
        BackendServer.Upload avatar = r.files.get("avatar");
        if (avatar == null || avatar.data.length == 0) {
            return BackendServer.reply(8117, "文件上传失败");
        }
        if (avatar.data.length > 2 * 1024 * 1024) {
            return BackendServer.reply(8114, "图片大于2MB");
        }
        AVATARS.put(me.id, avatar.data);
        String url = Config.STATICRESOURCE_URL + "avatar/" + me.id + "_" + AVATAR_SEQ.getAndIncrement() + "_1.jpg"; // _1 是尺寸码
        BackendServer.putFile(java.net.URI.create(url).getPath(), avatar.data);
        me.fields.put("avatar", url);
        return BackendServer.ok(url);
    }

    /** 用户上传的头像，没有则为 null */
    public static byte[] avatarOf(long userId) {
        return AVATARS.get(userId);
    }

    // {code}：旧token作废
    private static String logout(BackendServer.Request r) {
        BackendServer.User me = r.user();
        if (me != null) {
            BackendServer.renewToken(me);
        }
        return BackendServer.ok("");
    }

    // {code, msg:版本信息或null}
    private static String getAppVersionInfo(BackendServer.Request r) {
        return BackendServer.ok(latestVersion);
    }

    // ---- 内部 ----

    private static boolean isPhone(String mobile) {
        return mobile.matches("^1[3-9]\\d{9}$");
    }

    private static void issueSmsCode(int type, String mobile) {
        String code = digits(6);
        SMS_CODES.put(type + ":" + mobile, code);
        SMS_INBOX.put(mobile, "【开心玩赚】您的验证码是" + code + "，5分钟内有效，请勿告诉他人。");
    }

    // 0 为正确(验证码随即失效)；没有发过验证码为 1005，不对为 8110
    private static int checkSmsCode(int type, String mobile, String code) {
        String key = type + ":" + mobile;
        String issued = SMS_CODES.get(key);
        if (issued == null) {
            return 1005;
        }
        if (code == null || !issued.equals(code.trim())) {
            return 8110;
        }
        SMS_CODES.remove(key);
        return 0;
    }

    private static String thirdKey(int type) {
        if (type == 4) {
            return "wechat_uid";
        }
        if (type == 9) {
            return "qq_uid";
        }
        return null;
    }

    private static String legacy(boolean ok, int code, String msg, JSONObject data) throws Exception {
        JSONObject json = new JSONObject();
        json.put("ok", ok);
        json.put("code", code);
        json.put("msg", msg);
        // 旧客户端在成功和失败时都先读 data，所以总是带上
        json.put("data", data == null ? new JSONObject() : data);
        return json.toString();
    }

    private static String digits(int n) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < n; i++) {
            sb.append(RANDOM.nextInt(10));
        }
        return sb.toString();
    }
}
