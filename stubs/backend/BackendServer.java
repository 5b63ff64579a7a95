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
        registerPickersEndpoints();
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
}
