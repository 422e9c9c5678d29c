package com.cyratia.app.carwash;

import static com.cyratia.app.carwash.SignInSteps.press;
import static com.cyratia.app.carwash.SignInSteps.waitForDialog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.cyratia.app.carwash.global.GlobalFunctions;
import com.cyratia.app.carwash.global.GlobalVariables;
import com.google.firebase.iid.FirebaseInstanceId;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.Permission;

/** Job 5, the session parts: Home sends the push token; log out from Home's menu. */
@RunWith(RobolectricTestRunner.class)
public class HomeSessionTest {
    private AppHost host;

    @Before
    public void startServer() {
        host = new AppHost();
    }

    @After
    public void stopServer() {
        host.stop();
    }

    @Test
    public void homeSendsThePushTokenAfterLogin() {
        SignInSteps.logIn(host, "9876543210", "secret123");
        String token = FirebaseInstanceId.getInstance().getToken();

        Waits.until("the push token at the server", () -> token.equals(host.server.getPushToken("1")));
    }

    /** Thrown instead of ending the JVM when the app restarts itself. */
    static final class Exit extends SecurityException {}

    @Test
    @SuppressWarnings("removal")
    public void logoutClosesTheSessionClearsTheLoginAndRestarts() throws IOException {
        MainActivity home = SignInSteps.logIn(host, "9876543210", "secret123");
        String cookie = GlobalFunctions.getSharedPreferenceString(home, GlobalVariables.SHARED_PREFERENCE_COOKIE);
        assertEquals(200, profileAnswer(cookie));

        shadowOf(home).clickMenuItem(R.id.action_exit);
        SecurityManager old = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager() {
            @Override public void checkExit(int status) { throw new Exit(); }
            @Override public void checkPermission(Permission perm) {}
            @Override public void checkPermission(Permission perm, Object context) {}
        });
        try {
            press(waitForDialog(home.getString(R.string.appLogoutText)), R.id.alert_dialog_positive_button);
            Waits.until("the app to restart", () -> false);
            fail("the app did not restart");
        } catch (RuntimeException e) {
            Throwable t = e;
            while (t != null && !(t instanceof Exit)) t = t.getCause();
            if (t == null) throw e;
        } finally {
            System.setSecurityManager(old);
        }

        assertEquals(401, profileAnswer(cookie));
        assertFalse(GlobalFunctions.isLoggedIn(home));
        assertNull(GlobalFunctions.getSharedPreferenceString(home, GlobalVariables.SHARED_PREFERENCE_COOKIE));
        Intent restart = shadowOf(AppHost.application()).getNextStartedActivity();
        assertEquals(SplashScreen.class.getName(), restart.getComponent().getClassName());
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, restart.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);
    }

    /** The HTTP code the server answers for the profile with this session cookie. */
    private int profileAnswer(String cookie) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(host.server.getBaseUrl()
                + "/service/app/version/v0_1/api/get_profile.php").openConnection();
        c.setRequestProperty("Cookie", cookie);
        try {
            return c.getResponseCode();
        } finally {
            c.disconnect();
        }
    }
}
