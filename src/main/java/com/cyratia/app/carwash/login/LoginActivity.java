/*
 * Logs a user in. The button trims both fields and checks that they are filled, then sends the md5
 * of the password through ServicesMethodsManager under the tag "Login_User". validateOutput
 * handles the reply: a ProfileModel is stored, GlobalFunctions.closeAllActivities runs and
 * MainActivity starts, while a StatusModel only shows its message. The static activity field lets
 * closeThisActivity finish the current login screen from any class. onDestroy clears that field
 * only while it still points to the instance being destroyed.
 */
package com.cyratia.app.carwash.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.cyratia.app.carwash.MainActivity;
import com.cyratia.app.carwash.R;
import com.cyratia.app.carwash.forgot_password.ForgotPasswordActivity;
import com.cyratia.app.carwash.global.GlobalFunctions;
import com.cyratia.app.carwash.otp.RegistrationSelectionActivity;
import com.cyratia.app.carwash.services.ServerResponseInterface;
import com.cyratia.app.carwash.services.ServicesMethodsManager;
import com.cyratia.app.carwash.services.model.LoginModel;
import com.cyratia.app.carwash.services.model.ProfileModel;
import com.cyratia.app.carwash.services.model.StatusModel;

/**
 * - Login screen: phone number or email and password. Links to registration and to forgot
 * password.
 */
public class LoginActivity extends AppCompatActivity {

    public static final String TAG = "LoginActivity";

    /**
     * Static so that closeAllActivities can finish this screen from other classes. It is cleared
     * in onDestroy.
     */
    static Activity activity;
    /**
     * Holds this activity as a Context for the click listeners and server callbacks, where this
     * refers to the anonymous class instead.
     */
    Context context;
    /**
     * The view that displayMessaage shows its messages against. onCreate sets it to the email
     * field, so it is null before then.
     */
    View mainView;

    Toolbar toolbar;
    ActionBar actionBar;

    //components
    EditText email_etv;
    EditText password_etv;
    Button loginButton;
    TextView forgotPassword_tv;
    TextView register_tv;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login_activity);

        context = this;
        activity = this;

        // setStatusBarColor exists only from API 21, so older devices keep the theme's status bar.
        // The colour shows only with FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS added and
        // FLAG_TRANSLUCENT_STATUS cleared.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(ContextCompat.getColor(this, R.color.ColorStatusBar));
        }

        toolbar = (Toolbar) findViewById(R.id.login_activity_toolbar);
        setSupportActionBar(toolbar);
        actionBar = getSupportActionBar();
        // getSupportActionBar can return null, so the title is set only when an action bar exists.
        if (actionBar != null) {
            actionBar.setTitle(getString(R.string.login_title));
        }

        email_etv = (EditText) findViewById(R.id.login_activity_email_etv);
        password_etv = (EditText) findViewById(R.id.login_activity_password_etv);
        loginButton = (Button) findViewById(R.id.login_activity_login_button);
        forgotPassword_tv = (TextView) findViewById(R.id.login_activity_forgot_password_tv);
        register_tv = (TextView) findViewById(R.id.login_activity_register_tv);

        mainView = email_etv;

        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                validateInput();
            }
        });

        // Login stays open under these screens, so Back returns here.
        register_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(RegistrationSelectionActivity.newInstance(context));
            }
        });

        forgotPassword_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(context, ForgotPasswordActivity.class));
            }
        });
    }

    /**
     * Shows one error at a time: empty phone/email, then empty password. Nothing is sent until
     * both are filled. The password goes out as its md5, as RegisterActivity sends it.
     */
    private void validateInput() {
        // Both fields are trimmed, so a field holding only spaces counts as empty. The trimmed
        // password is what gets hashed, so " abc " is sent as the md5 of "abc".
        String email = email_etv.getText().toString().trim();
        String password = password_etv.getText().toString().trim();

        if (email.isEmpty()) {
            email_etv.setError(getString(R.string.pleaseFillMandatoryDetails));
        } else if (password.isEmpty()) {
            password_etv.setError(getString(R.string.pleaseFillMandatoryDetails));
        } else {
            // The keyboard is closed through the static activity, which onCreate set to this
            // screen.
            GlobalFunctions.closeKeyboard(activity);
            LoginModel loginModel = new LoginModel();
            loginModel.setEmail(email);
            loginModel.setPassword(GlobalFunctions.md5(password));
            loginUser(context, loginModel);
        }
    }

    /**
     * A profile means the login succeeded: it is stored, the other screens close and Home opens.
     * A false status (e.g. a wrong password) shows the server's message in an error dialog.
     */
    private void validateOutput(Object data) {
        // A true status only shows its message and leaves the user on this screen. A response that
        // is neither a StatusModel nor a ProfileModel matches no branch and is ignored.
        if (data instanceof StatusModel) {
            StatusModel model = (StatusModel) data;
            if (!model.isStatus()) {
                GlobalFunctions.displayErrorDialog(context, model.getMessage());
            } else {
                GlobalFunctions.displayMessaage(context, mainView, model.getMessage());
            }
        } else if (data instanceof ProfileModel) {
            ProfileModel profileModel = (ProfileModel) data;
            GlobalFunctions.closeAllActivities();
            // The profile is stored only after a successful login; the stored profile is what
            // marks the user as logged in.
            GlobalFunctions.setProfile(context, profileModel);
            Intent mainIntent = new Intent(context, MainActivity.class);
            startActivity(mainIntent);
        }
    }

    /**
     * calls services for loginUser
     */
    private void loginUser(final Context context, LoginModel loginModel) {
        // Each of the three callbacks hides this progress dialog before doing anything else, so
        // every outcome removes it. Failure and error both show the message against mainView and
        // leave the fields as typed, so the user can try again.
        GlobalFunctions.showProgress(context, getString(R.string.logingIn));
        new ServicesMethodsManager().loginUser(context, loginModel, new ServerResponseInterface() {
            @Override
            public void OnSuccessFromServer(Object response) {
                GlobalFunctions.hideProgress();
                Log.d(TAG, "Response : " + response.toString());
                validateOutput(response);
            }

            @Override
            public void OnFailureFromServer(String message) {
                GlobalFunctions.hideProgress();
                GlobalFunctions.displayMessaage(context, mainView, message);
                Log.d(TAG, "Failure : " + message);
            }

            @Override
            public void OnError(String message) {
                GlobalFunctions.hideProgress();
                GlobalFunctions.displayMessaage(context, mainView, message);
                Log.d(TAG, "Error : " + message);
            }
        }, "Login_User");
    }

    @Override
    public void onBackPressed() {
        // Back first finishes the screen held in the static field, then runs the default handling;
        // both act on this instance while it is the newest login screen.
        closeThisActivity();
        super.onBackPressed();
    }

    /*
     * this function for other activities to close that activity
     * */
    public static void closeThisActivity() {
        // Does nothing when no login screen is alive. Otherwise it finishes the instance that most
        // recently ran onCreate.
        if (activity != null)
            activity.finish();
    }

    @Override
    protected void onDestroy() {
        // Only this instance is forgotten; a newer login screen keeps its reference.
        if (activity == this)
            activity = null;
        super.onDestroy();
    }
}
