/*
 * Collects one account identifier, checks that it is not empty and sends it with the customer's
 * user type through ServicesMethodsManager.forgotPassword. The answer comes back through one of
 * three callbacks. A StatusModel leads to a dialog, and a failure or error shows a message
 * anchored on mainView. A progress indicator is shown before the request and hidden first in each
 * callback. The static activity reference is shared with closeThisActivity, which the up arrow,
 * Back and the success dialog's OK button all use to finish this screen.
 */
package com.cyratia.app.carwash.forgot_password;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;

import com.cyratia.app.carwash.R;
import com.cyratia.app.carwash.global.GlobalFunctions;
import com.cyratia.app.carwash.services.ServerResponseInterface;
import com.cyratia.app.carwash.services.ServicesMethodsManager;
import com.cyratia.app.carwash.services.model.LoginModel;
import com.cyratia.app.carwash.services.model.StatusModel;
import com.cyratia.app.carwash.view.AlertDialog;

/**
 * - Forgot password: the user enters the phone number or email of the account; the server resets
 * the password and answers with a message.
 */
public class ForgotPasswordActivity extends AppCompatActivity {

    public static final String TAG = "ForgotPasswordActivity";

    /**
     * Static so that closeAllActivities can finish this screen. It is cleared in onDestroy.
     */
    static Activity activity;
    Context context;
    View mainView;

    Toolbar toolbar;
    ActionBar actionBar;

    //components
    EditText email_etv;
    Button submitButton;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.forgot_password_activity);

        context = this;
        activity = this;

        // From Lollipop the window draws its own system bar backgrounds, and the translucent
        // status flag is cleared, because setStatusBarColor only takes effect with that flag off.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(ContextCompat.getColor(this, R.color.ColorStatusBar));
        }

        toolbar = (Toolbar) findViewById(R.id.forgot_password_activity_toolbar);
        setSupportActionBar(toolbar);
        actionBar = getSupportActionBar();
        // getSupportActionBar may return null, so the title and the up arrow are set only when a
        // bar exists.
        if (actionBar != null) {
            actionBar.setTitle(getString(R.string.forgot_password_title));
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        email_etv = (EditText) findViewById(R.id.forgot_password_activity_email_etv);
        submitButton = (Button) findViewById(R.id.forgot_password_activity_submit_button);

        // Anchor view for the snackbar-style messages from displayMessaage.
        mainView = email_etv;

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                validateInput();
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The up arrow finishes the screen just as Back does. Every item, including home, returns
        // false, so none is marked as consumed.
        if (id == android.R.id.home) {
            closeThisActivity();
        }
        return false;
    }

    /**
     * An empty field shows an error and nothing is sent. The request carries the customer's user
     * type, which forgotPassword appends to the URL.
     */
    private void validateInput() {
        // Trimming makes input of only spaces count as empty: "   " becomes "" and shows the error
        // instead of being sent.
        String email = email_etv.getText().toString().trim();

        if (email.isEmpty()) {
            email_etv.setError(getString(R.string.pleaseFillMandatoryDetails));
        } else {
            GlobalFunctions.closeKeyboard(activity);
            LoginModel loginModel = new LoginModel();
            loginModel.setEmail(email);
            // The user type is sent as the decimal text of its enum's toInt value, not as the enum
            // name.
            loginModel.setUserType(String.valueOf(GlobalFunctions.getUserType(context).toInt()));
            forgotPassword(context, loginModel);
        }
    }

    /**
     * A true status shows the server's message; OK closes this screen, so the user is back at
     * login. A false status shows the message in an error dialog and the screen stays.
     */
    private void validateOutput(Object data) {
        // A response that is not a StatusModel is ignored. The progress indicator has already been
        // hidden, so the screen simply stays as it is.
        if (data instanceof StatusModel) {
            StatusModel model = (StatusModel) data;
            if (model.isStatus()) {
                showAlertDialog(context, model.getMessage());
            } else {
                GlobalFunctions.displayErrorDialog(context, model.getMessage());
            }
        }
    }

    private void showAlertDialog(final Context context, String message) {
        final AlertDialog alertDialog = new AlertDialog(context);
        // Not cancelable, so tapping outside or pressing Back does not dismiss it. Only OK closes
        // it, and OK also finishes the activity.
        alertDialog.setCancelable(false);
        alertDialog.setIcon(R.drawable.app_icon);
        alertDialog.setTitle(getString(R.string.app_name));
        alertDialog.setMessage(message);
        alertDialog.setPositiveButton(getString(R.string.ok), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog.dismiss();
                closeThisActivity();
            }
        });
        alertDialog.show();
    }

    private void forgotPassword(final Context context, LoginModel loginModel) {
        // Each of the three callbacks calls hideProgress before doing anything else, so every
        // outcome of the request ends with the indicator gone.
        GlobalFunctions.showProgress(context, getString(R.string.loading));
        new ServicesMethodsManager().forgotPassword(context, loginModel, new ServerResponseInterface() {
            @Override
            public void OnSuccessFromServer(Object response) {
                GlobalFunctions.hideProgress();
                Log.d(TAG, "Response : " + response.toString());
                validateOutput(response);
            }

            @Override
            public void OnFailureFromServer(String message) {
                GlobalFunctions.hideProgress();
                // Failure and error are handled the same way: the message appears on the email
                // field's anchor view, and the user can correct the input and resubmit.
                GlobalFunctions.displayMessaage(context, mainView, message);
                Log.d(TAG, "Failure : " + message);
            }

            @Override
            public void OnError(String message) {
                GlobalFunctions.hideProgress();
                GlobalFunctions.displayMessaage(context, mainView, message);
                Log.d(TAG, "Error : " + message);
            }
        }, "Forgot_Password");
    }

    @Override
    public void onBackPressed() {
        // closeThisActivity finishes the screen through the static reference before the default
        // Back handling runs.
        closeThisActivity();
        super.onBackPressed();
    }

    /*
     * this function for other activities to close that activity
     * */
    public static void closeThisActivity() {
        if (activity != null)
            activity.finish();
    }

    @Override
    protected void onDestroy() {
        // The reference is cleared only when it still points to this instance. If a newer instance
        // has already set it, that newer screen can still be closed.
        if (activity == this)
            activity = null;
        super.onDestroy();
    }
}
