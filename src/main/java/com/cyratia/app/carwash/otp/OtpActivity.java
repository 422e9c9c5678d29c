/*
 * Screen where the user enters a one-time code for the phone number held in the RegisterModel
 * passed in the launching intent, and either verifies it or asks for a new code. Submit builds an
 * OtpModel from that phone and the typed code and sends it through
 * ServicesMethodsManager.verifyOTP. The reply is routed by its runtime type: a StatusModel leads
 * to a dialog or an error, and a ProfileModel stores the profile and opens MainActivity. Resend
 * sends the same RegisterModel to sendOtp and reports the StatusModel it gets back. A static
 * reference to the activity lets other screens finish it through closeThisActivity, and onDestroy
 * clears that reference.
 */
package com.cyratia.app.carwash.otp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.mukesh.OtpView;
import com.cyratia.app.carwash.MainActivity;
import com.cyratia.app.carwash.R;
import com.cyratia.app.carwash.global.GlobalFunctions;
import com.cyratia.app.carwash.register.RegisterActivity;
import com.cyratia.app.carwash.services.ServerResponseInterface;
import com.cyratia.app.carwash.services.ServicesMethodsManager;
import com.cyratia.app.carwash.services.model.ProfileModel;
import com.cyratia.app.carwash.services.model.RegisterModel;
import com.cyratia.app.carwash.services.model.StatusModel;
import com.cyratia.app.carwash.services.model.registration.OtpModel;
import com.cyratia.app.carwash.view.AlertDialog;
import com.vlonjatg.progressactivity.ProgressConstraintLayout;

public class OtpActivity extends AppCompatActivity {

    public static final String TAG = "OtpActivity";
    /**
     * Static so closeThisActivity can reach the live instance; onCreate sets it, and onDestroy
     * clears it only while it still points at the instance being destroyed.
     */
    private static Activity activity;

    /**
     * Extra key under which newInstance stores the serialized RegisterModel and onCreate reads it
     * back.
     */
    public static final String BUNDLE_KEY_OTP_ACTIVITY_REGISTER_MODEL = "BundleKeyOTPActivityRegisterModel";
    Context context;
    RegisterModel registerModel;
    /**
     * Created on the first submit that passes the length check and reused on later submits, with
     * phone and code overwritten each time.
     */
    OtpModel otpModel;
    /**
     * Anchor view for the messages shown on server failure or error; onCreate points it at the OTP
     * input.
     */
    View mainView;
    static Window window;
    ProgressConstraintLayout progressActivity;

    //components
    private OtpView otpView;
    private TextView submit_tv;
    private TextView resendOTP_tv;
    private TextView mobileNumber_tv;


    /**
     * Builds the intent that opens this screen, carrying the RegisterModel as a Serializable
     * extra.
     */
    public static Intent newInstance(Context context, RegisterModel registerModel) {
        Intent intent = new Intent(context, OtpActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable(BUNDLE_KEY_OTP_ACTIVITY_REGISTER_MODEL, registerModel);
        intent.putExtras(bundle);
        return intent;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.otp_screen);
        activity = this;
        context = this;
        window = getWindow();

        // On KitKat only, the translucent status flag is set. Lollipop and later clear it and get
        // a transparent status bar colour below instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
                && Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            GlobalFunctions.setTranslucentStatusFlag(window, true);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // On KitKat and later, lets the layout draw behind the status bar while keeping system
            // insets stable.
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            GlobalFunctions.setTranslucentStatusFlag(window, false);
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        }

        // Without the extra, registerModel stays null and setThisPage leaves the phone label as
        // the layout set it.
        if (getIntent().hasExtra(BUNDLE_KEY_OTP_ACTIVITY_REGISTER_MODEL)) {
            registerModel = (RegisterModel) getIntent().getSerializableExtra(BUNDLE_KEY_OTP_ACTIVITY_REGISTER_MODEL);
        }

        progressActivity = findViewById(R.id.details_progressActivity);

        otpView = findViewById(R.id.otp_screen_otp_view);
        submit_tv = findViewById(R.id.otp_screen_submit_tv);
        resendOTP_tv = findViewById(R.id.otp_screen_resend_otp_tv);
        mobileNumber_tv = findViewById(R.id.otp_screen_mobile_number);

        mainView = otpView;

        submit_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String otp = otpView.getText().toString().trim();
                // Rejects codes shorter than the otp_length resource; for example, with a length
                // of 4, three typed digits show the error dialog and no request is sent.
                if (otpView.getText().length() < getResources().getInteger(R.integer.otp_length)) {
                    GlobalFunctions.displayErrorDialog(context, getString(R.string.otp_length_error));
                } else {
                    if (otpModel == null) {
                        otpModel = new OtpModel();
                    }
                    // The phone comes from the received RegisterModel, so the code is checked
                    // against the number shown on screen.
                    otpModel.setPhone(registerModel.getPhone());
                    otpModel.setOtp(otp);
                    verifyOTP(activity, otpModel);

                }
            }
        });

        resendOTP_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Resend passes the whole RegisterModel, not an OtpModel, to sendOtp.
                reSendOTP(context, registerModel);
            }
        });


        otpView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Closes the keyboard once the trimmed input reaches four characters; for example,
                // typing the fourth digit hides it.
                if (otpView.getText().toString().trim().length() >= 4) {
                    GlobalFunctions.closeKeyboard(activity);
                }

            }
        });

        // Runs after registerModel is read, so the label shows the phone from the intent.
        setThisPage();

    }

    private void setThisPage() {
        if (registerModel != null) {
            mobileNumber_tv.setText(registerModel.getPhone());
        }
    }

    /**
     * Handles the verify reply by its runtime type; a reply that is neither StatusModel nor
     * ProfileModel is ignored.
     */
    private void validateOTPOutput(Object serverOutPut) {
        if (serverOutPut instanceof StatusModel) {
            StatusModel otpStatusModel = (StatusModel) serverOutPut;
            // An extra equal to "1" (case ignored) opens a dialog whose OK closes all activities
            // and starts RegisterActivity with the same RegisterModel; any other value is shown as
            // an error and the input is cleared for another try.
            if (otpStatusModel.getExtra().equalsIgnoreCase("1")) {

                AlertDialog alertDialog = new AlertDialog(activity);
                // Not cancellable, so OK is the only way out of this dialog.
                alertDialog.setCancelable(false);
                alertDialog.setIcon(R.drawable.app_icon);
                alertDialog.setTitle(getString(R.string.otp));
                alertDialog.setMessage(otpStatusModel.getMessage());
                alertDialog.setPositiveButton(getString(R.string.ok), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        alertDialog.dismiss();
                        GlobalFunctions.closeAllActivities();
                        Intent registerIntent=RegisterActivity.newInstance(context,registerModel);
                        startActivity(registerIntent);
                    }
                });
                alertDialog.show();

            } else {
                GlobalFunctions.displayErrorDialog(context, otpStatusModel.getMessage());
                if (otpView != null) {
                    otpView.setText("");
                }
            }

        } else if (serverOutPut instanceof ProfileModel) {


            // Other open activities are closed through GlobalFunctions before the profile is
            // stored and MainActivity is started.
            GlobalFunctions.closeAllActivities();
            ProfileModel profileModel = (ProfileModel) serverOutPut;
            GlobalFunctions.setProfile(context, profileModel);
            Intent mainIntent = new Intent(context, MainActivity.class);
            startActivity(mainIntent);


        }

    }

    /**
     * Clears the typed code whatever the result, then shows the server message as a plain dialog
     * when status is true and as an error dialog otherwise.
     */
    private void validateOTPResend(StatusModel resendStatusModel) {

        if (otpView != null) {
            otpView.setText("");
        }

        if (resendStatusModel.isStatus()) {
            GlobalFunctions.displayDialog(context, resendStatusModel.getMessage());
        } else {
            GlobalFunctions.displayErrorDialog(context, resendStatusModel.getMessage());
        }


    }

    private void verifyOTP(Context context, OtpModel otpModel) {
        // The progress indicator shown here is hidden first in each of the three callbacks, before
        // the reply or message is handled.
        GlobalFunctions.showProgress(context, getString(R.string.loading));
        ServicesMethodsManager servicesMethodsManager = new ServicesMethodsManager();
        servicesMethodsManager.verifyOTP(context, otpModel, new ServerResponseInterface() {
            @Override
            public void OnSuccessFromServer(Object serverOutPut) {
                GlobalFunctions.hideProgress();
                validateOTPOutput(serverOutPut);

            }

            @Override
            public void OnFailureFromServer(String errorMessage) {
                GlobalFunctions.hideProgress();
                // Failure and error text are both shown through displayMessaage, anchored on
                // mainView.
                GlobalFunctions.displayMessaage(context, mainView, errorMessage);
            }

            @Override
            public void OnError(String throwableError) {
                GlobalFunctions.hideProgress();
                GlobalFunctions.displayMessaage(context, mainView, throwableError);
            }
        }, "OTP_Verification");
    }


    private void reSendOTP(Context context, RegisterModel registerModel) {
        GlobalFunctions.showProgress(context, getString(R.string.loading));
        ServicesMethodsManager servicesMethodsManager = new ServicesMethodsManager();
        servicesMethodsManager.sendOtp(context, registerModel, new ServerResponseInterface() {
            @Override
            public void OnSuccessFromServer(Object serverOutPut) {
                GlobalFunctions.hideProgress();
                // The resend reply is cast to StatusModel with no type check, unlike the verify
                // reply.
                validateOTPResend((StatusModel) serverOutPut);

            }

            @Override
            public void OnFailureFromServer(String errorMessage) {
                GlobalFunctions.hideProgress();
                GlobalFunctions.displayMessaage(context, mainView, errorMessage);
            }

            @Override
            public void OnError(String throwableError) {
                GlobalFunctions.hideProgress();
                GlobalFunctions.displayMessaage(context, mainView, throwableError);
            }
        }, "Resend_OTP");
    }


    @Override
    public void onDestroy() {
        // The static fields let go of this screen once it is gone
        if (activity == this) {
            // The identity check keeps a newer instance's references from being wiped when an
            // older instance is destroyed later.
            activity = null;
            window = null;
        }
        super.onDestroy();
    }


    private void showLoading() {
        // Each of these helpers does nothing when the progress layout was not found in the content
        // view.
        if (progressActivity != null) {
            progressActivity.showLoading();
        }
    }

    private void showContent() {
        if (progressActivity != null) {
            progressActivity.showContent();
        }
    }

    private void showErrorPage() {
        if (progressActivity != null) {
            // Shows the no-connection state with the app icon, title, message and a try-again
            // label.
            progressActivity.showError(getResources().getDrawable(R.drawable.app_icon), getString(R.string.noConnection), getString(R.string.noConnectionErrorMessage), getString(R.string.tryAgain),
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                        }
                    });
        }
    }

    @Override
    public void onBackPressed() {
        // Back finishes this screen and opens RegistrationSelectionActivity instead of simply
        // returning to the previous screen.
        closeThisActivity();
        startActivity(RegistrationSelectionActivity.newInstance(context));
    }
    /*
     * this function for other activities to close that activity
     * */
    public static void closeThisActivity() {
        // Does nothing when no instance is live, for example after onDestroy has cleared the
        // reference.
        if (activity != null) {
            activity.finish();
        }

    }
}
