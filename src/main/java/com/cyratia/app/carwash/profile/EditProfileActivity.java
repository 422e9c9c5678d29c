/*
 * Screen where a user edits their full name and email; the phone number is shown but cannot be
 * edited, and a profile picture is shown above the fields. On every resume it reads the stored
 * profile through GlobalFunctions and fills the fields. The update button validates the input and
 * sends only name and email to the server through ServicesMethodsManager. A returned ProfileModel
 * is saved locally, and a confirmation dialog then closes the screen. The static activity field is
 * set in onCreate and cleared in onDestroy, which lets closeThisActivity finish this screen from
 * other classes; closeAllActivities repeats that call across many screens.
 */
package com.cyratia.app.carwash.profile;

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
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyratia.app.carwash.MainActivity;
import com.cyratia.app.carwash.R;
import com.cyratia.app.carwash.address.AddressActivity;
import com.cyratia.app.carwash.city_house_type.CityHouseTypeMainActivity;
import com.cyratia.app.carwash.create_plan.CreatePlanActivity;
import com.cyratia.app.carwash.forgot_password.ForgotPasswordActivity;
import com.cyratia.app.carwash.global.GlobalFunctions;
import com.cyratia.app.carwash.login.LoginActivity;
import com.cyratia.app.carwash.my_plan_list.MyPlansMainActivity;
import com.cyratia.app.carwash.otp.OtpActivity;
import com.cyratia.app.carwash.otp.RegistrationSelectionActivity;
import com.cyratia.app.carwash.profile.profile_picture_editor.ProfilePictureMain;
import com.cyratia.app.carwash.register.RegisterActivity;
import com.cyratia.app.carwash.register.RegistrationSuccessActivity;
import com.cyratia.app.carwash.services.ServerResponseInterface;
import com.cyratia.app.carwash.services.ServicesMethodsManager;
import com.cyratia.app.carwash.services.model.ProfileModel;
import com.cyratia.app.carwash.services.model.StatusModel;
import com.cyratia.app.carwash.view.AlertDialog;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

/**
 * Fields marked static are shared by every instance of this screen, so they describe the most
 * recently created one rather than the one a given callback belongs to.
 */
public class EditProfileActivity extends AppCompatActivity {
    public static final String TAG = "EditProfileActivity";
    static ImageView back_iv;
    /**
     * Set in onCreate to the newest instance; closeThisActivity and the dialog's OK button act on
     * whatever this holds, so if two instances exist only the newer one is reached.
     */
    static Activity activity;
    static TextView toolbar_title;
    static ImageView toolbar_logo;
    static Menu menu;
    Context context;
    EditText userName_etv;
    EditText email_etv;
    EditText mobile_number_etv;
    CircleImageView profile_image;
    RelativeLayout profile_image_rl;
    LinearLayout detailLayout;
    ActionBar actionBar;
    LinearLayout progressLayout;
    Toolbar toolbar;
    View mainView;
    Button updateButton;
    /**
     * Stays null until setDetails runs in onResume; while it is null, setThisPage leaves the
     * fields empty.
     */
    ProfileModel detail = null;

    /**
     * The bundle put into the intent is empty, so callers only gain a ready intent for this class.
     */
    public static Intent newInstance(Context c) {
        Intent intent = new Intent(c, EditProfileActivity.class);
        Bundle args = new Bundle();
        intent.putExtras(args);
        return intent;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.edit_profile_activity);
        context = this;
        // Must be assigned before any click can reach closeThisActivity or the picture listener,
        // because both read the static field instead of this.
        activity = this;

        // setStatusBarColor exists only from Lollipop on; the system-bar flag must be set and the
        // translucent flag cleared, or the colour is not drawn.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = this.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(ContextCompat.getColor(this, R.color.ColorStatusBar));
        }

        back_iv = findViewById(R.id.edit_profile_back_iv);
        userName_etv = findViewById(R.id.username_etv);
        email_etv = findViewById(R.id.email_etv);
        mobile_number_etv = findViewById(R.id.mobile_etv);
        profile_image = findViewById(R.id.profile_fragment_profile_image);
        profile_image_rl = findViewById(R.id.profile_fragment_profile_image_rl);
        detailLayout = findViewById(R.id.detailLayout);
        progressLayout = findViewById(R.id.progressBarLayout);
        updateButton = findViewById(R.id.update_button);
        // Anchor view passed to displayMessaage for every message this screen shows.
        mainView = userName_etv;

        // The phone field only displays the stored number; validateInput reads it, but the value
        // is never put into the update model.
        mobile_number_etv.setEnabled(false);
        userName_etv.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {

            }
        });

        userName_etv.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence s, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        updateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                validateInput();
            }
        });

        back_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeThisActivity();
            }
        });

        profile_image_rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When the picture editor returns, onResume reloads the stored profile and refills
                // all fields.
                Intent myIntent = new Intent(activity, ProfilePictureMain.class);
                startActivity(myIntent);
            }
        });
    }


    /**
     * This method is used to set owner details in local variable which can be used later...
     */
    private void setDetails() {
        if (context != null) {
            // Because this runs on every resume, text typed but not yet saved is replaced by the
            // stored values, for example after a trip to the picture editor.
            detail = GlobalFunctions.getProfile(context);
            setThisPage();
        }
    }

    /**
     * This method is used to set page values.
     * These values are fetched using global functions...
     */
    private void setThisPage() {
        if (detail != null) {
            userName_etv.setText(detail.getFullname());
            email_etv.setText(detail.getEmail());
            mobile_number_etv.setText(detail.getPhone());
            // The image is requested only when a URL is stored; otherwise the view keeps whatever
            // the layout gives it.
            if (detail.getImage() != null)
                Picasso.with(context).load(detail.getImage()).placeholder(R.drawable.ic_default_pic).into(profile_image);
        }
    }


    private void validateInput() {
        String userName = userName_etv.getText().toString().trim();
        String email = email_etv.getText().toString().trim();
        String mobileNumber = mobile_number_etv.getText().toString().trim();

        // Checks stop at the first failure, so an empty name and a bad email show only the name
        // error. Trimming makes a name of only spaces count as empty.
        if (userName.isEmpty())
            userName_etv.setError(getString(R.string.pleaseFillMandatoryDetails));
        else if (email.isEmpty())
            email_etv.setError(getString(R.string.pleaseFillMandatoryDetails));
        else if (!GlobalFunctions.isEmailValid(email))
            GlobalFunctions.displayMessaage(context, mainView, getString(R.string.emailNotValid));
        else {
            // Only name and email go to the server; phone and image are left unset in this model.
            ProfileModel model = new ProfileModel();
            model.setFullname(userName);
            model.setEmail(email);
            updateProfile(context, model);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        setDetails();
    }

    public void setOptionsMenuVisiblity(boolean visible) {
        if (menu == null)
            return;

    }

    private void updateProfile(final Context context, ProfileModel model) {
        // Each of the three callbacks below hides this progress first, so it never stays up after
        // a reply or an error.
        GlobalFunctions.showProgress(context, getString(R.string.updatingProfile));
        new ServicesMethodsManager().updateUser(context, model, new ServerResponseInterface() {
            @Override
            public void OnSuccessFromServer(Object object) {
                GlobalFunctions.hideProgress();
                Log.d(TAG, "Response : " + object.toString());
                // The success payload decides whether the screen stays open or shows the
                // confirmation dialog.
                checkUpdateAfter(object);
            }

            @Override
            public void OnFailureFromServer(String object) {
                GlobalFunctions.hideProgress();
                // Failure and error replies are shown as-is, and the user stays on the screen with
                // their input kept.
                GlobalFunctions.displayMessaage(context, mainView, object);
                Log.d(TAG, "Failure : " + object);

            }

            @Override
            public void OnError(String object) {
                GlobalFunctions.hideProgress();
                GlobalFunctions.displayMessaage(context, mainView, object);
                Log.d(TAG, "Error : " + object);
            }
        }, "Edit_User");
    }

    private void checkUpdateAfter(Object object) {
        // A StatusModel carries a server message that is shown while the screen stays open; any
        // other payload is cast to ProfileModel.
        if (object instanceof StatusModel) {
            StatusModel model = (StatusModel) object;
            GlobalFunctions.displayMessaage(context, mainView, model.getMessage());
        } else {
            ProfileModel model = (ProfileModel) object;
            // The profile is saved before the dialog, so the getProfile call behind the OK button,
            // and later screens, see the updated values.
            GlobalFunctions.setProfile(context, model);
            showAlertDialog(context);
        }
    }

    private void showAlertDialog(final Context context) {
        final AlertDialog alertDialog = new AlertDialog(context);
        // Without a cancel path, OK is the only way out, and it leaves the screen.
        alertDialog.setCancelable(false);
        alertDialog.setIcon(R.drawable.app_icon);
        alertDialog.setTitle(getString(R.string.app_name));
        alertDialog.setMessage(getResources().getString(R.string.appProfileUpdatedText));
        alertDialog.setPositiveButton(getString(R.string.ok), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog.dismiss();
                // detail is refreshed and then onBackPressed runs, which finishes the static
                // instance before the normal back handling.
                detail = GlobalFunctions.getProfile(context);
                activity.onBackPressed();
            }
        });
        alertDialog.show();
    }

    private void showLoading() {
        // Both layouts are swapped together, and only when both were found, so the form and the
        // spinner are never visible at once.
        if (detailLayout != null && progressLayout != null) {
            detailLayout.setVisibility(View.GONE);
            progressLayout.setVisibility(View.VISIBLE);
        }
    }

    private void hideLoading() {
        if (detailLayout != null && progressLayout != null) {
            detailLayout.setVisibility(View.VISIBLE);
            progressLayout.setVisibility(View.GONE);
        }
    }

    private boolean isLoading() {
        // Reports loading only while the progress layout is VISIBLE; a missing layout counts as
        // not loading.
        if (progressLayout != null)
            return progressLayout.getVisibility() == View.VISIBLE;

        else return false;
    }

    @Override
    public void onBackPressed() {
        // Finishing through the static field acts on the newest instance, and then the default
        // back behaviour runs as well.
        closeThisActivity();
        super.onBackPressed();
    }


    @Override
    protected void onDestroy() {
        // The static fields let go of this screen once it is gone
        if (activity == this) {
            // The identity check keeps a newer instance's references in place when an older
            // instance is destroyed after it.
            activity = null;
            back_iv = null;
            toolbar_title = null;
            toolbar_logo = null;
            menu = null;
        }
        super.onDestroy();
    }

    /**
     * Finishes the instance held in the static activity field,
     * so this screen can be closed from anywhere.
     */
    public static void closeThisActivity() {
        // activity is null once the tracked instance is destroyed or before any was created, and
        // then this call does nothing.
        if (activity != null)
            activity.finish();
    }

    /**
     * Every listed screen finishes only the instance it currently tracks, so screens without one
     * are skipped; MainActivity is not finished here, only its releseFragments method is called.
     */
    public static void closeAllActivities() {
        ProfileMainActivity.closeThisActivity();
        EditProfileActivity.closeThisActivity();
        AddressActivity.closeThisActivity();
        CityHouseTypeMainActivity.closeThisActivity();
        LoginActivity.closeThisActivity();
        CreatePlanActivity.closeThisActivity();
        MyPlansMainActivity.closeThisActivity();
        OtpActivity.closeThisActivity();
        RegistrationSelectionActivity.closeThisActivity();
        RegisterActivity.closeThisActivity();
        RegistrationSuccessActivity.closeThisActivity();
        ForgotPasswordActivity.closeThisActivity();
        MainActivity.releseFragments();
    }
}
