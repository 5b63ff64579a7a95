// Part of the replacement for the app's own backend server (see BackendServer): the static H5 pages
// that StaticResourceUrl names (invite, agreement, withdrawal rules and help, copyright), in their
// plainest working form.
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public class StaticPages {

    private static final Map<String, String[]> PAGES = new HashMap<>();

    static {
        PAGES.put("invite.html", new String[]{"邀请好友", "邀请好友注册，填写你的邀请码，双方都能获得金币。"});
        PAGES.put("inviteLanding.html", new String[]{"接受邀请", "下载并注册，填写好友的邀请码即可领取金币。"});
        PAGES.put("userPro.htm", new String[]{"用户协议", "使用本应用即表示你同意本用户协议。"});
        PAGES.put("cashWithdrawalPro.html", new String[]{"提现说明", "10000金币可兑换1元；1元提现每个账号限一次，每天最多提现100元。"});
        PAGES.put("cashWithdrawalHelp.html", new String[]{"帮助与反馈", "提现一般在1至3个工作日内到账。如有问题请在意见反馈中留言。"});
        PAGES.put("copyright.htm", new String[]{"版权说明", "本应用中的游戏版权归其权利人所有。"});
    }

    static void register(HttpServer server) {
        server.createContext("/static/frondend/FunGameInvite/", StaticPages::serve);
    }

    private static void serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String[] page = PAGES.get(path.substring(path.lastIndexOf('/') + 1));
        int status = page == null ? 404 : 200;
        String body;
        if (page == null) {
            body = "not found";
        } else {
            StringBuilder html = new StringBuilder("<html><head><meta charset=\"utf-8\"><title>")
                    .append(page[0]).append("</title></head><body><h3>").append(page[0])
                    .append("</h3><p>").append(page[1]).append("</p>");
            BackendServer.User user = BackendServer.userByToken(token(exchange.getRequestURI().getRawQuery()));
            if (path.endsWith("/invite.html") && user != null) {
                html.append("<p>我的邀请码：<b id=\"code\">").append(BackendServer.inviteCode(user)).append("</b></p>");
            }
            body = html.append("</body></html>").toString();
        }
        byte[] out = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", page == null ? "text/plain; charset=utf-8" : "text/html; charset=utf-8");
        exchange.sendResponseHeaders(status, out.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(out);
        }
    }

    private static String token(String query) throws IOException {
        if (query != null) {
            for (String pair : query.split("&")) {
                if (pair.startsWith("token=")) {
                    return URLDecoder.decode(pair.substring("token=".length()), "UTF-8");
                }
            }
        }
        return "";
    }
}
