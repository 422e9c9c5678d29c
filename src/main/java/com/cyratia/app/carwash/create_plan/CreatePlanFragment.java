/*
 * Collects one car's plan details into a car-wash order and, on confirm, has the server check the
 * car numbers and then submit the order. onCreateView binds the views, reads the order from the
 * arguments and loads the plan type, car type and colour options, which fill three spinners. Every
 * plan or car type selection asks the server for a cost, which is shown in planCost_etv. The
 * confirm and add-car buttons both run validateInput, which puts this car's CreatePlanModel into
 * the order; add-car opens a fresh instance on the same order, while confirm joins every car
 * number, checks them, submits the order and restarts MainActivity. All instances share the static
 * activity and NetworkErrorMessage fields and a shared-preference flag, set in onCreateView, that
 * decides whether a plan is appended or replaces the last one.
 */
package com.cyratia.app.carwash.create_plan;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyratia.app.carwash.AppController;
import com.cyratia.app.carwash.MainActivity;
import com.cyratia.app.carwash.R;
import com.cyratia.app.carwash.address.AddressActivity;
import com.cyratia.app.carwash.city_house_type.CityHouseTypeMainActivity;
import com.cyratia.app.carwash.create_service.CreateServiceActivity;
import com.cyratia.app.carwash.forgot_password.ForgotPasswordActivity;
import com.cyratia.app.carwash.global.GlobalFunctions;
import com.cyratia.app.carwash.global.GlobalVariables;
import com.cyratia.app.carwash.login.LoginActivity;
import com.cyratia.app.carwash.my_plan_list.MyPlansMainActivity;
import com.cyratia.app.carwash.news_list.NewsDetailsActivity;
import com.cyratia.app.carwash.news_list.NewsMainActivity;
import com.cyratia.app.carwash.otp.OtpActivity;
import com.cyratia.app.carwash.otp.RegistrationSelectionActivity;
import com.cyratia.app.carwash.profile.EditProfileActivity;
import com.cyratia.app.carwash.profile.ProfileMainActivity;
import com.cyratia.app.carwash.register.RegisterActivity;
import com.cyratia.app.carwash.register.RegistrationSuccessActivity;
import com.cyratia.app.carwash.services.ServerResponseInterface;
import com.cyratia.app.carwash.services.ServicesMethodsManager;
import com.cyratia.app.carwash.services.model.AddCarOptionsListModel;
import com.cyratia.app.carwash.services.model.CarCostListModel;
import com.cyratia.app.carwash.services.model.CarRegisterModel;
import com.cyratia.app.carwash.services.model.CreatePlanListModel;
import com.cyratia.app.carwash.services.model.CreatePlanModel;
import com.cyratia.app.carwash.services.model.KeyValueListModel;
import com.cyratia.app.carwash.services.model.KeyValueModel;
import com.cyratia.app.carwash.services.model.OrderSubmitModel;
import com.cyratia.app.carwash.services.model.ProfileModel;
import com.cyratia.app.carwash.services.model.StatusModel;
import com.toptoche.searchablespinnerlibrary.SearchableSpinner;

import java.util.ArrayList;
import java.util.List;

/**
 * Each instance handles one car; add-car hands the growing OrderSubmitModel to the next instance
 * through newInstance.
 */
public class CreatePlanFragment extends Fragment
{
    public static final String TAG = "CreatePlanFragment";
    /**
     * Written as the slot of every plan this fragment builds.
     */
    public static final String DEFAULT_SLOT = "1";
    public final static String DEFAULT_No_OF_CAR = "1";
    /**
     * Bundle key under which newInstance stores the order and onCreateView reads it back.
     */
    public static final String BUNDLE_CREATE_PLAN_FRAGMENT_ORDER_SUBMIT_MODEL = "BundleCreatePlanActivityOrderSubmitModel";
    /**
     * Written as the stored profile's order count once the server accepts the order, just before
     * MainActivity is restarted.
     */
    public static final String ORDER_COUNT = "1";

    GlobalVariables globalVariables;
    GlobalFunctions globalFunctions;
    /**
     * Static so the static closeThisActivity can finish the hosting screen; onCreateView sets it
     * and onDestroy clears it.
     */
    static Activity activity;
    private LayoutInflater layoutInflater;
    ActionBar actionBar;
    Toolbar toolbar;
    Context context;
    View mainView;

    LinearLayout detailLayout, progressLayout;

    TextView confirm_tv, previous_tv, next_tv, addCar_tv;
    EditText planCost_etv, carRegNumber_etv, flatNumber_etv, parkingNumber_etv;
    TextInputLayout flatNumber_til, carRegNumber_til, parkingNumber_til;
    ImageView planCost_iv;

    SearchableSpinner planType_sp, carType_sp, carColor_sp, noOfCar_sp, session_type_timing_sp, time_slot_sp;

    CreatePlanModel detail = null;
    /**
     * The order being built; it arrives through the arguments, and each confirmed or added car
     * puts its plan into its plan list.
     */
    OrderSubmitModel orderSubmitModel = null;
    /**
     * Options answer from the server; the three KeyValueListModel fields below are taken from it
     * and hold both the names and the ids.
     */
    AddCarOptionsListModel carOptionsListModel = null;
    CarRegisterModel carRegisterModel = null;
    ProfileModel profile = null;

    /**
     * Name and id lists; the spinner text is mapped back to ids by a case-insensitive name lookup
     * in getObjectFromSelectedItemPosition.
     */
    private KeyValueListModel planTypeList = null;
    private KeyValueListModel carTypeList = null;
    private KeyValueListModel carColorList = null;

    private String city_id;
    private String carType_id;
    private String carColor_id;
    private String noOfCar;
    // Counts the cost requests, so that only the answer to the latest one is shown
    private int costRequestCount = 0;

    // Array adapters for filling spinners with values
    private ArrayAdapter<String> planTypeAdapter;
    private ArrayAdapter<String> carTypeAdapter;
    private ArrayAdapter<String> carColorAdapter;
    private ArrayAdapter<String> sessionTypeTimingAdapter;
    private ArrayAdapter<String> timeSlotAdapter;
    private ArrayAdapter<String> noOfCarsAdapter;

    // List that contains values that will be shown in spinners
    private List<String> planTypeStringList = new ArrayList<>();
    private List<String> carTypeStringList = new ArrayList<>();
    private List<String> carColorStringList = new ArrayList<>();
    private List<String> noOfCarsStringList = new ArrayList<>();
    private List<String> timeSlotStringList = new ArrayList<>();

    /**
     * The fragment must be created here, because onCreateView reads the order from getArguments()
     * without a null check on the bundle. The order itself may be null, which leaves addCar_tv at
     * its layout visibility.
     */
    public static Fragment newInstance(OrderSubmitModel orderSubmitModel)
    {
        Fragment fragment = new CreatePlanFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable(BUNDLE_CREATE_PLAN_FRAGMENT_ORDER_SUBMIT_MODEL, orderSubmitModel);

        fragment.setArguments(bundle);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        super.onCreateView(inflater, container, savedInstanceState);
        View container_view =  inflater.inflate(R.layout.fragment_create_plan, container, false);

        // The activity field is static, so it refers to the activity of the most recently created
        // view of any instance until that activity closes. closeThisActivity and the dialogs use
        // that activity.
        activity = getActivity();
        context = getActivity();
        // Kept for inflating the cost dialog later in OpenAlertDialog.
        layoutInflater = activity.getLayoutInflater();

        globalFunctions = AppController.getInstance().getGlobalFunctions();
        globalVariables = AppController.getInstance().getGlobalVariables();
        // The stored profile is kept so its order count can be updated after a successful
        // submission.
        profile = globalFunctions.getProfile(context);

        planCost_etv = (EditText)container_view.findViewById(R.id.fragment_create_plan_planCost_etv);
        planCost_iv = (ImageView)container_view.findViewById(R.id.fragment_create_plan_planCost_iv);
        carRegNumber_etv = (EditText)container_view.findViewById(R.id.fragment_create_plan_carRegNumber_etv);
        flatNumber_etv = (EditText)container_view.findViewById(R.id.fragment_create_plan_flatNumber_etv);
        parkingNumber_etv = (EditText)container_view.findViewById(R.id.fragment_create_plan_parkingNumber_etv);

        planType_sp = (SearchableSpinner) container_view.findViewById(R.id.fragment_create_plan_planType_sp);
        carType_sp = (SearchableSpinner) container_view.findViewById(R.id.fragment_create_plan_carType_sp);
        carColor_sp = (SearchableSpinner) container_view.findViewById(R.id.fragment_create_plan_carColor_sp);
        noOfCar_sp = (SearchableSpinner) container_view.findViewById(R.id.fragment_create_plan_noOfCar_sp);
        session_type_timing_sp = (SearchableSpinner) container_view.findViewById(R.id.fragment_create_plan_session_type_timing_sp);
        time_slot_sp = (SearchableSpinner) container_view.findViewById(R.id.fragment_create_plan_time_slot_sp);

        flatNumber_til = (TextInputLayout) container_view.findViewById(R.id.fragment_create_plan_flatNumber_til);
        carRegNumber_til = (TextInputLayout) container_view.findViewById(R.id.fragment_create_plan_carRegNumber_til);
        parkingNumber_til = (TextInputLayout) container_view.findViewById(R.id.fragment_create_plan_parkingNumber_til);

        detailLayout = (LinearLayout) container_view.findViewById(R.id.detailLayout);
        progressLayout = (LinearLayout) container_view.findViewById(R.id.progressBarLayout);

        addCar_tv = (TextView)container_view.findViewById(R.id.fragment_create_plan_add_car_tv);
        previous_tv = (TextView) container_view.findViewById(R.id.fragment_create_plan_previous_tv);
        confirm_tv = (TextView)container_view.findViewById(R.id.fragment_create_plan_confirm_tv);
        // The plan type spinner is the view passed with every displayMessaage call.
        mainView = planType_sp;

        orderSubmitModel = (OrderSubmitModel) getArguments().getSerializable(BUNDLE_CREATE_PLAN_FRAGMENT_ORDER_SUBMIT_MODEL);
        // Marks in shared preferences that this new view's plan is not yet in the order;
        // validateInput appends while the flag is present and replaces the last plan once the
        // confirm path has removed it.
        globalFunctions.setFragmentCreated(context, GlobalVariables.FRAGMENT_CREATED);
        if (orderSubmitModel != null)
        {
            // The service name is compared case-insensitively with the string resources, so the
            // add-car button depends on the name matching that text; a name matching neither keeps
            // the layout's visibility.
            if (orderSubmitModel.getServiceModel().getName().equalsIgnoreCase(getString(R.string.singleCar)))
                addCar_tv.setVisibility(View.GONE);
            else if (orderSubmitModel.getServiceModel().getName().equalsIgnoreCase(getString(R.string.multipleCar)))
                addCar_tv.setVisibility(View.VISIBLE);
        }

        confirm_tv.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Confirm validates and, on success, goes on to the car number check and the order
                // submission.
                validateInput(true);
            }
        });

        addCar_tv.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Add car validates the same way; for a multiple-car service a new instance then
                // takes over the order.
                validateInput(false);
            }
        });


        previous_tv.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Finishes the whole hosting activity held in the static field, not just this
                // fragment.
                closeThisActivity();
            }
        });

        // The spinners stay empty until this answer arrives, and a progress indicator is shown
        // meanwhile.
        getCarOptionsList(context);

        planType_sp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
            {
                // Get the item selected from the spinner
                String planType = parent.getItemAtPosition(position).toString();

                // Get whatever car type is currently selected
                String carType = carType_sp.getSelectedItem().toString().trim();

                // Every change of plan or car type requests the cost again. The shown cost is the
                // answer to the latest request.
                getPlanCost(planType, carType);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent)
            {

            }
        });

        // Mirrors the plan type listener with the roles swapped: the newly chosen car type is
        // paired with the plan type currently shown.
        carType_sp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
            {
                // Get the item selected from the spinner
                String carType = parent.getItemAtPosition(position).toString();

                // Get whatever plan type is currently selected
                String planType = planType_sp.getSelectedItem().toString().trim();

                getPlanCost(planType, carType);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent)
            {

            }
        });

        // The icon opens the description of the latest accepted plan cost.
        planCost_iv.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                OpenAlertDialog();
            }
        });

        return container_view;
    }


    /**
     * Latest cost answer accepted by getPlanCostList; while it is null the dialog shows only its
     * layout text.
     */
    CarCostListModel costListModel = null;

    /**
     * Builds a cancelable dialog from plan_cost_alert_dialog; its close text dismisses it, and the
     * details text gets the package description converted from HTML by getHTMLString.
     */
    private void OpenAlertDialog()
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        View container_view = layoutInflater.inflate(R.layout.plan_cost_alert_dialog, null, false);
        builder.setView(container_view);
        builder.setCancelable(true);

        final AlertDialog dialog = builder.create();
        TextView details = (TextView)container_view.findViewById(R.id.details);
        TextView close = (TextView)container_view.findViewById(R.id.details_close);

        // Show details only if there is something in the packageModel
        if (costListModel != null && costListModel.getPackageName() != null)
            details.setText(globalFunctions.getHTMLString(costListModel.getPackageName().getDescription()));

        close.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    // Get plan type and car type selected input values
    private void getPlanCost(String planName, String carName)
    {
        // Get the key or id from what was selected in the spinner
        String planId = getPlanTypeId(planName);
        // Either id may be null when the name is not in the loaded list or the list has not
        // loaded; it is passed to the server as it is.
        String carId = getCarTypeId(carName);

        getPlanCostList(context, planId, carId);
    }

    /**
     * Maps a plan type name back to its id; the result is null when no name matches or
     * planTypeList is still null, since instanceof on null is false in
     * getObjectFromSelectedItemPosition.
     */
    private String getPlanTypeId(String planName)
    {
        String planId = null;

        Object planType = getObjectFromSelectedItemPosition(planName, planTypeList);
        if (planType != null)
            planId = ((KeyValueModel)planType).getId();

        return planId;
    }

    /**
     * Same lookup as getPlanTypeId, against carTypeList.
     */
    private String getCarTypeId(String carName)
    {
        String carId = null;

        Object carType = getObjectFromSelectedItemPosition(carName, carTypeList);
        if (carType != null)
            carId = ((KeyValueModel)carType).getId();

        return carId;
    }

    // Get the car cost list for the selected plan type and car type
    private void getPlanCostList(Context context, String planId, String carId)
    {
        // Each request takes the next number and the callback keeps it; only the answer whose
        // number still equals costRequestCount is shown. Example: the user picks a plan (request
        // 1) and then a car type (request 2); if the answer to 1 comes back after request 2 was
        // sent, 1 != 2 and it is dropped, so the cost shown belongs to the latest pair.
        final int costRequest = ++costRequestCount;
        ServicesMethodsManager methodsManager = new ServicesMethodsManager();
        methodsManager.getCarCostList(context, planId, carId, new ServerResponseInterface()
        {
            @Override
            public void OnSuccessFromServer(Object object)
            {
                Log.d(TAG, "Response : " + object.toString());
                // A success clears the stored network error, which lets validateInput go on again.
                NetworkErrorMessage = "";
                // An answer to an older selection is dropped
                if (object instanceof CarCostListModel && costRequest == costRequestCount)
                {
                    CarCostListModel model = (CarCostListModel) object;
                    setPlanCostPage(model);
                    // Stored together with the display so the info dialog describes the same
                    // package whose price is shown.
                    costListModel = model;
                }
            }

            @Override
            public void OnFailureFromServer(String message)
            {
                // Failure and error both show the message and store it, so validateInput refuses
                // to go on until a later request succeeds.
                globalFunctions.displayMessaage(activity, mainView, message);
                Log.d(TAG, "Failure : " + message);
                NetworkErrorMessage  = message;
            }

            @Override
            public void OnError(String message)
            {
                globalFunctions.displayMessaage(activity, mainView, message);
                Log.d(TAG, "Error : " + message);
                NetworkErrorMessage  = message;
            }
        }, "AddCarOptionsList" );
    }

    /**
     * Shows the package price, or "0.0" when the price string is empty, and hides the cost field
     * for a null model. validateInput only checks that the field is non-empty and not the text
     * "null", so "0.0" counts as a cost.
     */
    private void setPlanCostPage(CarCostListModel costListModel)
    {
        if (costListModel != null)
        {
            planCost_etv.setVisibility(View.VISIBLE);

            // Display price only if it is available
            if (!costListModel.getPackageName().getPrice().isEmpty())
                planCost_etv.setText(costListModel.getPackageName().getPrice());
            else // Display zero price if there is no price
                planCost_etv.setText("0.0");
        }
        else
            planCost_etv.setVisibility(View.GONE);
    }

    /**
     * Shows the car count spinner only when the given code equals the code of MULTIPLE_CAR,
     * filling it with the choices 1 to 5.
     */
    private void setNoOfCarsField(String carServiceType)
    {
        if (carServiceType.equals(GlobalVariables.CAR_SERVICE_TYPE.MULTIPLE_CAR.getCode()))
        {
            noOfCar_sp.setVisibility(View.VISIBLE);
            setNoOfCarList();
        }
        else
            noOfCar_sp.setVisibility(View.GONE);
    }

    /**
     * Adds "1" to "5" to the list on each call; the adapter, title and OK button are set up on the
     * first call only, and later calls just refresh the adapter.
     */
    private void setNoOfCarList()
    {
        noOfCarsStringList.add("1");
        noOfCarsStringList.add("2");
        noOfCarsStringList.add("3");
        noOfCarsStringList.add("4");
        noOfCarsStringList.add("5");

        if (noOfCarsAdapter == null)
        {
            noOfCarsAdapter = new ArrayAdapter<>(activity, android.R.layout.simple_spinner_dropdown_item, noOfCarsStringList);
            noOfCarsAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            noOfCar_sp.setAdapter(noOfCarsAdapter);
            noOfCar_sp.setTitle(getString(R.string.select_number_of_car));
            noOfCar_sp.setPositiveButton(getString(R.string.ok));
        }

        synchronized (noOfCarsAdapter)
        {
            noOfCarsAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Takes the plan type list from the options and its names for the spinner; the adapter, title
     * and OK button are set up only on the first call, while later calls just notify the adapter.
     */
    private void setPlanTypeList()
    {
        if (carOptionsListModel != null)
        {
            // Get the plan type list from the carOptionsListModel
            planTypeList = carOptionsListModel.getPlanTypeList();

            // Add the plan type names to the planTypeStringList and eventually the adapter
            planTypeStringList = planTypeList.getNames();

            if (planTypeAdapter == null)
            {
                planTypeAdapter = new ArrayAdapter<>(activity, android.R.layout.simple_spinner_dropdown_item, planTypeStringList);
                planTypeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                planType_sp.setAdapter(planTypeAdapter);
                planType_sp.setTitle(getString(R.string.select_plan_type));
                planType_sp.setPositiveButton(getString(R.string.ok));
            }

            synchronized (planTypeAdapter)
            {
                planTypeAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Same steps as setPlanTypeList, for car types.
     */
    private void setCarTypeList()
    {
        if (carOptionsListModel != null)
        {
            // Get the car type list from the carOptionsListModel
            carTypeList = carOptionsListModel.getCarTypeList();

            // Add the car type names to the carTypeStringList and eventually the adapter
            carTypeStringList = carTypeList.getNames();

            if (carTypeAdapter == null)
            {
                carTypeAdapter = new ArrayAdapter<>(activity, android.R.layout.simple_spinner_dropdown_item, carTypeStringList);
                carTypeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                carType_sp.setAdapter(carTypeAdapter);
                carType_sp.setTitle(getString(R.string.select_car_type));
                carType_sp.setPositiveButton(getString(R.string.ok));
            }

            synchronized (carTypeAdapter)
            {
                carTypeAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Same steps for car colours; the colour list is used only to map the chosen name back to its
     * model in validateInput.
     */
    private void setCarColorList()
    {
        if (carOptionsListModel != null)
        {
            // Get the car color list from the carOptionsListModel
            carColorList = carOptionsListModel.getCarColourList();

            // Add the car color names to the carColorStringList and eventually the adapter
            carColorStringList = carColorList.getNames();

            if (carColorAdapter == null)
            {
                carColorAdapter = new ArrayAdapter<>(activity, android.R.layout.simple_spinner_dropdown_item, carColorStringList);
                carColorAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                carColor_sp.setAdapter(carColorAdapter);
                carColor_sp.setTitle(getString(R.string.select_car_color));
                carColor_sp.setPositiveButton(getString(R.string.ok));
            }

            synchronized (carColorAdapter)
            {
                carColorAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Ignores a null model; otherwise stores it and fills all three spinners from it.
     */
    private void setThisPage(AddCarOptionsListModel model)
    {
        if (model != null)
        {
            carOptionsListModel = model;
            setPlanTypeList();
            setCarTypeList();
            setCarColorList();
        }
    }

    /**
     * Runs once per created view; the progress indicator is hidden on every outcome.
     */
    private void getCarOptionsList(Context context)
    {
        globalFunctions.showProgress(context, getString(R.string.loading));
        ServicesMethodsManager methodsManager = new ServicesMethodsManager();
        methodsManager.getCarOptionsList(context, new ServerResponseInterface()
        {
            @Override
            public void OnSuccessFromServer(Object object)
            {
                globalFunctions.hideProgress();
                Log.d(TAG, "Response : " + object.toString());
                NetworkErrorMessage = "";
                // An answer of any other type leaves the spinners empty, while NetworkErrorMessage
                // stays cleared.
                if (object instanceof AddCarOptionsListModel)
                {
                    AddCarOptionsListModel model = (AddCarOptionsListModel) object;
                    setThisPage(model);
                }
            }

            @Override
            public void OnFailureFromServer(String message)
            {
                globalFunctions.hideProgress();
                // The stored message blocks validateInput until a later cost request succeeds,
                // since the options are requested only from onCreateView.
                globalFunctions.displayMessaage(activity, mainView, message);
                Log.d(TAG, "Failure : " + message);
                NetworkErrorMessage  = message;
            }

            @Override
            public void OnError(String message)
            {
                globalFunctions.hideProgress();
                globalFunctions.displayMessaage(activity, mainView, message);
                Log.d(TAG, "Error : " + message);
                NetworkErrorMessage  = message;
            }
        }, "AddCarOptionsList" );
    }

    /**
     * Clears the static field only if it still refers to this fragment's activity and that
     * activity is finishing, so a newer instance's activity, or one that is only being recreated,
     * keeps it.
     */
    @Override
    public void onDestroy()
    {
        // Once its screen is closing, the static field no longer holds it
        if (activity == getActivity() && activity.isFinishing())
            activity = null;
        super.onDestroy();
    }

    /**
     * The Up button closes the whole activity; returning false lets the normal menu handling
     * continue.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        int id = item.getItemId();
        if (id == android.R.id.home)
        {
            closeThisActivity();
        }
        return false;
    }

    /**
     * Shared by confirm (true) and add-car (false). Nothing is built while a network error is
     * stored. The checks run in a fixed order and stop at the first failure, so each click shows
     * one message or field error.
     */
    private void validateInput(boolean isCreatePlanConfirm)
    {
        if (context != null)
        {
            if (!NetworkErrorMessage.isEmpty())
            {
                globalFunctions.displayMessaage(context, mainView, NetworkErrorMessage);
                return;
            }

            // getSelectedItem() is used directly, so the spinners need adapters with a selection,
            // which they have once the options have loaded.
            String planTypeName = planType_sp.getSelectedItem().toString().trim();
            String carTypeName = carType_sp.getSelectedItem().toString().trim();
            String carColorName = carColor_sp.getSelectedItem().toString().trim();
            String planCost = planCost_etv.getText().toString().trim();
            String carRegNumber =  carRegNumber_etv.getText().toString().trim();
            String flatNumber =  flatNumber_etv.getText().toString().trim();
            String parkingNumber =  parkingNumber_etv.getText().toString().trim();

            KeyValueModel selectedPlanTypeModel = null;
            KeyValueModel selectedCarTypeModel = null;
            KeyValueModel selectedCarColorModel = null;

            // A model stays null when its name is not in the loaded list; the checks below reject
            // only empty names, so such a model goes into the plan as null.
            Object objectModel = getObjectFromSelectedItemPosition(planTypeName, planTypeList);
            if (objectModel != null)
                selectedPlanTypeModel = (KeyValueModel)objectModel;

            objectModel = getObjectFromSelectedItemPosition(carTypeName, carTypeList);
            if (objectModel != null)
                selectedCarTypeModel = (KeyValueModel)objectModel;

            objectModel = getObjectFromSelectedItemPosition(carColorName, carColorList);
            if (objectModel != null)
                selectedCarColorModel = (KeyValueModel)objectModel;

            if (planTypeName.isEmpty())
                globalFunctions.displayMessaage(context, mainView, getString(R.string.select_plan_type));
            else if (carTypeName.isEmpty())
                globalFunctions.displayMessaage(context, mainView, getString(R.string.select_car_type));
            else if (carColorName.isEmpty())
                globalFunctions.displayMessaage(context, mainView, getString(R.string.select_car_color));
            else if (planCost.isEmpty() || planCost.equalsIgnoreCase("null"))
            {
                // An empty cost text, or the literal text "null", means no cost answer has been
                // shown for the current pair.
                globalFunctions.displayMessaage(context, mainView, getString(R.string.select_car_type_plan_type));
            }
            else if (noOfCar_sp.getVisibility() == View.VISIBLE && noOfCar.isEmpty())
                globalFunctions.displayMessaage(context, mainView, getString(R.string.select_number_of_car));
            else if (carRegNumber.isEmpty())
            {
                carRegNumber_etv.setError(getString(R.string.pleaseFillMandatoryDetails));
                carRegNumber_etv.setFocusableInTouchMode(true);
                carRegNumber_etv.requestFocus();
            }
            else if (carRegNumber.length() < 9)
            {
                // The trimmed number needs at least 9 characters: "AB12C3456" (9) passes and
                // "AB12C345" (8) fails. Only the length is checked, not the format.
                globalFunctions.displayMessaage(context, mainView, getString(R.string.vehicle_number_error_message));
                carRegNumber_etv.setFocusableInTouchMode(true);
                carRegNumber_etv.requestFocus();
            }
            else if (flatNumber.isEmpty())
            {
                flatNumber_etv.setError(getString(R.string.pleaseFillMandatoryDetails));
                flatNumber_etv.setFocusableInTouchMode(true);
                flatNumber_etv.requestFocus();
            }
            else if (parkingNumber.isEmpty())
            {
                parkingNumber_etv.setError(getString(R.string.pleaseFillMandatoryDetails));
                parkingNumber_etv.setFocusableInTouchMode(true);
                parkingNumber_etv.requestFocus();
            }
            else
            {
                if (detail == null)
                    detail = new CreatePlanModel();

                // Build the plan details from the input
                CreatePlanModel model = new CreatePlanModel();

                model.setPlanType(selectedPlanTypeModel);
                model.setCarType(selectedCarTypeModel);
                model.setCarColor(selectedCarColorModel);
                model.setCarRegNumber(carRegNumber);
                model.setFlatNumber(flatNumber);
                model.setParkingNumber(parkingNumber);
                model.setSlot(DEFAULT_SLOT);

                // A missing order is started fresh so the plan has somewhere to go.
                if (orderSubmitModel == null)
                    orderSubmitModel = new OrderSubmitModel();

                // Add create plan object details to create order object
                if (globalFunctions.getFragmentCreated(context) == null)
                {
                    Log.d(TAG, "Response");
                    // This fragment's plan went into the order on an earlier confirm, so the
                    // corrected input takes its place
                    List<CreatePlanModel> planList = orderSubmitModel.getCreatePlanList().getPlanList();
                    // Needs at least one plan already in the list. The flag reads null only after
                    // this instance's confirm path has appended its plan and removed the flag, so
                    // the last entry is this fragment's own.
                    planList.set(planList.size() - 1, model);
                }
                else
                {
                    // Get the CreatePlanListModel from the current OrderSubmitModel
                    CreatePlanListModel createPlanListModel = orderSubmitModel.getCreatePlanList();

                    // Create a new list model if the order has none yet
                    if (createPlanListModel == null)
                        createPlanListModel = new CreatePlanListModel();

                    // Copy the existing plans into a new list
                    List<CreatePlanModel> createPlanModelList = new ArrayList<>();

                    if (createPlanListModel != null)
                        createPlanModelList.addAll(createPlanListModel.getPlanList());

                    // Add the new create plan details to the new list
                    createPlanModelList.add(model);

                    // A new list object is built each time: the existing plans are copied and this
                    // car's plan is appended at the end. Example: an order with plans for two cars
                    // gets a third at index 2, which is the entry the replace branch later
                    // overwrites.
                    createPlanListModel.setPlanList(createPlanModelList);
                    orderSubmitModel.setCreatePlanList(createPlanListModel);
                }
                // If its multiple car then create another create plan fragment
                if (orderSubmitModel.getServiceModel().getName().equalsIgnoreCase(getString(R.string.multipleCar))
                        && !isCreatePlanConfirm)
                {
                    // The new instance gets the same order, now holding this car's plan; its
                    // onCreateView sets the flag again, so its own plan will be appended.
                    Fragment fragment = CreatePlanFragment.newInstance(orderSubmitModel);
                    ((CreatePlanActivity)activity).replaceFragment(fragment, TAG, "", 0, 0);
                }
                else // Check the car numbers and submit the order
                {
                    // The flag is removed before the server call, so after a failed check or
                    // submission a later confirm replaces this fragment's plan instead of
                    // appending it again.
                    globalFunctions.removeSharedPreferenceKey(context, GlobalVariables.SHARED_PREFERENCE_FRAGMENT_CREATED);
                    validateCarNumber(orderSubmitModel);
                }
            }
        }
    }

    /**
     * Sends every car number of the order in one request; the reused CarRegisterModel only has its
     * number replaced.
     */
    private void validateCarNumber(OrderSubmitModel model)
    {
        String carRegNumber = getAllCarBumberFromModel(model);
        if (carRegisterModel == null)
            carRegisterModel = new CarRegisterModel();
        carRegisterModel.setCarRegNumber(carRegNumber);
        checkCarRegNumber(context, carRegisterModel);
    }

    /**
     * Joins the registration numbers of all plans, in list order, with commas and no trailing
     * comma: plans "AB1", "CD2" and "EF3" give "AB1,CD2,EF3"; an empty list gives "".
     */
    private String getAllCarBumberFromModel(OrderSubmitModel model)
    {
        String carNumber = "";
        if (model.getCreatePlanList().getPlanList().size() == 0)
            return carNumber;

        if (model.getCreatePlanList().getPlanList().size() > 0)
        {
            int length = model.getCreatePlanList().getPlanList().size();

            for (int i = 0; i < length; i++)
            {
                if (i == (length-1))
                    carNumber += model.getCreatePlanList().getPlanList().get(i).getCarRegNumber();
                else
                    carNumber += (model.getCreatePlanList().getPlanList().get(i).getCarRegNumber() + ",");
            }
        }

        return carNumber;
    }

    /**
     * A StatusModel answer goes to validateResponseData, which submits the order only when its
     * status is true. Failures just show the message; the flag is already removed, so a repeated
     * confirm replaces the last plan.
     */
    private void checkCarRegNumber(Context context, CarRegisterModel carRegisterModel)
    {
        globalFunctions.showProgress(context, getString(R.string.checking_car_reg_number));
        new ServicesMethodsManager().submitCarRegNumber(context, carRegisterModel, new ServerResponseInterface()
        {
            @Override
            public void OnSuccessFromServer(Object object)
            {
                globalFunctions.hideProgress();
                Log.d(TAG, "Response : " + object.toString());
                validateResponseData(object);
            }

            @Override
            public void OnFailureFromServer(String message)
            {
                globalFunctions.hideProgress();
                globalFunctions.displayMessaage(context, mainView, message);
                Log.d(TAG, "Failure : " + message);
            }

            @Override
            public void OnError(String message)
            {
                globalFunctions.hideProgress();
                globalFunctions.displayMessaage(context, mainView, message);
                Log.d(TAG, "Error : " + message);
            }
        }, "AddressAddFragment");
    }

    /**
     * On a true status validateRequestData shows the success dialog; otherwise the server's
     * message appears in an error dialog.
     */
    private void submitOrder(Context context, OrderSubmitModel orderSubmitModel)
    {
        globalFunctions.showProgress(context, getString(R.string.saving));
        new ServicesMethodsManager().submitOrder(context, orderSubmitModel, new ServerResponseInterface()
        {
            @Override
            public void OnSuccessFromServer(Object object)
            {
                globalFunctions.hideProgress();
                Log.d(TAG, "Response : " + object.toString());
                validateRequestData(object);
            }

            @Override
            public void OnFailureFromServer(String message)
            {
                globalFunctions.hideProgress();
                globalFunctions.displayMessaage(context, mainView, message);
                Log.d(TAG, "Failure : " + message);
            }

            @Override
            public void OnError(String message)
            {
                globalFunctions.hideProgress();
                globalFunctions.displayMessaage(context, mainView, message);
                Log.d(TAG, "Error : " + message);
            }
        }, "AddressAddFragment");
    }

    /**
     * showLoading and hideLoading swap the details and the progress layout; both do nothing when
     * either layout was not found.
     */
    private void showLoading()
    {
        if (detailLayout != null && progressLayout != null)
        {
            detailLayout.setVisibility(View.GONE);
            next_tv.setVisibility(View.GONE);
            progressLayout.setVisibility(View.VISIBLE);
        }
    }

    private void hideLoading()
    {
        if (detailLayout != null && progressLayout != null)
        {
            detailLayout.setVisibility(View.VISIBLE);
            next_tv.setVisibility(View.VISIBLE);
            progressLayout.setVisibility(View.GONE);
        }
    }

    /**
     * True while the progress layout is visible, false when it is hidden or missing.
     */
    private boolean isLoading()
    {
        if (progressLayout != null)
            return progressLayout.getVisibility() == View.VISIBLE;
        else
            return false;
    }

    /**
     * Answers that are not a StatusModel are ignored, with no message.
     */
    private void validateRequestData(Object object)
    {
        if (object instanceof StatusModel)
        {
            StatusModel model = (StatusModel)object;
            if (!model.isStatus())
                globalFunctions.displayErrorDialog(activity, model.getMessage());
            else if (model.isStatus())
                showAlertDialog(model);
            else
                globalFunctions.displayErrorDialog(activity, model.getMessage());
        }
    }

    /**
     * Gate between the number check and the submission: only a true status moves on to submitOrder
     * with the order held in the field.
     */
    private void validateResponseData(Object object)
    {
        if (object instanceof StatusModel)
        {
            StatusModel model = (StatusModel)object;
            if (!model.isStatus())
                globalFunctions.displayErrorDialog(activity, model.getMessage());
            else if (model.isStatus())
                submitOrder(context, orderSubmitModel);
            else
                globalFunctions.displayErrorDialog(activity, model.getMessage());
        }
    }

    /**
     * The dialog is not cancelable, so OK is the only way on. On OK the dialog is dismissed, the
     * listed screens are closed, the stored profile's order count is set to ORDER_COUNT, and
     * MainActivity is closed and started again with the static activity as the intent's context.
     */
    private void showAlertDialog(StatusModel model)
    {
        final com.cyratia.app.carwash.view.AlertDialog alertDialog = new com.cyratia.app.carwash.view.AlertDialog(activity);
        alertDialog.setCancelable(false);
        alertDialog.setIcon(R.drawable.app_icon);
        alertDialog.setTitle(getString(R.string.app_name));
        alertDialog.setMessage(model.getMessage());

        alertDialog.setPositiveButton(getString(R.string.ok), new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                alertDialog.dismiss();
                closeAllActivities();
                if (profile != null)
                {
                    profile.setOrderCount(ORDER_COUNT);
                    globalFunctions.setProfile(context, profile);
                }

                // Close the Main Activity and start it again
                MainActivity.closeThisActivity();
                Intent intent = new Intent(activity, MainActivity.class);
                startActivity(intent);
            }
        });

        alertDialog.show();
    }

    // Finds the model in a KeyValueListModel whose name matches the selected spinner text
    private Object getObjectFromSelectedItemPosition(String name, Object object)
    {
        // Returns the first KeyValueModel whose name equals the text ignoring case, so "sedan"
        // matches a model named "Sedan"; the result is null for a null argument, one that is not a
        // KeyValueListModel, or when nothing matches.
        if (object instanceof KeyValueListModel)
        {
            KeyValueListModel keyValueListModel = (KeyValueListModel)object;
            for (KeyValueModel model : keyValueListModel.getKeyValueList())
            {
                if (model.getName().equalsIgnoreCase(name))
                    return model;
            }
        }
        return null;
    }


    /**
     * Shared by all instances: cleared by any successful options or cost answer, set by their
     * failures, and checked first in validateInput. It starts as "" so validateInput can call
     * isEmpty on it.
     */
    public static String NetworkErrorMessage = "";

    /**
     * Does nothing when no view has been created or onDestroy has cleared the field.
     */
    public static void closeThisActivity()
    {
        if (activity != null)
            activity.finish();
    }

    // Close all open activities of the app
    public static void closeAllActivities()
    {
        // Calls the static close method of each listed screen class; CreatePlanActivity is among
        // them, so this fragment's own host is included.
        ProfileMainActivity.closeThisActivity();
        EditProfileActivity.closeThisActivity();
        AddressActivity.closeThisActivity();
        CityHouseTypeMainActivity.closeThisActivity();
        LoginActivity.closeThisActivity();
        CreatePlanActivity.closeThisActivity();
        CreateServiceActivity.closeThisActivity();
        MyPlansMainActivity.closeThisActivity();
        OtpActivity.closeThisActivity();
        RegistrationSelectionActivity.closeThisActivity();
        RegisterActivity.closeThisActivity();
        RegistrationSuccessActivity.closeThisActivity();
        ForgotPasswordActivity.closeThisActivity();
        NewsDetailsActivity.closeThisActivity();
        NewsMainActivity.closeThisActivity();
    }
}
