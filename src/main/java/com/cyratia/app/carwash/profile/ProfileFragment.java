/*
 * Shows the signed-in user's profile and opens the related screens, change password and logout.
 * onCreateView binds the views, fills them at once from the locally stored profile, and wires the
 * click handlers. Each onResume asks the server for the profile, saves it through
 * GlobalFunctions.setProfile and redraws; on failure it redraws from the stored copy. Password
 * changes go from a validating dialog to updatePassword and then checkChangePasswordAfter, and
 * logout goes from logoutUser to validateOutput. The detail field and the two anchor views
 * mainView and changePasswordView are shared by these paths.
 */
package com.cyratia.app.carwash.profile;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cyratia.app.carwash.MainActivity;
import com.cyratia.app.carwash.R;
import com.cyratia.app.carwash.city_house_type.CityHouseTypeMainActivity;
import com.cyratia.app.carwash.global.GlobalFunctions;
import com.cyratia.app.carwash.my_plan_list.MyPlansMainActivity;
import com.cyratia.app.carwash.services.ServerResponseInterface;
import com.cyratia.app.carwash.services.ServicesMethodsManager;
import com.cyratia.app.carwash.services.model.ChangePasswordModel;
import com.cyratia.app.carwash.services.model.OrderSubmitModel;
import com.cyratia.app.carwash.services.model.ProfileModel;
import com.cyratia.app.carwash.services.model.StatusModel;
import com.cyratia.app.carwash.view.AlertDialog;
import com.cyratia.app.carwash.view.AppButton;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

public class ProfileFragment extends Fragment {

  public static final String TAG = "ProfileFragment";
  /**
   * newInstance stores a null string under this key in the fragment arguments.
   */
  public static final String BUNDLE_KEY_CITY_HOUSE_TYPE_FRAGMENT_ORDER_SUBMIT_MODEL =
      "BundleKeyCreateRideFragmentOrderSubmit";

  TextView userName_tv, email_tv, mobile_number_tv, edit_profile_tv, changePassword_tv, referral_code_tv;
  CircleImageView profile_image;
  Button changePassword_Button;
  AppButton logout_button;
  ImageView back_iv;
  Context context;
  /**
   * Anchor views for GlobalFunctions.displayMessaage: mainView is set to the user name view in
   * onCreateView, and changePasswordView is reset to the close button of each newly built password
   * dialog.
   */
  View mainView, changePasswordView;
  Activity activity;
  /**
   * Last profile read from local storage; it stays null until setDetails runs, and setThisPage
   * draws nothing while it is null.
   */
  ProfileModel detail = null;
  LinearLayout detailLayout, progressLayout, add_car_ll, my_cars_ll, payments_ll;
  /**
   * Static, so one value is shared by every instance and outlives any single fragment; this class
   * only exposes it through the static accessors and never sets it itself.
   */
  static boolean isEditing;

  public ProfileFragment() {
    setHasOptionsMenu(true);
  }

  /**
   * The arguments bundle holds just the key above, mapped to null.
   */
  public static Fragment newInstance() {
    Fragment fragment = new ProfileFragment();

    Bundle bundle = new Bundle();
    bundle.putString(BUNDLE_KEY_CITY_HOUSE_TYPE_FRAGMENT_ORDER_SUBMIT_MODEL, null);

    fragment.setArguments(bundle);
    return fragment;
  }

  @Override
  public void onCreate(@Nullable Bundle savedInstanceState) {
    setHasOptionsMenu(true);
    super.onCreate(savedInstanceState);
  }

  @Nullable
  @Override
  public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
      @Nullable Bundle savedInstanceState) {

    super.onCreateView(inflater, container, savedInstanceState);

    View rootView = inflater.inflate(R.layout.profile_fragment, container, false);

    // Both fields hold the same host activity, captured once so the click handlers and server
    // callbacks can use it later.
    activity = getActivity();
    context = getActivity();
    userName_tv = (TextView) rootView.findViewById(R.id.username_tv);
    email_tv = (TextView) rootView.findViewById(R.id.email_tv);
    mobile_number_tv = (TextView) rootView.findViewById(R.id.phone_tv);
    edit_profile_tv = (TextView) rootView.findViewById(R.id.edit_profile);
    profile_image = (CircleImageView) rootView.findViewById(R.id.profile_fragment_profile_image);
    back_iv = (ImageView) rootView.findViewById(R.id.back_iv);
    detailLayout = (LinearLayout) rootView.findViewById(R.id.detailLayout);
    progressLayout = (LinearLayout) rootView.findViewById(R.id.progressBarLayout);
    add_car_ll = (LinearLayout) rootView.findViewById(R.id.profile_fragment_add_car_ll);
    my_cars_ll = (LinearLayout) rootView.findViewById(R.id.profile_fragment_my_cars_ll);
    payments_ll = (LinearLayout) rootView.findViewById(R.id.profile_fragment_payments_ll);
    logout_button = (AppButton) rootView.findViewById(R.id.logout_button);
    changePassword_tv = (TextView) rootView.findViewById(R.id.changePassword_tv);
    referral_code_tv = (TextView) rootView.findViewById(R.id.referral_code_tv);
    mainView = userName_tv;

    // Draws the stored profile straight away, so the screen has content before the server fetch
    // started in onResume returns.
    setDetails();

    changePassword_tv.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        showChangePasswordDialog();
      }
    });

    referral_code_tv.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        shareReferralCode();
      }
    });

    back_iv.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        // Static call on the hosting activity class; no instance is needed.
        ProfileMainActivity.closeThisActivity();
      }
    });

    edit_profile_tv.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        Intent intent = EditProfileActivity.newInstance(context);
        startActivity(intent);
      }
    });

    add_car_ll.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {

        // A fresh, empty OrderSubmitModel starts the add-car flow with no earlier selections.
        Intent intent = CityHouseTypeMainActivity.newInstance(context, new OrderSubmitModel());
        startActivity(intent);
      }
    });

    my_cars_ll.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {

        Intent intent = MyPlansMainActivity.newInstance(context);
        startActivity(intent);
      }
    });

    // Opens the same plans screen as my_cars_ll.
    payments_ll.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        Intent intent = MyPlansMainActivity.newInstance(context);

        startActivity(intent);
      }
    });

    logout_button.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {

        // Confirmation is not cancelable, so the user must press Yes, which dismisses it and
        // starts the server logout, or Cancel.
        final AlertDialog alertDialog = new AlertDialog(activity);
        alertDialog.setCancelable(false);
        alertDialog.setIcon(R.drawable.app_icon);
        alertDialog.setTitle(activity.getString(R.string.app_name));
        alertDialog.setMessage(activity.getResources().getString(R.string.appLogoutText));
        alertDialog.setPositiveButton(activity.getString(R.string.yes), new View.OnClickListener() {
          @Override
          public void onClick(View view) {

            alertDialog.dismiss();
            logoutUser(context);
          }
        });

        alertDialog.setNegativeButton(activity.getString(R.string.cancel),
            new View.OnClickListener() {
              @Override
              public void onClick(View view) {
                alertDialog.dismiss();
              }
            });
        alertDialog.show();
      }
    });

    return rootView;
  }

  /**
   * Builds the text from a fixed prefix plus the stored referral code; for code ABC123 the text is
   * "Please use my referral Code :ABC123 during new <app name> registration". With a null context
   * only the prefix is passed on.
   */
  private void shareReferralCode() {

    String shareMessage;
    String messageTitle = "Share Via";
    String urlToShare = "";

    shareMessage = "Please use my referral Code :";

    if (context != null) {
      detail = GlobalFunctions.getProfile(context);
      shareMessage +=
          detail.getReferralCode() + " during new " + context.getString(R.string.app_name) +
              " registration";
    }
    GlobalFunctions.shareLinkwithFriends(context, messageTitle, shareMessage, urlToShare);
  }

  /**
   * Redraws from the stored profile only while a context exists and the fragment is attached,
   * because server callbacks may arrive after the fragment has left its activity.
   */
  private void setDetails() {
    if (context != null && isAdded()) {
      detail = GlobalFunctions.getProfile(context);
      setThisPage();
    }
  }

  /**
   * Saves the server profile before the attachment check, so storage is updated even if the screen
   * is gone; it then re-reads the stored copy so the screen shows exactly what was saved.
   */
  private void setDetails(ProfileModel profileModel) {
    GlobalFunctions.setProfile(context, profileModel);

    if (context != null && isAdded()) {
      detail = GlobalFunctions.getProfile(context);
      setThisPage();
    }
  }

  /**
   * On success the response is cast to ProfileModel and saved; on failure or error the message is
   * shown under mainView and the screen falls back to the stored profile.
   */
  private void getProfile() {
    /*Getting Profile*/
    GlobalFunctions.showProgress(context, getString(R.string.getting_profile));
    ServicesMethodsManager servicesMethodsManager = new ServicesMethodsManager();
    servicesMethodsManager.getProfile(context, new ServerResponseInterface() {
      @Override
      public void OnSuccessFromServer(Object responseOutput) {
        GlobalFunctions.hideProgress();
        Log.d(TAG, "Response : " + responseOutput.toString());
        setDetails((ProfileModel) responseOutput);
      }

      @Override
      public void OnFailureFromServer(String message) {
        GlobalFunctions.hideProgress();
        GlobalFunctions.displayMessaage(context, mainView, message);
        Log.d(TAG, "Failure : " + message);
        setDetails();
      }

      @Override
      public void OnError(String message) {
        GlobalFunctions.hideProgress();
        GlobalFunctions.displayMessaage(context, mainView, message);
        Log.d(TAG, "Error : " + message);
        setDetails();
      }
    }, "Get Profile");
  }

  @Override
  public void onResume() {
    // Runs on every resume, so coming back from EditProfileActivity shows the edited data.
    getProfile();
    MainActivity.setTitleResourseID(0);
    super.onResume();
  }

  /**
   * Only a StatusModel is handled; other response types are ignored. A true status shows a dialog
   * whose OK logs out. A false status opens a new, empty password dialog first, so
   * changePasswordView points at its close button before the server message is shown there.
   */
  private void checkChangePasswordAfter(Object responseOutput) {
    if (responseOutput instanceof StatusModel) {
      StatusModel detail = (StatusModel) responseOutput;
      if (detail.isStatus()) {
        showAlertDialog(context, detail.getMessage());
      } else if (!detail.isStatus()) {
        showChangePasswordDialog();
        GlobalFunctions.displayMessaage(context, changePasswordView, detail.getMessage());
      }
    }
  }

  /**
   * Not cancelable and its only button logs the user out, so a confirmed password change always
   * ends the session through logoutUser.
   */
  private void showAlertDialog(final Context context, String message) {

    final AlertDialog alertDialog = new AlertDialog(context);
    alertDialog.setCancelable(false);
    alertDialog.setIcon(R.drawable.app_icon);
    alertDialog.setTitle(getString(R.string.app_name));
    alertDialog.setMessage(message);
    alertDialog.setPositiveButton(getString(R.string.ok), new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        alertDialog.dismiss();
        logoutUser(context);
      }
    });
    alertDialog.show();
  }

  /**
   * Builds a new dialog on every call, so fields typed in an earlier dialog are not kept.
   */
  private void showChangePasswordDialog() {
    final Dialog rankDialog = new Dialog(context, R.style.FullHeightDialog);
    rankDialog.setContentView(R.layout.change_passsword);

    ImageView closeButton = (ImageView) rankDialog.findViewById(R.id.close_button);
    Button change_button = (Button) rankDialog.findViewById(R.id.change_button);
    final EditText oldPassword_etv = (EditText) rankDialog.findViewById(R.id.old_password);
    final EditText newPassword_etv = (EditText) rankDialog.findViewById(R.id.new_password);
    final EditText newConfirmPassword_etv =
        (EditText) rankDialog.findViewById(R.id.confirm_new_password);
    changePasswordView = closeButton;
    rankDialog.setCancelable(true);
    change_button.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {

        String oldPassword = oldPassword_etv.getText().toString().trim();
        String newPassword = newPassword_etv.getText().toString().trim();
        String newConfirmPassword = newConfirmPassword_etv.getText().toString().trim();

        // Checks run in order and only the first failure is flagged. Fields are trimmed first, so
        // "  12345 " counts as 5 characters and fails the 6-character minimum. The confirm field
        // has no length check of its own but must equal the new password.
        if (oldPassword.isEmpty()) {
          oldPassword_etv.setError(context.getString(R.string.pleaseFillMandatoryDetails));
        } else if (newPassword.isEmpty()) {
          newPassword_etv.setError(context.getString(R.string.pleaseFillMandatoryDetails));
        } else if (newConfirmPassword.isEmpty()) {
          newConfirmPassword_etv.setError(context.getString(R.string.pleaseFillMandatoryDetails));
        } else if (oldPassword.length() < 6) {
          oldPassword_etv.setError(getString(R.string.passwordContainsError));
        } else if (newPassword.length() < 6) {
          newPassword_etv.setError(getString(R.string.passwordContainsError));
        } else if (!newPassword.equals(newConfirmPassword)) {
          GlobalFunctions.displayMessaage(context, changePasswordView,
              getString(R.string.passwordNotMatched));
        } else {
          // The dialog closes before the request; if the request then fails, the message appears
          // under mainView and the dialog is not reopened.
          rankDialog.dismiss();
          ChangePasswordModel changePasswordModel = new ChangePasswordModel();
          // All three values are hashed with GlobalFunctions.md5 before they go into the model, so
          // the model holds no plain-text password.
          changePasswordModel.setCurrentPassword(GlobalFunctions.md5(oldPassword));
          changePasswordModel.setNewPassword(GlobalFunctions.md5(newPassword));
          changePasswordModel.setConfirmPassword(GlobalFunctions.md5(newConfirmPassword));

          updatePassword(context, changePasswordModel);
        }
      }
    });

    closeButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        rankDialog.dismiss();
      }
    });

    rankDialog.show();
  }

  /**
   * Does nothing when detail is null or the fragment is detached. The image is loaded only when
   * the profile has one, with ic_default_pic shown while it loads; otherwise the view keeps
   * whatever image it had.
   */
  private void setThisPage() {

    if (detail != null && isAdded()) {
      userName_tv.setText(detail.getFullname());
      email_tv.setText(detail.getEmail());
      mobile_number_tv.setText(detail.getPhone());
      if (detail.getImage() != null) {
        Picasso.with(context).load(detail.getImage()).placeholder(R.drawable.ic_default_pic).into(
            profile_image);
      }
    }
  }

  /**
   * For a StatusModel the message is shown, then, for either status value, all activities are
   * closed, the local session is cleared and the app restarts. Any other response type leaves the
   * user signed in.
   */
  private void validateOutput(Object responseObject) {
    if (responseObject instanceof StatusModel) {

      StatusModel status = (StatusModel) responseObject;
      GlobalFunctions.displayMessaage(context, mainView, status.getMessage());
      if (!status.isStatus()) {
        GlobalFunctions.closeAllActivities();
        GlobalFunctions.logoutApplication(context);
        MainActivity.RestartEntireApp(context);
      } else {
        GlobalFunctions.closeAllActivities();
        GlobalFunctions.logoutApplication(context);
        MainActivity.RestartEntireApp(context);
      }
    }
  }

  public static boolean isEditing() {
    return isEditing;
  }

  public static void setIsEditing(boolean value) {
    isEditing = value;
  }

  /**
   * The context parameter shadows the field. Failure and error only hide the progress and show the
   * message, so the user stays signed in with the old password.
   */
  private void updatePassword(final Context context, ChangePasswordModel changePasswordModel) {
    GlobalFunctions.showProgress(context, getString(R.string.updatingPassword));
    ServicesMethodsManager servicesMethodsManager = new ServicesMethodsManager();
    servicesMethodsManager.changePassword(context, changePasswordModel, new ServerResponseInterface() {
      @Override
      public void OnSuccessFromServer(Object responseOutput) {
        GlobalFunctions.hideProgress();
        Log.d(TAG, "Response : " + responseOutput.toString());
        checkChangePasswordAfter(responseOutput);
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
    }, "Change_password");
  }

  /**
   * Failure and error are shown as a Toast and leave the session as it was; only a successful
   * StatusModel response reaches validateOutput, which clears it.
   */
  private void logoutUser(final Context context) {
    /*Logout*/
    GlobalFunctions.showProgress(context, getString(R.string.logingout));
    ServicesMethodsManager servicesMethodsManager = new ServicesMethodsManager();
    servicesMethodsManager.logout(context, new ServerResponseInterface() {
      @Override
      public void OnSuccessFromServer(Object responseOutput) {
        GlobalFunctions.hideProgress();
        Log.d(TAG, "Response : " + responseOutput.toString());

        validateOutput(responseOutput);
      }

      @Override
      public void OnFailureFromServer(String message) {
        GlobalFunctions.hideProgress();
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
        Log.d(TAG, "Failure : " + message);
      }

      @Override
      public void OnError(String message) {
        GlobalFunctions.hideProgress();
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
        Log.d(TAG, "Error : " + message);
      }
    }, "Logout_User");
  }
}
