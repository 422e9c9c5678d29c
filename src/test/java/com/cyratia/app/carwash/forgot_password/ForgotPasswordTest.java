/*
 * Opens the forgot-password screen from the login link before each test and keeps both screens in
 * fields. One test resets a known account's password on the server and closes the screen through
 * the dialog. It then logs in with the password the server recorded. The other test checks that an
 * empty field and an unknown address are refused and no reset is stored.
 */
package com.cyratia.app.carwash.forgot_password;

import static com.cyratia.app.carwash.Steps.PHONE;
import static com.cyratia.app.carwash.Steps.click;
import static com.cyratia.app.carwash.Steps.clickToOpen;
import static com.cyratia.app.carwash.Steps.error;
import static com.cyratia.app.carwash.Steps.press;
import static com.cyratia.app.carwash.Steps.type;
import static com.cyratia.app.carwash.Steps.waitForDialog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.cyratia.app.carwash.AppHost;
import com.cyratia.app.carwash.MainActivity;
import com.cyratia.app.carwash.R;
import com.cyratia.app.carwash.view.AlertDialog;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Forgot password, from the login screen's link. */
@RunWith(RobolectricTestRunner.class)
public class ForgotPasswordTest {
    @Rule
    public final AppHost host = new AppHost();
    private Activity login;
    private Activity forgot;

    @Before
    public void openForgotPassword() {
        login = host.launch();
        clickToOpen(login, R.id.login_activity_forgot_password_tv);
        forgot = host.follow();
    }

    @Test
    public void serverResetsThePasswordAndTheNewOneLogsIn() {
        type(forgot, R.id.forgot_password_activity_email_etv, "demo@example.com");
        click(forgot, R.id.forgot_password_activity_submit_button);
        // The dialog is found by part of its message, not the whole of it.
        AlertDialog answer = waitForDialog("has been reset");
        press(answer, R.id.alert_dialog_positive_button);
        assertTrue(forgot.isFinishing());

        // The stub server keeps the last reset password for each address, which is how the test
        // learns the new one.
        String newPassword = host.server.getLastResetPassword("demo@example.com");
        // The login field takes the phone number, not the email address the reset used.
        type(login, R.id.login_activity_email_etv, PHONE);
        type(login, R.id.login_activity_password_etv, newPassword);
        clickToOpen(login, R.id.login_activity_login_button);
        assertEquals(MainActivity.class, host.follow().getClass());
    }

    @Test
    public void emptyFieldAndUnknownUserAreRefused() {
        click(forgot, R.id.forgot_password_activity_submit_button);
        assertEquals(forgot.getString(R.string.pleaseFillMandatoryDetails), error(forgot, R.id.forgot_password_activity_email_etv));

        type(forgot, R.id.forgot_password_activity_email_etv, "nobody@example.com");
        click(forgot, R.id.forgot_password_activity_submit_button);
        waitForDialog("No account was found for nobody@example.com");
        // The screen stays open after the refusal.
        assertFalse(forgot.isFinishing());
        // A null means no reset was recorded, not even for the known address.
        assertNull(host.server.getLastResetPassword("demo@example.com"));
    }
}
