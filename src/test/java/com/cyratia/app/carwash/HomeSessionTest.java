/*
 * Two tests that run the app against the stub server, which the AppHost rule starts for each test.
 * Both begin with Steps.logIn, which launches the app, logs the demo user in and returns Home once
 * Home's own requests are handled. The first compares the token Firebase gives the app with the
 * one the server stored for user "1". The second logs out through Home's menu, traps the
 * System.exit restart, and then checks the session on both the server and the device.
 */
package com.cyratia.app.carwash;

import static com.cyratia.app.carwash.Steps.PASSWORD;
import static com.cyratia.app.carwash.Steps.PHONE;
import static com.cyratia.app.carwash.Steps.exits;
import static com.cyratia.app.carwash.Steps.press;
import static com.cyratia.app.carwash.Steps.waitForDialog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.cyratia.app.carwash.global.GlobalFunctions;
import com.cyratia.app.carwash.global.GlobalVariables;
import com.google.firebase.iid.FirebaseInstanceId;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/** Home sends the push token; log out from Home's menu. */
@RunWith(RobolectricTestRunner.class)
public class HomeSessionTest {
    @Rule
    public final AppHost host = new AppHost();

    @Test
    public void homeSendsThePushTokenAfterLogin() {
        Steps.logIn(host, PHONE, PASSWORD);
        String token = FirebaseInstanceId.getInstance().getToken();

        // Waits.until runs the main looper and re-checks the server's stored token for user "1",
        // failing after its default 15 seconds.
        Waits.until("the push token at the server", () -> token.equals(host.server.getPushToken("1")));
    }

    @Test
    public void logoutClosesTheSessionClearsTheLoginAndRestarts() throws IOException {
        MainActivity home = Steps.logIn(host, PHONE, PASSWORD);
        String cookie = GlobalFunctions.getSharedPreferenceString(home, GlobalVariables.SHARED_PREFERENCE_COOKIE);
        // A 200 here proves the cookie is a live session before logout, so the 401 afterwards
        // shows that logout ended it.
        assertEquals(200, profileAnswer(cookie));

        shadowOf(home).clickMenuItem(R.id.action_exit);
        // The restart ends in System.exit, which exits turns into an exception, so true means the
        // app did try to exit. The condition that never holds keeps the looper running until that
        // exception leaves it; with no exit, the wait times out and fails the test.
        assertTrue(exits(() -> {
            press(waitForDialog(home.getString(R.string.appLogoutText)), R.id.alert_dialog_positive_button);
            Waits.until("the app to restart", () -> false);
        }));

        assertEquals(401, profileAnswer(cookie));
        assertFalse(GlobalFunctions.isLoggedIn(home));
        assertNull(GlobalFunctions.getSharedPreferenceString(home, GlobalVariables.SHARED_PREFERENCE_COOKIE));
        // Robolectric only records the started intent. The app must restart at SplashScreen, and
        // the mask lets other flags be set alongside NEW_TASK.
        Intent restart = shadowOf(AppHost.application()).getNextStartedActivity();
        assertEquals(SplashScreen.class.getName(), restart.getComponent().getClassName());
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, restart.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);
    }

    /** The HTTP code the server answers for the profile with this session cookie. */
    private int profileAnswer(String cookie) throws IOException {
        // Calls the profile endpoint directly, outside the app's request queue, so only the
        // server's view of the cookie is measured.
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
