/*
 * Robolectric tests of sign-up by phone. The login screen's Register link opens the number screen,
 * sendCode asks the stub server for a code and moves to the OTP screen, and the test reads the
 * code back with getLastOtp. A new number goes on to RegisterActivity and then to city and house
 * type, while the existing PHONE logs straight in. Bad numbers and codes are refused, and
 * RegisterActivity opened directly checks its fields in turn. Each helper returns the activity
 * host.follow reports next, so steps run in screen order.
 */
package com.cyratia.app.carwash.otp;

import static com.cyratia.app.carwash.Steps.PHONE;
import static com.cyratia.app.carwash.Steps.click;
import static com.cyratia.app.carwash.Steps.clickToOpen;
import static com.cyratia.app.carwash.Steps.error;
import static com.cyratia.app.carwash.Steps.press;
import static com.cyratia.app.carwash.Steps.type;
import static com.cyratia.app.carwash.Steps.waitForDialog;
import static com.cyratia.app.carwash.Steps.waitForSnackbar;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;

import com.cyratia.app.carwash.AppHost;
import com.cyratia.app.carwash.MainActivity;
import com.cyratia.app.carwash.R;
import com.cyratia.app.carwash.city_house_type.CityHouseTypeMainActivity;
import com.cyratia.app.carwash.global.GlobalFunctions;
import com.cyratia.app.carwash.global.GlobalVariables;
import com.cyratia.app.carwash.register.RegisterActivity;
import com.cyratia.app.carwash.services.model.ProfileModel;
import com.cyratia.app.carwash.services.model.RegisterModel;
import com.cyratia.app.carwash.view.AlertDialog;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Register with a phone number and OTP. */
@RunWith(RobolectricTestRunner.class)
public class RegistrationTest {
    /**
     * The checks in these tests expect the server to have no user for this number before
     * registering.
     */
    private static final String NEW_PHONE = "9000000001";
    @Rule
    public final AppHost host = new AppHost();

    /** The registration screen, from the login screen's Register link. */
    private Activity registrationScreen() {
        // With nobody logged in, launching opens the login screen, whose Register link starts the
        // number screen.
        clickToOpen(host.launch(), R.id.login_activity_register_tv);
        return host.follow();
    }

    /** Sends a code to this number; the OTP screen opens. */
    private Activity sendCode(Activity selection, String phone) {
        type(selection, R.id.registration_selection_activity_mobile_number_etv, phone);
        clickToOpen(selection, R.id.registration_selection_activity_send_otp_button);
        return host.follow();
    }

    @Test
    public void newNumberRegistersAndIsSentToChooseCityAndHouseType() {
        Activity otp = sendCode(registrationScreen(), NEW_PHONE);
        // The code the server last issued for this number is typed exactly as sent.
        type(otp, R.id.otp_screen_otp_view, host.server.getLastOtp(NEW_PHONE));
        click(otp, R.id.otp_screen_submit_tv);
        AlertDialog verified = waitForDialog("complete your registration");
        press(verified, R.id.alert_dialog_positive_button);

        Activity register = host.follow();
        RegisterModel model = (RegisterModel) register.getIntent()
                .getSerializableExtra(RegisterActivity.BUNDLE_REGISTER_ACTIVITY_REGISTER_MODEL);
        // The register screen reads its RegisterModel from the intent, and on this path the test
        // expects the ADMIN provider and no mobile number field to fill.
        assertEquals(GlobalVariables.PROVIDERS.ADMIN, model.getProvider());
        assertEquals(View.GONE, register.findViewById(R.id.register_activity_mobile_number_til).getVisibility());
        type(register, R.id.full_name_etv, "Asha Rao");
        type(register, R.id.registration_email_etv, "asha@example.com");
        type(register, R.id.password, "carwash1");
        type(register, R.id.confirm_password, "carwash1");
        clickToOpen(register, R.id.register_button);

        Activity home = host.follow();
        assertEquals(MainActivity.class, home.getClass());
        ProfileModel profile = GlobalFunctions.getProfile(home);
        assertEquals(NEW_PHONE, profile.getPhone());
        // A fresh account has order count 0, and the email typed on the register screen must reach
        // the server's user record.
        assertEquals("0", profile.getOrderCount());
        assertEquals("asha@example.com", host.server.findUser(NEW_PHONE).email);
        // After home, the next started activity must be the city and house type screen.
        assertEquals(CityHouseTypeMainActivity.class, host.follow().getClass());
    }

    @Test
    public void existingNumberLogsInWithTheRightCode() {
        Activity otp = sendCode(registrationScreen(), PHONE);
        type(otp, R.id.otp_screen_otp_view, host.server.getLastOtp(PHONE));
        // A known number skips the verified dialog, and the submit leads straight to home.
        clickToOpen(otp, R.id.otp_screen_submit_tv);

        Activity home = host.follow();
        assertEquals(MainActivity.class, home.getClass());
        assertEquals("1", GlobalFunctions.getProfile(home).getId());
    }

    @Test
    public void badNumbersAndCodesAreRefusedAndResendClearsTheCode() {
        Activity selection = registrationScreen();
        type(selection, R.id.registration_selection_activity_mobile_number_etv, "12345");
        click(selection, R.id.registration_selection_activity_send_otp_button);
        waitForSnackbar(selection, selection.getString(R.string.phoneNONotValid));
        // The five-digit number is refused with a snackbar, and the server holds no code for it.
        assertNull(host.server.getLastOtp("12345"));

        Activity otp = sendCode(selection, NEW_PHONE);
        EditText code = otp.findViewById(R.id.otp_screen_otp_view);
        String sent = host.server.getLastOtp(NEW_PHONE);
        // Typing one character fewer than the sent code must give the length error.
        type(otp, R.id.otp_screen_otp_view, sent.substring(1));
        click(otp, R.id.otp_screen_submit_tv);
        AlertDialog shortCode = waitForDialog(otp.getString(R.string.otp_length_error));
        press(shortCode, R.id.alert_dialog_positive_button);

        // This code always differs from the one sent. If the server sent 0000 the test types 1111,
        // and otherwise it types 0000.
        type(otp, R.id.otp_screen_otp_view, sent.equals("0000") ? "1111" : "0000");
        click(otp, R.id.otp_screen_submit_tv);
        AlertDialog wrongCode = waitForDialog("The code is not correct");
        // A rejected code empties the OTP field.
        assertEquals("", code.getText().toString());
        press(wrongCode, R.id.alert_dialog_positive_button);

        type(otp, R.id.otp_screen_otp_view, "12");
        // Resend with a partial code typed must clear it and show the sent dialog. Through all of
        // these steps the OTP screen never started another activity.
        click(otp, R.id.otp_screen_resend_otp_tv);
        waitForDialog("A verification code has been sent to " + NEW_PHONE);
        assertEquals("", code.getText().toString());
        assertNull(shadowOf(AppHost.application()).getNextStartedActivity());
    }

    @Test
    public void registerChecksNameEmailAndPasswords() {
        RegisterModel model = new RegisterModel();
        model.setPhone(NEW_PHONE);
        model.setProvider(GlobalVariables.PROVIDERS.ADMIN);
        // The screen is opened directly with a model that was never verified by OTP, so the last
        // step can check the server's refusal.
        Activity register = Robolectric.buildActivity(RegisterActivity.class,
                RegisterActivity.newInstance(AppHost.application(), model)).setup().get();

        // The checks come in order: empty name, email format, matching passwords, then password
        // rules. The first and last mark a field error, and the middle two show a snackbar.
        click(register, R.id.register_button);
        assertEquals(register.getString(R.string.pleaseFillMandatoryDetails), error(register, R.id.full_name_etv));
        type(register, R.id.full_name_etv, "Asha Rao");
        type(register, R.id.registration_email_etv, "asha@");
        click(register, R.id.register_button);
        waitForSnackbar(register, register.getString(R.string.emailNotValid));

        type(register, R.id.registration_email_etv, "asha@example.com");
        type(register, R.id.password, "carwash1");
        type(register, R.id.confirm_password, "carwash2");
        click(register, R.id.register_button);
        waitForSnackbar(register, register.getString(R.string.passwordNotMatched));

        type(register, R.id.password, "wash");
        type(register, R.id.confirm_password, "wash");
        click(register, R.id.register_button);
        assertEquals(register.getString(R.string.passwordContainsError), error(register, R.id.password));
        // No user exists yet after the refused attempts.
        assertNull(host.server.findUser(NEW_PHONE));

        // the number was never verified with an OTP, so the server refuses to register it
        type(register, R.id.password, "carwash1");
        type(register, R.id.confirm_password, "carwash1");
        click(register, R.id.register_button);
        waitForDialog("Please verify the phone number " + NEW_PHONE);
        assertNull(host.server.findUser(NEW_PHONE));
    }
}
