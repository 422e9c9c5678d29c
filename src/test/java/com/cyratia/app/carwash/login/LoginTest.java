package com.cyratia.app.carwash.login;

import static com.cyratia.app.carwash.SignInSteps.click;
import static com.cyratia.app.carwash.SignInSteps.type;
import static com.cyratia.app.carwash.SignInSteps.waitForDialog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;

import com.cyratia.app.carwash.AppHost;
import com.cyratia.app.carwash.MainActivity;
import com.cyratia.app.carwash.R;
import com.cyratia.app.carwash.SignInSteps;
import com.cyratia.app.carwash.global.GlobalFunctions;
import com.cyratia.app.carwash.services.model.ProfileModel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 2: log in with phone or email and password. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {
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
    public void rightPasswordOpensHomeWithTheProfileStored() {
        Activity home = SignInSteps.logIn(host, "9876543210", "secret123");

        assertEquals(MainActivity.class, home.getClass());
        ProfileModel profile = GlobalFunctions.getProfile(home);
        assertEquals("1", profile.getId());
        assertEquals("demo@example.com", profile.getEmail());
    }

    @Test
    public void emptyFieldsAndAWrongPasswordShowMessages() {
        Activity login = host.launch();
        String fill = login.getString(R.string.pleaseFillMandatoryDetails);
        EditText email = login.findViewById(R.id.login_activity_email_etv);
        EditText password = login.findViewById(R.id.login_activity_password_etv);

        click(login, R.id.login_activity_login_button);
        assertEquals(fill, String.valueOf(email.getError()));
        type(login, R.id.login_activity_email_etv, "demo@example.com");
        click(login, R.id.login_activity_login_button);
        assertEquals(fill, String.valueOf(password.getError()));

        type(login, R.id.login_activity_password_etv, "secret12");
        click(login, R.id.login_activity_login_button);
        waitForDialog("The password is not correct");
        assertNull(shadowOf(AppHost.application()).getNextStartedActivity());
        assertNull(GlobalFunctions.getProfile(login));
    }
}
