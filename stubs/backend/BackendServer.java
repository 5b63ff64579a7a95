// Replacement for the app's own backend server, which is not available here: a small HTTP server
// on loopback (JDK com.sun.net.httpserver) holding its state in memory. It answers form POSTs (and
// GETs) in the {code, msg} shape the app reads; code 200 means ok. Endpoints are registered by path
// with on(path, handler); later issues add the endpoints their jobs call. Multipart uploads come to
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
        s.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "backend");
            t.setDaemon(true);
            return t;
        }));
        s.start();
        server = s;
        registerWalletEndpoints();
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
        // 账号资料带着金币兑人民币的比例(CloudContact 读 exchangeRate)
        user.fields.put("exchangeRate", EXCHANGE_RATE);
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
}
