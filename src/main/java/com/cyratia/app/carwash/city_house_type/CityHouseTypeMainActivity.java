package com.cyratia.app.carwash.city_house_type;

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
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.cyratia.app.carwash.R;
import com.cyratia.app.carwash.services.model.OrderSubmitModel;

/**
 * Hosts CityHouseTypeFragment, the first step of an order: city, house type and apartment or
 * location. The static activity reference lets the fragments close this screen.
 */
public class CityHouseTypeMainActivity extends AppCompatActivity {

    public static final String TAG = "CityHouseTypeMainActivity";

    //Bundle keys
    public static final String BUNDLE_KEY_CITY_HOUSE_TYPE_MAIN_ACTIVITY_ORDER_SUBMIT_MODEL = "BundleKeyCityHouseTypeMainActivityOrderSubmitModel";

    /**
     * Set in onCreate and cleared in onDestroy. While it is null, closeThisActivity does nothing.
     */
    static Activity activity;
    Context context = null;

    private View mainView;

    //Interface Items
    Toolbar toolbar;
    ActionBar actionBar;
    TextView toolbar_title;
    FrameLayout container = null;

    // fragment manager
    static FragmentManager fragmentManager;

    /**
     * The order the user starts with. The fragment builds its own order model on Next, so this one
     * only travels in the intent.
     */
    OrderSubmitModel orderSubmitModel = null;

    public static Intent newInstance(Context context, OrderSubmitModel orderSubmitModel) {
        Intent intent = new Intent(context, CityHouseTypeMainActivity.class);

        Bundle bundle = new Bundle();
        bundle.putSerializable(BUNDLE_KEY_CITY_HOUSE_TYPE_MAIN_ACTIVITY_ORDER_SUBMIT_MODEL, orderSubmitModel);

        intent.putExtras(bundle);
        return intent;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.city_house_type_main_activity);

        activity = this;
        context = this;

        // Static and assigned before replaceFragment, which skips the transaction when it is null.
        fragmentManager = getSupportFragmentManager();

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar_title = (TextView) toolbar.findViewById(R.id.toolbar_title);
        setSupportActionBar(toolbar);
        actionBar = getSupportActionBar();
        // The title is shown by toolbar_title, so the action bar's own title is hidden.
        actionBar.setDisplayShowTitleEnabled(false);
        toolbar_title.setText(getString(R.string.city_house_type_title));

        container = (FrameLayout) findViewById(R.id.city_house_type_main_activity_container);
        mainView = container;

        orderSubmitModel = (OrderSubmitModel) getIntent().getSerializableExtra(BUNDLE_KEY_CITY_HOUSE_TYPE_MAIN_ACTIVITY_ORDER_SUBMIT_MODEL);

        // Load city and house type fragment
        replaceFragment(CityHouseTypeFragment.newInstance(), CityHouseTypeFragment.TAG, "", 0, 0);
    }

    @Override
    public void onBackPressed() {
        // Finishes the activity before the default handling, so Back leaves this screen instead of
        // only popping the fragment off the back stack.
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
        // Dropping the static reference keeps a later closeThisActivity from finishing a destroyed
        // instance.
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
        if (fragmentObject != null && fragmentManager != null) {
            Fragment fragment = fragmentManager.findFragmentByTag(fragmentTag);

            // Only one fragment with this tag remains. The removal and the add are committed as
            // separate transactions.
            if (fragment != null) {
                fragmentManager.beginTransaction().remove(fragment).commit();
            }
            fragmentManager.beginTransaction()
                    .add(container.getId(), fragmentObject, fragmentTag)
                    .addToBackStack(fragmentTag)
                    .commitAllowingStateLoss();
        }
    }
}
