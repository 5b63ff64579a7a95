package com.lanterel.instantgame.core_user;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.widget.TextView;

import basic.common.model.CloudContact;
import basic.common.widget.application.LXApplication;

import com.lanterel.instantgame.config.Config;
import com.lanterel.instantgame.login.LoginTestSupport;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import backend.BackendServer;

/**
 * LoginTestSupport's backend and screens; "me" (小明) is logged in with its profile cached, "other"
 * (小红) and "third" (阿强) exist.
 */
public abstract class UserTestSupport extends LoginTestSupport {

    protected BackendServer.User me;
    protected BackendServer.User other;
    protected BackendServer.User third;

    @Before
    public void createUsersAndLogIn() throws Exception {
        me = user("小明", 1);
        other = user("小红", 2);
        third = user("阿强", 1);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        // the state right after a login: the token and the account's profile are cached
        LXApplication.getInstance().updateToken(me.token);
        LXApplication.getInstance().updateCloudContact(new CloudContact(me.toJson()));
    }

    @After
    public void forgetProfile() {
        LXApplication.getInstance().updateCloudContact(null);
    }

    private static BackendServer.User user(String name, int sex) {
        BackendServer.User u = BackendServer.createUser();
        u.fields.put("nickname", name);
        u.fields.put("sex", sex);
        return u;
    }

    protected static void logoutLocally() {
        LXApplication.getInstance().updateToken("");
        LXApplication.getInstance().updateCloudContact(null);
    }

    /** A form POST to the backend as the given user; returns the reply's msg. */
    protected static Object api(String path, BackendServer.User as, Object... keyValues) throws Exception {
        StringBuilder form = new StringBuilder("token=" + as.token);
        for (int i = 0; i + 1 < keyValues.length; i += 2) {
            form.append('&').append(keyValues[i]).append('=')
                    .append(URLEncoder.encode(String.valueOf(keyValues[i + 1]), "UTF-8"));
        }
        HttpURLConnection c = (HttpURLConnection) new URL(Config.BASE_URL + path).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = c.getOutputStream()) {
            out.write(form.toString().getBytes(StandardCharsets.UTF_8));
        }
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        try (InputStream in = c.getInputStream()) {
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) > 0) {
                body.write(buf, 0, n);
            }
        }
        JSONObject reply = new JSONObject(body.toString("UTF-8"));
        if (reply.optInt("code") != 200) {
            throw new AssertionError(path + " -> " + reply);
        }
        return reply.opt("msg");
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
