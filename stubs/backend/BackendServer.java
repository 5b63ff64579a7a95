// Replacement for the app's own backend server, which is not available here: a small HTTP server
// on loopback (JDK com.sun.net.httpserver) holding its state in memory. It answers form POSTs (and
// GETs) in the {code, msg} shape the app reads; code 200 means ok. Endpoints are registered by path
// with on(path, handler), one for each endpoint the app calls. Multipart uploads come to
// a handler as Request.files.
package backend;

import com.lanterel.instantgame.config.Config;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicLong;

public class BackendServer {

    public static final int CODE_OK = 200;
    /** 未登录或token无效 */
    public static final int CODE_TOKEN_INVALID = 8230;

    /** 一个接口：由请求算出应答的JSON文本 */
    public interface Handler {
        String handle(Request request) throws Exception;
    }

    /** 一次请求：路径、参数(查询串与表单体合并)和上传的文件(multipart 的文件部分，以字段名为键) */
    public static class Request {
        public final String path;
        public final Map<String, String> params;
        public final Map<String, Upload> files;

        Request(String path, Map<String, String> params, Map<String, Upload> files) {
            this.path = path;
            this.params = params;
            this.files = files;
        }

        public String param(String key) {
            return params.get(key);
        }

        public String param(String key, String def) {
            String v = params.get(key);
            return v == null ? def : v;
        }

        public long longParam(String key, long def) {
            try {
                return Long.parseLong(params.get(key).trim());
            } catch (Exception e) {
                return def;
            }
        }

        public int intParam(String key, int def) {
            return (int) longParam(key, def);
        }

        /** 按token参数找到的用户，没有则为null */
        public User user() {
            return userByToken(params.get("token"));
        }
    }

    /** 上传的一个文件 */
    public static class Upload {
        public final String fileName;
        public final byte[] data;

        Upload(String fileName, byte[] data) {
            this.fileName = fileName;
            this.data = data;
        }
    }

    /** 内存里的一个账号 */
    public static class User {
        public final long id;
        public volatile String token;
        /** 账号的其余字段(昵称、头像、金币等)，按服务器JSON的键存放 */
        public final Map<String, Object> fields = new ConcurrentHashMap<>();

        User(long id, String token) {
            this.id = id;
            this.token = token;
        }

        /** 账号的JSON表示：id 加上各字段 */
        public JSONObject toJson() throws Exception {
            JSONObject json = new JSONObject();
            json.put("id", id);
            for (Map.Entry<String, Object> e : fields.entrySet()) {
                json.put(e.getKey(), e.getValue());
            }
            return json;
        }
    }

    private static final Map<String, Handler> HANDLERS = new ConcurrentHashMap<>();
    private static final Map<Long, User> USERS = new ConcurrentHashMap<>();
    private static final Map<String, User> TOKENS = new ConcurrentHashMap<>();
    private static final AtomicLong NEXT_ID = new AtomicLong(10001);
    private static HttpServer server;

    /** 在 Config.SERVER 的端口(默认18080)上启动；已启动时什么也不做 */
    public static synchronized void start() throws IOException {
        if (server != null) {
            return;
        }
        int port = URI.create(Config.SERVER).getPort();
        if (port <= 0) {
            port = 80;
        }
        HttpServer s = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        s.createContext("/", BackendServer::serve);
        // 不是JSON的地址：图片验证码、上传的文件(头像、IM 的图片和语音)、商品图片
        for (String prefix : new String[]{"/account/getRandomImage", "/static/avatar/", "/upload/", "/static/images/goods/"}) {
            s.createContext(prefix, BackendServer::serveStatic);
        }
        registerUserEndpoints();
        registerGameEndpoints(s);
        StaticPages.register(s);
        s.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "backend");
            t.setDaemon(true);
            return t;
        }));
        s.start();
        server = s;
        // 登录、钱包、任务、IM 等接口
        LoginEndpoints.register();
        registerWalletEndpoints();
        registerMissionEndpoints();
        registerOwnImEndpoints();
        registerPickersEndpoints();
        registerTimEndpoints();
    }

    /** 停止服务并清空内存中的状态 */
    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
        USERS.clear();
        TOKENS.clear();
    }

    public static synchronized boolean isRunning() {
        return server != null;
    }

    /** 注册接口，path 如 "api/fans/add/"(首尾的"/"不计) */
    public static void on(String path, Handler handler) {
        HANDLERS.put(trim(path), handler);
    }

    // ---- 账号 ----

    /** 新建一个账号，并发给它一个token */
    public static User createUser() {
        User user = new User(NEXT_ID.getAndIncrement(), newToken());
        // 账号资料带着金币兑人民币的比例(CloudContact 读 exchangeRate)和邀请码
        user.fields.put("exchangeRate", EXCHANGE_RATE);
        inviteCode(user);
        USERS.put(user.id, user);
        TOKENS.put(user.token, user);
        return user;
    }

    public static User user(long id) {
        return USERS.get(id);
    }

    public static User userByToken(String token) {
        return token == null ? null : TOKENS.get(token);
    }

    public static Iterable<User> users() {
        return USERS.values();
    }

    /** 换发token，旧token作废 */
    public static String renewToken(User user) {
        TOKENS.remove(user.token);
        user.token = newToken();
        TOKENS.put(user.token, user);
        return user.token;
    }

    private static String newToken() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    // ---- 应答 ----

    /** {code:200, msg:msg} */
    public static String ok(Object msg) {
        return reply(CODE_OK, msg);
    }

    /** {code:code, msg:msg} */
    public static String reply(int code, Object msg) {
        try {
            JSONObject json = new JSONObject();
            json.put("code", code);
            json.put("msg", msg == null ? JSONObject.NULL : msg);
            return json.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    // ---- 内部 ----

    private static void serve(HttpExchange exchange) throws IOException {
        int status = 200;
        String body;
        try {
            String path = trim(exchange.getRequestURI().getPath());
            Map<String, String> params = new LinkedHashMap<>();
            parseForm(exchange.getRequestURI().getRawQuery(), params);
            String type = exchange.getRequestHeaders().getFirst("Content-Type");
            byte[] raw = readAll(exchange.getRequestBody());
            Map<String, Upload> files = new LinkedHashMap<>();
            if (type != null && type.startsWith("multipart/form-data")) {
                parseMultipart(raw, type, params, files);
            } else if (type == null || type.startsWith("application/x-www-form-urlencoded")) {
                parseForm(new String(raw, StandardCharsets.UTF_8), params);
            }
            Handler handler = HANDLERS.get(path);
            if (handler == null) {
                status = 404;
                body = reply(404, "no such endpoint: " + path);
            } else {
                body = handler.handle(new Request(path, params, files));
            }
        } catch (Exception e) {
            status = 500;
            body = reply(500, String.valueOf(e));
        }
        byte[] out = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, out.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(out);
        }
    }

    private static void parseForm(String form, Map<String, String> into) throws IOException {
        if (form == null || form.isEmpty()) {
            return;
        }
        for (String pair : form.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
        }
    }

    // multipart/form-data：文本部分进 params，带 filename 的部分进 files
    private static void parseMultipart(byte[] raw, String type, Map<String, String> params, Map<String, Upload> files) {
        int b = type.indexOf("boundary=");
        if (b < 0) {
            return;
        }
        String boundaryValue = type.substring(b + "boundary=".length()).trim();
        if (boundaryValue.startsWith("\"")) {
            boundaryValue = boundaryValue.substring(1, boundaryValue.length() - 1);
        }
        byte[] boundary = ("--" + boundaryValue).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(raw, boundary, 0);
        while (pos >= 0) {
            int start = pos + boundary.length;
            if (start + 1 < raw.length && raw[start] == '-' && raw[start + 1] == '-') {
                break;
            }
            start += 2; // CRLF
            int headerEnd = indexOf(raw, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            int next = indexOf(raw, boundary, start);
            if (headerEnd < 0 || next < 0) {
                break;
            }
            String headers = new String(raw, start, headerEnd - start, StandardCharsets.UTF_8);
            int dataStart = headerEnd + 4;
            int dataEnd = Math.max(dataStart, next - 2); // 去掉结尾的 CRLF
            byte[] data = java.util.Arrays.copyOfRange(raw, dataStart, dataEnd);
            String name = headerParam(headers, "name");
            String fileName = headerParam(headers, "filename");
            if (name != null) {
                if (fileName != null) {
                    files.put(name, new Upload(fileName, data));
                } else {
                    params.put(name, new String(data, StandardCharsets.UTF_8));
                }
            }
            pos = next;
        }
    }

    private static String headerParam(String headers, String key) {
        String marker = " " + key + "=\"";
        int i = headers.indexOf(marker);
        if (i < 0) {
            marker = ";" + key + "=\"";
            i = headers.indexOf(marker);
        }
        if (i < 0) {
            return null;
        }
        int from = i + marker.length();
        int to = headers.indexOf('"', from);
        return to < 0 ? null : headers.substring(from, to);
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(0, from); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private static String trim(String path) {
        String p = path == null ? "" : path;
        while (p.startsWith("/")) {
            p = p.substring(1);
        }
        while (p.endsWith("/")) {
            p = p.substring(0, p.length() - 1);
        }
        return p;
    }

    // ---- 用户：关注/粉丝/好友、黑名单、免打扰、备注、举报、搜索、玩过的游戏、隐私、反馈 ----

    /** 每个用户玩过的游戏(最新的在前)，由游戏结束的接口记入 */
    private static final Map<Long, java.util.List<JSONObject>> PLAYED_GAMES = new ConcurrentHashMap<>();

    /** 记一条玩过的游戏(同一游戏只留最新一条) */
    public static void addPlayedGame(long uid, JSONObject game) {
        java.util.List<JSONObject> list = PLAYED_GAMES.computeIfAbsent(uid, k -> new java.util.concurrent.CopyOnWriteArrayList<>());
        list.removeIf(g -> g.optLong("id") == game.optLong("id"));
        list.add(0, game);
    }

    /** viewer 眼中的 other：账号字段加上关注、免打扰、拉黑和备注 */
    public static JSONObject contactJson(User viewer, User other) throws Exception {
        JSONObject json = other.toJson();
        if (viewer != null) {
            json.put("isFollow", relation(viewer, "follows").contains(other.id) ? 1 : 2);
            json.put("isBother", relation(viewer, "bothers").contains(other.id) ? 1 : 2);
            json.put("selfBlack", relation(viewer, "blacks").contains(other.id) ? 1 : 2);
            Object memo = memoNames(viewer).get(other.id);
            if (memo != null) {
                json.put("memoName", memo);
            }
        }
        return json;
    }

    // 关系集合存在用户对象里(不进 toJson)：follows 我关注的，blacks 我拉黑的，bothers 我设了免打扰的
    @SuppressWarnings("unchecked")
    private static java.util.Set<Long> relation(User user, String kind) {
        synchronized (user) {
            return (java.util.Set<Long>) RELATIONS.computeIfAbsent(user.id + ":" + kind, k -> java.util.Collections.synchronizedSet(new java.util.LinkedHashSet<Long>()));
        }
    }

    @SuppressWarnings("unchecked")
    private static Map<Long, String> memoNames(User user) {
        return (Map<Long, String>) RELATIONS.computeIfAbsent(user.id + ":memo", k -> new ConcurrentHashMap<Long, String>());
    }

    private static final Map<String, Object> RELATIONS = new ConcurrentHashMap<>();

    private static org.json.JSONArray contactArray(User viewer, Iterable<User> users) throws Exception {
        org.json.JSONArray array = new org.json.JSONArray();
        for (User u : users) {
            array.put(contactJson(viewer, u));
        }
        return array;
    }

    private static java.util.List<User> usersOf(java.util.Collection<Long> ids) {
        java.util.List<User> list = new java.util.ArrayList<>();
        synchronized (ids) {
            for (Long id : ids) {
                User u = USERS.get(id);
                if (u != null) {
                    list.add(u);
                }
            }
        }
        return list;
    }

    /** 关注我的人 */
    private static java.util.List<User> fansOf(User user) {
        java.util.List<User> list = new java.util.ArrayList<>();
        for (User u : USERS.values()) {
            if (u.id != user.id && relation(u, "follows").contains(user.id)) {
                list.add(u);
            }
        }
        return list;
    }

    /** 互相关注的人(好友) */
    private static java.util.List<User> friendsOf(User user) {
        java.util.List<User> list = new java.util.ArrayList<>();
        for (User u : usersOf(relation(user, "follows"))) {
            if (relation(u, "follows").contains(user.id)) {
                list.add(u);
            }
        }
        return list;
    }

    /** 需要登录和 toUid 的接口：未登录 8230，toUid 不存在 4004 */
    private interface PairHandler {
        String handle(Request request, User me, User other) throws Exception;
    }

    private static Handler pair(PairHandler handler) {
        return request -> {
            User me = request.user();
            if (me == null) {
                return reply(CODE_TOKEN_INVALID, "token invalid");
            }
            User other = USERS.get(request.longParam("toUid", 0));
            if (other == null) {
                return reply(4004, "no such user");
            }
            return handler.handle(request, me, other);
        };
    }

    /** 需要登录的接口 */
    private interface SelfHandler {
        String handle(Request request, User me) throws Exception;
    }

    private static Handler self(SelfHandler handler) {
        return request -> {
            User me = request.user();
            if (me == null) {
                return reply(CODE_TOKEN_INVALID, "token invalid");
            }
            return handler.handle(request, me);
        };
    }

    private static void registerUserEndpoints() {
        RELATIONS.clear();
        PLAYED_GAMES.clear();
        // 关注
        on("api/fans/add/", pair((r, me, other) -> {
            if (me.id == other.id) {
                return reply(8254, "不能关注自己");
            }
            if (!relation(me, "follows").add(other.id)) {
                return reply(8247, "请不要重复关注");
            }
            return ok("");
        }));
        on("api/fans/cancel/", pair((r, me, other) -> {
            relation(me, "follows").remove(other.id);
            return ok("");
        }));
        on("api/fans/getFollowList/", self((r, me) -> ok(contactArray(me, usersOf(relation(me, "follows"))))));
        on("api/fans/getFansList/", self((r, me) -> ok(contactArray(me, fansOf(me)))));
        // 好友(互相关注)
        on("relation/getFriendList", self((r, me) -> ok(contactArray(me, friendsOf(me)))));
        // 推荐：没关注、没拉黑的其他用户；不带token(游客)时推荐所有用户
        SelfHandler recommend = (r, me) -> {
            java.util.List<User> list = new java.util.ArrayList<>();
            for (User u : USERS.values()) {
                if (me == null || (u.id != me.id && !relation(me, "follows").contains(u.id) && !relation(me, "blacks").contains(u.id))) {
                    list.add(u);
                }
            }
            list.sort((a, b) -> Long.compare(a.id, b.id));
            JSONObject msg = new JSONObject();
            msg.put("list", contactArray(me, list));
            return ok(msg);
        };
        on("api/fans/recommendList/", r -> r.param("token") == null ? recommend.handle(r, null) : self(recommend).handle(r));
        // 联系人：friend 互相关注，follow 我关注的
        on("api/imMsg/contactList/", self((r, me) -> {
            JSONObject msg = new JSONObject();
            msg.put("friend", contactArray(me, friendsOf(me)));
            msg.put("follow", contactArray(me, usersOf(relation(me, "follows"))));
            return ok(msg);
        }));
        // 搜索：按ID或昵称
        on("api/index/search/", request -> {
            String keyword = request.param("keyword", "").trim();
            User me = request.user();
            java.util.List<User> list = new java.util.ArrayList<>();
            if (!keyword.isEmpty()) {
                for (User u : USERS.values()) {
                    Object name = u.fields.get("nickname");
                    if (String.valueOf(u.id).equals(keyword) || (name != null && String.valueOf(name).contains(keyword))) {
                        list.add(u);
                    }
                }
            }
            list.sort((a, b) -> Long.compare(a.id, b.id));
            return ok(contactArray(me, list));
        });
        // 免打扰
        on("api/user/addBother/", pair((r, me, other) -> relation(me, "bothers").add(other.id) ? ok("") : reply(8275, "不要重复添加免打扰")));
        on("api/user/cancelBother/", pair((r, me, other) -> relation(me, "bothers").remove(other.id) ? ok("") : reply(8274, "并没有将对方加入免打扰中")));
        // 黑名单
        on("api/user/addBlack/", pair((r, me, other) -> relation(me, "blacks").add(other.id) ? ok("") : reply(8252, "请不要重复拉黑")));
        on("api/user/cancelBlack/", pair((r, me, other) -> relation(me, "blacks").remove(other.id) ? ok("") : reply(8253, "对方并没有在黑名单中")));
        on("api/user/blackList/", self((r, me) -> ok(contactArray(me, usersOf(relation(me, "blacks"))))));
        // 备注
        on("api/user/setMemoName/", pair((r, me, other) -> {
            String name = r.param("name", "").trim();
            if (name.isEmpty()) {
                memoNames(me).remove(other.id);
            } else {
                memoNames(me).put(other.id, name);
            }
            return ok("");
        }));
        // 举报
        on("api/user/reportUser/", pair((r, me, other) -> {
            if (me.id == other.id) {
                return reply(8268, "不能自己举报自己");
            }
            @SuppressWarnings("unchecked")
            java.util.List<String> reports = (java.util.List<String>) RELATIONS.computeIfAbsent(other.id + ":reports", k -> new java.util.concurrent.CopyOnWriteArrayList<String>());
            reports.add(me.id + ":" + r.param("content", ""));
            return ok("");
        }));
        // 玩过的游戏
        on("api/game/playedGameHistoryList/", request -> {
            long toUid = request.longParam("toUid", 0);
            if (USERS.get(toUid) == null) {
                return reply(4004, "no such user");
            }
            return ok(new org.json.JSONArray(PLAYED_GAMES.getOrDefault(toUid, java.util.Collections.emptyList())));
        });
        // 隐藏位置：1 隐藏，2 不隐藏
        on("api/user/setHiddenGps/", self((r, me) -> {
            int hidden = r.intParam("hidden_gps", 0);
            if (hidden != 1 && hidden != 2) {
                return reply(4001, "bad hidden_gps");
            }
            me.fields.put("hidden_gps", hidden);
            return ok("");
        }));
        // 意见反馈
        on("api/system/feedback/", self((r, me) -> {
            String content = r.param("content", "").trim();
            if (content.isEmpty()) {
                return reply(4001, "empty content");
            }
            @SuppressWarnings("unchecked")
            java.util.List<String> feedback = (java.util.List<String>) RELATIONS.computeIfAbsent("feedback", k -> new java.util.concurrent.CopyOnWriteArrayList<String>());
            feedback.add(me.id + ":" + content);
            return ok("");
        }));
    }

    // ---- 钱包、提现与商城(bank/*, index/goldcoinExchangeRMB, mall/*) ----

    /** 金币兑人民币的比例：10000 金币 = 1 元 */
    public static final double EXCHANGE_RATE = 0.0001;
    /** 每天最多提现的金额(元) */
    public static final int WITHDRAW_DAY_LIMIT = 100;
    /** 可提现的金额(元)，下标+1 为 element_id；1元只能提一次 */
    private static final int[] MONEY_ELEMENTS = {1, 5, 10, 20, 50, 100};
    /** 商城商品：id、名称、所需积分、说明 */
    private static final Object[][] GOODS = {
            {1L, "10元话费", 1000, "兑换后3个工作日内发到邮箱"},
            {2L, "30元购物卡", 3000, "兑换后3个工作日内发到邮箱"},
            {3L, "100元购物卡", 10000, "兑换后3个工作日内发到邮箱"},
    };
    // 每个账号的金币记录、提现记录和兑换记录，最新的在前
    private static final Map<Long, java.util.List<JSONObject>> GOLD_LOGS = new ConcurrentHashMap<>();
    private static final Map<Long, java.util.List<JSONObject>> MONEY_LOGS = new ConcurrentHashMap<>();
    private static final Map<Long, java.util.List<JSONObject>> EXCHANGES = new ConcurrentHashMap<>();

    /** 账号的金币变动：记一条金币记录，并更新账号字段 gold{total 当前, today 今日获得, sum 累计获得} */
    public static synchronized void addGold(User user, int goldNum, String title, String desc) {
        try {
            JSONObject log = new JSONObject();
            log.put("title", title);
            log.put("goldNum", goldNum);
            log.put("desc", desc);
            log.put("time", System.currentTimeMillis());
            logsOf(GOLD_LOGS, user).add(0, log);
            JSONObject gold = goldOf(user);
            gold.put("total", gold.optInt("total") + goldNum);
            if (goldNum > 0) {
                gold.put("today", gold.optInt("today") + goldNum);
                gold.put("sum", gold.optInt("sum") + goldNum);
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** 账号字段 gold，没有时建一个全为0的 */
    public static synchronized JSONObject goldOf(User user) throws Exception {
        Object gold = user.fields.get("gold");
        if (!(gold instanceof JSONObject)) {
            gold = new JSONObject().put("total", 0).put("today", 0).put("sum", 0);
            user.fields.put("gold", gold);
        }
        return (JSONObject) gold;
    }

    private static java.util.List<JSONObject> logsOf(Map<Long, java.util.List<JSONObject>> logs, User user) {
        return logs.computeIfAbsent(user.id, k -> new java.util.concurrent.CopyOnWriteArrayList<>());
    }

    private static boolean isToday(long time) {
        java.time.ZoneId zone = java.time.ZoneId.systemDefault();
        return java.time.Instant.ofEpochMilli(time).atZone(zone).toLocalDate()
                .equals(java.time.LocalDate.now(zone));
    }

    private static org.json.JSONArray array(java.util.List<JSONObject> list) {
        org.json.JSONArray array = new org.json.JSONArray();
        for (JSONObject o : list) {
            array.put(o);
        }
        return array;
    }

    private static void registerWalletEndpoints() {
        on("api/bank/getGoldcoinInfo/", r -> {
            User user = r.user();
            return user == null ? reply(CODE_TOKEN_INVALID, "") : ok(goldOf(user));
        });
        on("api/bank/getGoldLog/", r -> {
            User user = r.user();
            return user == null ? reply(CODE_TOKEN_INVALID, "") : ok(array(logsOf(GOLD_LOGS, user)));
        });
        on("api/index/goldcoinExchangeRMB/", r -> ok(EXCHANGE_RATE));
        on("api/bank/getMoneyElement/", r -> {
            User user = r.user();
            if (user == null) {
                return reply(CODE_TOKEN_INVALID, "");
            }
            org.json.JSONArray array = new org.json.JSONArray();
            for (int i = 0; i < MONEY_ELEMENTS.length; i++) {
                JSONObject element = new JSONObject();
                element.put("element_id", i + 1);
                element.put("cashNum", String.valueOf(MONEY_ELEMENTS[i]));
                // allow 为 0 可提；1元提过一次后不再可提
                element.put("allow", MONEY_ELEMENTS[i] == 1 && hasWithdrawn(user, 1) ? 1 : 0);
                array.put(element);
            }
            return ok(array);
        });
        on("api/bank/getMoney/", r -> {
            User user = r.user();
            if (user == null) {
                return reply(CODE_TOKEN_INVALID, "");
            }
            int elementId = r.intParam("elementId", 0);
            if (elementId < 1 || elementId > MONEY_ELEMENTS.length) {
                return reply(8287, "");
            }
            int cashNum = MONEY_ELEMENTS[elementId - 1];
            synchronized (BackendServer.class) {
                if (cashNum == 1 && hasWithdrawn(user, 1)) {
                    return reply(8291, "");
                }
                int today = 0;
                for (JSONObject log : logsOf(MONEY_LOGS, user)) {
                    if (isToday(log.optLong("time"))) {
                        today += log.optInt("cashNum");
                    }
                }
                if (today + cashNum > WITHDRAW_DAY_LIMIT) {
                    return reply(8285, "");
                }
                int gold = (int) Math.round(cashNum / EXCHANGE_RATE);
                if (goldOf(user).optInt("total") < gold) {
                    return reply(8286, "");
                }
                addGold(user, -gold, "提现", "提现" + cashNum + "元");
                JSONObject log = new JSONObject();
                log.put("cashNum", String.valueOf(cashNum));
                log.put("time", System.currentTimeMillis());
                // 1 进行中(提交后等待打款)
                log.put("status", 1);
                logsOf(MONEY_LOGS, user).add(0, log);
            }
            return ok("");
        });
        on("api/bank/getMoneyLog/", r -> {
            User user = r.user();
            return user == null ? reply(CODE_TOKEN_INVALID, "") : ok(array(logsOf(MONEY_LOGS, user)));
        });
        on("api/mall/getGoodsList/", r -> {
            org.json.JSONArray array = new org.json.JSONArray();
            for (Object[] g : GOODS) {
                JSONObject goods = new JSONObject();
                goods.put("id", g[0]);
                goods.put("name", g[1]);
                goods.put("point", g[2]);
                goods.put("desc", g[3]);
                goods.put("img", Config.STATICRESOURCE_URL + "images/goods/" + g[0] + ".png");
                array.put(goods);
            }
            return ok(array);
        });
        on("api/mall/pointExchangeGoods/", r -> {
            User user = r.user();
            if (user == null) {
                return reply(CODE_TOKEN_INVALID, "");
            }
            String email = r.param("email", "").trim();
            if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
                return reply(8101, "");
            }
            Object[] goods = null;
            for (Object[] g : GOODS) {
                if ((Long) g[0] == r.longParam("goodsId", 0)) {
                    goods = g;
                }
            }
            if (goods == null) {
                return reply(8287, "");
            }
            synchronized (BackendServer.class) {
                Object p = user.fields.get("point");
                int point = p instanceof Number ? ((Number) p).intValue() : 0;
                if (point < (Integer) goods[2]) {
                    return reply(8290, "");
                }
                user.fields.put("point", point - (Integer) goods[2]);
                JSONObject order = new JSONObject();
                order.put("goodsId", goods[0]);
                order.put("email", email);
                order.put("time", System.currentTimeMillis());
                logsOf(EXCHANGES, user).add(0, order);
                return ok(user.fields.get("point"));
            }
        });
    }

    private static boolean hasWithdrawn(User user, int cashNum) {
        for (JSONObject log : logsOf(MONEY_LOGS, user)) {
            if (log.optInt("cashNum") == cashNum) {
                return true;
            }
        }
        return false;
    }

    // ---- 赚钱页(mission)：签到、任务、宝箱广告、抽奖、分享、邀请码 ----

    /** 签到7天一轮：第i天的金币和额外加成 */
    static final int[] SIGN_GOLD = {10, 20, 30, 40, 50, 60, 70};
    static final int[] SIGN_ADDITION = {0, 0, 10, 0, 0, 0, 50};
    /** 宝箱看完广告的奖励与之后的倒计时(秒) */
    static final int BOX_GOLD = 30;
    static final int BOX_COUNTDOWN = 600;
    static final String AD_TYPE_BOX = "23";
    /** 每天的抽奖次数；奖池各格的金币和概率(%) */
    static final int LOTTERY_TIMES = 3;
    static final int[] LOTTERY_GOLD = {10, 50, 20, 200, 500};
    static final int[] LOTTERY_RATE = {30, 20, 40, 5, 5};
    static final int SHARE_GOLD = 20;
    static final int INVITEE_GOLD = 200;
    static final int INVITER_GOLD = 500;
    /** 请求被拒绝(msg 为原因) */
    static final int CODE_REFUSED = 4001;

    /** 一个账号在赚钱页的状态 */
    static class MissionState {
        long lastSignDay = Long.MIN_VALUE;
        int streak;
        long boxOpenAt;
        long lotteryDay = Long.MIN_VALUE;
        int lotteryUsed;
        long shareDay = Long.MIN_VALUE;
        /** 完成的任务：成长任务记 Long.MAX_VALUE，每日任务记完成那天 */
        final Map<Integer, Long> done = new HashMap<>();
    }

    /** 一次广告播放 */
    static class AdRecord {
        final long userId;
        final String type;
        boolean ended;

        AdRecord(long userId, String type) {
            this.userId = userId;
            this.type = type;
        }
    }

    /** 任务：taskId、标题、说明、奖励；daily 为每日任务 */
    static class Task {
        final int taskId;
        final String title;
        final String desc;
        final int reward;
        final boolean daily;

        Task(int taskId, String title, String desc, int reward, boolean daily) {
            this.taskId = taskId;
            this.title = title;
            this.desc = desc;
            this.reward = reward;
            this.daily = daily;
        }
    }

    static final Task[] TASKS = {
            new Task(5, "注册登录", "登录后即可领取金币", 100, false),
            new Task(9, "填写邀请码", "填写好友的邀请码", INVITEE_GOLD, false),
            new Task(2, "查看钱包", "看看我的金币", 10, false),
            new Task(3, "首次提现", "完成一次提现", 100, false),
            new Task(7, "开宝箱", "看视频开宝箱", BOX_GOLD, true),
            new Task(6, "幸运抽奖", "每天" + LOTTERY_TIMES + "次抽奖机会", 0, true),
            new Task(1, "玩游戏", "玩一局小游戏", 50, true),
            new Task(4, "和好友聊天", "给好友发一条消息", 20, true),
    };

    private static final Map<Long, MissionState> MISSION_STATES = new ConcurrentHashMap<>();
    private static final Map<Integer, AdRecord> ADS = new ConcurrentHashMap<>();
    private static final java.util.concurrent.atomic.AtomicInteger NEXT_AD_ID = new java.util.concurrent.atomic.AtomicInteger(1);
    private static final java.util.Random RANDOM = new java.util.Random();

    static MissionState missionState(User user) {
        return MISSION_STATES.computeIfAbsent(user.id, id -> new MissionState());
    }

    static long today() {
        return java.time.LocalDate.now().toEpochDay();
    }

    static String notLoggedIn() {
        return reply(CODE_TOKEN_INVALID, "请先登录");
    }

    /** 账号的邀请码(资料字段 invite_code)，没有时发一个 */
    public static synchronized String inviteCode(User user) {
        Object code = user.fields.get("invite_code");
        if (code == null || code.toString().isEmpty()) {
            code = String.valueOf(user.id);
            user.fields.put("invite_code", code);
        }
        return code.toString();
    }

    /** 本轮已签到的天数(昨天或今天没签则断签，从0算) */
    static int signedInRound(MissionState st) {
        long day = today();
        if (st.lastSignDay == day || st.lastSignDay == day - 1) {
            return st.streak;
        }
        return 0;
    }

    /** 下一次签到是本轮第几天(0起) */
    static int nextSignIndex(MissionState st) {
        int signed = signedInRound(st);
        return signed >= SIGN_GOLD.length ? 0 : signed;
    }

    static boolean taskDone(MissionState st, Task task) {
        Long day = st.done.get(task.taskId);
        return day != null && (!task.daily || day == today());
    }

    static int lotteryLeft(MissionState st) {
        return st.lotteryDay == today() ? Math.max(0, LOTTERY_TIMES - st.lotteryUsed) : LOTTERY_TIMES;
    }

    static long boxCountdown(MissionState st) {
        return Math.max(0, (st.boxOpenAt - System.currentTimeMillis() + 999) / 1000);
    }

    static void registerMissionEndpoints() {
        // 自动签到：今天没签就签上并发金币，返回本轮7天的签到情况；今天已签则 rewardGold 为 "0"
        on("api/sign/getListAndReward", req -> {
            User user = req.user();
            if (user == null) {
                return notLoggedIn();
            }
            MissionState st = missionState(user);
            int reward = 0;
            synchronized (st) {
                if (st.lastSignDay != today()) {
                    int index = nextSignIndex(st);
                    reward = SIGN_GOLD[index] + SIGN_ADDITION[index];
                    st.streak = index + 1;
                    st.lastSignDay = today();
                    addGold(user, reward, "签到", "第" + st.streak + "天签到");
                }
                JSONObject msg = new JSONObject();
                msg.put("rewardGold", String.valueOf(reward));
                org.json.JSONArray history = new org.json.JSONArray();
                int signed = signedInRound(st);
                for (int i = 0; i < SIGN_GOLD.length; i++) {
                    history.put(new JSONObject()
                            .put("rewardGold", String.valueOf(SIGN_GOLD[i]))
                            .put("addition", SIGN_ADDITION[i])
                            .put("isSign", i < signed ? 1 : 0));
                }
                msg.put("historyList", history);
                return ok(msg);
            }
        });
        // 签到状态："1" 今日已签，"2" 未签；今天和明天签到可得的金币
        on("api/sign/getStatus", req -> {
            User user = req.user();
            if (user == null) {
                return notLoggedIn();
            }
            MissionState st = missionState(user);
            synchronized (st) {
                boolean signedToday = st.lastSignDay == today();
                int todayIndex = signedToday ? st.streak - 1 : nextSignIndex(st);
                int tomorrowIndex = signedToday ? (st.streak >= SIGN_GOLD.length ? 0 : st.streak) : (todayIndex + 1) % SIGN_GOLD.length;
                return ok(new JSONObject()
                        .put("todayIsSign", signedToday ? "1" : "2")
                        .put("todayRewardGoldcoin", String.valueOf(SIGN_GOLD[todayIndex] + SIGN_ADDITION[todayIndex]))
                        .put("tomorrowRewardGoldcoin", String.valueOf(SIGN_GOLD[tomorrowIndex] + SIGN_ADDITION[tomorrowIndex])));
            }
        });
        // 任务列表：成长任务和每日任务，bntStatus 1 可做，2 已完成；游客只看到可做的登录任务等
        on("api/task/getUserList", req -> {
            User user = req.user();
            MissionState st = user == null ? new MissionState() : missionState(user);
            org.json.JSONArray growUp = new org.json.JSONArray();
            org.json.JSONArray daily = new org.json.JSONArray();
            synchronized (st) {
                for (Task task : TASKS) {
                    boolean done;
                    if (task.taskId == 5) {
                        done = user != null;
                    } else if (task.taskId == 6) {
                        done = lotteryLeft(st) == 0;
                    } else if (task.taskId == 7) {
                        done = false;
                    } else {
                        done = taskDone(st, task);
                    }
                    JSONObject item = new JSONObject()
                            .put("title", task.title)
                            .put("desc", task.desc)
                            .put("taskId", task.taskId)
                            .put("bntStatus", done ? 2 : 1);
                    if (task.daily) {
                        item.put("taskConfigId", task.taskId)
                                .put("rewardGoldcoin", task.reward)
                                .put("countdown", task.taskId == 7 ? boxCountdown(st) : 0);
                        daily.put(item);
                    } else {
                        item.put("rewardGoldcoin", String.valueOf(task.reward));
                        growUp.put(item);
                    }
                }
            }
            return ok(new JSONObject().put("growUp", growUp).put("daily", daily));
        });
        // 登录后初始化任务：登录任务记为完成并发奖励(只一次)
        on("api/task/init", req -> {
            User user = req.user();
            if (user == null) {
                return notLoggedIn();
            }
            MissionState st = missionState(user);
            synchronized (st) {
                if (st.done.containsKey(5)) {
                    return ok(0);
                }
                st.done.put(5, Long.MAX_VALUE);
                addGold(user, TASKS[0].reward, "任务", TASKS[0].title);
                return ok(TASKS[0].reward);
            }
        });
        // 完成一个任务(玩游戏、聊天、看钱包、提现)：发奖励，返回得到的金币
        on("api/task/trigger", req -> {
            User user = req.user();
            if (user == null) {
                return notLoggedIn();
            }
            int taskId = req.intParam("taskId", 0);
            Task task = null;
            for (Task t : TASKS) {
                if (t.taskId == taskId && taskId != 5 && taskId != 6 && taskId != 7 && taskId != 9) {
                    task = t;
                }
            }
            if (task == null) {
                return reply(CODE_REFUSED, "没有这个任务");
            }
            MissionState st = missionState(user);
            synchronized (st) {
                if (taskDone(st, task)) {
                    return reply(CODE_REFUSED, "任务已完成");
                }
                st.done.put(taskId, task.daily ? today() : Long.MAX_VALUE);
                addGold(user, task.reward, "任务", task.title);
                return ok(task.reward);
            }
        });
        // 开始播放激励视频：记下一次播放，返回它的id
        on("api/system/adStart", req -> {
            User user = req.user();
            if (user == null) {
                return notLoggedIn();
            }
            int id = NEXT_AD_ID.getAndIncrement();
            ADS.put(id, new AdRecord(user.id, req.param("type", "")));
            return ok(id);
        });
        // 视频播完：宝箱(type 23)不在倒计时中时发金币并开始倒计时；每次播放只结算一次
        on("api/system/adEnd", req -> {
            User user = req.user();
            if (user == null) {
                return notLoggedIn();
            }
            AdRecord ad = ADS.get(req.intParam("id", 0));
            if (ad == null || ad.userId != user.id) {
                return reply(CODE_REFUSED, "没有这次广告");
            }
            MissionState st = missionState(user);
            synchronized (st) {
                if (ad.ended) {
                    return reply(CODE_REFUSED, "奖励已领取");
                }
                if (AD_TYPE_BOX.equals(ad.type) && boxCountdown(st) > 0) {
                    return reply(CODE_REFUSED, "宝箱还未开启");
                }
                ad.ended = true;
                int reward = 0;
                if (AD_TYPE_BOX.equals(ad.type)) {
                    reward = BOX_GOLD;
                    st.boxOpenAt = System.currentTimeMillis() + BOX_COUNTDOWN * 1000L;
                    addGold(user, reward, "开宝箱", "看视频开宝箱");
                }
                return ok(new JSONObject().put("rewardType", 1).put("rewardGold", String.valueOf(reward)));
            }
        });
        // 抽奖前：今天还剩的次数
        on("api/lottery/pre", req -> {
            User user = req.user();
            if (user == null) {
                return notLoggedIn();
            }
            MissionState st = missionState(user);
            synchronized (st) {
                return ok(lotteryLeft(st));
            }
        });
        // 抽奖：按概率抽中一格，发金币；返回格子、金币和剩余次数
        on("api/lottery/doing", req -> {
            User user = req.user();
            if (user == null) {
                return notLoggedIn();
            }
            MissionState st = missionState(user);
            synchronized (st) {
                int left = lotteryLeft(st);
                if (left <= 0) {
                    return reply(CODE_REFUSED, "今天的抽奖次数已用完");
                }
                int roll = RANDOM.nextInt(100);
                int index = 0;
                for (int acc = LOTTERY_RATE[0]; roll >= acc; acc += LOTTERY_RATE[++index]) {
                }
                if (st.lotteryDay != today()) {
                    st.lotteryDay = today();
                    st.lotteryUsed = 0;
                }
                st.lotteryUsed++;
                addGold(user, LOTTERY_GOLD[index], "抽奖", "幸运抽奖");
                return ok(new JSONObject().put("index", index)
                        .put("rewardGold", String.valueOf(LOTTERY_GOLD[index]))
                        .put("times", left - 1));
            }
        });
        // 分享：每天第一次分享发金币，返回得到的金币
        on("api/system/share", req -> {
            User user = req.user();
            if (user == null) {
                return notLoggedIn();
            }
            MissionState st = missionState(user);
            synchronized (st) {
                if (st.shareDay == today()) {
                    return ok("0");
                }
                st.shareDay = today();
                addGold(user, SHARE_GOLD, "分享", "每日分享");
                return ok(String.valueOf(SHARE_GOLD));
            }
        });
        // 填写邀请码：不能是自己的、要存在、只能填一次；双方各得金币
        on("api/invite/setUserCode", req -> {
            User user = req.user();
            if (user == null) {
                return notLoggedIn();
            }
            String code = req.param("code", "").trim();
            if (code.isEmpty()) {
                return reply(CODE_REFUSED, "请输入邀请码");
            }
            synchronized (BackendServer.class) {
                if (user.fields.get("invite_uid") != null) {
                    return reply(CODE_REFUSED, "已经填写过邀请码");
                }
                if (code.equalsIgnoreCase(inviteCode(user))) {
                    return reply(CODE_REFUSED, "不能填写自己的邀请码");
                }
                User inviter = null;
                for (User u : users()) {
                    if (code.equalsIgnoreCase(inviteCode(u))) {
                        inviter = u;
                    }
                }
                if (inviter == null) {
                    return reply(CODE_REFUSED, "邀请码不存在");
                }
                user.fields.put("invite_uid", inviter.id);
                addGold(user, INVITEE_GOLD, "邀请", "填写邀请码");
                addGold(inviter, INVITER_GOLD, "邀请", "邀请好友");
                missionState(user).done.put(9, Long.MAX_VALUE);
                return ok(INVITEE_GOLD);
            }
        });
    }

    // ---- 游戏：游戏目录、收藏、每局的开始和结束、玩游戏时长，以及游戏网页的SDK(排行榜、存档) ----

    private static final int GAME_PAGE_SIZE = 6;
    private static final Map<Integer, JSONObject> GAMES = new java.util.TreeMap<>();
    private static final java.util.Set<Integer> GAME_RECOMMEND = ConcurrentHashMap.newKeySet();
    /** "账号id:游戏id" */
    private static final java.util.Set<String> GAME_COLLECTS = ConcurrentHashMap.newKeySet();
    /** 进行中的局：局id -> {账号id, 游戏id, 开始毫秒} */
    private static final Map<Long, long[]> GAME_PLAYS = new ConcurrentHashMap<>();
    private static final AtomicLong NEXT_PLAY_ID = new AtomicLong(1);
    /** "账号id:日期" -> 当天玩游戏的秒数 */
    private static final Map<String, Long> GAME_TIME = new ConcurrentHashMap<>();
    /** SDK的accessToken -> {账号id, 游戏id} */
    private static final Map<String, long[]> SDK_TOKENS = new ConcurrentHashMap<>();
    /** 游戏id -> (账号id -> 最高分) */
    private static final Map<Long, Map<Long, Integer>> GAME_SCORES = new ConcurrentHashMap<>();
    /** "账号id:游戏id:key" -> 存档 */
    private static final Map<String, String> GAME_CACHE = new ConcurrentHashMap<>();

    private static void registerGameEndpoints(HttpServer s) {
        seedGames();
        // 游戏网页和图标(静态资源，不是JSON)
        s.createContext("/static/game/", BackendServer::serveStatic);

        on("api/game/recommendIndex", r -> {
            org.json.JSONArray list = new org.json.JSONArray();
            synchronized (GAMES) {
                for (JSONObject game : GAMES.values()) {
                    if (GAME_RECOMMEND.contains(game.getInt("id"))) {
                        list.put(game);
                    }
                }
            }
            return ok(list);
        });
        // 新上线的游戏：id最大的4个
        on("api/game/topOnline", r -> {
            java.util.List<JSONObject> all = gameList(false);
            org.json.JSONArray list = new org.json.JSONArray();
            for (int i = all.size() - 1; i >= 0 && list.length() < 4; i--) {
                list.put(all.get(i));
            }
            return ok(list);
        });
        on("api/game/getList", r -> ok(gamePage(gameList(false), r.intParam("page", 1))));
        on("api/game/exceptRecommendIndex", r -> ok(gamePage(gameList(true), r.intParam("page", 1))));
        on("api/game/playGamePrepare", r -> {
            JSONObject game = game(r.intParam("gameId", 0));
            if (game == null) {
                return reply(400, "游戏不存在");
            }
            User user = r.user();
            JSONObject prepare = new JSONObject();
            prepare.put("url", game.getString("play_url"));
            prepare.put("isCollect", user != null && GAME_COLLECTS.contains(user.id + ":" + game.getInt("id")) ? 1 : 0);
            prepare.put("game", game);
            return ok(prepare);
        });
        on("api/game/gameStart", r -> {
            JSONObject game = game(r.intParam("gameId", 0));
            if (game == null) {
                return reply(400, "游戏不存在");
            }
            User user = r.user();
            long playId = NEXT_PLAY_ID.getAndIncrement();
            GAME_PLAYS.put(playId, new long[]{user == null ? 0 : user.id, game.getInt("id"), System.currentTimeMillis()});
            return ok(new JSONObject().put("playId", playId));
        });
        // 一局结束：游戏的玩过人数加一，登录用户记下当天玩的时长
        on("api/game/gameEnd", r -> {
            long[] play = GAME_PLAYS.get(r.longParam("playId", 0));
            if (play == null || play[1] != r.intParam("gameId", 0) || !GAME_PLAYS.remove(r.longParam("playId", 0), play)) {
                return reply(400, "本局不存在");
            }
            synchronized (GAMES) {
                JSONObject game = GAMES.get((int) play[1]);
                game.put("played_num", game.getInt("played_num") + 1);
            }
            if (play[0] > 0) {
                long seconds = (System.currentTimeMillis() - play[2]) / 1000;
                GAME_TIME.merge(play[0] + ":" + java.time.LocalDate.now(), seconds, Long::sum);
            }
            return ok(null);
        });
        on("api/game/addCollect", r -> collect(r, true));
        on("api/game/cancelCollect", r -> collect(r, false));
        on("api/game/getPlayGameRewardRule", r -> {
            org.json.JSONArray rules = new org.json.JSONArray();
            int[][] table = {{10, 10}, {30, 30}, {60, 60}};
            for (int[] rule : table) {
                rules.put(new JSONObject().put("time", rule[0]).put("gold", rule[1]));
            }
            return ok(rules);
        });
        on("api/game/todayPlayGameTimeTotal", r -> {
            User user = r.user();
            if (user == null) {
                return reply(CODE_TOKEN_INVALID, "请先登录");
            }
            return ok(GAME_TIME.getOrDefault(user.id + ":" + java.time.LocalDate.now(), 0L));
        });

        // SDK：accessToken 属于一个账号的一个游戏
        on("api/sdk/getAccessToken", r -> {
            JSONObject game = game(r.intParam("gameId", 0));
            User user = r.user();
            if (user == null) {
                // 没带token的是游客；带了无效token的要重新登录
                return r.param("token") == null ? reply(300, "请先登录") : reply(CODE_TOKEN_INVALID, "请先登录");
            }
            if (game == null) {
                return reply(400, "游戏不存在");
            }
            String accessToken = newToken();
            SDK_TOKENS.put(accessToken, new long[]{user.id, game.getInt("id")});
            return ok(accessToken);
        });
        on("api/sdk/getRankCount", r -> {
            long[] sdk = sdkToken(r);
            if (sdk == null) {
                return reply(401, "accessToken无效");
            }
            return ok(scores(sdk[1]).size());
        });
        on("api/sdk/getRankList", r -> {
            long[] sdk = sdkToken(r);
            if (sdk == null) {
                return reply(401, "accessToken无效");
            }
            java.util.List<Map.Entry<Long, Integer>> ranked = ranked(sdk[1], r.intParam("isDesc", 1) == 1);
            int offset = Math.max(0, r.intParam("offset", 0));
            int count = Math.max(0, r.intParam("everyPageNum", 10));
            org.json.JSONArray list = new org.json.JSONArray();
            for (int i = offset; i < ranked.size() && i < offset + count; i++) {
                Map.Entry<Long, Integer> e = ranked.get(i);
                User u = user(e.getKey());
                list.put(new JSONObject().put("rank", i + 1).put("uid", e.getKey())
                        .put("name", u == null ? "" : String.valueOf(u.fields.getOrDefault("nickname", "")))
                        .put("score", e.getValue()));
            }
            return ok(list);
        });
        on("api/sdk/getUserRank", r -> {
            long[] sdk = sdkToken(r);
            if (sdk == null) {
                return reply(401, "accessToken无效");
            }
            java.util.List<Map.Entry<Long, Integer>> ranked = ranked(sdk[1], r.intParam("isDesc", 1) == 1);
            JSONObject rank = new JSONObject().put("rank", 0).put("score", 0);
            for (int i = 0; i < ranked.size(); i++) {
                if (ranked.get(i).getKey() == sdk[0]) {
                    rank.put("rank", i + 1).put("score", ranked.get(i).getValue());
                }
            }
            return ok(rank);
        });
        // 排行榜上每人只留最高分
        on("api/sdk/setRankListScore", r -> {
            long[] sdk = sdkToken(r);
            if (sdk == null) {
                return reply(401, "accessToken无效");
            }
            int best = scores(sdk[1]).merge(sdk[0], r.intParam("score", 0), Math::max);
            return ok(best);
        });
        on("api/sdk/setCacheData", r -> {
            long[] sdk = sdkToken(r);
            if (sdk == null) {
                return reply(401, "accessToken无效");
            }
            if (r.param("dataKey") == null) {
                return reply(400, "dataKey不能为空");
            }
            GAME_CACHE.put(sdk[0] + ":" + sdk[1] + ":" + r.param("dataKey"), r.param("dataValue", ""));
            return ok(null);
        });
        on("api/sdk/getCacheData", r -> {
            long[] sdk = sdkToken(r);
            if (sdk == null) {
                return reply(401, "accessToken无效");
            }
            return ok(GAME_CACHE.getOrDefault(sdk[0] + ":" + sdk[1] + ":" + r.param("dataKey"), ""));
        });
    }

    /** 每次启动时的游戏目录：12个游戏，前3个为首页推荐，id为1的横屏 */
    private static void seedGames() {
        String[] names = {"消消乐", "跳一跳", "贪吃蛇", "俄罗斯方块", "五子棋", "飞机大战",
                "2048", "切水果", "打砖块", "连连看", "数独", "扫雷"};
        String[] colors = {"#FF7A45", "#36CFC9", "#597EF7", "#FFC53D", "#73D13D", "#F759AB"};
        synchronized (GAMES) {
            GAMES.clear();
            for (int i = 0; i < names.length; i++) {
                int id = i + 1;
                try {
                    JSONObject game = new JSONObject();
                    game.put("id", id);
                    game.put("screen", id == 1 ? 1 : 0);
                    game.put("name", names[i]);
                    game.put("small_img", Config.STATICRESOURCE_URL + "game/img/" + id + ".png");
                    game.put("list_img", Config.STATICRESOURCE_URL + "game/img/" + id + ".png");
                    game.put("index_reco_img", Config.STATICRESOURCE_URL + "game/img/" + id + ".png");
                    game.put("summary", names[i] + "，点开就能玩");
                    game.put("background_color", colors[i % colors.length]);
                    game.put("play_url", Config.STATICRESOURCE_URL + "game/play.html?gameId=" + id);
                    game.put("played_num", 100 * (names.length - i));
                    GAMES.put(id, game);
                } catch (Exception e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        GAME_RECOMMEND.clear();
        GAME_RECOMMEND.add(1);
        GAME_RECOMMEND.add(2);
        GAME_RECOMMEND.add(3);
        GAME_COLLECTS.clear();
        GAME_PLAYS.clear();
        GAME_TIME.clear();
        SDK_TOKENS.clear();
        GAME_SCORES.clear();
        GAME_CACHE.clear();
    }

    /** 游戏的一份拷贝，没有则为null */
    public static JSONObject game(int id) throws Exception {
        synchronized (GAMES) {
            JSONObject game = GAMES.get(id);
            return game == null ? null : new JSONObject(game.toString());
        }
    }

    private static java.util.List<JSONObject> gameList(boolean exceptRecommend) throws Exception {
        java.util.List<JSONObject> list = new java.util.ArrayList<>();
        synchronized (GAMES) {
            for (JSONObject game : GAMES.values()) {
                if (!exceptRecommend || !GAME_RECOMMEND.contains(game.getInt("id"))) {
                    list.add(new JSONObject(game.toString()));
                }
            }
        }
        return list;
    }

    /** 第page页(从1起)：{page, totalPage, list} */
    private static JSONObject gamePage(java.util.List<JSONObject> games, int page) throws Exception {
        int totalPage = Math.max(1, (games.size() + GAME_PAGE_SIZE - 1) / GAME_PAGE_SIZE);
        page = Math.max(1, page);
        org.json.JSONArray list = new org.json.JSONArray();
        for (int i = (page - 1) * GAME_PAGE_SIZE; i < games.size() && i < page * GAME_PAGE_SIZE; i++) {
            list.put(games.get(i));
        }
        return new JSONObject().put("page", page).put("totalPage", totalPage).put("list", list);
    }

    private static String collect(Request r, boolean add) throws Exception {
        User user = r.user();
        if (user == null) {
            return reply(CODE_TOKEN_INVALID, "请先登录");
        }
        JSONObject game = game(r.intParam("gameId", 0));
        if (game == null) {
            return reply(400, "游戏不存在");
        }
        String key = user.id + ":" + game.getInt("id");
        if (add) {
            GAME_COLLECTS.add(key);
        } else {
            GAME_COLLECTS.remove(key);
        }
        return ok(null);
    }

    /** 请求的accessToken属于请求的游戏时，返回{账号id, 游戏id} */
    private static long[] sdkToken(Request r) {
        String accessToken = r.param("accessToken");
        long[] sdk = accessToken == null ? null : SDK_TOKENS.get(accessToken);
        return sdk != null && sdk[1] == r.longParam("gameId", 0) ? sdk : null;
    }

    private static Map<Long, Integer> scores(long gameId) {
        return GAME_SCORES.computeIfAbsent(gameId, k -> new ConcurrentHashMap<>());
    }

    /** 排行：isDesc 分高的在前，否则分低的在前 */
    private static java.util.List<Map.Entry<Long, Integer>> ranked(long gameId, boolean isDesc) {
        java.util.List<Map.Entry<Long, Integer>> list = new java.util.ArrayList<>(scores(gameId).entrySet());
        list.sort((a, b) -> isDesc ? Integer.compare(b.getValue(), a.getValue()) : Integer.compare(a.getValue(), b.getValue()));
        return list;
    }

    /**
     * 不是JSON的地址：存下的文件(FILES)、游戏网页 static/game/play.html?gameId=N、游戏图标
     * static/game/img/N.png、商品图片 static/images/goods/N.png 和图片验证码 account/getRandomImage
     */
    private static void serveStatic(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> params = new HashMap<>();
        parseForm(exchange.getRequestURI().getRawQuery(), params);
        int status = 200;
        byte[] out;
        String type;
        try {
            byte[] stored = storedFile(path);
            if (stored != null) {
                out = stored;
                type = java.net.URLConnection.guessContentTypeFromName(path);
                type = type == null ? "application/octet-stream" : type;
            } else if (path.endsWith("/play.html")) {
                JSONObject game = game(Integer.parseInt(params.getOrDefault("gameId", "0")));
                if (game == null) {
                    throw new IllegalArgumentException("no game");
                }
                out = gamePageHtml(game).getBytes(StandardCharsets.UTF_8);
                type = "text/html; charset=utf-8";
            } else if (path.contains("/img/") && path.endsWith(".png")) {
                String name = path.substring(path.lastIndexOf('/') + 1);
                JSONObject game = game(Integer.parseInt(name.substring(0, name.length() - 4)));
                if (game == null) {
                    throw new IllegalArgumentException("no game");
                }
                out = png(96, 96, java.awt.Color.decode(game.getString("background_color")), "");
                type = "image/png";
            } else if (path.startsWith("/static/images/goods/") && path.endsWith(".png")) {
                String name = path.substring(path.lastIndexOf('/') + 1);
                long id = Long.parseLong(name.substring(0, name.length() - 4));
                if (id < 1 || id > GOODS.length) {
                    throw new IllegalArgumentException("no goods");
                }
                out = png(96, 96, java.awt.Color.getHSBColor(id / (float) GOODS.length, 0.4f, 0.95f), "");
                type = "image/png";
            } else if (path.equals("/account/getRandomImage")) {
                out = png(120, 48, new java.awt.Color(0xEEEEEE), LoginEndpoints.newCaptcha(params.getOrDefault("mobileOrEmail", "")));
                // PNG 的内容，类型却不写 image/png：LoginAuthCodeAct 读的是 URL.getContent() 的流，而宿主 JVM 把
                // image/* 交给 AWT(回的是 ImageProducer，不是流)；Android 上任何类型都回流
                type = "application/octet-stream";
            } else {
                throw new IllegalArgumentException("no file");
            }
        } catch (Exception e) {
            status = 404;
            out = "not found".getBytes(StandardCharsets.UTF_8);
            type = "text/plain; charset=utf-8";
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, out.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(out);
        }
    }

    /** 七段数字的各段 {x, y, 宽, 高}(一个数字 16x32)：上、右上、右下、下、左下、左上、中 */
    private static final int[][] SEGMENTS = {{0, 0, 16, 4}, {12, 0, 4, 16}, {12, 16, 4, 16}, {0, 28, 16, 4},
            {0, 16, 4, 16}, {0, 0, 4, 16}, {0, 14, 16, 4}};
    /** 数字 0-9 亮哪几段(第 i 位为 SEGMENTS[i]) */
    private static final int[] DIGIT_SEGMENTS = {0x3F, 0x06, 0x5B, 0x4F, 0x66, 0x6D, 0x7D, 0x07, 0x7F, 0x6F};

    /** 纯色的 PNG；digits 里的数字用深色块(七段)从左往右画上 */
    private static byte[] png(int width, int height, java.awt.Color color, String digits) throws IOException {
        java.awt.image.BufferedImage img = new java.awt.image.BufferedImage(width, height, java.awt.image.BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics2D g = img.createGraphics();
        g.setColor(color);
        g.fillRect(0, 0, width, height);
        g.setColor(java.awt.Color.DARK_GRAY);
        for (int i = 0; i < digits.length(); i++) {
            int on = DIGIT_SEGMENTS[digits.charAt(i) - '0'];
            for (int k = 0; k < SEGMENTS.length; k++) {
                if ((on & (1 << k)) != 0) {
                    g.fillRect(12 + i * 28 + SEGMENTS[k][0], 8 + SEGMENTS[k][1], SEGMENTS[k][2], SEGMENTS[k][3]);
                }
            }
        }
        g.dispose();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        javax.imageio.ImageIO.write(img, "png", png);
        return png.toByteArray();
    }

    /** 一个点击得分的小游戏；分数和最高分通过 window.GameSDK(游戏页的JS接口) 存到服务器 */
    private static String gamePageHtml(JSONObject game) throws Exception {
        String name = game.getString("name").replace("<", "&lt;");
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
                + "<meta name=\"viewport\" content=\"width=device-width,initial-scale=1\"><title>" + name + "</title></head>"
                + "<body style=\"font-family:sans-serif;text-align:center;background:" + game.getString("background_color") + "\">"
                + "<h2>" + name + "</h2><p>得分 <b id=\"score\">0</b></p><p>最高分 <span id=\"best\">-</span>　排名 <span id=\"rank\">-</span></p>"
                + "<button id=\"tap\" style=\"font-size:24px\">点我得分</button> <button id=\"end\">提交成绩</button>"
                + "<script>"
                + "var score=0,sdk=window.GameSDK;"
                + "document.getElementById('tap').onclick=function(){score++;document.getElementById('score').innerText=score;};"
                + "function onBest(r){if(r.code==200&&r.msg)document.getElementById('best').innerText=r.msg;}"
                + "function onRank(r){if(r.code==200)document.getElementById('rank').innerText=r.msg.rank||'-';}"
                + "function onScore(r){if(r.code==200){sdk.setCacheData('best',String(r.msg),'onSaved');sdk.getUserRank(1,'onRank');}}"
                + "function onSaved(r){sdk.getCacheData('best','onBest');}"
                + "document.getElementById('end').onclick=function(){if(sdk)sdk.setRankListScore(score,'onScore');score=0;};"
                + "if(sdk){sdk.getCacheData('best','onBest');sdk.getUserRank(1,'onRank');}"
                + "</script></body></html>";
    }

    // ---- 自有IM：单聊消息、文件上传、历史、删除、撤回、聊天背景、个人资料 ----

    /** 撤回的时限 */
    public static final long IM_RECALL_LIMIT = 2 * 60 * 1000L;

    /** 所有单聊消息，按 id 递增；每条记着两个账号(sAid/rAid)、服务器 id 和时间 */
    private static final java.util.List<JSONObject> IM_MESSAGES = new java.util.concurrent.CopyOnWriteArrayList<>();
    /** 每个账号自己删掉(只对自己不可见)的消息 id */
    private static final Map<Long, java.util.Set<Long>> IM_DELETED = new ConcurrentHashMap<>();
    private static final AtomicLong NEXT_CHAT_ID = new AtomicLong(1);
    /** 上传的文件(头像、IM 的图片和语音)：地址的路径 → 内容，serveStatic 在这个路径上答出内容 */
    private static final Map<String, byte[]> FILES = new ConcurrentHashMap<>();

    /** 测试用：两人之间(按时间)的消息，不含撤回的 */
    public static java.util.List<JSONObject> imMessagesBetween(long a, long b) {
        java.util.List<JSONObject> list = new java.util.ArrayList<>();
        for (JSONObject m : IM_MESSAGES) {
            long s = m.optLong("sAid"), r = m.optLong("rAid");
            if (m.optInt("recalled") == 0 && ((s == a && r == b) || (s == b && r == a))) {
                list.add(m);
            }
        }
        return list;
    }

    /** 以 from 的身份给 to 发一条文字(测试里"对方发来的消息") */
    public static JSONObject sendImAs(User from, User to, String content) throws Exception {
        return storeIm(from, to, 0, content, "", "", 0, null);
    }

    /** 测试用：取出已注册的接口(换成出错的之后再放回去) */
    public static Handler handler(String path) {
        return HANDLERS.get(trim(path));
    }

    public static byte[] imFile(String path) {
        return FILES.get(path);
    }

    /** 存下的文件；图片地址的尺寸码 _N.(ImageUrlUtil.parsePhotoThumbnailPic 按要的宽度改写)不论是几，都是同一张 */
    private static byte[] storedFile(String path) {
        if (FILES.containsKey(path)) {
            return FILES.get(path);
        }
        String sizeless = path.replaceFirst("_\\d\\.", "_.");
        for (Map.Entry<String, byte[]> e : FILES.entrySet()) {
            if (e.getKey().replaceFirst("_\\d\\.", "_.").equals(sizeless)) {
                return e.getValue();
            }
        }
        return null;
    }

    /** 存下一个文件，之后在这个地址路径上答出它 */
    public static void putFile(String path, byte[] data) {
        FILES.put(path, data);
    }

    private static JSONObject storeIm(User from, User to, int fileType, String content, String filePath,
                                      String fileImagePath, long fileTime, String ext) throws Exception {
        JSONObject m = new JSONObject();
        m.put("id", NEXT_CHAT_ID.getAndIncrement());
        m.put("sAid", from.id);
        m.put("rAid", to.id);
        m.put("homeId", 0);
        m.put("fileType", fileType);
        m.put("msg", content);
        m.put("content", content);
        m.put("filePath", filePath);
        m.put("fileImagePath", fileImagePath);
        m.put("fileTime", fileTime);
        m.put("createTime", System.currentTimeMillis());
        m.put("status", 1);
        if (ext != null && !ext.isEmpty()) {
            m.put("ext", ext);
        }
        // 名片(6)：app 不带 ext，由内容里的账号 id 给出收方解析的 extJson.friendProfileSimple
        User card = fileType == 6 ? USERS.get(Long.parseLong(content.trim())) : null;
        if (card != null) {
            m.put("extJson", new JSONObject().put("friendProfileSimple", profileSimple(card)));
        }
        IM_MESSAGES.add(m);
        return m;
    }

    private static JSONObject profileSimple(User u) throws Exception {
        JSONObject p = new JSONObject();
        p.put("aid", u.id);
        p.put("name", String.valueOf(u.fields.getOrDefault("nickname", u.fields.getOrDefault("name", ""))));
        p.put("logo", String.valueOf(u.fields.getOrDefault("avatar", "")));
        Object sex = u.fields.get("sex");
        p.put("gender", sex instanceof Number ? ((Number) sex).intValue() : 0);
        return p;
    }

    /** IM 接口的应答：{code, ok, msg} 加上 extra 里的键 */
    private static String imReply(int code, String msg, JSONObject extra) throws Exception {
        JSONObject json = extra == null ? new JSONObject() : extra;
        json.put("code", code);
        json.put("ok", code == CODE_OK);
        json.put("msg", msg);
        return json.toString();
    }

    private static void registerOwnImEndpoints() {
        IM_MESSAGES.clear();
        IM_DELETED.clear();
        FILES.clear();
        // 发消息：单聊 receiverAccountId>0, homeId=0
        on("message/sendIm", self((r, me) -> {
            User to = USERS.get(r.longParam("receiverAccountId", 0));
            if (r.longParam("homeId", 0) > 0 || to == null) {
                return imReply(4004, "对方不存在", null);
            }
            int fileType = r.intParam("fileType", 0);
            String content = r.param("content", "");
            String filePath = r.param("filePath", "");
            if (fileType == 0 && content.trim().isEmpty()) {
                return imReply(4000, "消息内容为空", null);
            }
            // 带文件的类型(图片1、动图2、语音3、视频5)要有文件路径；名片6等只带 ext
            if ((fileType == 1 || fileType == 2 || fileType == 3 || fileType == 5) && filePath.isEmpty()) {
                return imReply(4000, "文件路径为空", null);
            }
            JSONObject m = storeIm(me, to, fileType, content, filePath, r.param("fileImagePath", ""),
                    r.longParam("fileTime", 0), r.param("ext", ""));
            JSONObject extra = new JSONObject();
            extra.put("chatId", m.getLong("id"));
            extra.put("createTime", m.getLong("createTime"));
            extra.put("data", new JSONObject(m.toString()));
            return imReply(CODE_OK, "", extra);
        }));
        // 上传文件：登录凭证在地址的 apiCode 上(ImageUrlUtil.uploadFile 的地址带的是 token)，回 filePath
        on("file/upload", r -> {
            User me = userByToken(r.param("apiCode", r.param("token")));
            if (me == null) {
                return imReply(CODE_TOKEN_INVALID, "token invalid", null);
            }
            if (r.files.isEmpty()) {
                return imReply(4000, "没有文件", null);
            }
            Upload file = r.files.values().iterator().next();
            if (file.data == null || file.data.length == 0) {
                return imReply(4000, "文件为空", null);
            }
            String name = file.fileName == null ? "file" : file.fileName.replaceAll("[^A-Za-z0-9._-]", "_");
            String path = "/upload/im/" + r.param("uploadType", "1") + "/" + me.id + "_" + System.nanoTime() + "_" + name;
            FILES.put(path, file.data);
            JSONObject extra = new JSONObject();
            extra.put("filePath", path);
            return imReply(CODE_OK, "", extra);
        });
        // 单聊历史：lastChatId=0 为最新的一页；否则 app 传的是它最早一条消息的时间，回更早的。按从新到旧，最多 num 条
        on("message/getChatList", self((r, me) -> {
            long toAid = r.longParam("toAid", 0);
            long lastChatId = r.longParam("lastChatId", 0);
            int num = Math.max(1, r.intParam("num", 50));
            java.util.Set<Long> deleted = IM_DELETED.getOrDefault(me.id, java.util.Collections.emptySet());
            java.util.List<JSONObject> all = imMessagesBetween(me.id, toAid);
            org.json.JSONArray list = new org.json.JSONArray();
            boolean friends = friendsOf(me).contains(USERS.get(toAid));
            for (int i = all.size() - 1; i >= 0 && list.length() < num; i--) {
                JSONObject m = all.get(i);
                long id = m.getLong("id");
                if (deleted.contains(id) || (lastChatId > 0 && m.getLong("createTime") >= lastChatId)) {
                    continue;
                }
                JSONObject item = new JSONObject(m.toString());
                User sender = USERS.get(m.getLong("sAid"));
                if (sender != null) {
                    item.put("sProfileSimple", profileSimple(sender));
                }
                item.put("showFlag", friends || sender == me ? 1 : 0);
                list.put(item);
            }
            JSONObject data = new JSONObject();
            data.put("list", list);
            JSONObject extra = new JSONObject();
            extra.put("data", data);
            return imReply(CODE_OK, "", extra);
        }));
        // 删除(只对自己)：chatId 为逗号分隔的 id
        on("message/markDeleteIm", self((r, me) -> {
            java.util.Set<Long> deleted = IM_DELETED.computeIfAbsent(me.id, k -> java.util.concurrent.ConcurrentHashMap.newKeySet());
            for (String id : r.param("chatId", "").split(",")) {
                if (!id.trim().isEmpty()) {
                    deleted.add(Long.parseLong(id.trim()));
                }
            }
            return imReply(CODE_OK, "", null);
        }));
        // 撤回：只能撤回自己发的、2分钟以内的
        on("message/revocationIm", self((r, me) -> {
            long chatId = r.longParam("chatId", 0);
            for (JSONObject m : IM_MESSAGES) {
                if (m.getLong("id") == chatId && m.optInt("recalled") == 0) {
                    if (m.getLong("sAid") != me.id) {
                        return imReply(4003, "只能撤回自己发的消息", null);
                    }
                    if (System.currentTimeMillis() - m.getLong("createTime") > IM_RECALL_LIMIT) {
                        return imReply(4005, "发送时间超过2分钟的消息，不能被撤回", null);
                    }
                    m.put("recalled", 1);
                    return imReply(CODE_OK, "", null);
                }
            }
            return imReply(4004, "消息不存在", null);
        }));
        // 聊天背景：没有设置过，filePath 为空
        on("message/getChatBackground", self((r, me) -> {
            JSONObject extra = new JSONObject();
            extra.put("filePath", "");
            return imReply(CODE_OK, "", extra);
        }));
        // 个人资料
        on("account/getMobilePerson", self((r, me) -> {
            User other = USERS.get(r.longParam("showAccountId", 0));
            if (other == null) {
                return imReply(4004, "用户不存在", null);
            }
            JSONObject extra = new JSONObject();
            extra.put("aid", other.id);
            extra.put("authFlag", 0);
            extra.put("data", contactJson(me, other));
            return imReply(CODE_OK, "", extra);
        }));
    }

    // ---- 自定义表情(message/*UserDefinedFace)与群管理(room/change*Flag, room/addAdmin, deleteAdmin) ----
    // 这些旧接口的应答是 {ok, msg, data}：ok 为 true 即成功，否则 msg 是给用户看的原因

    /** 每个账号的自定义表情，按添加先后 */
    private static final Map<Long, java.util.List<JSONObject>> FACES = new ConcurrentHashMap<>();
    private static final AtomicLong NEXT_FACE_ID = new AtomicLong(1);
    /** 群：id → 群 */
    private static final Map<Long, Room> ROOMS = new ConcurrentHashMap<>();
    private static final AtomicLong NEXT_ROOM_ID = new AtomicLong(50001);

    /** 内存里的一个群：成员的管理标志 2 群主，1 管理员，0 普通成员；各开关 1 允许/需审核等，见 GroupSettingTypeInfo */
    public static class Room {
        public final long id;
        public final String name;
        public final Map<Long, Integer> members = new ConcurrentHashMap<>();
        public volatile int joinFlag = 1;
        public volatile int inviteFlag = 1;
        public volatile int tempChatFlag = 1;
        public volatile int autoApplyInviteFlag = 1;

        Room(long id, String name) {
            this.id = id;
            this.name = name;
        }

        public int adminFlag(long accountId) {
            Integer flag = members.get(accountId);
            return flag == null ? -1 : flag;
        }
    }

    /** 新建一个群，owner 为群主，其余为普通成员 */
    public static Room createRoom(String name, long ownerId, long... memberIds) {
        Room room = new Room(NEXT_ROOM_ID.getAndIncrement(), name);
        room.members.put(ownerId, 2);
        for (long id : memberIds) {
            room.members.putIfAbsent(id, 0);
        }
        ROOMS.put(room.id, room);
        return room;
    }

    public static Room room(long id) {
        return ROOMS.get(id);
    }

    /** 某账号的自定义表情(只读副本) */
    public static java.util.List<JSONObject> facesOf(long userId) {
        return new java.util.ArrayList<>(FACES.getOrDefault(userId, new java.util.ArrayList<JSONObject>()));
    }

    private static String okData(Object data) {
        try {
            JSONObject json = new JSONObject();
            json.put("ok", true);
            json.put("msg", "");
            json.put("data", data == null ? new JSONObject() : data);
            return json.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String refuse(String msg) {
        try {
            return new JSONObject().put("ok", false).put("msg", msg).toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** picjar：MediaResource 的 JSON 数组；不是数组时为 null */
    private static org.json.JSONArray picjar(Request r) {
        try {
            return new org.json.JSONArray(r.param("picjar", ""));
        } catch (Exception e) {
            return null;
        }
    }

    private static JSONObject roomJson(Room room) throws Exception {
        JSONObject json = new JSONObject();
        json.put("id", room.id);
        json.put("name", room.name);
        json.put("joinFlag", room.joinFlag);
        json.put("inviteFlag", room.inviteFlag);
        json.put("tempChatFlag", room.tempChatFlag);
        json.put("autoApplyInviteFlag", room.autoApplyInviteFlag);
        return json;
    }

    /** 改群开关：群要存在，操作者要是群主或管理员，flag 要在 1..max 之间 */
    private static String changeRoomFlag(Request r, int max, java.util.function.BiConsumer<Room, Integer> set) throws Exception {
        User user = r.user();
        if (user == null) {
            return refuse("请先登录");
        }
        Room room = ROOMS.get(r.longParam("roomId", 0));
        if (room == null) {
            return refuse("该群不存在");
        }
        if (room.adminFlag(user.id) < 1) {
            return refuse("没有管理群的权限");
        }
        int flag = r.intParam("flag", 0);
        if (flag < 1 || flag > max) {
            return refuse("参数错误");
        }
        set.accept(room, flag);
        return okData(roomJson(room));
    }

    /** 设/撤管理员：群要存在，操作者要是群主 */
    private static Room ownedRoom(Request r, User user) {
        Room room = ROOMS.get(r.longParam("roomId", 0));
        return room != null && room.adminFlag(user.id) == 2 ? room : null;
    }

    private static void registerPickersEndpoints() {
        FACES.clear();
        ROOMS.clear();
        on("message/getUserDefinedFace", r -> {
            User user = r.user();
            if (user == null) {
                return refuse("请先登录");
            }
            org.json.JSONArray list = new org.json.JSONArray();
            for (JSONObject face : facesOf(user.id)) {
                list.put(face);
            }
            return okData(new JSONObject().put("list", list));
        });
        on("message/addUserDefinedFace", r -> {
            User user = r.user();
            if (user == null) {
                return refuse("请先登录");
            }
            org.json.JSONArray pics = picjar(r);
            if (pics == null || pics.length() == 0) {
                return refuse("没有要添加的表情");
            }
            java.util.List<JSONObject> faces = FACES.computeIfAbsent(user.id, k -> new java.util.concurrent.CopyOnWriteArrayList<>());
            for (int i = 0; i < pics.length(); i++) {
                JSONObject pic = pics.optJSONObject(i);
                if (pic == null || pic.optString("filePath").isEmpty()) {
                    continue;
                }
                JSONObject face = new JSONObject(pic.toString());
                face.put("id", NEXT_FACE_ID.getAndIncrement());
                faces.add(face);
            }
            return okData(null);
        });
        on("message/removeUserDefinedFace", r -> {
            User user = r.user();
            if (user == null) {
                return refuse("请先登录");
            }
            org.json.JSONArray pics = picjar(r);
            if (pics == null || pics.length() == 0) {
                return refuse("没有要删除的表情");
            }
            java.util.Set<String> paths = new java.util.HashSet<>();
            for (int i = 0; i < pics.length(); i++) {
                JSONObject pic = pics.optJSONObject(i);
                if (pic != null) {
                    paths.add(pic.optString("filePath"));
                }
            }
            java.util.List<JSONObject> faces = FACES.get(user.id);
            if (faces != null) {
                faces.removeIf(face -> paths.contains(face.optString("filePath")));
            }
            return okData(null);
        });
        on("room/changeJoinFlag", r -> changeRoomFlag(r, 3, (room, flag) -> room.joinFlag = flag));
        on("room/changeInviteFlag", r -> changeRoomFlag(r, 2, (room, flag) -> room.inviteFlag = flag));
        on("room/changeTempChatFlag", r -> changeRoomFlag(r, 2, (room, flag) -> room.tempChatFlag = flag));
        on("room/changeAutoApplyInviteFlag", r -> changeRoomFlag(r, 2, (room, flag) -> room.autoApplyInviteFlag = flag));
        on("room/addAdmin", r -> {
            User user = r.user();
            if (user == null) {
                return refuse("请先登录");
            }
            if (ROOMS.get(r.longParam("roomId", 0)) == null) {
                return refuse("该群不存在");
            }
            Room room = ownedRoom(r, user);
            if (room == null) {
                return refuse("只有群主可以设置管理员");
            }
            java.util.List<Long> ids = new java.util.ArrayList<>();
            for (String part : r.param("personId", "").split(",")) {
                long id;
                try {
                    id = Long.parseLong(part.trim());
                } catch (NumberFormatException e) {
                    return refuse("参数错误");
                }
                if (room.adminFlag(id) < 0) {
                    return refuse("该成员不在群中");
                }
                ids.add(id);
            }
            for (long id : ids) {
                if (room.adminFlag(id) == 0) {
                    room.members.put(id, 1);
                }
            }
            return okData(roomJson(room));
        });
        on("room/deleteAdmin", r -> {
            User user = r.user();
            if (user == null) {
                return refuse("请先登录");
            }
            if (ROOMS.get(r.longParam("roomId", 0)) == null) {
                return refuse("该群不存在");
            }
            Room room = ownedRoom(r, user);
            if (room == null) {
                return refuse("只有群主可以撤销管理员");
            }
            long id = r.longParam("personId", 0);
            if (room.adminFlag(id) != 1) {
                return refuse("该成员不是管理员");
            }
            room.members.put(id, 0);
            return okData(roomJson(room));
        });
    }

    // ---- TIM：IM 消息发出后 app 报给服务器的通知 ----

    private static final Map<Long, java.util.List<JSONObject>> IM_NOTICES = new ConcurrentHashMap<>();

    /** 发给 uid 的通知(imMsg/receive)，先到的在前 */
    public static java.util.List<JSONObject> imNotices(long uid) {
        return IM_NOTICES.getOrDefault(uid, java.util.Collections.emptyList());
    }

    private static void registerTimEndpoints() {
        IM_NOTICES.clear();
        // 通知对方有新消息：toUid, type(1 单聊), title("某某对你说："), content(文字或"[图片]"等)
        on("api/imMsg/receive/", pair((r, me, other) -> {
            JSONObject notice = new JSONObject();
            notice.put("fromUid", me.id);
            notice.put("type", r.intParam("type", 1));
            notice.put("title", r.param("title", ""));
            notice.put("content", r.param("content", ""));
            IM_NOTICES.computeIfAbsent(other.id, k -> new java.util.concurrent.CopyOnWriteArrayList<>()).add(notice);
            return ok("");
        }));
        // 聊天输入栏的游戏邀请面板：可邀请好友一起玩的游戏(目录中的全部游戏)
        on("api/game/getImGameInvite/", r -> {
            org.json.JSONArray list = new org.json.JSONArray();
            synchronized (GAMES) {
                for (JSONObject game : GAMES.values()) {
                    list.put(game);
                }
            }
            return ok(list);
        });
    }
}
