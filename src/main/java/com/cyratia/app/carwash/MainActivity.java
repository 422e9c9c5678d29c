/*
 * Runs the app's main screen, a single activity whose fragment container, toolbar and options menu
 * are held in static fields and driven through static methods, so fragments and other screens can
 * change them. onCreate stores the instance, its fragment manager and its window in those statics
 * and sends the Firebase token to the server when one exists. It then sets up an edge-to-edge
 * toolbar and uses the saved profile to start the order flow, show the home fragment or open
 * login. replaceFragment, addFragment and overlayFragment each pass their title arguments through
 * setTitle before committing a transaction. The static helpers read fields that onCreate assigns,
 * so they rely on an instance having been created first.
 */
package com.cyratia.app.carwash;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.iid.FirebaseInstanceId;
import com.cyratia.app.carwash.city_house_type.CityHouseTypeMainActivity;
import com.cyratia.app.carwash.global.GlobalFunctions;
import com.cyratia.app.carwash.global.GlobalVariables;
import com.cyratia.app.carwash.home.HomeFragment;
import com.cyratia.app.carwash.login.LoginActivity;
import com.cyratia.app.carwash.profile.ProfileMainActivity;
import com.cyratia.app.carwash.services.ServerResponseInterface;
import com.cyratia.app.carwash.services.ServicesMethodsManager;
import com.cyratia.app.carwash.services.model.OrderSubmitModel;
import com.cyratia.app.carwash.services.model.ProfileModel;
import com.cyratia.app.carwash.services.model.PushNotificationModel;
import com.cyratia.app.carwash.services.model.StatusModel;
import com.cyratia.app.carwash.view.AlertDialog;

public class MainActivity extends AppCompatActivity {

    /**
     * Key for the boolean extra that newInstance writes and onCreate reads back. A missing extra
     * reads as false.
     */
    public static final String BUNDLE_MAIN_ACTIVITY_IS_FROM_REGISTRATION_BOOLEAN = "BundleMainActivityIsFromRegistrationBoolean";

    /**
     * Compared case-insensitively with the profile's order count in onCreate. A count of "0"
     * starts CityHouseTypeMainActivity with an empty OrderSubmitModel instead of showing
     * HomeFragment.
     */
    public static final String DEFAULT_ORDER_COUNT = "0";

    /**
     * Set to the activity in onCreate, so it refers to the most recently created instance. Static
     * helpers and server callbacks use it as their Context.
     */
    public static Context mainContext;

    // Global Functions &variables
    GlobalFunctions globalFunctions;
    GlobalVariables globalVariables;

    public static String TAG = "MainActivity";

    //Action Bar Size
    static int mToolbarHeight = 0;

    //Action Bar
    static ValueAnimator mVaActionBar;
    /**
     * Read by the show/hide animation listeners, isShowActionBar and restoreToolbar, and each of
     * them checks it for null before use.
     */
    static ActionBar actionBar;

    /**
     * Assigned in onCreate. The replace, add and overlay helpers skip silently while it is null,
     * but stimulateOnResumeFunction and releseFragments dereference it directly.
     */
    static FragmentManager mainActivityFM;
    /**
     * Toolbar state written by setTitle and rendered by restoreToolbar: the title text, a drawable
     * shown in place of the text when its ID is non-zero, and a background applied only when its
     * ID is non-zero.
     */
    static String mTitle;
    static int titleResourseID;
    static int mResourceID;
    static Window mainWindow;
    /**
     * Holds the Menu from the latest onCreateOptionsMenu or onPrepareOptionsMenu call.
     */
    static Menu menu;
    View mainView;

    //Toolbar
    static Toolbar toolbar;
    static TextView toolbar_title;
    static ImageView toolbar_logo;
    /**
     * Same object as mainContext, but typed as Activity so static code can call runOnUiThread,
     * startActivity and finish on it.
     */
    static Activity activity;

    /**
     * setNotification does nothing while notification_layout is null. Otherwise it toggles the
     * badge image inside it.
     */
    public static RelativeLayout notification_layout, cart_notification_layout;

    boolean isFromRegistration = false;

    /**
     * Loaded from storage in onCreate. When it is null, none of the profile-based routing runs and
     * only HomeFragment is shown.
     */
    ProfileModel profile = null;

    /**
     * Wraps the flag in a Bundle added as extras. onCreate reads it back with getBooleanExtra,
     * which defaults to false.
     */
    public static Intent newInstance(Context context, boolean isFromRegistration) {
        Intent intent = new Intent(context, MainActivity.class);
        Bundle bundle = new Bundle();
        bundle.putBoolean(BUNDLE_MAIN_ACTIVITY_IS_FROM_REGISTRATION_BOOLEAN, isFromRegistration);
        intent.putExtras(bundle);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);

        // The statics are assigned before anything else, so that the static helpers called later
        // in onCreate, such as replaceFragment and setTitle, and calls from fragments find them
        // set.
        mainContext = this;
        activity = MainActivity.this;

        //Fragment Manager
        mainActivityFM = getSupportFragmentManager();

        //Main Window
        mainWindow = getWindow();

        // Global functions
        globalFunctions = AppController.getInstance().getGlobalFunctions();
        // Global variables
        globalVariables = AppController.getInstance().getGlobalVariables();
        // Read before the routing below. It is null when no profile is stored.
        profile = GlobalFunctions.getProfile(mainContext);

        // Register For Push
        if (FirebaseInstanceId.getInstance().getToken() != null) {
            // Reached only when getToken returned a non-null token. The token is read again for
            // the model, and sendPushNotificationID only logs the server's reply.
            PushNotificationModel model = new PushNotificationModel();
            model.setRegistration_id(FirebaseInstanceId.getInstance().getToken());
            sendPushNotificationID(mainContext, model);
        }

        toolbar = (Toolbar) findViewById(R.id.tool_bar);
        // The window is laid out under the status bar (see the flags set below), so a top padding
        // equal to the status bar height keeps the toolbar's content out from under it.
        toolbar.setPadding(0, GlobalFunctions.getStatusBarHeight(mainContext), 0, 0);
        // Clears the default content insets so the custom logo and title views start at the
        // toolbar's edges.
        toolbar.setContentInsetsAbsolute(0, 0);

        toolbar_title = (TextView) toolbar.findViewById(R.id.toolbar_title);
        toolbar_logo = (ImageView) toolbar.findViewById(R.id.tool_bar_logo);

        //Toolbar buttons & textview
        toolbar_logo.setVisibility(View.VISIBLE);
        // Initial state shows the home logo and no text. restoreToolbar later switches between
        // logo and text based on titleResourseID.
        toolbar_title.setVisibility(View.GONE);
        toolbar_logo.setImageResource(R.drawable.home_icon);

        // Used by validateOutput as the view passed to GlobalFunctions.displayMessaage.
        mainView = toolbar;

        // setting up toolbar
        this.setSupportActionBar(toolbar);

        setOptionsMenuVisiblity(false);

        // On API 19 and 20 only the translucent flag is available. From 21 the flag is cleared and
        // the bar is made transparent below instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            GlobalFunctions.setTranslucentStatusFlag(mainWindow, true);
        }

        // LAYOUT_STABLE together with LAYOUT_FULLSCREEN lets content draw behind the status bar,
        // which is why the toolbar padding above is needed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }

        if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            GlobalFunctions.setTranslucentStatusFlag(mainWindow, false);
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        }

        // Decides which of the two routing branches below applies.
        isFromRegistration = getIntent().getBooleanExtra(BUNDLE_MAIN_ACTIVITY_IS_FROM_REGISTRATION_BOOLEAN, false);

        // Example: coming from registration, an order count of "0" opens the city/house type
        // screen, "3" requests permissions and shows HomeFragment, and a null count opens
        // LoginActivity. Without the registration flag, the same choice is made only when paid
        // equals "1" (case-insensitive); otherwise nothing is started here.
        if (profile != null) {
            if (isFromRegistration) {
                if (profile.getOrderCount() != null) {
                    if (profile.getOrderCount().equalsIgnoreCase(DEFAULT_ORDER_COUNT)) {
                        startActivity(CityHouseTypeMainActivity.newInstance(mainContext, new OrderSubmitModel()));
                    } else {
                        accessPermissions(this);
                        replaceFragment(new HomeFragment(), "HomeFragment", "", 0, 0);
                    }
                } else {
                    startActivity(new Intent(this, LoginActivity.class));
                }
            } else {
                // A null paid value or any value other than "1" skips all navigation in this
                // branch.
                if (profile.getPaid() != null && profile.getPaid().equalsIgnoreCase("1")) {
                    if (profile.getOrderCount() != null) {
                        if (profile.getOrderCount().equalsIgnoreCase(DEFAULT_ORDER_COUNT)) {
                            startActivity(CityHouseTypeMainActivity.newInstance(mainContext, new OrderSubmitModel()));
                        } else {
                            accessPermissions(this);
                            replaceFragment(new HomeFragment(), "HomeFragment", "", 0, 0);
                        }
                    } else {
                        startActivity(new Intent(this, LoginActivity.class));
                    }
                }
            }
        }

        // Intial Screen
        replaceFragment(new HomeFragment(), "HomeFragment", "", 0, 0);
    }

    /**
     * Shrinks the toolbar's layout height from its full height to 0 over 400 ms, then hides the
     * action bar when the animation ends. A call made while a show or hide animation is still
     * running is ignored, so one cannot cut the other off halfway. The toolbar's layout params
     * must be RelativeLayout.LayoutParams, or the cast in the update listener fails.
     */
    public static void hideActionBar() {

        // The height is cached on the first call and used later by showActionBar. If the toolbar
        // has not been laid out yet, this reads 0, and the read is tried again on the next call.
        if (mToolbarHeight == 0) {
            mToolbarHeight = MainActivity.toolbar.getHeight();
        }

        if (mVaActionBar != null && mVaActionBar.isRunning()) {
            return;
        }

        // A new animator replaces the shared field, so the running-check in both show and hide
        // always looks at the latest animation.
        mVaActionBar = ValueAnimator.ofInt(mToolbarHeight, 0);

        mVaActionBar.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animator) {

                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) MainActivity.toolbar
                        .getLayoutParams();

                // Each frame writes the interpolated int into the layout height and requests a new
                // layout. Example: with a 168 px toolbar, the midpoint of the animation gives a
                // height of about 84 px.
                params.height = (Integer) animator.getAnimatedValue();
                MainActivity.toolbar.requestLayout();
            }
        });

        mVaActionBar.addListener(new AnimatorListenerAdapter() {

            @Override
            public void onAnimationEnd(Animator animation) {

                super.onAnimationEnd(animation);

                // The action bar is hidden only after the collapse has played, so the shrink stays
                // visible.
                if (actionBar != null) {
                    actionBar.hide();
                }
            }
        });

        mVaActionBar.setDuration(400);
        mVaActionBar.start();
    }

    /**
     * Reverse of hideActionBar, growing the toolbar from 0 back to the cached mToolbarHeight. If
     * hideActionBar has never measured the height, the cached value is 0, so the animation runs
     * from 0 to 0.
     */
    public static void showActionBar() {

        if (mVaActionBar != null && mVaActionBar.isRunning()) {
            return;
        }

        mVaActionBar = ValueAnimator.ofInt(0, mToolbarHeight);

        mVaActionBar.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animator) {

                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) MainActivity.toolbar
                        .getLayoutParams();

                params.height = (Integer) animator.getAnimatedValue();
                MainActivity.toolbar.requestLayout();
            }
        });

        mVaActionBar.addListener(new AnimatorListenerAdapter() {

            @Override
            public void onAnimationStart(Animator animation) {

                super.onAnimationStart(animation);

                if (actionBar != null) {
                    // Showing the bar at the start lets the growing height be seen while it
                    // animates.
                    actionBar.show();
                }
            }
        });

        mVaActionBar.setDuration(400);
        mVaActionBar.start();
    }

    /**
     * Returns false when actionBar is null. Otherwise it returns the action bar's own showing
     * state.
     */
    public static boolean isShowActionBar() {
        boolean isShow = false;

        if (actionBar != null) {
            isShow = actionBar.isShowing();
        }

        return isShow;
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Back always opens a non-cancelable exit dialog, because super is not called. It therefore
     * never pops the fragment back stack. Choosing yes closes every activity tracked by
     * GlobalFunctions and ends the process with System.exit(0); cancel only dismisses the dialog.
     */
    @Override
    public void onBackPressed() {
        final AlertDialog alertDialog = new AlertDialog(mainContext);
        alertDialog.setCancelable(false);
        alertDialog.setIcon(R.drawable.app_icon);
        alertDialog.setTitle(getString(R.string.app_name));
        alertDialog.setMessage(getResources().getString(R.string.appExitText));
        alertDialog.setPositiveButton(getString(R.string.yes), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
                GlobalFunctions.closeAllActivities();
                System.exit(0);
            }
        });
        alertDialog.setNegativeButton(getString(R.string.cancel), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });
        alertDialog.show();
    }

    public static void setOptionsMenuVisiblity(boolean visible) {
        if (menu == null) {
            return;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Stores the three values, with 0 meaning none for both IDs, then redraws through
     * restoreToolbar. Example: setTitle("Orders", 0, 0) shows the text "Orders" and keeps the
     * current background, while setTitle("", R.drawable.home_icon, 0) shows the logo instead of
     * text.
     */
    public static void setTitle(String title, int title_resourse_id, int red_resourse_id) {
        mTitle = title;
        if (red_resourse_id != 0) {
            mResourceID = red_resourse_id;
        } else {
            mResourceID = 0;
        }
        if (title_resourse_id != 0) {
            titleResourseID = title_resourse_id;
        } else {
            titleResourseID = 0;
        }
        restoreToolbar();
    }

    public static int getTitleResourseID() {
        return titleResourseID;
    }

    /**
     * Changes only the logo ID. The stored title text and background ID stay as they are before
     * the toolbar is redrawn.
     */
    public static void setTitleResourseID(int titleResourseID) {
        MainActivity.titleResourseID = titleResourseID;
        restoreToolbar();
    }

    /**
     * Requests fine location, coarse location, internet and network state together under request
     * code 153. This happens only when at least one of those four is not granted, at least one of
     * INTERNET, ACCESS_NETWORK_STATE and ACCESS_FINE_LOCATION has no rationale to show, and
     * ACCESS_COARSE_LOCATION has none either. The result goes to the given activity's
     * onRequestPermissionsResult.
     */
    public static void accessPermissions(Activity activity) {
        // Check the location and network permissions
        int ACCESS_COARSE_LOCATION_Permission = ContextCompat.checkSelfPermission(activity, android.Manifest.permission.ACCESS_COARSE_LOCATION);
        int ACCESS_FINE_LOCATION_Permission = ContextCompat.checkSelfPermission(activity,
                android.Manifest.permission.ACCESS_FINE_LOCATION);
        int INTERNET_Permission = ContextCompat.checkSelfPermission(activity,
                android.Manifest.permission.INTERNET);
        int ACCESS_NETWORK_STATE_Permission = ContextCompat.checkSelfPermission(activity,
                android.Manifest.permission.ACCESS_NETWORK_STATE);
        ContextCompat.checkSelfPermission(activity,
                android.Manifest.permission.ACCESS_WIFI_STATE);

        if ((INTERNET_Permission != PackageManager.PERMISSION_GRANTED
                || ACCESS_NETWORK_STATE_Permission != PackageManager.PERMISSION_GRANTED
                || ACCESS_COARSE_LOCATION_Permission != PackageManager.PERMISSION_GRANTED
                || ACCESS_FINE_LOCATION_Permission != PackageManager.PERMISSION_GRANTED
                || ActivityCompat.checkSelfPermission(activity,
                android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED || ActivityCompat
                .checkSelfPermission(activity,
                        android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED)
                && (!ActivityCompat.shouldShowRequestPermissionRationale(activity, android.Manifest.permission.INTERNET) || !ActivityCompat
                .shouldShowRequestPermissionRationale(activity, android.Manifest.permission.ACCESS_NETWORK_STATE) || !ActivityCompat
                .shouldShowRequestPermissionRationale(activity, android.Manifest.permission.ACCESS_FINE_LOCATION))
                && !ActivityCompat.shouldShowRequestPermissionRationale(activity,
                android.Manifest.permission.ACCESS_COARSE_LOCATION)) {

            // We are not having permission..Need to ask for permission
            ActivityCompat.requestPermissions(activity,
                    new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.ACCESS_COARSE_LOCATION, android.Manifest.permission.INTERNET, android.Manifest.permission.ACCESS_NETWORK_STATE},
                    153);
        }
    }

    /**
     * Code 153 matches the request made by accessPermissions. grantResults[0] is the result for
     * ACCESS_FINE_LOCATION, the first entry of that request's array.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

        if (requestCode == 153) {

            if (grantResults.length > 0 && grantResults[0] == (PackageManager.PERMISSION_GRANTED)) {

            }
        }
    }

    /**
     * Only forwards the position to GlobalFunctions, which keeps the selected navigation position.
     */
    public static void setNavigationPosition(int position) {
        GlobalFunctions.setNavigationSelectedPosition(position);
    }

    /**
     * Sends the registration model through ServicesMethodsManager. All three callbacks only write
     * to the log, so success or failure has no effect on the screen.
     */
    private void sendPushNotificationID(final Context context, PushNotificationModel notificationServiceInputModel) {
        // Creating ServiceManager Object
        ServicesMethodsManager servicesMethodsManager = new ServicesMethodsManager();
        // Creating Service Response Interface
        ServerResponseInterface serverResponseInterface = new ServerResponseInterface() {
            @Override
            public void OnSuccessFromServer(Object responseObject) {
                Log.d(TAG, "Response : " + responseObject.toString());
            }

            @Override
            public void OnFailureFromServer(String errorMessage) {
                Log.d(TAG, "Failure : " + errorMessage);
            }

            @Override
            public void OnError(String error) {
                Log.d(TAG, "Error : " + error);
            }
        };
        // Sending the push notification id
        servicesMethodsManager.sendPushNotificationID(context, notificationServiceInputModel, serverResponseInterface, "Send_Push_Notification_ID");
    }

    /**
     * The menu is cleared before inflating, so repeated calls do not add duplicate items. The
     * static menu field is then pointed at the new Menu.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu_in) {

        menu_in.clear();
        getMenuInflater().inflate(R.menu.menu_home, menu_in);
        MainActivity.menu = menu_in;
        setOptionsMenuVisiblity(false);
        return true;
    }

    /**
     * The badge view is looked up on the calling thread, and only the visibility change is posted
     * to the UI thread through the stored activity. So this can be called from off the main thread
     * once an instance exists.
     */
    public static void setNotification(boolean isShow) {
        if (notification_layout != null) {
            final ImageView badge = (ImageView) notification_layout.findViewById(R.id.actionbar_badge_notification_textview);
            if (!isShow) {
                MainActivity.activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        badge.setVisibility(View.GONE);
                    }
                });
            } else {
                MainActivity.activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        badge.setVisibility(View.VISIBLE);
                    }
                });
            }
        }
    }

    /**
     * Rebuilds menu_home every time the menu is prepared, in the same way as onCreateOptionsMenu.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu_in) {

        menu_in.clear();
        getMenuInflater().inflate(R.menu.menu_home, menu_in);
        MainActivity.menu = menu_in;
        setOptionsMenuVisiblity(false);
        return true;
    }

    /**
     * Both handled items still return false, so the framework carries on with its normal handling
     * of the selection.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        final int itemId = item.getItemId();

        switch (itemId) {

            // The exit item leads to the logout confirmation, not to closing the app.
            case R.id.action_exit: {
                logout();

            }
            break;

            case R.id.action_profile: {
                // A logged-in user goes to the profile screen, and anyone else goes to login.
                if (GlobalFunctions.isLoggedIn(mainContext)) {
                    Intent intent = new Intent(MainActivity.activity, ProfileMainActivity.class);
                    MainActivity.activity.startActivity(intent);
                } else {
                    Intent intent = new Intent(MainActivity.activity, LoginActivity.class);
                    MainActivity.activity.startActivity(intent);
                }
            }
            break;

        }

        return false;
    }

    /**
     * Confirmation dialog only. The server logout and restart happen in logoutUser, and only after
     * the user picks yes.
     */
    private void logout() {
        final AlertDialog alertDialog = new AlertDialog(this.activity);
        alertDialog.setCancelable(false);
        alertDialog.setIcon(R.drawable.app_icon);
        alertDialog.setTitle(this.activity.getString(R.string.app_name));
        alertDialog.setMessage(this.activity.getResources().getString(R.string.appLogoutText));
        alertDialog.setPositiveButton(this.activity.getString(R.string.yes), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
                logoutUser(mainContext);
            }
        });
        alertDialog.setNegativeButton(this.activity.getString(R.string.cancel), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });
        alertDialog.show();
    }

    /**
     * Reuses a fragment already registered under fragmentTag if there is one, otherwise uses the
     * one passed in. It sets the toolbar title, then replaces the container's content without a
     * back stack entry. commitAllowingStateLoss lets this run even after onSaveInstanceState, at
     * the cost of the change not being saved with the state.
     */
    public static void replaceFragment(@NonNull Fragment fragment, @NonNull String fragmentTag,
                                       @NonNull String title, int titleResourceID, @NonNull int resourceID) {

        if (fragment != null && MainActivity.mainActivityFM != null) {

            // Adding Base Container Fragment
            Fragment fragmentToAdd = MainActivity.mainActivityFM.findFragmentByTag(fragmentTag);

            if (fragmentToAdd == null) {
                fragmentToAdd = fragment;
            }

            MainActivity.setTitle(title, titleResourceID, resourceID);

            MainActivity.mainActivityFM
                    .beginTransaction()
                    .replace(R.id.container, fragmentToAdd, fragmentTag)
                    .commitAllowingStateLoss();
        }
    }

    /**
     * Same reuse and title handling as replaceFragment, but the transaction is added to the back
     * stack, which releseFragments pops.
     */
    public static void addFragment(@NonNull Fragment fragment, @NonNull String fragmentTag,
                                   @NonNull String title, int titleResourceID, @NonNull int resourceID) {

        if (fragment != null && MainActivity.mainActivityFM != null) {

            // Adding Base Container Fragment
            Fragment fragmentToAdd = MainActivity.mainActivityFM.findFragmentByTag(fragmentTag);
            if (fragmentToAdd == null) {
                fragmentToAdd = fragment;
            }

            MainActivity.setTitle(title, titleResourceID, resourceID);
            MainActivity.mainActivityFM
                    .beginTransaction()
                    .replace(R.id.container, fragmentToAdd, fragmentTag)
                    .addToBackStack(null)
                    .commitAllowingStateLoss();
        }
    }

    /**
     * Uses add instead of replace, so the fragment already in the container stays underneath with
     * its views, and the new one is drawn on top of it.
     */
    public static void overlayFragment(@NonNull Fragment fragment, @NonNull String fragmentTag,
                                       @NonNull String title, int titleResourceID, @NonNull int resourceID) {

        if (fragment != null && MainActivity.mainActivityFM != null) {

            Fragment fragmentToAdd = MainActivity.mainActivityFM.findFragmentByTag(fragmentTag);

            if (fragmentToAdd == null) {
                fragmentToAdd = fragment;
            }

            MainActivity.setTitle(title, titleResourceID, resourceID);
            MainActivity.mainActivityFM
                    .beginTransaction()
                    .add(R.id.container, fragmentToAdd, fragmentTag)
                    .addToBackStack(null)
                    .commitAllowingStateLoss();
        }
    }

    /**
     * Forwards the context, which the dialog's OK button later uses to restart the app.
     */
    public void LanguageChange(@NonNull final Context context) {
        ShowPopUpLanguage(context);
    }

    /**
     * The dialog is cancelable, so closing it any way other than OK leaves the language and the
     * app as they are.
     */
    public void ShowPopUpLanguage(final Context context) {

        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this);
        builder.setMessage(getApplicationContext().getString(R.string.lang_change));
        builder.setCancelable(true);

        builder.setPositiveButton(
                getApplicationContext().getResources().getString(R.string.ok),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                        RestartEntireApp(context);
                    }
                }
        );
        builder.show();
    }

    /**
     * The SplashScreen start is issued in a new task with CLEAR_TOP, and then the process is ended
     * with System.exit(0). Everything after the splash is therefore rebuilt from a fresh process.
     */
    public static void RestartEntireApp(Context context) {
        Intent mStartActivity = new Intent(context, SplashScreen.class);
        mStartActivity.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(mStartActivity);
        System.exit(0);
    }

    /**
     * Calls onResume directly on the fragment currently in the container. The container must hold
     * a fragment, or this dereferences null.
     */
    public void stimulateOnResumeFunction() {
        MainActivity.mainActivityFM.findFragmentById(R.id.container).onResume();
    }

    /**
     * popBackStack is asynchronous, so the entry count stays fixed during the loop and one pop is
     * queued per entry. Example: with 3 entries, 3 pops are queued and run later.
     */
    public static void releseFragments() {
        for (int i = 0; i < MainActivity.mainActivityFM.getBackStackEntryCount(); i++) {
            MainActivity.mainActivityFM.popBackStack();
        }

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * Applies the stored title state only while actionBar is non-null. A non-zero titleResourseID
     * shows the logo image and hides the text, otherwise the text is shown. The background changes
     * only for a non-zero mResourceID, so an earlier background stays. The up arrow is enabled
     * every time.
     */
    private static void restoreToolbar() {
        Log.d(TAG, "Restore Tool Bar");
        if (actionBar != null) {
            Log.d(TAG, "Restore Action Bar not Null");
            Log.d(TAG, "Title : " + mTitle);

            if (titleResourseID != 0) {
                toolbar_logo.setVisibility(View.VISIBLE);
                toolbar_title.setVisibility(View.GONE);

                toolbar_logo.setImageResource(titleResourseID);
            } else {
                toolbar_logo.setVisibility(View.GONE);
                toolbar_title.setVisibility(View.VISIBLE);
                toolbar_title.setText(mTitle);
            }

            if (mResourceID != 0) {
                toolbar.setBackgroundResource(mResourceID);
            }

            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    /**
     * Shows a progress dialog and calls the logout service. Each callback hides the progress
     * first. Success goes on to validateOutput, while failure and error show their message in a
     * toast.
     */
    private void logoutUser(final Context context) {
        GlobalFunctions.showProgress(context, getString(R.string.logingout));
        // Creating ServiceManager Object
        ServicesMethodsManager servicesMethodsManager = new ServicesMethodsManager();
        // Creating Service Response Interface
        ServerResponseInterface serverResponseInterface = new ServerResponseInterface() {
            @Override
            public void OnSuccessFromServer(Object responseObject) {
                GlobalFunctions.hideProgress();
                Log.d(TAG, "Response : " + responseObject.toString());
                validateOutput(responseObject);
            }

            @Override
            public void OnFailureFromServer(String errorMessage) {
                GlobalFunctions.hideProgress();
                Toast.makeText(context, errorMessage, Toast.LENGTH_SHORT).show();
                Log.d(TAG, "Failure : " + errorMessage);
            }

            @Override
            public void OnError(String error) {
                GlobalFunctions.hideProgress();
                Toast.makeText(context, error, Toast.LENGTH_SHORT).show();
                Log.d(TAG, "Error : " + error);
            }
        };
        // Calling the logout method
        servicesMethodsManager.logout(context, serverResponseInterface, "Logout_User");
    }

    /**
     * Only a StatusModel response has any effect. It shows the server message, closes all
     * activities, clears the login through logoutApplication, and restarts from the splash screen.
     */
    private void validateOutput(Object responseObject) {
        if (responseObject instanceof StatusModel) {
            StatusModel statusModel = (StatusModel) responseObject;
            String message = statusModel.getMessage();
            GlobalFunctions.displayMessaage(mainContext, mainView, message);
            statusModel.isStatus();
            GlobalFunctions.closeAllActivities();
            GlobalFunctions.logoutApplication(mainContext);
            RestartEntireApp(mainContext);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Finishes the most recently created instance, if there is one.
     */
    public static void closeThisActivity() {
        if (activity != null)
            activity.finish();
    }
}
