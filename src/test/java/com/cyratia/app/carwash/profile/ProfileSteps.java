package com.cyratia.app.carwash.profile;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.cyratia.app.carwash.AppController;
import com.cyratia.app.carwash.AppHost;
import com.cyratia.app.carwash.MainActivity;
import com.cyratia.app.carwash.R;
import com.cyratia.app.carwash.Waits;
import com.cyratia.app.carwash.profile.profile_picture_editor.ProfilePictureMain;

import java.security.Permission;
import java.util.concurrent.atomic.AtomicInteger;

/** Steps the profile tests share: log the demo user in and open the profile from Home's menu. */
public final class ProfileSteps {
    public static final String PHONE = "9876543210";

    private ProfileSteps() {}

    public static ProfileMainActivity openProfile(AppHost host) {
        return openProfile(host, login(host));
    }

    /** Requests the app has queued and not yet finished handling. */
    private static final AtomicInteger open = new AtomicInteger();

    /**
     * Logs the demo user, marked paid, in on the login screen; Home opens, and its own requests
     * (push token, profile refresh) are answered and handled.
     */
    public static MainActivity login(AppHost host) {
        open.set(0);
        AppController.getInstance().getRequestQueue().addRequestEventListener((request, event) -> {
            if (event == RequestQueue.RequestEvent.REQUEST_QUEUED) open.incrementAndGet();
            if (event == RequestQueue.RequestEvent.REQUEST_FINISHED) open.decrementAndGet();
        });
        host.server.findUser(PHONE).paid = "1";
        Activity login = host.launch();
        type(login, R.id.login_activity_email_etv, PHONE);
        type(login, R.id.login_activity_password_etv, "secret123");
        click(login, R.id.login_activity_login_button);
        Waits.until("login to open Home", () -> shadowOf(AppHost.application()).peekNextStartedActivity() != null);
        MainActivity home = host.follow();
        shadowOf(AppHost.application()).clearNextStartedActivities(); // a paid user with no orders is also sent to order a wash
        Waits.until("Home's requests to be handled", () -> open.get() == 0);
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

    /** The class name of the screen the app started last. */
    public static String started() {
        return shadowOf(AppHost.application()).getNextStartedActivity().getComponent().getClassName();
    }

    public static void type(Object screen, int id, String text) {
        ((EditText) find(screen, id)).setText(text);
    }

    public static void click(Object screen, int id) {
        find(screen, id).performClick();
    }

    /** The view of an activity or a dialog. */
    public static View find(Object screen, int id) {
        return screen instanceof Activity ? ((Activity) screen).findViewById(id) : ((Dialog) screen).findViewById(id);
    }

    /** The text of the Snackbar shown on the activity or dialog, or null. */
    public static String snackbar(Object screen) {
        Waits.until("the looper to settle", () -> true);
        View text = find(screen, R.id.snackbar_text);
        return text instanceof TextView ? ((TextView) text).getText().toString() : null;
    }

    /** Thrown instead of ending the JVM when the app restarts itself with System.exit. */
    static final class Exit extends SecurityException {}

    /** Runs the step and returns whether the app called System.exit in it. */
    @SuppressWarnings("removal")
    public static boolean exits(Runnable step) {
        SecurityManager old = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager() {
            @Override public void checkExit(int status) { throw new Exit(); }
            @Override public void checkPermission(Permission perm) {}
            @Override public void checkPermission(Permission perm, Object context) {}
        });
        try {
            step.run();
            return false;
        } catch (RuntimeException e) {
            for (Throwable t = e; t != null; t = t.getCause())
                if (t instanceof Exit) return true;
            throw e;
        } finally {
            System.setSecurityManager(old);
        }
    }
}
