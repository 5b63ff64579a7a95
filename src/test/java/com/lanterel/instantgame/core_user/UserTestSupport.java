package com.lanterel.instantgame.core_user;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import basic.common.model.CloudContact;
import basic.common.widget.application.LXApplication;

import com.lanterel.instantgame.config.Config;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import backend.BackendServer;

/**
 * The backend replacement runs for each test with fresh state; "me" (小明) is logged in, "other"
 * (小红) and "third" (阿强) exist. Screens opened here are destroyed afterwards (EventBus).
 */
public abstract class UserTestSupport {

    protected BackendServer.User me;
    protected BackendServer.User other;
    protected BackendServer.User third;
    private final List<ActivityController<?>> controllers = new ArrayList<>();

    @Before
    public void startBackend() throws Exception {
        BackendServer.stop();
        BackendServer.start();
        me = user("小明", 1);
        other = user("小红", 2);
        third = user("阿强", 1);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA, Manifest.permission.READ_CONTACTS);
        loginAs(me);
    }

    @After
    public void stopBackend() {
        for (int i = controllers.size() - 1; i >= 0; i--) {
            try {
                controllers.get(i).pause().stop().destroy();
            } catch (Exception ignored) {
            }
        }
        LXApplication.getInstance().updateCloudContact(null);
        BackendServer.stop();
    }

    private static BackendServer.User user(String name, int sex) {
        BackendServer.User u = BackendServer.createUser();
        u.fields.put("nickname", name);
        u.fields.put("sex", sex);
        return u;
    }

    /** The state right after a login: the token and the account's profile are cached. */
    protected static void loginAs(BackendServer.User u) throws Exception {
        LXApplication.getInstance().updateToken(u.token);
        LXApplication.getInstance().updateCloudContact(new CloudContact(u.toJson()));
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

    protected <T extends Activity> T open(Class<T> type, Intent intent) {
        ActivityController<T> c = Robolectric.buildActivity(type, intent).setup();
        controllers.add(c);
        return c.get();
    }

    protected <T extends Activity> T open(Class<T> type) {
        return open(type, new Intent(RuntimeEnvironment.getApplication(), type));
    }

    /** Opens the screen that the given activity started last, checking its class. */
    protected <T extends Activity> T openNext(Activity from, Class<T> type) {
        Intent next = shadowOf(from).getNextStartedActivity();
        if (next == null || !type.getName().equals(next.getComponent().getClassName())) {
            throw new AssertionError("expected " + type.getSimpleName() + " to be started, got " + next);
        }
        return open(type, next);
    }

    /** Network replies arrive on the main looper: run it until the condition holds. */
    protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 400; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("condition not reached");
    }

    protected static void waitForToast(String text) throws InterruptedException {
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Clicks the first visible view under root whose text is exactly text (topbar buttons have no ids). */
    protected static void clickText(View root, String text) {
        View v = findText(root, text);
        if (v == null) {
            throw new AssertionError("no view with text " + text);
        }
        v.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static View findText(View v, String text) {
        if (v instanceof TextView && v.getVisibility() == View.VISIBLE
                && text.equals(((TextView) v).getText().toString())) {
            return v;
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                View found = findText(g.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
