/*
 * Hosts the news list: onCreate registers the instance in a static field, takes the support
 * fragment manager and adds NewsListFragment to the container. The static closeThisActivity lets
 * that fragment's back arrow finish this screen. A logout flow is also here: logout asks for
 * confirmation, and logoutUser calls the server with a progress dialog. validateOutput then ends
 * the session and restarts the app when the reply is a StatusModel. replaceFragment follows the
 * same remove-then-add pattern as the details screen.
 */
package com.cyratia.app.carwash.news_list;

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
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.cyratia.app.carwash.MainActivity;
import com.cyratia.app.carwash.R;
import com.cyratia.app.carwash.global.GlobalFunctions;
import com.cyratia.app.carwash.global.GlobalVariables;
import com.cyratia.app.carwash.services.ServerResponseInterface;
import com.cyratia.app.carwash.services.ServicesMethodsManager;
import com.cyratia.app.carwash.services.model.StatusModel;
import com.cyratia.app.carwash.view.AlertDialog;

/**
 * - News Main Activity, the main root activity for displaying the News List
 */
public class NewsMainActivity extends AppCompatActivity {


    //Variables
    public static final String TAG = "NewsMainActivity";

    /**
     * Static so closeThisActivity can reach the instance from the fragment without a reference
     * passed in.
     */
    static Activity activity;
    Context context = null;

    FrameLayout container = null;

    private View mainView;


    GlobalFunctions globalFunctions = null;
    GlobalVariables globalVariables = null;

    static ImageView toolbar_logo;

    TextView toolbar_title;


    Toolbar toolbar;
    int titleResourseID, mResourceID;
    ActionBar actionBar;
    String mTitle;
    Window mainWindow = null;

    //Objects
    static FragmentManager fragmentManager;
    static Menu menu;

    /**
     * Builds a plain intent with no extras; the screen needs no input to show the list.
     */
    public static Intent newInstance(Context context) {
        return new Intent(context, NewsMainActivity.class);
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.news_main_activity);

        // Registers this instance for closeThisActivity; the same object is later used as the
        // dialog's context and strings source.
        activity = this;
        context = this;

        mainWindow = this.getWindow();

        fragmentManager = getSupportFragmentManager();
        container = (FrameLayout) findViewById(R.id.news_main_activity_news_container);

        mainView = container;
        setSupportActionBar(toolbar);
        setOptionsMenuVisiblity(true);

        // The list fragment is added on the back stack under its TAG. Because onBackPressed
        // finishes the activity first, back leaves the screen rather than leaving an empty
        // container.
        replaceFragment(NewsListFragment.newInstance(), NewsListFragment.TAG, "", 0, 0);

    }


    @Override
    public void onResume() {
        super.onResume();

    }


    public static void setOptionsMenuVisiblity(boolean visiblity) {

        if (menu == null)
            return;


    }


    /**
     * The dialog cannot be cancelled, so it closes only through its two buttons. Only the positive
     * button goes on to the server call.
     */
    private void logout() {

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
        alertDialog.setNegativeButton(activity.getString(R.string.cancel), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog.dismiss();

            }
        });
        alertDialog.show();

    }


    @Override
    public void onBackPressed() {
        // Finishes the registered instance before the default handling, so back always closes this
        // screen.
        closeThisActivity();
        super.onBackPressed();
    }


    public static void closeThisActivity() {

        if (activity != null)
            activity.finish();

    }


    @Override
    protected void onDestroy() {
        // Clears the static reference on every destroy, whichever instance it points to at that
        // moment.
        if (activity != null)
            activity = null;

        super.onDestroy();
    }


    /**
     * Removes any fragment already holding the tag, then adds the new one under that tag and
     * records it on the back stack.
     */
    public void replaceFragment(@NonNull Fragment fragment, @NonNull String frName, @NonNull String backstack, int enter, @NonNull int exit) {
        if (fragment != null && fragmentManager != null) {
            Fragment oldFragment = fragmentManager.findFragmentByTag(frName);
            if (oldFragment != null)
                fragmentManager.beginTransaction().remove(oldFragment).commit();

            fragmentManager.beginTransaction().add(container.getId(), fragment, frName)
                    .addToBackStack(frName)
                    .commitAllowingStateLoss();
        }
    }

    /**
     * Shows a progress dialog and sends the logout request. Every callback hides the dialog first.
     * Failure and error only show a toast and log the message, so the user stays logged in.
     */
    private void logoutUser(Context activity) {

        GlobalFunctions.showProgress(activity, getString(R.string.logingout));

        new ServicesMethodsManager().logout(activity, new ServerResponseInterface() {
            @Override
            public void OnSuccessFromServer(Object response) {
                GlobalFunctions.hideProgress();
                Log.d(TAG, "Response : " + response.toString());
                // Only the success path reaches the session teardown; the reply is checked there
                // before anything is cleared.
                validateOutput(response);
            }

            @Override
            public void OnFailureFromServer(String message) {
                GlobalFunctions.hideProgress();
                Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
                Log.d(TAG, "Failure : " + message);
            }

            @Override
            public void OnError(String message) {
                GlobalFunctions.hideProgress();
                Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
                Log.d(TAG, "Error : " + message);
            }
        }, "Logout_User");
    }

    private void validateOutput(Object response) {

        // Only a StatusModel reply acts, and the logout sequence runs whatever its status value.
        // Any other reply type does nothing further, with the progress dialog already hidden.
        if (response instanceof StatusModel) {

            StatusModel statusModel = (StatusModel) response;

            GlobalFunctions.displayMessaage(context, mainView, statusModel.getMessage());

            statusModel.isStatus();
            // The message is shown first, then the open activities are closed, the stored login is
            // cleared, and the app restarts from its entry screen.
            GlobalFunctions.closeAllActivities();
            GlobalFunctions.logoutApplication(context);
            MainActivity.RestartEntireApp(context);
        }
    }

}
