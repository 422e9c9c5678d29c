/*
 * Robolectric tests of the home screen, run through the AppHost rule and the shared Steps and
 * Waits helpers. Each test logs in through Steps, launches with host.launch, then taps buttons or
 * menu items and checks dialogs, icon drawables and which activity starts next. The first test
 * uses an account that meets the registration-fee dialog. The other two use a returning user and
 * expect no dialog on arrival.
 */
package com.cyratia.app.carwash.home;

import static com.cyratia.app.carwash.Steps.exits;
import static com.cyratia.app.carwash.Steps.message;
import static com.cyratia.app.carwash.Steps.press;
import static com.cyratia.app.carwash.Steps.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowDialog.getLatestDialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.ImageView;

import com.cyratia.app.carwash.AppHost;
import com.cyratia.app.carwash.MainActivity;
import com.cyratia.app.carwash.R;
import com.cyratia.app.carwash.SplashScreen;
import com.cyratia.app.carwash.Steps;
import com.cyratia.app.carwash.Waits;
import com.cyratia.app.carwash.global.GlobalFunctions;
import com.cyratia.app.carwash.login.LoginActivity;
import com.cyratia.app.carwash.news_list.NewsMainActivity;
import com.cyratia.app.carwash.profile.ProfileMainActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Home (MainActivity and HomeFragment). */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {
    /**
     * The order news, connect, report, referral must match the buttons array, because the loop
     * compares button i with PLAIN[i] or GLOW[i].
     */
    private static final int[] PLAIN = {R.drawable.ic_news, R.drawable.ic_connect, R.drawable.ic_report, R.drawable.ic_referral};
    private static final int[] GLOW = {R.drawable.ic_news_glow, R.drawable.ic_connect_glow, R.drawable.ic_report_glow, R.drawable.ic_referral_glow};
    @Rule
    public final AppHost host = new AppHost();

    /** The paywall: pay now is followed in PaymentTest; log out ends the session and restarts the app. */
    @Test
    public void unpaidUserIsAskedToPayTheFeeFromTheProfileOrLogOut() {
        Steps.countRequests();
        Steps.logIn();
        Activity home = host.launch();
        Steps.awaitAnswers();       // the profile refreshed on resume checks the fee again

        assertEquals(MainActivity.class, home.getClass());
        assertEquals("Kindly pay ₹499 to use our service as Registration fee", message(getLatestDialog()));
        // Only dialogs still showing are counted, so the fee check repeated after the resume
        // refresh must leave a single visible paywall for this to pass.
        assertEquals(1, ShadowDialog.getShownDialogs().stream().filter(Dialog::isShowing).count());
        assertTrue(exits(() -> {
            press(getLatestDialog(), R.id.alert_dialog_negative_button);
            // The condition is never true, so this wait cannot succeed by itself and the block
            // only counts as an exit through what Steps.exits detects.
            Waits.until("the app to restart", () -> false);
        }));
        assertNull(GlobalFunctions.getProfile(AppHost.application()));
        assertEquals(SplashScreen.class.getName(), started());
    }

    @Test
    public void buttonsLightUpOneAtATimeNewsOpensAndReferralSharesTheCode() {
        Steps.logInReturningUser(host);
        Activity home = host.launch();
        // The latest dialog must have no message, since a returning user is not stopped by the
        // paywall.
        assertNull(message(getLatestDialog()));
        ImageView[] buttons = {home.findViewById(R.id.fragment_home_main_connect_news_iv),
                home.findViewById(R.id.fragment_home_main_connect_iv),
                home.findViewById(R.id.fragment_home_main_report_iv),
                home.findViewById(R.id.fragment_home_main_connect_referral_iv)};

        // Taps connect, report, news, then referral, and after each tap only the tapped button may
        // glow. For example, after tapping index 2 the report icon must be ic_report_glow while
        // connect, lit by the previous tap, is back to ic_connect. Referral goes last because its
        // share chooser is checked after the loop.
        for (int tapped : new int[]{1, 2, 0, 3}) {
            buttons[tapped].performClick();
            for (int i = 0; i < buttons.length; i++)
                assertEquals(i == tapped ? GLOW[i] : PLAIN[i], shadowOf(buttons[i].getDrawable()).getCreatedFromResId());
            if (tapped == 0)
                Waits.until("the news", () -> NewsMainActivity.class.getName().equals(started()));
        }
        Waits.until("the share chooser", () -> Intent.ACTION_CHOOSER.equals(started()));
        // peek leaves the chooser in the queue, and its EXTRA_INTENT is the wrapped share intent
        // whose text must carry the referral code.
        Intent share = shadowOf(AppHost.application()).peekNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("'DEMO2024' referral code"));
    }

    @Test
    public void menuOpensTheProfileOrLoginWhenLoggedOutAndBackAsksToExit() {
        Steps.logInReturningUser(host);
        Activity home = host.launch();

        shadowOf(home).clickMenuItem(R.id.action_profile);
        assertEquals(ProfileMainActivity.class.getName(), started());
        GlobalFunctions.logoutApplication(home);
        shadowOf(home).clickMenuItem(R.id.action_profile);
        assertEquals(LoginActivity.class.getName(), started());

        home.onBackPressed();
        assertEquals("Do you want to exit the app?", message(getLatestDialog()));
        // The negative button only closes the dialog and keeps the activity alive. The second back
        // press asks again, and the positive button finishes it.
        press(getLatestDialog(), R.id.alert_dialog_negative_button);
        assertNull(message(getLatestDialog()));
        assertFalse(home.isFinishing());
        home.onBackPressed();
        assertTrue(exits(() -> press(getLatestDialog(), R.id.alert_dialog_positive_button)));
        assertTrue(home.isFinishing());
    }
}
