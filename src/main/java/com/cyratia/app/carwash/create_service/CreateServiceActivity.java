/*
 * Shows the service choice for an order that arrives as a serializable intent extra. Next writes
 * the chosen service into that order and starts CreatePlanActivity with it; Previous and Back
 * finish this screen. A static reference to the running instance is set in onCreate and cleared in
 * onDestroy, so GlobalFunctions.closeAllActivities can finish this screen through
 * closeThisActivity.
 */
package com.cyratia.app.carwash.create_service;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.cyratia.app.carwash.R;
import com.cyratia.app.carwash.create_plan.CreatePlanActivity;
import com.cyratia.app.carwash.global.GlobalVariables;
import com.cyratia.app.carwash.services.model.KeyValueModel;
import com.cyratia.app.carwash.services.model.OrderSubmitModel;

/**
 * Second step of an order: the user chooses a single-car or a multiple-car service. Next stores
 * the choice in the order as its service model and opens CreatePlanActivity.
 */
public class CreateServiceActivity extends AppCompatActivity {

    public static final String TAG = "CreateServiceActivity";

    //Bundle keys
    public static final String BUNDLE_KEY_CREATE_SERVICE_ACTIVITY_ORDER_SUBMIT_MODEL = "BundleKeyCreateServiceActivityOrderSubmitModel";

    /**
     * The running instance, read by the static closeThisActivity so that other screens can finish
     * this one.
     */
    static Activity activity;
    Context context = null;

    private View mainView;

    //Interface Items
    Toolbar toolbar;
    ActionBar actionBar;
    TextView toolbar_title;
    RadioGroup service_rg;
    RadioButton singleCar_rb, multipleCar_rb;
    Button next_btn, previous_btn;

    OrderSubmitModel orderSubmitModel = null;

    /**
     * The order is put under BUNDLE_KEY_CREATE_SERVICE_ACTIVITY_ORDER_SUBMIT_MODEL, and onCreate
     * reads it back under the same key.
     */
    public static Intent newInstance(Context context, OrderSubmitModel orderSubmitModel) {
        Intent intent = new Intent(context, CreateServiceActivity.class);

        Bundle bundle = new Bundle();
        bundle.putSerializable(BUNDLE_KEY_CREATE_SERVICE_ACTIVITY_ORDER_SUBMIT_MODEL, orderSubmitModel);

        intent.putExtras(bundle);
        return intent;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.create_service_activity);

        activity = this;
        context = this;

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar_title = (TextView) toolbar.findViewById(R.id.toolbar_title);
        setSupportActionBar(toolbar);
        actionBar = getSupportActionBar();
        // The title is shown by toolbar_title, so the action bar's own title is hidden.
        actionBar.setDisplayShowTitleEnabled(false);
        toolbar_title.setText(getString(R.string.create_service_title));

        service_rg = (RadioGroup) findViewById(R.id.create_service_activity_service_rg);
        singleCar_rb = (RadioButton) findViewById(R.id.create_service_activity_singleCar_rb);
        multipleCar_rb = (RadioButton) findViewById(R.id.create_service_activity_multipleCar_rb);
        next_btn = (Button) findViewById(R.id.create_service_activity_next_btn);
        previous_btn = (Button) findViewById(R.id.create_service_activity_previous_btn);
        mainView = service_rg;

        // saveService writes into this model without a null check, so the screen has to be started
        // with an intent built by newInstance.
        orderSubmitModel = (OrderSubmitModel) getIntent().getSerializableExtra(BUNDLE_KEY_CREATE_SERVICE_ACTIVITY_ORDER_SUBMIT_MODEL);

        next_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Next does not finish this screen, so Back from the plan screen returns here with
                // the same radio choice.
                saveService();
            }
        });

        previous_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Previous only finishes this screen and leaves the order unchanged.
                closeThisActivity();
            }
        });
    }

    /**
     * The single-car button is checked in the layout, so one of the two is always chosen. The
     * service name is the localized string, which CreatePlanFragment compares to decide whether
     * more cars can be added.
     */
    private void saveService() {
        KeyValueModel serviceModel = new KeyValueModel();

        // If the multiple-car button is checked, the id is MULTIPLE_CAR's code and the name is the
        // multipleCar string in the current language. In every other case the single-car values
        // are used.
        if (multipleCar_rb.isChecked()) {
            serviceModel.setId(GlobalVariables.CAR_SERVICE_TYPE.MULTIPLE_CAR.getCode());
            serviceModel.setName(getString(R.string.multipleCar));
        } else {
            serviceModel.setId(GlobalVariables.CAR_SERVICE_TYPE.SINGLE_CAR.getCode());
            serviceModel.setName(getString(R.string.singleCar));
        }

        // The service is stored on the order object read in onCreate, which already holds the
        // earlier steps' data, and that object is passed on.
        orderSubmitModel.setServiceModel(serviceModel);

        // CreatePlanActivity puts this order into its first CreatePlanFragment.
        Intent intent = CreatePlanActivity.newInstance(context, orderSubmitModel);
        startActivity(intent);
    }

    @Override
    public void onBackPressed() {
        // Back goes through closeThisActivity, the same as Previous, before the default handling.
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
        // Clearing the static reference means a later closeThisActivity call finds null and does
        // nothing.
        if (activity != null) {
            activity = null;
        }
        super.onDestroy();
    }
}
