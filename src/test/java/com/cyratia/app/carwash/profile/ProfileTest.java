/*
 * Tests the profile screen and its dialogs with the demo user, which ProfileSteps logs in and
 * takes to Profile through Home's menu. The checks look at two places: the user record on the test
 * server that the AppHost rule holds, and the profile the app keeps locally, read through
 * stored(). Changing or stopping the server after login shows whether Profile uses freshly fetched
 * data or the stored copy. Change password and log out both end in an app restart, which exits
 * catches. The tests then check that the stored profile is gone and that SplashScreen was started.
 */
package com.cyratia.app.carwash.profile;

import static com.cyratia.app.carwash.Steps.PASSWORD;
import static com.cyratia.app.carwash.Steps.PHONE;
import static com.cyratia.app.carwash.Steps.assertLetGo;
import static com.cyratia.app.carwash.Steps.click;
import static com.cyratia.app.carwash.Steps.error;
import static com.cyratia.app.carwash.Steps.exits;
import static com.cyratia.app.carwash.Steps.find;
import static com.cyratia.app.carwash.Steps.message;
import static com.cyratia.app.carwash.Steps.press;
import static com.cyratia.app.carwash.Steps.snackbars;
import static com.cyratia.app.carwash.Steps.started;
import static com.cyratia.app.carwash.Steps.text;
import static com.cyratia.app.carwash.Steps.type;
import static com.cyratia.app.carwash.Steps.waitForDialog;
import static com.cyratia.app.carwash.Steps.waitForSnackbar;
import static com.cyratia.app.carwash.profile.ProfileSteps.openProfile;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;

import com.cyratia.app.carwash.AppHost;
import com.cyratia.app.carwash.MainActivity;
import com.cyratia.app.carwash.R;
import com.cyratia.app.carwash.SplashScreen;
import com.cyratia.app.carwash.Waits;
import com.cyratia.app.carwash.city_house_type.CityHouseTypeMainActivity;
import com.cyratia.app.carwash.global.GlobalFunctions;
import com.cyratia.app.carwash.my_plan_list.MyPlansMainActivity;
import com.cyratia.app.carwash.services.model.ProfileModel;
import com.cyratia.app.carwash.view.AlertDialog;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

/** The profile screen, edit profile, change password, its rows, referral and log out. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {
    @Rule
    public final AppHost host = new AppHost();

    /**
     * The profile GlobalFunctions keeps for the app; after log out or a password change it is
     * null, as those tests assert.
     */
    private static ProfileModel stored() {
        return GlobalFunctions.getProfile(AppHost.application());
    }

    @Test
    public void showsTheProfileRefreshedFromTheServer() {
        MainActivity home = ProfileSteps.login(host);
        // The name changes after login, so only a fetch made when Profile opens can show it.
        host.server.findUser(PHONE).fullname = "Asha Rao"; // changed elsewhere since the login
        Activity profile = openProfile(host, home);

        // The refreshed text arrives only after a network answer posted to the main looper, so it
        // is waited for rather than read at once.
        Waits.until("the profile to be refreshed", () -> AppHost.visibleTexts(profile).contains("Asha Rao"));
        List<String> texts = AppHost.visibleTexts(profile);
        assertTrue(texts.toString(), texts.contains("demo@example.com") && texts.contains(PHONE));
        // The fetched name is also written back into the stored profile, not just shown.
        assertEquals("Asha Rao", stored().getFullname());
    }

    @Test
    public void showsTheStoredProfileWhenTheServerCannotBeReached() {
        MainActivity home = ProfileSteps.login(host);
        // Stopped after login, so login works but Profile's own fetch fails.
        host.server.stop();
        Activity profile = openProfile(host, home);

        Waits.until("the error message", () -> !snackbars(profile).isEmpty());
        // With the fetch failed, the name shown is the stored "Demo User" from login.
        assertTrue(AppHost.visibleTexts(profile).contains("Demo User"));
    }

    @Test
    public void editProfileSavesNameAndEmailOnTheServer() throws Exception {
        click(openProfile(host), R.id.edit_profile);
        EditProfileActivity edit = host.follow();
        assertEquals("Demo User", text(edit, R.id.username_etv));

        type(edit, R.id.username_etv, "Asha Rao");
        type(edit, R.id.email_etv, "asha@example.com");
        click(edit, R.id.update_button);

        // The dialog appears only once the server has answered, so the server checks below follow
        // it.
        AlertDialog done = waitForDialog(edit.getString(R.string.appProfileUpdatedText));
        assertEquals("Asha Rao", host.server.findUser(PHONE).fullname);
        assertEquals("asha@example.com", host.server.findUser(PHONE).email);
        assertEquals("asha@example.com", stored().getEmail());
        press(done, R.id.alert_dialog_positive_button);
        assertTrue(edit.isFinishing());
        host.close(edit);
        assertLetGo(EditProfileActivity.class, edit);
    }

    @Test
    public void editProfileRefusesAnEmptyNameOrEmailAndABadEmail() {
        click(openProfile(host), R.id.edit_profile);
        EditProfileActivity edit = host.follow();
        String fill = edit.getString(R.string.pleaseFillMandatoryDetails);

        // A lone space is refused like an empty name, so blank input is caught as well as empty
        // input.
        type(edit, R.id.username_etv, " ");
        click(edit, R.id.update_button);
        assertEquals(fill, error(edit, R.id.username_etv));
        type(edit, R.id.username_etv, "Asha Rao");
        type(edit, R.id.email_etv, "");
        click(edit, R.id.update_button);
        assertEquals(fill, error(edit, R.id.email_etv));
        // "asha@example" gets past the empty check but fails the format check, which shows as a
        // snackbar rather than as a field error.
        type(edit, R.id.email_etv, "asha@example");
        click(edit, R.id.update_button);
        waitForSnackbar(edit, edit.getString(R.string.emailNotValid));
        // None of the three refused attempts reached the server, so the name there is unchanged.
        assertEquals("Demo User", host.server.findUser(PHONE).fullname);
    }

    /** Opens the change password dialog, fills it in and presses change. */
    private static Dialog changePassword(Activity profile, String old, String fresh, String confirm) {
        // Each click opens a new dialog, so the latest dialog is the one just filled in and
        // returned for error checks.
        click(profile, R.id.changePassword_tv);
        Dialog dialog = ShadowDialog.getLatestDialog();
        type(dialog, R.id.old_password, old);
        type(dialog, R.id.new_password, fresh);
        type(dialog, R.id.confirm_new_password, confirm);
        click(dialog, R.id.change_button);
        return dialog;
    }

    @Test
    public void changePasswordChangesItOnTheServerThenLogsOut() {
        changePassword(openProfile(host), PASSWORD, "newpass1", "newpass1");

        AlertDialog done = waitForDialog("Your password has been changed.");
        assertEquals("Your password has been changed.", message(done));
        // The server keeps the md5 of the password, so the new one is compared in that form.
        assertEquals(GlobalFunctions.md5("newpass1"), host.server.findUser(PHONE).password);
        assertTrue(exits(() -> {
            press(done, R.id.alert_dialog_positive_button);
            // The condition is never true, so the main looper keeps running until the restart ends
            // the block; if nothing does, Waits throws after its default 15000 ms.
            Waits.until("the app to restart", () -> false);
        }));
        assertNull(stored());
        assertEquals(SplashScreen.class.getName(), started());
    }

    @Test
    public void changePasswordValidatesAndTheServerRefusesAWrongOldPassword() {
        Activity profile = openProfile(host);
        String fill = profile.getString(R.string.pleaseFillMandatoryDetails);
        String length = profile.getString(R.string.passwordContainsError);

        // The empty old password is checked before anything else, and the empty confirmation gets
        // its own field error.
        assertEquals(fill, error(changePassword(profile, "", "newpass1", "newpass1"), R.id.old_password));
        assertEquals(fill, error(changePassword(profile, PASSWORD, "newpass1", ""), R.id.confirm_new_password));
        // The 5-character "short" and the 4-character "new1" are refused while the 8-character
        // "newpass1" passes, so the minimum length lies between 6 and 8.
        assertEquals(length, error(changePassword(profile, "short", "newpass1", "newpass1"), R.id.old_password));
        assertEquals(length, error(changePassword(profile, PASSWORD, "new1", "new1"), R.id.new_password));
        // The mismatch is reported inside the dialog, and the dialog stays open without asking the
        // server.
        Dialog mismatch = changePassword(profile, PASSWORD, "newpass1", "newpass2");
        waitForSnackbar(mismatch, profile.getString(R.string.passwordNotMatched));
        assertTrue(mismatch.isShowing());

        Dialog wrong = changePassword(profile, "wrongpass", "newpass1", "newpass1");
        // A wrong old password passes every local check, so the dialog closes while the server is
        // asked.
        assertFalse(wrong.isShowing());
        // Requiring change_button makes sure the dialog found is a new change password dialog and
        // not some other dialog shown meanwhile.
        Waits.until("the dialog to open again", () -> ShadowDialog.getLatestDialog() != wrong
                && find(ShadowDialog.getLatestDialog(), R.id.change_button) != null);
        Dialog again = ShadowDialog.getLatestDialog();
        assertTrue(again.isShowing());
        // The reopened dialog carries the server's refusal message.
        waitForSnackbar(again, "The current password is not correct.");
        // The password the server stores is still the md5 of the old one.
        assertEquals(GlobalFunctions.md5(PASSWORD), host.server.findUser(PHONE).password);
    }

    @Test
    public void rowsOpenTheirScreensAndReferralSharesTheCode() {
        Activity profile = openProfile(host);

        click(profile, R.id.profile_fragment_add_car_ll);
        assertEquals(CityHouseTypeMainActivity.class.getName(), started());
        // My cars and payments both lead to MyPlansMainActivity.
        click(profile, R.id.profile_fragment_my_cars_ll);
        assertEquals(MyPlansMainActivity.class.getName(), started());
        click(profile, R.id.profile_fragment_payments_ll);
        assertEquals(MyPlansMainActivity.class.getName(), started());

        click(profile, R.id.referral_code_tv);
        // The referral code is shared through a chooser that wraps the share intent holding the
        // code's text.
        Intent chooser = shadowOf(AppHost.application()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("DEMO2024"));
    }

    @Test
    public void logOutAsksThenLogsOutAndRestartsTheApp() {
        Activity profile = openProfile(host);
        click(profile, R.id.logout_button);
        Dialog ask = ShadowDialog.getLatestDialog();
        // Log out first asks; nothing is cleared until the positive button is pressed.
        assertEquals(profile.getString(R.string.appLogoutText), message(ask));

        assertTrue(exits(() -> {
            press(ask, R.id.alert_dialog_positive_button);
            Waits.until("the app to restart", () -> false);
        }));
        assertNull(stored());
        assertEquals(SplashScreen.class.getName(), started());
    }
}
