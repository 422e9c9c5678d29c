package com.cyratia.app.carwash.profile;

import static com.cyratia.app.carwash.Steps.PASSWORD;
import static com.cyratia.app.carwash.Steps.PHONE;
import static com.cyratia.app.carwash.Steps.click;
import static org.robolectric.Shadows.shadowOf;

import com.cyratia.app.carwash.AppHost;
import com.cyratia.app.carwash.MainActivity;
import com.cyratia.app.carwash.R;
import com.cyratia.app.carwash.Steps;
import com.cyratia.app.carwash.profile.profile_picture_editor.ProfilePictureMain;

/** Steps the profile tests share: log the demo user in and open the profile from Home's menu. */
public final class ProfileSteps {
    private ProfileSteps() {}

    public static ProfileMainActivity openProfile(AppHost host) {
        return openProfile(host, login(host));
    }

    /** Logs the demo user, marked paid, in on the login screen; Home opens and has its answers. */
    public static MainActivity login(AppHost host) {
        host.server.findUser(PHONE).paid = "1";
        MainActivity home = Steps.logIn(host, PHONE, PASSWORD);
        shadowOf(AppHost.application()).clearNextStartedActivities(); // a paid user with no orders is also sent to order a wash
        return home;
    }

    /** Opens Profile from Home's menu. */
    public static ProfileMainActivity openProfile(AppHost host, MainActivity home) {
        shadowOf(home).clickMenuItem(R.id.action_profile);
        return host.follow();
    }

    /** Opens the profile picture screen from edit profile's picture. */
    public static ProfilePictureMain openPicture(AppHost host) {
        click(openProfile(host), R.id.edit_profile);
        click(host.follow(), R.id.profile_fragment_profile_image_rl);
        return host.follow();
    }
}
