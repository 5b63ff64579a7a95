/*
 * Shared base for the login tests: JUnit runs startBackend before and stopBackend after every
 * test, giving a freshly started backend, a guest app and granted runtime permissions. Screens are
 * opened through open, which records each controller so teardown can destroy them newest first,
 * and openNext follows the intent a screen started. Because replies are delivered on the main
 * looper, the waitFor family idles that looper and polls a condition, and the other helpers find
 * views by text, call the backend over HTTP and read values such as SMS codes out of the backend's
 * state.
 */
package com.lanterel.instantgame.login;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import basic.common.login.AccountSwitcher;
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
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import backend.BackendServer;

/**
 * The backend replacement runs for each test (fresh state); the app starts as a guest. Screens
 * opened here are destroyed afterwards so they leave EventBus.
 */
public abstract class LoginTestSupport {

    /**
     * Every controller opened by open, in opening order; only stopBackend reads it.
     */
    private final List<ActivityController<?>> controllers = new ArrayList<>();

    @Before
    public void startBackend() throws Exception {
        // Stopping first clears a server left over from an earlier test, so each test sees empty
        // backend state.
        BackendServer.stop();
        BackendServer.start();
        // Clearing the account makes every test start as a guest, whatever the previous test
        // logged in.
        AccountSwitcher.clearAccount();
        // Granted up front so screens that check these permissions go on without asking for them.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO);
    }

    @After
    public void stopBackend() {
        // Destroys in reverse order, newest screen first; each failure is swallowed so one broken
        // screen neither stops the rest nor skips stopping the backend.
        for (int i = controllers.size() - 1; i >= 0; i--) {
            try {
                controllers.get(i).pause().stop().destroy();
            } catch (Exception ignored) {
            }
        }
        BackendServer.stop();
    }

    protected <T extends Activity> T open(Class<T> type, Intent intent) {
        // setup() takes the activity through create, start, resume and visible, so the returned
        // screen is showing and its views can be clicked.
        ActivityController<T> c = Robolectric.buildActivity(type, intent).setup();
        controllers.add(c);
        return c.get();
    }

    protected <T extends Activity> T open(Class<T> type) {
        // The default intent names only the class and carries no extras.
        return open(type, new Intent(RuntimeEnvironment.getApplication(), type));
    }

    /** Opens the screen that the given activity started last, checking its class. */
    protected <T extends Activity> T openNext(Activity from, Class<T> type) {
        // getNextStartedActivity removes the intent from the queue, so each started screen can be
        // followed once; a null or differently named intent fails with what was found.
        Intent next = shadowOf(from).getNextStartedActivity();
        if (next == null || !type.getName().equals(next.getComponent().getClassName())) {
            throw new AssertionError("expected " + type.getSimpleName() + " to be started, got " + next);
        }
        return open(type, next);
    }

    /** Network replies arrive on the main looper: run it until the condition holds. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // At most 1000 rounds of idle, check and a 20 ms sleep, so roughly 20 seconds of real time
        // before giving up; a condition that already holds returns after the first idle.
        for (int i = 0; i < 1000; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            // The sleep gives background threads, such as network calls, time to post their
            // results to the looper.
            Thread.sleep(20);
        }
        throw new AssertionError("condition not reached");
    }

    /**
     * As waitFor, but the main looper's clock moves on 20 ms before each check, so delayed posts and
     * timers (animations, count-downs, merged re-queries) run as time passes.
     */
    public static void waitForTicking(BooleanSupplier condition) throws InterruptedException {
        // Each round moves the looper clock 20 ms on top of waitFor's own idle, so 50 rounds
        // advance one second of virtual time.
        waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            return condition.getAsBoolean();
        });
    }

    protected static void waitForToast(String text) throws InterruptedException {
        // Compares against the latest toast only; tests call ShadowToast.reset between waits for
        // the same text, otherwise the earlier toast would satisfy this at once.
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** The state right after a login: the app holds the account's token and has fetched its profile. */
    protected static void loginAs(backend.BackendServer.User user) throws InterruptedException {
        // The token is stored before the profile is fetched, and the wait ends only when the app's
        // account id equals this user's id, not merely any logged-in id.
        LXApplication.getInstance().updateToken(user.token);
        AccountSwitcher.updateMyProfile();
        waitFor(() -> LXApplication.getInstance().getAccountId() == user.id);
    }

    protected static boolean loggedIn() {
        // A guest has an id of zero or less, so any positive id counts as logged in.
        return LXApplication.getInstance().getAccountId() > 0;
    }

    /** A form POST to the backend as the given user; returns the reply's msg. */
    protected static Object api(String path, BackendServer.User as, Object... keyValues) throws Exception {
        // The token always goes first; the rest are taken as key, value pairs with values
        // URL-encoded and keys appended as given. An odd trailing key is dropped: with three
        // arguments the loop runs only for i = 0.
        StringBuilder form = new StringBuilder("token=" + as.token);
        for (int i = 0; i + 1 < keyValues.length; i += 2) {
            form.append('&').append(keyValues[i]).append('=')
                    .append(URLEncoder.encode(String.valueOf(keyValues[i + 1]), "UTF-8"));
        }
        // The address is Config.BASE_URL plus path, so the test reaches the same server the app
        // uses.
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
            // read returns -1 at the end of the stream and never 0 with this 4096-byte buffer, so
            // the loop stops only at the end.
            while ((n = in.read(buf)) > 0) {
                body.write(buf, 0, n);
            }
        }
        JSONObject reply = new JSONObject(body.toString("UTF-8"));
        // Any reply whose code is not 200, including one with no code, fails the test with the
        // path and the whole reply; a missing msg returns null.
        if (reply.optInt("code") != 200) {
            throw new AssertionError(path + " -> " + reply);
        }
        return reply.opt("msg");
    }

    /** Clicks the first visible view under root whose text is exactly text (topbar buttons have no ids). */
    protected static void clickText(View root, String text) {
        View v = findText(root, text);
        if (v == null) {
            throw new AssertionError("no view with text " + text);
        }
        v.performClick();
        // Idling after the click runs what the click posted to the main looper before the caller
        // checks the result.
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static View findText(View v, String text) {
        // Depth-first and first match wins; only the TextView's own visibility is checked, not its
        // parents', and the text must match exactly.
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

    protected static boolean hasText(View v, String text) {
        if (v instanceof TextView) {
            // Unlike findText this ignores visibility, and contentEquals compares styled text by
            // its characters.
            return text.contentEquals(((TextView) v).getText());
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                if (hasText(g.getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** The digits of the code in the last SMS the backend sent to this phone. */
    protected static String smsCode(String mobile) {
        String sms = backend.LoginEndpoints.smsTo(mobile);
        if (sms == null) {
            return null;
        }
        // Takes the first run of six digits, so a message reading code 123456 gives 123456; no SMS
        // or no such run gives null.
        Matcher m = Pattern.compile("(\\d{6})").matcher(sms);
        return m.find() ? m.group(1) : null;
    }

    /** The bytes the backend answers at this address. */
    protected static byte[] fetch(String url) throws java.io.IOException {
        java.io.ByteArrayOutputStream body = new java.io.ByteArrayOutputStream();
        // Reads the whole reply with a plain GET; an HTTP error status surfaces as an IOException
        // from openStream.
        try (java.io.InputStream in = new java.net.URL(url).openStream()) {
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) > 0; ) {
                body.write(buf, 0, n);
            }
        }
        return body.toByteArray();
    }

    protected static String string(int resId) {
        // Resolves a string resource through the application, so tests compare against whatever
        // text the resources hold.
        return RuntimeEnvironment.getApplication().getString(resId);
    }
}
