package com.cyratia.app.carwash.profile;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.cyratia.app.carwash.R;

/**
 * - Profile Main Activity, the root activity that hosts the ProfileFragment (which has its own
 *   header with the title and a back button)
 */
public class ProfileMainActivity extends AppCompatActivity {

    public static final String TAG = "ProfileMainActivity";

    /**
     * Static so that the profile fragment and closeAllActivities can call closeThisActivity. It
     * is cleared in onDestroy.
     */
    static Activity activity;
    Context context = null;

    FrameLayout container = null;
    private View mainView;

    FragmentManager fragmentManager;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.profile_main_activity);

        activity = this;
        context = this;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(ContextCompat.getColor(this, R.color.ColorStatusBar));
        }

        fragmentManager = getSupportFragmentManager();
        container = (FrameLayout) findViewById(R.id.profile_main_activity_container);
        mainView = container;

        // On a re-creation the fragment manager restores the fragment itself.
        if (savedInstanceState == null) {
            replaceFragment(ProfileFragment.newInstance(), ProfileFragment.TAG);
        }
    }

    /**
     * The fragment is not put on the back stack, so Back leaves this screen.
     */
    private void replaceFragment(Fragment fragment, String frName) {
        if (fragment != null && fragmentManager != null) {
            fragmentManager.beginTransaction()
                    .replace(container.getId(), fragment, frName)
                    .commitAllowingStateLoss();
        }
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
        if (activity == this)
            activity = null;
        super.onDestroy();
    }
}
