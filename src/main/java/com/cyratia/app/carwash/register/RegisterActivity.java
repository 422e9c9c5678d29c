/*
 * Runs the sign-up screen. It reads an optional RegisterModel from the starting intent, then uses
 * that model's provider to choose which identity fields to show. When the button is pressed,
 * validateInput checks the fields, fills the same model, and passes it to registerUser, which
 * sends it through ServicesMethodsManager. The callback hands the reply to validateOutput, which
 * picks the next screen by the reply's type. The static activity field holds the current instance,
 * so this and other screens can finish it through closeThisActivity.
 */
package com.cyratia.app.carwash.register;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TextInputLayout;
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
import android.widget.LinearLayout;
import android.widget.Toast;

import com.cyratia.app.carwash.MainActivity;
import com.cyratia.app.carwash.R;
import com.cyratia.app.carwash.address.AddressActivity;
import com.cyratia.app.carwash.city_house_type.CityHouseTypeMainActivity;
import com.cyratia.app.carwash.create_plan.CreatePlanActivity;
import com.cyratia.app.carwash.create_service.CreateServiceActivity;
import com.cyratia.app.carwash.forgot_password.ForgotPasswordActivity;
import com.cyratia.app.carwash.global.GlobalFunctions;
import com.cyratia.app.carwash.global.GlobalVariables;
import com.cyratia.app.carwash.login.LoginActivity;
import com.cyratia.app.carwash.my_plan_list.MyPlansMainActivity;
import com.cyratia.app.carwash.news_list.NewsDetailsActivity;
import com.cyratia.app.carwash.news_list.NewsMainActivity;
import com.cyratia.app.carwash.otp.OtpActivity;
import com.cyratia.app.carwash.otp.RegistrationSelectionActivity;
import com.cyratia.app.carwash.profile.EditProfileActivity;
import com.cyratia.app.carwash.profile.ProfileMainActivity;
import com.cyratia.app.carwash.services.ServerResponseInterface;
import com.cyratia.app.carwash.services.ServicesMethodsManager;
import com.cyratia.app.carwash.services.model.ProfileModel;
import com.cyratia.app.carwash.services.model.RegisterModel;
import com.cyratia.app.carwash.services.model.StatusModel;

public class RegisterActivity extends AppCompatActivity {

    /**
     * Tag used for every Log call in this screen.
     */
    public static final String TAG = "RegisterActivity";
    /**
     * Extra key that newInstance writes and onCreate reads back with getSerializableExtra.
     */
    public static final String BUNDLE_REGISTER_ACTIVITY_REGISTER_MODEL = "BundleRegisterActivityRegisterModel";
    Toolbar toolbar;
    ActionBar actionBar;
    /**
     * Points at the most recently created instance so static callers can finish it; onDestroy
     * clears it only when it still refers to that instance.
     */
    static Activity activity;
    EditText fullName_etv;
    EditText mobileNumber_etv;
    EditText email_etv;
    EditText password_etv;
    EditText confirmPassword_etv;
    EditText referred_from_etv;
    TextInputLayout phone_til;
    TextInputLayout name_til;
    TextInputLayout email_til;

    Button registerButton;
    LinearLayout detailLayout;
    LinearLayout progressLayout;
    Context context;
    /**
     * Anchor view passed to displayMessaage for inline messages; onCreate sets it to the mobile
     * number field.
     */
    View mainView;
    /**
     * Null when the screen starts without a model; it sets the field layout and is the object
     * filled in and sent for registration.
     */
    RegisterModel detail = null;


    /**
     * A null registerModel is allowed: onCreate then reads null and setThisPage leaves the
     * layout's own visibility unchanged.
     */
    public static Intent newInstance(Context context, RegisterModel registerModel) {
        Intent intent = new Intent(context, RegisterActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable(BUNDLE_REGISTER_ACTIVITY_REGISTER_MODEL, registerModel);
        intent.putExtras(bundle);
        return intent;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.registeration_activity);

        context = this;
        // Stored before anything else can call closeThisActivity, so that call finishes this
        // instance.
        activity = this;

        // setStatusBarColor exists only from API 21, so older devices keep the theme's status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(ContextCompat.getColor(this, R.color.ColorStatusBar));

        }

        fullName_etv = (EditText) findViewById(R.id.full_name_etv);
        mobileNumber_etv = (EditText) findViewById(R.id.username);
        email_etv = (EditText) findViewById(R.id.registration_email_etv);
        password_etv = (EditText) findViewById(R.id.password);
        confirmPassword_etv = (EditText) findViewById(R.id.confirm_password);
        referred_from_etv = (EditText) findViewById(R.id.referred_from);

        phone_til  = (TextInputLayout)findViewById(R.id.register_activity_mobile_number_til);
        name_til  = (TextInputLayout)findViewById(R.id.register_activity_full_name_til);
        email_til  = (TextInputLayout)findViewById(R.id.register_activity_email_til);

        detailLayout = (LinearLayout) findViewById(R.id.detailLayout);
        progressLayout = (LinearLayout) findViewById(R.id.progressBarLayout);

        registerButton = (Button) findViewById(R.id.register_button);

        mainView = mobileNumber_etv;
        // Returns null when the extra is missing; validateInput then falls back to the
        // phone-number path.
        detail  = (RegisterModel)getIntent().getSerializableExtra(BUNDLE_REGISTER_ACTIVITY_REGISTER_MODEL);

        registerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                validateInput();
            }
        });
        // Must run after the layouts are looked up and detail is read, because it toggles those
        // layouts based on detail.
        setThisPage();

    }

    /**
     * An ADMIN provider shows name and email and hides phone. Any other provider shows only phone.
     * With no model, nothing is changed.
     */
    private void setThisPage(){
        if(detail != null){
            GlobalVariables.PROVIDERS provider = detail.getProvider();

            // The three VISIBLE calls are always overridden by one of the branches below.
            phone_til.setVisibility(View.VISIBLE);
            email_til.setVisibility(View.VISIBLE);
            name_til.setVisibility(View.VISIBLE);


            if(provider == GlobalVariables.PROVIDERS.ADMIN){


                phone_til.setVisibility(View.GONE);
                email_til.setVisibility(View.VISIBLE);
                name_til.setVisibility(View.VISIBLE);

            }else {

                phone_til.setVisibility(View.VISIBLE);
                email_til.setVisibility(View.GONE);
                name_til.setVisibility(View.GONE);

            }

        }
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The toolbar Up arrow finishes the screen the same way Back does.
        if (id == android.R.id.home) {
            closeThisActivity();
        }
        return false;
    }

    /**
     * Only the first failing check in each else-if chain is reported per tap. Password checks run
     * only after the identity fields pass. For example, an ADMIN with a name and a valid email,
     * and the password "abc12" typed twice, passes the first chain, matches, then fails the length
     * test (5 < 6) and gets passwordContainsError.
     */
    private void validateInput() {

        // Skips the whole check when the screen is closing, so no error is set on a dying view and
        // no request starts.
        if (!isFinishing() && context != null) {

            String fullName = fullName_etv.getText().toString().trim();
            String mobileNumber = mobileNumber_etv.getText().toString().trim();
            String email = email_etv.getText().toString().trim();
            String password = password_etv.getText().toString().trim();
            String confirmPassword = confirmPassword_etv.getText().toString().trim();
            String referredFrom = referred_from_etv.getText().toString().trim();

            boolean hasAllVariables = true;
            // A missing model gives a null provider, which takes the phone-number branch.
            GlobalVariables.PROVIDERS provider = detail != null ? detail.getProvider() : null;
            if(provider == GlobalVariables.PROVIDERS.ADMIN ){
                // For ADMIN the phone comes from the passed-in model, not the hidden phone field;
                // detail is non-null here because provider was read from it.
                mobileNumber = detail.getPhone();
                if(fullName.isEmpty()){
                    hasAllVariables = false;
                    fullName_etv.setError(getString(R.string.pleaseFillMandatoryDetails));

                }else if(email.isEmpty()){
                    hasAllVariables = false;
                    email_etv.setError(getString(R.string.pleaseFillMandatoryDetails));
                } else if (GlobalFunctions.isEmailValid(email)) {

                    if(detail == null) {
                        detail = new RegisterModel();
                    }
                    detail.setFullName(fullName);
                    detail.setEmail(email);
                    detail.setPhone(mobileNumber);
                    detail.setReferredFrom(referredFrom);

                }else {
                    hasAllVariables = false;
                    GlobalFunctions.displayMessaage(context, mainView, getString(R.string.emailNotValid));
                }
            }else {

                // Name, email and referral are copied as typed, even when empty; only the phone is
                // required on this path.
                if (mobileNumber.isEmpty()) {
                    hasAllVariables = false;
                    mobileNumber_etv.setError(getString(R.string.pleaseFillMandatoryDetails));

                }else if (GlobalFunctions.isPhoneNumberValid(mobileNumber)) {

                    // Creates the model when the screen was opened without one, so later setters
                    // and registerUser get an object.
                    if (detail == null) {
                        detail = new RegisterModel();
                    }
                    detail.setPhone(mobileNumber);
                    detail.setFullName(fullName);
                    detail.setEmail(email);
                    detail.setReferredFrom(referredFrom);

                } else {
                    hasAllVariables = false;
                    GlobalFunctions.displayMessaage(context, mainView, getString(R.string.phoneNONotValid));

                }
            }


            // Password is trimmed before every check, so leading or trailing spaces neither count
            // toward the six characters nor break the match.
            if(hasAllVariables) {
                if (password.isEmpty()) {
                    password_etv.setError(getString(R.string.pleaseFillMandatoryDetails));
                } else if (confirmPassword.isEmpty()) {
                    confirmPassword_etv.setError(getString(R.string.pleaseFillMandatoryDetails));
                } else if (!password.equals(confirmPassword)) {
                    GlobalFunctions.displayMessaage(context, mainView, getString(R.string.passwordNotMatched));
                } else if (password.length() < 6) {
                    password_etv.setError(getString(R.string.passwordContainsError));
                } else {

                    if (detail == null) {
                        detail = new RegisterModel();
                    }
                    // Stores the output of GlobalFunctions.md5 rather than the typed text.
                    detail.setPassword(GlobalFunctions.md5(password));

                    registerUser(context, detail);

                }
            }
        }
    }


    /**
     * Two reply types are handled and any other object is ignored. A StatusModel with false status
     * shows its message in a dialog and keeps the form. A true status closes screens through
     * GlobalFunctions and opens RegistrationSuccessActivity. A ProfileModel is saved with
     * setProfile, screens are closed, and MainActivity opens.
     */
    private void validateOutput(Object data) {

        if (data instanceof StatusModel) {

            StatusModel model = (StatusModel) data;

            if (!model.isStatus()) {

                GlobalFunctions.displayErrorDialog(context,model.getMessage());
            } else {
                GlobalFunctions.closeAllActivities();
                startActivity(new Intent(context,RegistrationSuccessActivity.class));


            }
        }  else if (data instanceof ProfileModel) {
            GlobalFunctions.displayMessaage(context,mainView,getString(R.string.registration_successful));
            ProfileModel profile = (ProfileModel) data;

            GlobalFunctions.setProfile(context, profile);

            // This is the local static method, which also finishes this screen, so startActivity
            // below runs on a finishing activity.
            closeAllActivities();

            startActivity(MainActivity.newInstance(context,true));
        }
    }


    /**
     * Hides the form and button while a request runs, so the user cannot submit again during it.
     */
    private void showLoading() {
        if (detailLayout != null && progressLayout != null) {
            detailLayout.setVisibility(View.GONE);
            registerButton.setVisibility(View.GONE);
            progressLayout.setVisibility(View.VISIBLE);
        }
    }

    private void hideLoading() {
        if (detailLayout != null && progressLayout != null) {
            detailLayout.setVisibility(View.VISIBLE);
            registerButton.setVisibility(View.VISIBLE);
            progressLayout.setVisibility(View.GONE);
        }
    }

    /**
     * True only while the progress layout is visible; false if that layout was never found.
     */
    private boolean isLoading() {
        return progressLayout != null ? progressLayout.getVisibility() == View.VISIBLE : false;
    }


    /**
     * calls services for registerUser
     */

    private void registerUser(final Context context, RegisterModel registerModel) {
        // Shown before the call; each of the three callbacks below hides it again before doing
        // anything else.
        showLoading();
        ServicesMethodsManager methodsManager = new ServicesMethodsManager();

        methodsManager.registerUser(context, registerModel, new ServerResponseInterface() {
            @Override
            public void OnSuccessFromServer(Object o) {
                hideLoading();

                Log.d(TAG, "Response : " + o.toString());
                // Routing by reply type happens only on success; failure and error stop after the
                // toast.
                validateOutput(o);
            }

            @Override
            public void OnFailureFromServer(String message) {
                hideLoading();
                // Failure and error are treated alike: the message is shown as a short toast and
                // logged, and the form stays filled for another try.
                Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
                Log.d(TAG, "Failure : " + message);
            }

            @Override
            public void OnError(String message) {
                hideLoading();
                Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
                Log.d(TAG, "Error : " + message);
            }
        }, "Register_User");
    }




    @Override
    public void onBackPressed() {
        // Finishes the instance held in the static field before the default Back handling runs.
        closeThisActivity();
        super.onBackPressed();
    }

    /**
     * Does nothing when no instance is registered; otherwise it finishes whichever instance the
     * static field holds, which may not be the caller's.
     */
    public static void closeThisActivity() {
        if (activity != null)
            activity.finish();
    }

    @Override
    protected void onDestroy() {
        // The static field lets go of this screen once it is gone
        if (activity == this)
            activity = null;
        super.onDestroy();
    }


    /**
     * Calls the static close method of each listed screen in turn, this one and
     * RegistrationSuccessActivity included.
     */
    public static void closeAllActivities() {
        ProfileMainActivity.closeThisActivity();
        EditProfileActivity.closeThisActivity();

        AddressActivity.closeThisActivity();
        CityHouseTypeMainActivity.closeThisActivity();
        CreateServiceActivity.closeThisActivity();
        NewsMainActivity.closeThisActivity();
        NewsDetailsActivity.closeThisActivity();
        LoginActivity.closeThisActivity();
        CreatePlanActivity.closeThisActivity();
        MyPlansMainActivity.closeThisActivity();
        OtpActivity.closeThisActivity();
        RegistrationSelectionActivity.closeThisActivity();
        RegisterActivity.closeThisActivity();
        RegistrationSuccessActivity.closeThisActivity();
        ForgotPasswordActivity.closeThisActivity();

    }



}
