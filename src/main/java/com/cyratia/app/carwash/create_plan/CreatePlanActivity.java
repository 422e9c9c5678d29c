package com.cyratia.app.carwash.create_plan;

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
 * Hosts CreatePlanFragment, one per car. For a multiple-car service the fragment asks for the next
 * car through replaceFragment, which swaps in a new fragment carrying the same order.
 */
public class CreatePlanActivity extends AppCompatActivity {

    public static final String TAG = "CreatePlanActivity";

    //Bundle keys
    public static final String BUNDLE_KEY_CREATE_PLAN_ACTIVITY_ORDER_SUBMIT_MODEL = "BundleKeyCreatePlanActivityOrderSubmitModel";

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

    OrderSubmitModel orderSubmitModel = null;

    public static Intent newInstance(Context context, OrderSubmitModel orderSubmitModel) {
        Intent intent = new Intent(context, CreatePlanActivity.class);

        Bundle bundle = new Bundle();
        bundle.putSerializable(BUNDLE_KEY_CREATE_PLAN_ACTIVITY_ORDER_SUBMIT_MODEL, orderSubmitModel);

        intent.putExtras(bundle);
        return intent;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.create_plan_activity);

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
        toolbar_title.setText(getString(R.string.create_plan_title));

        container = (FrameLayout) findViewById(R.id.create_plan_activity_container);
        mainView = container;

        orderSubmitModel = (OrderSubmitModel) getIntent().getSerializableExtra(BUNDLE_KEY_CREATE_PLAN_ACTIVITY_ORDER_SUBMIT_MODEL);

        // Load the plan fragment for the first car
        replaceFragment(CreatePlanFragment.newInstance(orderSubmitModel), CreatePlanFragment.TAG, "", 0, 0);
    }

    @Override
    public void onBackPressed() {
        // Finishes the activity before the default handling. The previous car's fragment was
        // removed when the next one came in, so popping the back stack would leave an empty screen.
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
     * <p>Adds the given fragment on the back stack, removing any fragment already added with the
     * same tag (the previous car's plan fragment, whose plan is already in the order).</p>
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
