/*
 * Hosts MyPlansListFragment in a single container and offers static hooks plus a logout flow.
 * onCreate stores the activity and the support FragmentManager in static fields, then adds the
 * list fragment through replaceFragment. closeThisActivity, called from the fragment's back icon
 * and from onBackPressed, finishes the stored activity, and onDestroy clears the field. logout
 * asks for confirmation in a dialog, then logoutUser calls the server. validateOutput shows the
 * returned message, closes all activities, logs the app out and restarts it.
 */
package com.cyratia.app.carwash.my_plan_list;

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

public class MyPlansMainActivity extends AppCompatActivity {

    public static final String TAG = "MyPlansMainActivity";
    private View mainView;

    public static Intent newInstance(Context context) {
        return new Intent(context, MyPlansMainActivity.class);
    }

    // Global Classes
    GlobalFunctions globalFunctions = null;
    GlobalVariables globalVariables = null;

    // Classes
    Window mainWindow = null;
    /**
     * Static so the fragment can finish this activity without holding a reference to it; onDestroy
     * sets it back to null.
     */
    static Activity activity;
    Context context;

    //Interface Items
    Toolbar toolbar;
    ActionBar actionBar;
    static ImageView toolbar_logo;
    TextView toolbar_title;
    FrameLayout container = null;

    // fragment manager
    static FragmentManager fragmentManager;
    int titleResourseID;
    int mResourceID;
    String mTitle;
    static Menu menu;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_plans_main_activity);
        activity = MyPlansMainActivity.this;
        context = this;
        mainWindow = getWindow();
        fragmentManager = getSupportFragmentManager();

        container = (FrameLayout) findViewById(R.id.my_plans_main_activity_plans_container);
        mainView = container;

        // Load plans list fragment
        replaceFragment(MyPlansListFragment.newInstance(), MyPlansListFragment.TAG, "", 0, 0);
    }

    @Override
    public void onResume() {
        super.onResume();
    }





    public int getTitleResourseID() {
        return titleResourseID;
    }


    public static void setOptionsMenuVisiblity(boolean value) {
        if (menu == null) {
            return;
        }
    }

    private void logout() {
        // The dialog cannot be cancelled, so the user has to choose yes or cancel. Yes dismisses
        // the dialog before the network logout starts.
        final AlertDialog alertDialog = new AlertDialog(activity);
        alertDialog.setCancelable(false);
        alertDialog.setIcon(R.drawable.app_icon);
        alertDialog.setTitle(activity.getString(R.string.app_name));
        alertDialog.setMessage(activity.getResources().getString(R.string.appLogoutText));
        alertDialog.setPositiveButton(activity.getString(R.string.yes), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
                logoutUser(context);
            }
        });
        alertDialog.setNegativeButton(activity.getString(R.string.cancel), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });

        alertDialog.show();
    }

    @Override
    public void onBackPressed() {
        // finish is requested before super runs, so Back leaves the screen instead of only popping
        // the fragment that replaceFragment put on the back stack.
        closeThisActivity();
        super.onBackPressed();
    }

    public static void closeThisActivity() {
        if (activity != null) {
            activity.finish();
        }
    }

    @Override
    protected void onDestroy() {
        // Clearing the static field turns later closeThisActivity calls into no-ops and stops the
        // field from holding the destroyed activity.
        if (activity != null) {
            activity = null;
        }
        super.onDestroy();
    }



    /**
     * <p>Adds the given fragment, removing any fragment already added with the same tag.</p>
     *
     * @param fragmentObject pass fragment object to be added
     * @param fragmentTag    tag of fragment passed as a String
     * @param title          not used
     * @param fromAnimation  not used
     * @param toAnimation    not used
     */

    public void replaceFragment(@NonNull Fragment fragmentObject, @NonNull String fragmentTag, @NonNull String title, int fromAnimation, @NonNull int toAnimation) {
        // Any fragment with the same tag is removed in its own transaction before the new one is
        // added and put on the back stack. commitAllowingStateLoss lets the add succeed even after
        // state has been saved, but the add is then lost if the state is restored.
        if (fragmentObject != null && fragmentManager != null) {
            Fragment fragment = fragmentManager.findFragmentByTag(fragmentTag);

            if (fragment != null) {
                fragmentManager.beginTransaction().remove(fragment).commit();
            }
            fragmentManager.beginTransaction()
                    .add(container.getId(), fragmentObject, fragmentTag)
                    .addToBackStack(fragmentTag)
                    .commitAllowingStateLoss();
        }
    }




    private void logoutUser(final Context context) {
        // The progress dialog shown here is hidden at the start of each callback; failures and
        // errors appear as a short toast and in the log.
        GlobalFunctions.showProgress(context ,getString(R.string.logingout));
        ServicesMethodsManager manager = new ServicesMethodsManager();
        manager.logout(context, new ServerResponseInterface() {
            @Override
            public void OnSuccessFromServer(Object response) {
                GlobalFunctions.hideProgress();
                Log.d(TAG, "Response : " + response.toString());
                validateOutput(response);
            }

            @Override
            public void OnFailureFromServer( String message) {
                GlobalFunctions.hideProgress();
                Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
                Log.d(TAG, "Failure : " + message);
            }

            @Override
            public void OnError( String error) {
                GlobalFunctions.hideProgress();
                Toast.makeText(context, error, Toast.LENGTH_SHORT).show();
                Log.d(TAG, "Error : " + error );
            }
        }, "Logout_User");
    }



    private void validateOutput(Object response) {
        // Only a StatusModel response leads to logout; any other type is ignored. In that case the
        // message is shown first, then every activity is closed, the stored login is cleared
        // through logoutApplication, and the app restarts from MainActivity.
        if (response instanceof StatusModel) {
            StatusModel statusModel = (StatusModel) response;
            GlobalFunctions.displayMessaage(context, mainView, statusModel.getMessage());
            statusModel.isStatus();
            // Logout User
            GlobalFunctions.closeAllActivities();

            GlobalFunctions.logoutApplication(context);
            MainActivity.RestartEntireApp(context);

        }
    }
}
