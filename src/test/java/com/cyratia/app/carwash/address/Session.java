package com.cyratia.app.carwash.address;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.cyratia.app.carwash.AppHost;
import com.cyratia.app.carwash.R;
import com.cyratia.app.carwash.Waits;
import com.cyratia.app.carwash.global.GlobalFunctions;
import com.cyratia.app.carwash.services.ServerResponseInterface;
import com.cyratia.app.carwash.services.ServicesMethodsManager;
import com.cyratia.app.carwash.services.model.LoginModel;
import com.cyratia.app.carwash.services.model.ProfileModel;

import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/** The demo user's session and small screen look-ups shared by the address tests. */
final class Session implements ServerResponseInterface {
    static final String PHONE = "9876543210";
    volatile Object answer;

    /** Logs the demo user in as the login screen does and stores the profile it answers. */
    static ProfileModel logIn() {
        LoginModel login = new LoginModel();
        login.setEmail(PHONE);
        login.setPassword(GlobalFunctions.md5("secret123"));
        Session s = new Session();
        new ServicesMethodsManager().loginUser(AppHost.application(), login, s, "test");
        ProfileModel profile = (ProfileModel) s.await();
        GlobalFunctions.setProfile(AppHost.application(), profile);
        return profile;
    }

    Object await() {
        Waits.until("the server's answer", () -> answer != null);
        return answer;
    }

    public void OnSuccessFromServer(Object o) { answer = o; }
    public void OnFailureFromServer(String m) { answer = m; }
    public void OnError(String m) { answer = m; }

    static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /** The texts of the Snackbars on the activity's screen. */
    static List<String> snackbars(Activity a) {
        List<String> texts = new ArrayList<>();
        collect(a.getWindow().getDecorView(), texts);
        return texts;
    }

    private static void collect(View v, List<String> texts) {
        if (v.getId() == R.id.snackbar_text)
            texts.add(((TextView) v).getText().toString());
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++)
            collect(((ViewGroup) v).getChildAt(i), texts);
    }

    static void awaitSnackbar(Activity a, String text) {
        Waits.until("the message " + text, () -> snackbars(a).contains(text));
    }

    /** The showing app dialog (view.AlertDialog) with this message, or null. */
    static Dialog dialog(String message) {
        Dialog d = ShadowDialog.getLatestDialog();
        if (d == null || !d.isShowing()) return null;
        TextView m = d.findViewById(R.id.alert_dialog_message);
        return m != null && message.contentEquals(m.getText()) ? d : null;
    }
}
