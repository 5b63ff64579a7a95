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
        registerGameEndpoints(s);
        s.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "backend");
            t.setDaemon(true);
            return t;
        }));
        s.start();
        server = s;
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

    // ---- 游戏(issue 9)：游戏目录、收藏、每局的开始和结束、玩游戏时长，以及游戏网页的SDK(排行榜、存档) ----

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
        s.createContext("/static/game/", BackendServer::serveGameStatic);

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
                        .put("name", u == null ? "" : String.valueOf(u.fields.getOrDefault("name", "")))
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

    /** 游戏网页 static/game/play.html?gameId=N 和图标 static/game/img/N.png */
    private static void serveGameStatic(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> params = new HashMap<>();
        parseForm(exchange.getRequestURI().getRawQuery(), params);
        int status = 200;
        byte[] out;
        String type;
        try {
            if (path.endsWith("/play.html")) {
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
                java.awt.image.BufferedImage img = new java.awt.image.BufferedImage(96, 96, java.awt.image.BufferedImage.TYPE_INT_RGB);
                java.awt.Graphics2D g = img.createGraphics();
                g.setColor(java.awt.Color.decode(game.getString("background_color")));
                g.fillRect(0, 0, 96, 96);
                g.dispose();
                ByteArrayOutputStream png = new ByteArrayOutputStream();
                javax.imageio.ImageIO.write(img, "png", png);
                out = png.toByteArray();
                type = "image/png";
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
}
