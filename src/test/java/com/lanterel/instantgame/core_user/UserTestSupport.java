/*
 * Base for user tests that adds three backend users to LoginTestSupport's backend and screens
 * before each test, with nicknames and sexes set. It grants contacts permission and leaves the app
 * in the state right after logging in as the first user. Subclasses get a local logout and a
 * helper that reads a TextView's text.
 */
package com.lanterel.instantgame.core_user;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.widget.TextView;

import basic.common.model.CloudContact;
import basic.common.widget.application.LXApplication;

import com.lanterel.instantgame.login.LoginTestSupport;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;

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
        // The cached profile is cleared so that the next test starts only from the login its own
        // setup performs.
        LXApplication.getInstance().updateCloudContact(null);
    }

    /**
     * Creates a user on the backend and sets its nickname and sex fields, which later appear in
     * the profile JSON.
     */
    private static BackendServer.User user(String name, int sex) {
        BackendServer.User u = BackendServer.createUser();
        u.fields.put("nickname", name);
        u.fields.put("sex", sex);
        return u;
    }

    protected static void logoutLocally() {
        // Both the token and the cached profile are reset, the two values the setup above writes
        // to log in.
        LXApplication.getInstance().updateToken("");
        LXApplication.getInstance().updateCloudContact(null);
    }

    protected static String text(Activity activity, int id) {
        // The view with this id must be a TextView, or the cast fails with a ClassCastException.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
