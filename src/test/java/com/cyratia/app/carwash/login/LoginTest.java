/*
 * Robolectric tests of the login screen. One test logs in through Steps with the shared PHONE and
 * PASSWORD and checks the profile kept for the home screen. The other taps login with missing
 * input and then a wrong password, and checks the field errors, the server's dialog, and that
 * nothing was stored or started.
 */
package com.cyratia.app.carwash.login;

import static com.cyratia.app.carwash.Steps.PASSWORD;
import static com.cyratia.app.carwash.Steps.PHONE;
import static com.cyratia.app.carwash.Steps.click;
import static com.cyratia.app.carwash.Steps.error;
import static com.cyratia.app.carwash.Steps.type;
import static com.cyratia.app.carwash.Steps.waitForDialog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.cyratia.app.carwash.AppHost;
import com.cyratia.app.carwash.MainActivity;
import com.cyratia.app.carwash.R;
import com.cyratia.app.carwash.Steps;
import com.cyratia.app.carwash.global.GlobalFunctions;
import com.cyratia.app.carwash.services.model.ProfileModel;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Log in with phone or email and password. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    @Rule
    public final AppHost host = new AppHost();

    @Test
    public void rightPasswordOpensHomeWithTheProfileStored() {
        Activity home = Steps.logIn(host, PHONE, PASSWORD);

        assertEquals(MainActivity.class, home.getClass());
        ProfileModel profile = GlobalFunctions.getProfile(home);
        // The stored profile must be the server's account for PHONE, with id 1.
        assertEquals("1", profile.getId());
        assertEquals("demo@example.com", profile.getEmail());
    }

    @Test
    public void emptyFieldsAndAWrongPasswordShowMessages() {
        Activity login = host.launch();
        // Both empty-field errors use this one string. The email field is checked first, so the
        // password error only appears once an email is typed.
        String fill = login.getString(R.string.pleaseFillMandatoryDetails);

        click(login, R.id.login_activity_login_button);
        assertEquals(fill, error(login, R.id.login_activity_email_etv));
        type(login, R.id.login_activity_email_etv, "demo@example.com");
        click(login, R.id.login_activity_login_button);
        assertEquals(fill, error(login, R.id.login_activity_password_etv));

        type(login, R.id.login_activity_password_etv, "secret12");
        click(login, R.id.login_activity_login_button);
        waitForDialog("The password is not correct");
        // The failed login must leave the user on this screen, with no activity started and no
        // profile saved.
        assertNull(shadowOf(AppHost.application()).getNextStartedActivity());
        assertNull(GlobalFunctions.getProfile(login));
    }
}
