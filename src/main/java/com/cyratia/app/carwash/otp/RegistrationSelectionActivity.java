/*
 * Collects a phone number, checks it with GlobalFunctions.isPhoneNumberValid, and asks the server
 * through ServicesMethodsManager.sendOtp to send a code to it. A progress dialog is shown for the
 * request and hidden in each of its three callbacks. A StatusModel with a true status opens
 * OtpActivity with the same RegisterModel and finishes this screen. Any other outcome leaves the
 * user here with a message. The static activity field lets other classes finish the live instance.
 */
package com.cyratia.app.carwash.otp;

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

import com.cyratia.app.carwash.R;
import com.cyratia.app.carwash.global.GlobalFunctions;
import com.cyratia.app.carwash.global.GlobalVariables;
import com.cyratia.app.carwash.login.LoginActivity;
import com.cyratia.app.carwash.services.ServerResponseInterface;
import com.cyratia.app.carwash.services.ServicesMethodsManager;
import com.cyratia.app.carwash.services.model.RegisterModel;
import com.cyratia.app.carwash.services.model.StatusModel;

/**
 * - Registration start: the user enters a phone number and an OTP is sent to it. The number goes
 * on to OtpActivity in a RegisterModel with the ADMIN provider.
 */
public class RegistrationSelectionActivity extends AppCompatActivity {

    public static final String TAG = "RegistrationSelectionActivity";

    /**
     * Static so that OtpActivity and closeAllActivities can finish this screen. It is cleared in
     * onDestroy.
     */
    static Activity activity;
    Context context;
    View mainView;

    Toolbar toolbar;
    ActionBar actionBar;

    //components
    EditText mobileNumber_etv;
    Button sendOtpButton;
    TextView login_tv;

    public static Intent newInstance(Context context) {
        return new Intent(context, RegistrationSelectionActivity.class);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.registration_selection_activity);

        context = this;
        activity = this;

        // On Android 5.0 and later, the status bar takes this colour only when the window draws
        // system bar backgrounds and the translucent status flag is cleared, so both flags are set
        // first.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(ContextCompat.getColor(this, R.color.ColorStatusBar));
        }

        toolbar = (Toolbar) findViewById(R.id.registration_selection_activity_toolbar);
        setSupportActionBar(toolbar);
        actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(getString(R.string.registration_selection_title));
        }

        mobileNumber_etv = (EditText) findViewById(R.id.registration_selection_activity_mobile_number_etv);
        sendOtpButton = (Button) findViewById(R.id.registration_selection_activity_send_otp_button);
        login_tv = (TextView) findViewById(R.id.registration_selection_activity_login_tv);

        // The view handed to displayMessaage for every message shown by this screen.
        mainView = mobileNumber_etv;

        sendOtpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                validateInput();
            }
        });

        login_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openLogin();
            }
        });
    }

    /**
     * An invalid (or empty) number shows a message and nothing is sent.
     */
    private void validateInput() {
        // Trimmed so that spaces around the number neither fail validation nor reach the server.
        String mobileNumber = mobileNumber_etv.getText().toString().trim();

        if (GlobalFunctions.isPhoneNumberValid(mobileNumber)) {
            // The keyboard is hidden only on the valid path, so on an invalid number it stays open
            // while the message shows.
            GlobalFunctions.closeKeyboard(activity);
            RegisterModel registerModel = new RegisterModel();
            registerModel.setPhone(mobileNumber);
            registerModel.setProvider(GlobalVariables.PROVIDERS.ADMIN);
            sendOTP(context, registerModel);
        } else {
            GlobalFunctions.displayMessaage(context, mainView, getString(R.string.phoneNONotValid));
        }
    }

    /**
     * A true status means the code was sent: OtpActivity opens with the same model and this
     * screen closes (Back from OtpActivity opens a fresh one). A false status shows the server's
     * message in an error dialog.
     */
    private void validateOutput(Object data, RegisterModel registerModel) {
        if (data instanceof StatusModel) {
            StatusModel model = (StatusModel) data;
            if (model.isStatus()) {
                startActivity(OtpActivity.newInstance(context, registerModel));
                closeThisActivity();
            } else {
                GlobalFunctions.displayErrorDialog(context, model.getMessage());
            }
        }
    }

    private void sendOTP(final Context context, final RegisterModel registerModel) {
        // Every callback below must call hideProgress, or the dialog stays up after the request
        // ends.
        GlobalFunctions.showProgress(context, getString(R.string.sendingOtp));
        new ServicesMethodsManager().sendOtp(context, registerModel, new ServerResponseInterface() {
            @Override
            public void OnSuccessFromServer(Object response) {
                GlobalFunctions.hideProgress();
                Log.d(TAG, "Response : " + response.toString());
                // A response that is not a StatusModel is passed on too, but validateOutput then
                // does nothing with it.
                validateOutput(response, registerModel);
            }

            @Override
            public void OnFailureFromServer(String message) {
                // The number stays in the field and the button stays usable, so the user can
                // simply tap again to retry.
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
        }, "Send_OTP");
    }

    /**
     * Returns to the login screen already in the task (the screens above it close), or starts one
     * when there is none.
     */
    private void openLogin() {
        Intent intent = new Intent(context, LoginActivity.class);
        // With CLEAR_TOP and SINGLE_TOP, a LoginActivity already in the task gets the intent
        // through onNewIntent and is not created again.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
        closeThisActivity();
    }

    @Override
    public void onBackPressed() {
        // closeThisActivity finishes the instance held in the static field, which is this one
        // while it lives; super then handles Back as usual.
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
        // Cleared only when the field still points here, so a newer instance that set it before
        // this one is destroyed keeps its reference.
        if (activity == this)
            activity = null;
        super.onDestroy();
    }
}
