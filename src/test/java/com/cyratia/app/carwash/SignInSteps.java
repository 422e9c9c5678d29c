package com.cyratia.app.carwash;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.cyratia.app.carwash.view.AlertDialog;

import org.robolectric.shadows.ShadowDialog;

/** What a user does on the sign-in screens, and the messages they see there. */
public final class SignInSteps {
    private SignInSteps() {}

    public static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    public static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
    }

    /** Clicks and waits until the app starts another screen. */
    public static void clickToOpen(Activity activity, int id) {
        click(activity, id);
        Waits.until("a new screen", () -> shadowOf(AppHost.application()).peekNextStartedActivity() != null);
    }

    /** Launches the app, logs in on the login screen and returns the Home screen it opens. */
    public static MainActivity logIn(AppHost host, String login, String password) {
        Activity screen = host.launch();
        type(screen, R.id.login_activity_email_etv, login);
        type(screen, R.id.login_activity_password_etv, password);
        clickToOpen(screen, R.id.login_activity_login_button);
        return host.follow();
    }

    /** Waits until one of the app's dialogs shows a message containing this text; returns it. */
    public static AlertDialog waitForDialog(String text) {
        Waits.until("a dialog saying \"" + text + "\"", () -> shownDialog(text) != null);
        return shownDialog(text);
    }

    private static AlertDialog shownDialog(String text) {
        for (Dialog dialog : ShadowDialog.getShownDialogs())
            if (dialog instanceof AlertDialog && dialog.isShowing() && message((AlertDialog) dialog).contains(text))
                return (AlertDialog) dialog;
        return null;
    }

    public static String message(AlertDialog dialog) {
        return ((TextView) dialog.findViewById(R.id.alert_dialog_message)).getText().toString();
    }

    /** Presses the dialog's button (e.g. R.id.alert_dialog_positive_button). */
    public static void press(AlertDialog dialog, int buttonId) {
        dialog.findViewById(buttonId).performClick();
        Waits.until("the dialog to close", () -> !dialog.isShowing());
    }

    /** Waits until a snackbar with this text shows on the activity. */
    public static void waitForSnackbar(Activity activity, String text) {
        Waits.until("the snackbar \"" + text + "\"",
                () -> hasSnackbar(activity.getWindow().getDecorView(), text));
    }

    private static boolean hasSnackbar(View view, String text) {
        if (view.getId() == R.id.snackbar_text && text.equals(((TextView) view).getText().toString()))
            return true;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                if (hasSnackbar(((ViewGroup) view).getChildAt(i), text))
                    return true;
        return false;
    }
}
