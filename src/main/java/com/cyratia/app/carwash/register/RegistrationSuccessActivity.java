/*
 * Shows a fixed registration-success message with one button that starts the login screen and
 * finishes this screen. Back also finishes it. The running instance is kept in a static field so
 * closeThisActivity can end it from other classes, and onDestroy clears that field only while it
 * still points at this instance.
 */
package com.cyratia.app.carwash.register;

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
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.cyratia.app.carwash.R;
import com.cyratia.app.carwash.login.LoginActivity;

/**
 * - Shown when registration answers a true status instead of a profile: the user is told that
 * registration succeeded and goes on to log in.
 */
public class RegistrationSuccessActivity extends AppCompatActivity {

    public static final String TAG = "RegistrationSuccessActivity";

    /**
     * Static so that closeAllActivities can finish this screen. It is cleared in onDestroy.
     */
    static Activity activity;
    Context context;
    View mainView;

    Toolbar toolbar;
    ActionBar actionBar;

    //components
    TextView message_tv;
    Button loginButton;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.registration_success_activity);

        context = this;
        // Set before any listener exists, so a closeThisActivity call made later reaches this
        // instance; a newer instance replaces the reference.
        activity = this;

        // Setting the status bar colour needs API 21, and the window must draw system bar
        // backgrounds without the translucent status flag for the colour to show.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(ContextCompat.getColor(this, R.color.ColorStatusBar));
        }

        toolbar = (Toolbar) findViewById(R.id.registration_success_activity_toolbar);
        setSupportActionBar(toolbar);
        actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(getString(R.string.app_name));
        }

        message_tv = (TextView) findViewById(R.id.registration_success_activity_message_tv);
        loginButton = (Button) findViewById(R.id.registration_success_activity_login_button);
        mainView = message_tv;

        message_tv.setText(getString(R.string.registration_successful));

        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // No intent flags are set here, unlike the CLEAR_TOP and SINGLE_TOP used by
                // RegistrationSelectionActivity's openLogin to return to an existing login screen.
                startActivity(new Intent(context, LoginActivity.class));
                closeThisActivity();
            }
        });
    }

    @Override
    public void onBackPressed() {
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
        // The identity check keeps the reference of a newer instance when this older one is
        // destroyed after it.
        if (activity == this)
            activity = null;
        super.onDestroy();
    }
}
