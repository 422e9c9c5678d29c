package com.cyratia.app.carwash.global;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.location.Address;
import android.location.Geocoder;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.support.design.widget.Snackbar;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.cyratia.app.carwash.MainActivity;
import com.cyratia.app.carwash.R;
import com.cyratia.app.carwash.address.AddressActivity;
import com.cyratia.app.carwash.city_house_type.CityHouseTypeMainActivity;
import com.cyratia.app.carwash.create_plan.CreatePlanActivity;
import com.cyratia.app.carwash.create_service.CreateServiceActivity;
import com.cyratia.app.carwash.forgot_password.ForgotPasswordActivity;
import com.cyratia.app.carwash.full_image_view.FullImageMainActivity;
import com.cyratia.app.carwash.login.LoginActivity;
import com.cyratia.app.carwash.my_plan_list.MyPlansMainActivity;
import com.cyratia.app.carwash.news_list.NewsDetailsActivity;
import com.cyratia.app.carwash.news_list.NewsMainActivity;
import com.cyratia.app.carwash.otp.OtpActivity;
import com.cyratia.app.carwash.otp.RegistrationSelectionActivity;
import com.cyratia.app.carwash.payment.PaymentDetailsActivity;
import com.cyratia.app.carwash.profile.EditProfileActivity;
import com.cyratia.app.carwash.profile.ProfileMainActivity;
import com.cyratia.app.carwash.profile.profile_picture_editor.ProfilePictureMain;
import com.cyratia.app.carwash.register.RegisterActivity;
import com.cyratia.app.carwash.register.RegistrationSuccessActivity;
import com.cyratia.app.carwash.services.VolleyServices;
import com.cyratia.app.carwash.services.model.AddressModel;
import com.cyratia.app.carwash.services.model.ProfileModel;
import com.cyratia.app.carwash.view.AlertDialog;

import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

/**
 * App-wide helpers: the progress dialog, messages and dialogs, the stored profile and other
 * preferences, login state and logout, validators, device details, sharing, the keyboard, the
 * status bar, image paths, geocoding and the URL of uploaded images.
 */
public class GlobalFunctions {

    public static final String TAG = "GlobalFunctions";

    /**
     * Folder of the images uploaded to the server. getFormattedURL puts an image name after it.
     */
    private static final String UPLOADS_URL = "http://203.0.113.10/service/app/version/v0_1/uploads/";

    /**
     * The one progress dialog on screen. showProgress replaces it; hideProgress closes it.
     */
    private static ProgressDialog progressDialog = null;

    /**
     * Position of the selected navigation row. Kept for the life of the process only.
     */
    private static int navigationSelectedPosition = 0;

    Context context;

    public GlobalFunctions(Context context) {
        this.context = context;
    }

    /*********** PROGRESS, MESSAGES AND DIALOGS **********/

    /**
     * Shows a progress dialog with the message that cannot be cancelled by the user. A dialog
     * already showing is closed first, so there is one at a time.
     */
    public static void showProgress(Context context, String message) {
        hideProgress();
        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage(message);
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    /**
     * Closes the progress dialog, if one is showing. Calling it again does nothing.
     */
    public static void hideProgress() {
        if (progressDialog != null) {
            try {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            } catch (Exception e) {
                Log.d(TAG, "hideProgress : " + e.getMessage());
            }
            progressDialog = null;
        }
    }

    /**
     * Shows the message in a Snackbar on the view, or in a Toast when there is no view.
     */
    public static void displayMessaage(Context context, View view, String message) {
        if (view != null) {
            Snackbar.make(view, message, Snackbar.LENGTH_LONG).show();
        } else {
            Toast.makeText(context, message, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Shows the message in the app's dialog with the app icon and name; OK closes it.
     */
    public static void displayDialog(Context context, String message) {
        showMessageDialog(context, R.drawable.app_icon, message);
    }

    /**
     * Shows the message in the app's dialog with the error icon; OK closes it.
     */
    public static void displayErrorDialog(Context context, String message) {
        showMessageDialog(context, R.drawable.ic_error, message);
    }

    private static void showMessageDialog(Context context, int iconID, String message) {
        final AlertDialog alertDialog = new AlertDialog(context);
        alertDialog.setCancelable(false);
        alertDialog.setIcon(iconID);
        alertDialog.setTitle(context.getString(R.string.app_name));
        alertDialog.setMessage(message);
        alertDialog.setPositiveButton(context.getString(R.string.ok), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });
        alertDialog.show();
    }

    /*********** SHARED PREFERENCES **********/

    private static SharedPreferences getSharedPreferences(Context context) {
        return context.getSharedPreferences(GlobalVariables.SHARED_PREFERENCE_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Stores the value under the key. A null value removes the key.
     */
    public static void setSharedPreferenceString(Context context, String key, String value) {
        getSharedPreferences(context).edit().putString(key, value).apply();
    }

    /**
     * The value stored under the key, or null.
     */
    public static String getSharedPreferenceString(Context context, String key) {
        return getSharedPreferences(context).getString(key, null);
    }

    public static void removeSharedPreferenceKey(Context context, String key) {
        getSharedPreferences(context).edit().remove(key).apply();
    }

    /**
     * Stores the profile as its JSON text.
     */
    public static void setProfile(Context context, ProfileModel profile) {
        setSharedPreferenceString(context, GlobalVariables.SHARED_PREFERENCE_PROFILE, profile.toString());
    }

    /**
     * The stored profile, or null when none is stored or the stored text cannot be read.
     */
    public static ProfileModel getProfile(Context context) {
        String profileString = getSharedPreferenceString(context, GlobalVariables.SHARED_PREFERENCE_PROFILE);
        if (profileString == null) {
            return null;
        }
        ProfileModel profile = new ProfileModel();
        if (profile.toObject(profileString)) {
            return profile;
        }
        return null;
    }

    /**
     * Logged in means a profile is stored.
     */
    public static boolean isLoggedIn(Context context) {
        return getProfile(context) != null;
    }

    /**
     * Clears the stored profile, the session cookie and every other preference of the app. Only
     * the device id stays, so the device keeps its id across logins.
     */
    public static void logoutApplication(Context context) {
        String uniqueID = getSharedPreferenceString(context, GlobalVariables.SHARED_PREFERENCE_UNIQUE_ID);
        SharedPreferences.Editor editor = getSharedPreferences(context).edit();
        editor.clear();
        if (uniqueID != null) {
            editor.putString(GlobalVariables.SHARED_PREFERENCE_UNIQUE_ID, uniqueID);
        }
        editor.apply();
    }

    /**
     * Set by CreatePlanFragment; see GlobalVariables.SHARED_PREFERENCE_FRAGMENT_CREATED.
     */
    public void setFragmentCreated(Context context, String fragmentCreated) {
        setSharedPreferenceString(context, GlobalVariables.SHARED_PREFERENCE_FRAGMENT_CREATED, fragmentCreated);
    }

    /**
     * The stored fragment-created value, or null when it was never set or has been removed.
     */
    public String getFragmentCreated(Context context) {
        return getSharedPreferenceString(context, GlobalVariables.SHARED_PREFERENCE_FRAGMENT_CREATED);
    }

    public static void setNavigationSelectedPosition(int position) {
        navigationSelectedPosition = position;
    }

    public static int getNavigationSelectedPosition() {
        return navigationSelectedPosition;
    }

    /*********** ACTIVITIES **********/

    /**
     * Finishes every screen of the app through its static closeThisActivity. A screen that was
     * never opened is skipped by its own null check.
     */
    public static void closeAllActivities() {
        LoginActivity.closeThisActivity();
        RegistrationSelectionActivity.closeThisActivity();
        OtpActivity.closeThisActivity();
        RegisterActivity.closeThisActivity();
        RegistrationSuccessActivity.closeThisActivity();
        ForgotPasswordActivity.closeThisActivity();
        ProfileMainActivity.closeThisActivity();
        EditProfileActivity.closeThisActivity();
        ProfilePictureMain.closeThisActivity();
        CityHouseTypeMainActivity.closeThisActivity();
        AddressActivity.closeThisActivity();
        CreateServiceActivity.closeThisActivity();
        CreatePlanActivity.closeThisActivity();
        MyPlansMainActivity.closeThisActivity();
        PaymentDetailsActivity.closeThisActivity();
        NewsMainActivity.closeThisActivity();
        NewsDetailsActivity.closeThisActivity();
        FullImageMainActivity.closeThisActivity();
        MainActivity.closeThisActivity();
    }

    /**
     * Hides the soft keyboard from the focused view of the activity.
     */
    public static void closeKeyboard(Activity activity) {
        View view = activity.getCurrentFocus();
        if (view == null) {
            view = activity.getWindow().getDecorView();
        }
        InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputMethodManager != null) {
            inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Opens the share chooser with the title. The text is the message followed by the url, when
     * there is one.
     */
    public static void shareLinkwithFriends(Context context, String title, String message, String url) {
        String text = message;
        if (url != null && url.length() > 0) {
            text = message + "\n" + url;
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.app_name));
        intent.putExtra(Intent.EXTRA_TEXT, text);
        context.startActivity(Intent.createChooser(intent, title));
    }

    /*********** VALIDATORS **********/

    public static boolean isEmailValid(String email) {
        return !TextUtils.isEmpty(email) && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /**
     * A phone number is exactly 10 digits.
     */
    public static boolean isPhoneNumberValid(String phoneNumber) {
        return phoneNumber != null && phoneNumber.matches("[0-9]{10}");
    }

    /**
     * The MD5 of the text as 32 lower-case hex digits.
     */
    public static String md5(String text) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] hash = digest.digest(text.getBytes("UTF-8"));
            StringBuilder hex = new StringBuilder();
            for (byte b : hash) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException | IOException e) {
            Log.d(TAG, "md5 : " + e.getMessage());
        }
        return "";
    }

    /*********** DEVICE **********/

    /**
     * The device id: made once as a random UUID and kept in the preferences.
     */
    public static String getUniqueID(Context context) {
        String uniqueID = getSharedPreferenceString(context, GlobalVariables.SHARED_PREFERENCE_UNIQUE_ID);
        if (uniqueID == null) {
            uniqueID = UUID.randomUUID().toString();
            setSharedPreferenceString(context, GlobalVariables.SHARED_PREFERENCE_UNIQUE_ID, uniqueID);
        }
        return uniqueID;
    }

    /**
     * Maker, model and Android version of the device, e.g. "Google Pixel, Android 15 (API 35)".
     */
    public static String getDevice() {
        return Build.MANUFACTURER + " " + Build.MODEL + ", Android " + Build.VERSION.RELEASE
                + " (API " + Build.VERSION.SDK_INT + ")";
    }

    /**
     * This app is the users' app.
     */
    public static GlobalVariables.USER_TYPE getUserType(Context context) {
        return GlobalVariables.USER_TYPE.USER;
    }

    /**
     * Language code of the app's current locale, e.g. "en".
     */
    public static String getLanguage(Context context) {
        return context.getResources().getConfiguration().locale.getLanguage();
    }

    /*********** TEXT, WINDOW AND IMAGES **********/

    public Spanned getHTMLString(String html) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY);
        }
        return Html.fromHtml(html);
    }

    /**
     * Turns the translucent status bar flag of the window on or off.
     */
    public static void setTranslucentStatusFlag(Window window, boolean on) {
        WindowManager.LayoutParams params = window.getAttributes();
        final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        if (on) {
            params.flags |= bits;
        } else {
            params.flags &= ~bits;
        }
        window.setAttributes(params);
    }

    /**
     * Height of the status bar in pixels, 0 when the system does not define it.
     */
    public static int getStatusBarHeight(Context context) {
        int height = 0;
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            height = context.getResources().getDimensionPixelSize(resourceId);
        }
        return height;
    }

    /**
     * The file path of the image behind the uri: a file uri gives its own path, a content uri
     * the DATA column of its row, or its path when the provider has no such row.
     */
    public String getRealPathFromURI(Context context, Uri uri) {
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return uri.getPath();
        }
        String path = uri.getPath();
        Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
            }
            cursor.close();
        }
        return path;
    }

    /**
     * Saves the bitmap into the media store and returns its content uri, or null when it could
     * not be saved.
     */
    public Uri getImageUri(Context context, Bitmap bitmap) {
        String path = MediaStore.Images.Media.insertImage(context.getContentResolver(), bitmap, "Title", null);
        return path != null ? Uri.parse(path) : null;
    }

    /**
     * The full URL of an uploaded image, on the server in use.
     */
    public static String getFormattedURL(String imageName) {
        return VolleyServices.getServerUrl(UPLOADS_URL + imageName);
    }

    /*********** GEOCODING **********/

    /**
     * The first address the Geocoder finds at the point, or null when it finds none or fails.
     */
    public static Address getAddressfromLatLng(Context context, double latitude, double longitude) {
        try {
            Geocoder geocoder = new Geocoder(context, Locale.getDefault());
            List<Address> addresses = geocoder.getFromLocation(latitude, longitude, 1);
            if (addresses != null && addresses.size() > 0) {
                return addresses.get(0);
            }
        } catch (IOException | IllegalArgumentException e) {
            Log.d(TAG, "getAddressfromLatLng : " + e.getMessage());
        }
        return null;
    }

    /**
     * An AddressModel holding the address lines joined with commas, the city and the pin code,
     * or null when there is no address.
     */
    public static AddressModel getAddressModelFromAddress(Address address) {
        if (address == null) {
            return null;
        }
        AddressModel model = new AddressModel();
        StringBuilder lines = new StringBuilder();
        for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
            String line = address.getAddressLine(i);
            if (line != null && line.length() > 0) {
                if (lines.length() > 0) {
                    lines.append(", ");
                }
                lines.append(line);
            }
        }
        if (lines.length() > 0) {
            model.setAddress(lines.toString());
        }
        model.setCity(address.getLocality());
        model.setPincode(address.getPostalCode());
        return model;
    }

    /**
     * The model's city and pin code joined with a comma, leaving out the name and the address
     * text. Parts that are not set are skipped.
     */
    public static String getAddressTextFromModelExcludingNameAndAddresswithComma(Context context, AddressModel model) {
        StringBuilder text = new StringBuilder();
        String[] parts = new String[]{model.getCity(), model.getPincode()};
        for (String part : parts) {
            if (part != null && part.trim().length() > 0) {
                if (text.length() > 0) {
                    text.append(", ");
                }
                text.append(part.trim());
            }
        }
        return text.toString();
    }
}
