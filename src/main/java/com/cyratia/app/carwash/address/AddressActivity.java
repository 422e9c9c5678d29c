/*
 * Hosts the address flow: onCreate reads the flat number, house flag and order model from the
 * launching Intent and shows AddressAddFragment in R.id.address_container. Static helpers then
 * swap fragments there and set the toolbar title and background through shared static fields.
 * These fields point at the live instance from onCreate until onDestroy. The exit menu item opens
 * a confirmation dialog, then calls the server logout. A StatusModel reply shows its message,
 * closes all activities and restarts the app.
 */
package com.cyratia.app.carwash.address;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import com.cyratia.app.carwash.MainActivity;
import com.cyratia.app.carwash.R;
import com.cyratia.app.carwash.global.GlobalFunctions;
import com.cyratia.app.carwash.services.ServerResponseInterface;
import com.cyratia.app.carwash.services.ServicesMethodsManager;
import com.cyratia.app.carwash.services.model.OrderSubmitModel;
import com.cyratia.app.carwash.services.model.StatusModel;
import com.cyratia.app.carwash.view.AlertDialog;

/**
 * Hosts the address screens in R.id.address_container. The static fields let static helpers reach
 * the toolbar and fragment manager, and they point at the most recently created instance until it
 * is destroyed.
 */
public class AddressActivity extends AppCompatActivity {

    /**
     * Log tag for every Log.d call in this activity.
     */
    public static final String TAG = "AddressActivity";

    //Bundle keys
    public static final String BUNDLE_KEY_ADDRESS_ACTIVITY_ORDER_SUBMIT_MODEL = "BundleKeyAddressActivityOrderSubmitModel";
    /**
     * Only the four-argument newInstance stores this key. Otherwise Bundle.getBoolean returns its
     * default of false in onCreate.
     */
    public static final String BUNDLE_KEY_ADDRESS_ACTIVITY_IS_INDEPENDENT_HOUSE = "BundleKeyAddressActivityIsIndependentHouse";
    public static final String BUNDLE_KEY_ADDRESS_ACTIVITY_FLAT_NUMBER = "BundleKeyAddressActivityFlatNumber";

    /**
     * Set to the toolbar in onCreate. validateOutput passes it to GlobalFunctions.displayMessaage
     * as the view to show the server message against.
     */
    View mainView = null;
    /**
     * Null before onCreate and after onDestroy. While it is null, replaceFragment, addFragment and
     * overlayFragment skip their work without error.
     */
    static FragmentManager mFragmentManager;
    static Activity activity;
    static Context context;
    static Toolbar toolbar;
    static ActionBar actionBar;
    /**
     * Last title passed to setTitle. restoreToolbar writes it into toolbar_title.
     */
    static String mTitle;
    /**
     * Last background resource passed to setTitle. Zero means the toolbar background is left as it
     * is.
     */
    static int mResourceID;
    static int titleResourseID;
    static Menu menu;
    static TextView toolbar_title;
    static Window window;

    /**
     * Defaults stay in effect only until onCreate overwrites them from the Intent extras.
     */
    boolean is_independent_house = false;
    String flatNumber = "";
    OrderSubmitModel orderSubmitModel = null;

    /**
     * Address Activity intent creation
     *
     * @param context
     * @param orderSubmitModel
     * @param flatNumber
     * @return Intent
     */
    public static Intent newInstance(Context context, OrderSubmitModel orderSubmitModel, String flatNumber) {
        // Used when the house flag is not needed; onCreate then reads it as false.
        Intent intent = new Intent(context, AddressActivity.class);

        Bundle bundle = new Bundle();
        bundle.putString(BUNDLE_KEY_ADDRESS_ACTIVITY_FLAT_NUMBER, flatNumber);
        // Stored as Serializable, so onCreate must read it back with getSerializableExtra and a
        // cast.
        bundle.putSerializable(BUNDLE_KEY_ADDRESS_ACTIVITY_ORDER_SUBMIT_MODEL, orderSubmitModel);

        intent.putExtras(bundle);
        return intent;
    }

    /**
     * Address Activity intent creation
     *
     * @param context
     * @param orderSubmitModel
     * @param is_independent_house
     * @param flatNumber
     * @return Intent
     */
    public static Intent newInstance(Context context, OrderSubmitModel orderSubmitModel, boolean is_independent_house, String flatNumber) {
        // Same bundle as the three-argument overload, plus the independent-house flag.
        Intent intent = new Intent(context, AddressActivity.class);

        Bundle bundle = new Bundle();
        bundle.putBoolean(BUNDLE_KEY_ADDRESS_ACTIVITY_IS_INDEPENDENT_HOUSE, is_independent_house);
        bundle.putString(BUNDLE_KEY_ADDRESS_ACTIVITY_FLAT_NUMBER, flatNumber);
        bundle.putSerializable(BUNDLE_KEY_ADDRESS_ACTIVITY_ORDER_SUBMIT_MODEL, orderSubmitModel);

        intent.putExtras(bundle);
        return intent;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // setContentView must run before findViewById, or R.id.tool_bar would not be found.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.address_activity);

        // Assigned before anything else, so the static helpers and dialogs below reach this
        // instance.
        activity = this;
        context = this;

        //Initilizing the main fragment manager
        mFragmentManager = getSupportFragmentManager();
        // context was just set to this, so the cast always succeeds and yields this activity's own
        // window.
        window=((Activity) context).getWindow();
        //Initilizing the toolbar
        {
            toolbar = (Toolbar) findViewById(R.id.tool_bar);
            // Zero start and end insets remove the toolbar's default content padding.
            toolbar.setContentInsetsAbsolute(0, 0);
            toolbar_title = (TextView) toolbar.findViewById(R.id.toolbar_title);
            setSupportActionBar(toolbar);
            // actionBar becomes non-null here. restoreToolbar uses it as the sign that the toolbar
            // fields are ready.
            actionBar = getSupportActionBar();
            setOptionsMenuVisiblity(false);
            mainView = toolbar;
        }

        //Getting the bundle passed from the callee activity or fragment
        {
            // getExtras() must not be null here, so the activity has to be started with an Intent
            // built by one of the newInstance methods.
            flatNumber = getIntent().getExtras().getString(BUNDLE_KEY_ADDRESS_ACTIVITY_FLAT_NUMBER);
            is_independent_house = getIntent().getExtras().getBoolean(BUNDLE_KEY_ADDRESS_ACTIVITY_IS_INDEPENDENT_HOUSE);
            // May be null if the caller passed a null model; it is handed on unchanged to
            // AddressAddFragment.
            orderSubmitModel = (OrderSubmitModel) getIntent().getSerializableExtra(BUNDLE_KEY_ADDRESS_ACTIVITY_ORDER_SUBMIT_MODEL);
        }

        //Calling The Address Add Fragment
        replaceFragment(AddressAddFragment.newInstance(orderSubmitModel, is_independent_house, flatNumber), AddressAddFragment.class.getSimpleName(), "", 0, 0);

    }

    /**
     * Set title in toolbar.
     */
    public static void setTitle(String title, int titleResourceId, int resourceId) {

        // Stored even when empty: onCreate calls replaceFragment with "", which sets an empty
        // title.
        mTitle = title;
        /*
         * add resource image behind toolbar.
         */
        if (resourceId != 0) {
            // Example: onCreate passes resourceId 0, so mResourceID becomes 0 and restoreToolbar
            // leaves the background alone.
            mResourceID = resourceId;
        } else {
            mResourceID = 0;
        }

        if (titleResourceId != 0) {
            titleResourseID = titleResourceId;
        } else {
            titleResourseID = 0;
        }
        // Applies the stored values right away. It reads the static fields, so the last caller's
        // title wins.
        restoreToolbar();
    }

    /**
     * Restore ActionBar title and background data.
     */
    private static void restoreToolbar() {
        Log.d(TAG, "Restore Tool Bar");
        // Skips the update before onCreate and after onDestroy. toolbar_title and toolbar are
        // assigned in the same onCreate block as actionBar.
        if (actionBar != null) {
            Log.d(TAG, "Restore Action Bar not Null");
            Log.d(TAG, "Title : " + mTitle);
            toolbar_title.setText(mTitle);
            if (mResourceID != 0) {
                toolbar.setBackgroundResource(mResourceID);
            }
        }
    }

    /**
     * Replace Fragments
     */
    public static void replaceFragment(@NonNull Fragment fragment, @NonNull String tag, @NonNull String title, int titleResourceId, @NonNull int resourceId) {

        // When the manager is null, the title is not changed either, because setTitle is inside
        // this check.
        if (fragment != null && mFragmentManager != null) {
            Fragment fragmentFound = mFragmentManager.findFragmentByTag(tag);
            // If a fragment with this tag already exists, it is reused and the newly passed
            // instance is discarded, so its arguments are ignored.
            Fragment showFragment = (fragmentFound != null) ? fragmentFound : fragment;

            /*
             * set title of toolbar.
             */
            setTitle(title, titleResourceId, resourceId);
            // No back stack entry, so Back does not return to the replaced fragment.
            // commitAllowingStateLoss lets the commit go ahead even after state has been saved.
            mFragmentManager.beginTransaction().replace(R.id.address_container, showFragment, tag).commitAllowingStateLoss();
        }
    }

    /**
     * Add Fragments
     */
    public static void addFragment(@NonNull Fragment fragment, @NonNull String tag, @NonNull String title, int titleResourceId, @NonNull int resourceId) {

        if (fragment != null && mFragmentManager != null) {
            Fragment fragmentFound = mFragmentManager.findFragmentByTag(tag);
            Fragment showFragment = (fragmentFound != null) ? fragmentFound : fragment;

            /*
             * set title of toolbar.
             */
            setTitle(title, titleResourceId, resourceId);
            // Unlike replaceFragment, this records a back stack entry, so Back undoes the replace
            // and onBackPressed does not finish the activity.
            mFragmentManager.beginTransaction().replace(R.id.address_container, showFragment, tag).addToBackStack(null).commitAllowingStateLoss();
        }
    }

    /**
     * Overlay Fragments
     */
    public static void overlayFragment(@NonNull Fragment fragment, @NonNull String tag, @NonNull String title, int titleResourceId, @NonNull int resourceId) {

        if (fragment != null && mFragmentManager != null) {
            Fragment fragmentFound = mFragmentManager.findFragmentByTag(tag);
            Fragment showFragment = (fragmentFound != null) ? fragmentFound : fragment;
            /*
             * set title of toolbar.
             */
            setTitle(title, titleResourceId, resourceId);
            // add leaves the current fragment in the container beneath the new one. Back removes
            // only the overlay.
            mFragmentManager.beginTransaction().add(R.id.address_container, showFragment, tag).addToBackStack(null).commitAllowingStateLoss();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu tmpMenu) {
        // Cleared first so repeated calls do not add menu_main's items twice.
        tmpMenu.clear();
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, tmpMenu);
        menu = tmpMenu;
        setOptionsMenuVisiblity(false);
        return true;
    }

    /**
     * onPrepareOptionsMenu
     *
     * @param tmpMenu
     * @return true
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu tmpMenu) {

        // This runs each time the menu is about to be shown, so the menu is rebuilt and the menu
        // field refreshed every time.
        tmpMenu.clear();
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, tmpMenu);
        menu = tmpMenu;
        setOptionsMenuVisiblity(false);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Handle action bar item clicks here.
        int id = item.getItemId();

        // Ids other than these two fall through. Returning false in every case leaves the item
        // unconsumed for further handling.
        switch (id) {
            case R.id.action_exit:
                logout();
                break;
            case R.id.action_home:
                // Starts MainActivity on top without finishing this activity.
                Intent intent = new Intent(activity, MainActivity.class);
                activity.startActivity(intent);
                break;
        }
        return false;
    }

    /**
     * Set visiblity of menu options.
     */
    public static void setOptionsMenuVisiblity(boolean flg) {
        if (menu != null) {
        }
    }

    /**
     * Custom Logout Alertbox.
     */
    private void logout() {
        // Not cancelable, so only the Yes or Cancel button can close the dialog.
        final AlertDialog alertDialog = new AlertDialog(activity);
        /*
         * Set Alertbox title, message, icon and its functionality.
         */
        alertDialog.setCancelable(false);
        alertDialog.setIcon(R.drawable.app_icon);
        alertDialog.setTitle(activity.getString(R.string.app_name));
        alertDialog.setMessage(activity.getResources().getString(R.string.appLogoutText));
        /*
         * Set onPositive Button Functionality
         */
        alertDialog.setPositiveButton(activity.getString(R.string.yes), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();

                // The server logout starts only after the user confirms with Yes.
                logoutUser(context);
            }
        });
        /*
         * Set onNegative Button Functionality
         */
        alertDialog.setNegativeButton(activity.getString(R.string.cancel), new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });

        alertDialog.show();
    }


    /**
     * Logs the user out on the server.
     */
    private void logoutUser(Context baseContext) {
        // Every callback below hides this progress indicator first, whichever way the request
        // ends.
        GlobalFunctions.showProgress(context, getString(R.string.logingout));
        ServerResponseInterface serverResponseInterface = new ServerResponseInterface() {
            @Override
            public void OnSuccessFromServer(Object response) {
                GlobalFunctions.hideProgress();
                Log.d(TAG, "Response : " + response.toString());
                // Only this success path can end the session; failure and error paths just show a
                // toast with the message.
                validateOutput(response);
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
        };

        ServicesMethodsManager servicesMethodsManager = new ServicesMethodsManager();
        // The result arrives later through serverResponseInterface, not as a return value.
        servicesMethodsManager.logout(baseContext, serverResponseInterface, "Logout_User");
    }


    /**
     * Validating Output from the Server
     */
    private void validateOutput(Object output) {

        // Any other response type is ignored; the progress indicator was already hidden by the
        // caller.
        if (output instanceof StatusModel) {
            StatusModel statusModel = (StatusModel) output;

            // The order matters: the message is shown first, then all activities are closed, the
            // logout is applied through GlobalFunctions and MainActivity restarts the app.
            GlobalFunctions.displayMessaage(context, mainView, statusModel.getMessage());
            statusModel.isStatus();
            GlobalFunctions.closeAllActivities();
            GlobalFunctions.logoutApplication(context);
            MainActivity.RestartEntireApp(context);
        }

    }


    @Override
    public void onBackPressed() {
        // With no entry, the activity finishes and super still runs. After an addFragment, Back
        // returns to the previous fragment.
        if (mFragmentManager.getBackStackEntryCount() < 1) {
            closeThisActivity();
        }
        super.onBackPressed();

    }

    /**
     * Close the Address activity
     */
    public static void closeThisActivity() {
        // Null before onCreate and after this instance's onDestroy, so the call then does nothing.
        if (activity != null) {
            activity.finish();
        }
    }


    @Override
    protected void onDestroy() {
        // Clears the static references to this instance, so closeThisActivity no longer acts on it
        // and the static helpers no longer reach its toolbar, menu, window or fragments.
        if (activity == this) {
            // context and activity are cleared together, because they always hold the same
            // instance.
            activity = null;
            context = null;
            mFragmentManager = null;
            toolbar = null;
            actionBar = null;
            toolbar_title = null;
            menu = null;
            window = null;
        }
        super.onDestroy();
    }


}
