/*
 * Lets the user pick a city, a house type and, for an apartment, either a listed apartment or a
 * new location, then packs the choice into an OrderSubmitModel and opens the next screen.
 * onCreateView wires the views and calls loadData, whose city response fills the city strip
 * through setCityView. Selecting a city goes through selectCity, which requests the full apartment
 * list; setApartmentOptionsList then filters that list by the selected city's name into the
 * spinner. Picking the spinner's "add new address" entry starts the location service with this
 * fragment as listener, and the reverse-geocoded fix or a map result from SearchPlaceOnMapActivity
 * lands in pickUpAddressModel and address_tv. saveCityHouseType checks these shared fields in
 * order and sends apartments to CreateServiceActivity and independent houses to AddressActivity.
 */
package com.cyratia.app.carwash.city_house_type;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyratia.app.carwash.AppController;
import com.cyratia.app.carwash.MainActivity;
import com.cyratia.app.carwash.R;
import com.cyratia.app.carwash.address.AddressActivity;
import com.cyratia.app.carwash.city_house_type.city_selection.CityAdapter;
import com.cyratia.app.carwash.create_plan.CreatePlanActivity;
import com.cyratia.app.carwash.create_service.CreateServiceActivity;
import com.cyratia.app.carwash.forgot_password.ForgotPasswordActivity;
import com.cyratia.app.carwash.global.GlobalFunctions;
import com.cyratia.app.carwash.global.GlobalVariables;
import com.cyratia.app.carwash.location.LocationListener;
import com.cyratia.app.carwash.location.LocationServices;
import com.cyratia.app.carwash.login.LoginActivity;
import com.cyratia.app.carwash.map.SearchPlaceOnMapActivity;
import com.cyratia.app.carwash.my_plan_list.MyPlansMainActivity;
import com.cyratia.app.carwash.otp.OtpActivity;
import com.cyratia.app.carwash.otp.RegistrationSelectionActivity;
import com.cyratia.app.carwash.profile.EditProfileActivity;
import com.cyratia.app.carwash.profile.ProfileMainActivity;
import com.cyratia.app.carwash.register.RegisterActivity;
import com.cyratia.app.carwash.register.RegistrationSuccessActivity;
import com.cyratia.app.carwash.services.ServerResponseInterface;
import com.cyratia.app.carwash.services.ServicesMethodsManager;
import com.cyratia.app.carwash.services.model.AddressModel;
import com.cyratia.app.carwash.services.model.ApartmentListModel;
import com.cyratia.app.carwash.services.model.ApartmentModel;
import com.cyratia.app.carwash.services.model.CityApartmentListModel;
import com.cyratia.app.carwash.services.model.CityModel;
import com.cyratia.app.carwash.services.model.KeyValueModel;
import com.cyratia.app.carwash.services.model.OrderSubmitModel;
import com.cyratia.app.carwash.services.model.ProfileModel;
import com.cyratia.app.carwash.services.model.StatusModel;
import com.toptoche.searchablespinnerlibrary.SearchableSpinner;
import com.vlonjatg.progressactivity.ProgressConstraintLayout;

import java.util.ArrayList;
import java.util.List;

import org.lucasr.twowayview.TwoWayView;

/**
 * Implements LocationListener so the location service can report fixes, provider changes and
 * failures through the On... callbacks near the end of the class.
 */
public class CityHouseTypeFragment extends Fragment implements LocationListener {

    /**
     * newInstance stores this key in the argument bundle with a null value.
     */
    public final static String BUNDLE_KEY_CITY_HOUSE_TYPE_FRAGMENT_ORDER_SUBMIT_MODEL = "BundleKeyCreateRideFragmentOrderSubmit";
    public static final String TAG = "CityHouseTypeFragment";
    /**
     * City id sent with the city-details request in loadData.
     */
    public static final String CITY_ID = GlobalVariables.CITY_LIST_DEFAULT_CITY_ID;
    TextView header_tv;
    /**
     * Static, so it holds the host activity of the most recently created view; closeThisActivity
     * and the start/stop service calls all act on it.
     */
    private static Activity activity;
    LinearLayout city_ll;
    TextView city_tv;
    RadioGroup houseType_rg;
    RadioButton apartment_rb, independentHouse_rb;
    /**
     * Starts as APARTMENT and is overwritten from the checked radio button's tag each time
     * saveCityHouseType runs.
     */
    GlobalVariables.HOUSE_TYPE house_type = GlobalVariables.HOUSE_TYPE.APARTMENT;
    TextView next_tv, previous_tv;
    Context context;
    GlobalFunctions globalFunctions = null;
    GlobalVariables globalVariables = null;
    /**
     * Backing list of cityAdapter; it is cleared and refilled in place so the adapter keeps seeing
     * the same list instance.
     */
    List<CityModel> cityList = new ArrayList<>();
    CityAdapter cityAdapter = null;
    TwoWayView city_twv;
    CityApartmentListModel cityApartmentListModel = new CityApartmentListModel();
    /**
     * Set only by selectCity with an in-range position; while it is null the spinner is never
     * rebuilt and saving stops with the city error.
     */
    CityModel selectedCityModel = null;
    /**
     * Last city-details response; setThisPage checks it only to decide whether to select the first
     * city.
     */
    CityApartmentListModel detail = null;
    ProfileModel profile = null;
    ProgressConstraintLayout progressActivity;
    SearchableSpinner apartmentName_sp;
    /**
     * Apartments for all cities as the server returned them; filtering by city happens later in
     * setApartmentOptionsList.
     */
    ApartmentListModel apartmentListModel = null;
    ApartmentModel selectedApartment = null;
    private View mainView;
    private ArrayAdapter<String> apartmentListAdapter;
    OrderSubmitModel orderSubmitModel = null;
    private List<ApartmentModel> apartmentList = null;
    /**
     * Spinner entries: the add-new-address string at index 0, then the selected city's apartment
     * titles, so positions here don't line up with apartmentList and saving has to match by title.
     */
    private List<String> apartmentStringList = new ArrayList<>();
    LocationServices locationService;
    TextView address_tv;
    /**
     * Filled by the GPS fix in setLocation or by the map result in onActivityResult, and passed to
     * the map screen as its starting value.
     */
    AddressModel pickUpAddressModel = new AddressModel();      // For pickup address selection
    RelativeLayout city_rl,location_rl;
    /**
     * Shared by startLocationService and stopLocationService, so the stop call targets the same
     * service the start call launched.
     */
    static Intent locationintent;

    /**
     * The bundle only carries the order-submit key with null; orderSubmitModel itself is created
     * on the first successful save.
     */
    public static Fragment newInstance() {
        Fragment fragment = new CityHouseTypeFragment();
        Bundle bundle = new Bundle();
        bundle.putString(BUNDLE_KEY_CITY_HOUSE_TYPE_FRAGMENT_ORDER_SUBMIT_MODEL, null);
        fragment.setArguments(bundle);


        return fragment;
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {

        // The fragment contributes no options menu items.
        setHasOptionsMenu(false);
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        final View view = inflater.inflate(R.layout.fragment_city_house_type, container, false);
        // Set before anything else so closeThisActivity and the location-service calls have an
        // activity to act on.
        activity = getActivity();

        context = getActivity();

        // The service is addressed by this action string rather than by class.
        locationintent=new Intent("com.cyratia.app.carwash.location.LOCATION_SERVICE");
        // Tying the intent to this app's package lets startService and stopService resolve it
        // here; Android 5.0 and later reject implicit service intents.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
        {
            locationintent.setPackage(context.getPackageName());
        }

        locationService = new LocationServices();
        globalFunctions = AppController.getInstance().getGlobalFunctions();
        globalVariables = AppController.getInstance().getGlobalVariables();

        profile = GlobalFunctions.getProfile(context);

        progressActivity = (ProgressConstraintLayout) view.findViewById(R.id.fragment_city_house_type_progressActivity);

        // Messages from displayMessaage are shown against the progress layout, which wraps the
        // whole screen.
        mainView = progressActivity;


        header_tv = (TextView) view.findViewById(R.id.fragment_city_house_type_header_tv);
        city_ll = (LinearLayout) view.findViewById(R.id.fragment_city_house_type_city_ll);
        city_tv = (TextView) view.findViewById(R.id.fragment_city_house_type_city_tv);
        houseType_rg = (RadioGroup) view.findViewById(R.id.fragment_city_house_type_houseType_rg);
        apartment_rb = (RadioButton) view.findViewById(R.id.fragment_city_house_type_apartment_rb);
        independentHouse_rb = (RadioButton) view.findViewById(R.id.fragment_city_house_type_independentHouse_rb);
        next_tv = (TextView) view.findViewById(R.id.fragment_city_house_type_next_tv);
        previous_tv = (TextView) view.findViewById(R.id.fragment_city_house_type_previous_tv);
        apartmentName_sp = (SearchableSpinner) view.findViewById(R.id.fragment_city_house_type_apartmentName_sp);
        address_tv = (TextView) view.findViewById(R.id.fragment_city_house_type_address_tv);
        city_rl = (RelativeLayout) view.findViewById(R.id.fragment_city_house_type_city_rl);
        location_rl = (RelativeLayout) view.findViewById(R.id.fragment_city_house_type_location_rl);
        city_twv = (TwoWayView) view.findViewById(R.id.fragment_city_house_type_city_twv);


        // Starts the asynchronous city request; its answer arrives later through setCityView, so
        // the lines below only see what the fields hold right now.
        loadData(context);

        // Copies any cities already held by the field-initialised model; the server's cities reach
        // cityList later in setCityView.
        if (cityApartmentListModel != null) {
            if (cityApartmentListModel.getCityModels() != null)
                cityList.addAll(cityApartmentListModel.getCityModels());

        }


        // The adapter wraps cityList itself, so the later clear and addAll calls show up once
        // notifyDataSetChanged runs.
        cityAdapter = new CityAdapter(activity, cityList);
        city_twv.setAdapter(cityAdapter);

        // set two way view item click listener

        city_twv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                CityModel cc = cityList.get(position);
                // Taps on entries without an id are ignored. setApartmentOptionsList rebuilds at
                // once from the apartment list already held, and the fresh list requested by
                // selectCity rebuilds it again when it arrives.
                if (cc != null && cc.getId() != null) {
                    selectCity(position);
                    setApartmentOptionsList();
                }
            }
        });


        // next
        next_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // the checked radio button is looked up in the whole fragment layout
                saveCityHouseType(view);
            }
        });

        // previous
        previous_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                closeThisActivity();
            }
        });

        // house type selection
        houseType_rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Apartment shows the spinner and refilters it for the current city; independent
                // house hides the spinner and the location row. INVISIBLE keeps the spinner's
                // space in the layout and also makes saveCityHouseType skip the apartment-name
                // check.
                switch (checkedId) {
                    case R.id.fragment_city_house_type_apartment_rb:
                        if (apartment_rb.isChecked()) {
                            apartmentName_sp.setVisibility(View.VISIBLE);
                            setApartmentOptionsList();

                        } else {
                            apartmentName_sp.setVisibility(View.INVISIBLE);
                            location_rl.setVisibility(View.GONE);
                        }
                        break;
                    case R.id.fragment_city_house_type_independentHouse_rb:
                        if (independentHouse_rb.isChecked()) {
                            apartmentName_sp.setVisibility(View.INVISIBLE);
                            location_rl.setVisibility(View.GONE);

                        } else {
                            apartmentName_sp.setVisibility(View.VISIBLE);
                            setApartmentOptionsList();
                        }
                        break;
                    default:
                        break;
                }

            }
        });

        // apartment name selection (Add Location)
        apartmentName_sp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                String selectedValue = parentView.getItemAtPosition(position).toString();

                // Only the add-new-address entry with apartment checked shows the location row and
                // starts a GPS fetch; the progress shown here is hidden by OnLocationFetch,
                // OnProviderDisabled or OnLocationFailure.
                if (apartment_rb.isChecked()) {
                    if (selectedValue.equalsIgnoreCase(context.getString(R.string.add_new_address))) {
                        location_rl.setVisibility(View.VISIBLE);

                        if (locationService != null) {
                            startLocationService();
                            locationService.setListener(CityHouseTypeFragment.this);
                            GlobalFunctions.showProgress(activity, getString(R.string.fetching_current_location));
                        }
                    } else {
                        location_rl.setVisibility(View.GONE);
                    }
                } else {
                    location_rl.setVisibility(View.GONE);
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {

            }
        });

        // show map activity on location relativelayout click
        location_rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Permissions are requested without waiting for the user's answer; the map screen
                // opens straight away.
                accessPermissions(getActivity());

                GlobalFunctions.showProgress(context, getString(R.string.fetching_location));
                Intent intent = SearchPlaceOnMapActivity.newInstance(context, pickUpAddressModel, GlobalVariables.LOCATION_TYPE.PICKUP);
                // Request code 231 is matched in onActivityResult, which reads the chosen address
                // back into pickUpAddressModel.
                startActivityForResult(intent, 231);

            }
        });


        return view;
    }


    /**
     * Launches the service named by the static locationintent through the stored activity, which
     * must already be set by onCreateView.
     */
    public void startLocationService() {
        activity.startService(locationintent);
    }

    /**
     * Stops the same service; called after a fix, on provider or fetch failure, and in onDestroy.
     */
    public void stopLocationService() {
        activity.stopService(locationintent);
    }


    /**
     * Static, so any caller can finish whichever activity last created this fragment's view; it
     * does nothing before the first onCreateView.
     */
    public static void closeThisActivity() {
        if (activity != null) {
            activity.finish();
        }
    }

    /**
     * Highlights and stores the city at position when it is in range. Example: with 3 cities,
     * position 2 selects the third one, while 3 or -1 only clears the highlight.
     */
    private void selectCity(int position) {
        if (cityAdapter != null) {
            if (cityList.size() > position && (position >= 0)) {
                selectedCityModel = cityList.get(position);
                cityAdapter.setSelectedPosition(position);

            } else {
                // An out-of-range position leaves selectedCityModel as it was, so a previously
                // chosen city stays in force.
                cityAdapter.setSelectedPosition(AdapterView.INVALID_POSITION);
            }
            synchronized (cityAdapter) {
                cityAdapter.notifyDataSetChanged();
            }
        }
        // Runs for every call, in range or not, so each selection sends a fresh apartment request.
        getApartmentOptionsList(context);

    }

    /**
     * Replaces the strip's cities with the response's list and selects the first one, which also
     * starts the apartment request.
     */
    private void setCityView(CityApartmentListModel detail) {
        // city list


        cityList.clear();
        if (detail != null) {
            cityList.addAll(detail.getCityModels());
            if (cityList.size() > 0) {
                selectCity(0);
            } else {
                selectCity(AdapterView.INVALID_POSITION);
            }
        } else {
            // A null response leaves one blank CityModel in the strip and selects nothing, so
            // saving reports the city error.
            CityModel cc = new CityModel();
            cityList.add(cc);
        }
        synchronized (cityAdapter) {
            cityAdapter.notifyDataSetChanged();
        }
    }


    protected void saveCityHouseType(View view) {
        // house type radio button
        int radioId = houseType_rg.getCheckedRadioButtonId();
        // Reads the house type from the checked radio button's tag, so the tags in the layout must
        // be strings getHOUSE_TYPE accepts.
        RadioButton checkedHouseType_rb = (RadioButton) view.findViewById(radioId);
        String hType = checkedHouseType_rb.getTag().toString();
        GlobalVariables.HOUSE_TYPE selectedHouseType = GlobalVariables.HOUSE_TYPE.APARTMENT.getHOUSE_TYPE(hType);
        if (selectedHouseType != house_type) {
            house_type = selectedHouseType;
        }

        //house type selection (apartment name validation)

        String apartmentName = null;
        // The apartment name is read only while the spinner is visible and has entries. Matching
        // is by title, case-insensitive, over the full apartment list rather than the per-city
        // list, and the first match wins. The "add new address" entry normally matches no title,
        // so selectedApartment ends up null, as it does for an independent house.
        selectedApartment = null;
        // apartmentName stays null while the spinner is visible only if the spinner has never been
        // filled.
        if (isFieldVisible(apartmentName_sp)) {
            if (apartmentStringList.size() > 0) {
                apartmentName = apartmentName_sp.getSelectedItem().toString().trim();
                Object ob = getObjectFromSelectedItem(apartmentName, apartmentListModel);
                if (ob != null) {
                    selectedApartment = (ApartmentModel) ob;
                }
            }
        }
        // Checks run in order and stop at the first failure: city first, then the apartment name
        // when the spinner shows, then address text when the location row shows.
        if (selectedCityModel == null) {
            GlobalFunctions.displayMessaage(context, mainView, getString(R.string.city_selection_error));
        } else if (isFieldVisible(apartmentName_sp) && (apartmentName == null)) {
            GlobalFunctions.displayMessaage(context, mainView, getString(R.string.pleaseFillApartmentDetails));
        } else if (location_rl.getVisibility() == View.VISIBLE && (address_tv.getText().toString().trim().length() <= 0)) {
            GlobalFunctions.displayMessaage(context, mainView, getString(R.string.enter_location));
        } else {
            // The same model is reused across taps, so pressing Next again overwrites its fields
            // rather than starting from a new model.
            if (orderSubmitModel == null) {
                orderSubmitModel = new OrderSubmitModel();
            }
            KeyValueModel houseTypeModel = new KeyValueModel();


            orderSubmitModel.setCityModel(selectedCityModel);

            houseTypeModel.setId(house_type.getCode());
            houseTypeModel.setName(getString(house_type.getStringResources()));
            orderSubmitModel.setResidenceModel(houseTypeModel);


            // A listed apartment replaces any address: the field itself is cleared and stays null
            // until a GPS fix or a map result sets it again. Otherwise the apartment is cleared
            // and whatever address is held goes with the order.
            if(selectedApartment!=null)
            {
                pickUpAddressModel=null;
                orderSubmitModel.setApartmentModel(selectedApartment);
                orderSubmitModel.setAddressModel(pickUpAddressModel);

            }
            else
            {
                selectedApartment=null;
                    orderSubmitModel.setApartmentModel(selectedApartment);
                    orderSubmitModel.setAddressModel(pickUpAddressModel);

            }


            // Routing uses the house type's code, compared without regard to case.
            if (house_type.getCode().equalsIgnoreCase(GlobalVariables.HOUSE_TYPE.APARTMENT.getCode())) {

                Intent intent = CreateServiceActivity.newInstance(context, orderSubmitModel);

                startActivity(intent);


            } else if (house_type.getCode().equalsIgnoreCase(GlobalVariables.HOUSE_TYPE.INDEPENDENT_HOUSE.getCode())) {

                // Go to location screen for pickup location
                Intent intent = AddressActivity.newInstance(context, orderSubmitModel, true, "");
                startActivity(intent);

            }


        }
    }

    /**
     * Only VISIBLE counts; INVISIBLE and GONE both count as hidden.
     */
    private boolean isFieldVisible(SearchableSpinner sp) {
        int visibility = sp.getVisibility();
        if (visibility == View.VISIBLE) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Selects the first city once a city response has been stored; setCityView, called right after
     * it, selects again from the refreshed list.
     */
    protected void setThisPage() {
        if (detail != null) {
            selectCity(0);
        }
    }


    /**
     * Returns the first apartment in the whole list whose title equals value ignoring case; any
     * other ob type or no match gives null.
     */
    private Object getObjectFromSelectedItem(String value, Object ob) {
        if (ob instanceof ApartmentListModel) {

            ApartmentListModel apartmentListModel = (ApartmentListModel) ob;
            List<ApartmentModel> apartmentList = apartmentListModel.getApartmentList();
            for (ApartmentModel av : apartmentList) {
                if (av.getTitle().equalsIgnoreCase(value)) {
                    return av;
                }
            }


        }
        return null;
    }


    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onDestroy() {
        // The location service started for "add new address" stops with the screen
        stopLocationService();
        locationService.setListener(null);
        super.onDestroy();
    }


    /**
     * For a StatusModel with a true status, closes the host screen and shows the message in a
     * dialog; any other input does nothing.
     */
    private void validateRequestData(Object ob) {
        if (ob instanceof StatusModel) {
            StatusModel m = (StatusModel) ob;
            if (m.isStatus()) {
                if (m.isStatus()) {
                    CityHouseTypeMainActivity.closeThisActivity();
                    GlobalFunctions.displayDialog(activity, m.getMessage());
                } else {
                    GlobalFunctions.displayErrorDialog(activity, m.getMessage());
                }
            }
        }
    }


    /*********** SERVICES **********/


    private void loadData(final Context context) {
        // This progress is hidden by whichever callback answers; the apartment callbacks also hide
        // it.
        GlobalFunctions.showProgress(context, getString(R.string.loading));

        ServicesMethodsManager servicesMethodsManager = new ServicesMethodsManager();

        servicesMethodsManager.getCityDetails(context, CITY_ID, new ServerResponseInterface() {
            @Override
            public void OnSuccessFromServer(Object ob) {
                GlobalFunctions.hideProgress();
                Log.d(TAG, "Response : " + ob.toString());
                // A city model fills the page; a StatusModel in a success callback means the
                // server refused, so the host screen closes and its message is shown.
                if (ob instanceof CityApartmentListModel) {
                    CityApartmentListModel m = (CityApartmentListModel) ob;
                    detail = m;
                    // Runs before setCityView refills cityList, so selectCity here works on the
                    // list as it was before this response.
                    setThisPage();
                    setCityView(detail);
                } else if (ob instanceof StatusModel) {
                    CityHouseTypeMainActivity.closeThisActivity();
                    GlobalFunctions.displayErrorDialog(activity, ((StatusModel) ob).getMessage());
                }


            }

            @Override
            public void OnFailureFromServer(String message) {
                GlobalFunctions.hideProgress();
                GlobalFunctions.hideProgress();
                GlobalFunctions.displayMessaage(context, mainView, message);
                Log.d(TAG, "Failure : " + message);


            }

            @Override
            public void OnError(String message) {
                // The error path touches the UI only while the fragment is still attached, and
                // otherwise leaves the progress shown.
                if (CityHouseTypeFragment.this.isAdded()) {
                    GlobalFunctions.hideProgress();
                    GlobalFunctions.displayMessaage(context, mainView, message);
                    Log.d(TAG, "Error : " + message);
                }

            }
        }, "CityDetails");
    }


    /**
     * Fetches apartments for every city; no city is sent, and the per-city filtering is done
     * locally.
     */
    private void getApartmentOptionsList(final Context context) {
        ServicesMethodsManager servicesMethodsManager = new ServicesMethodsManager();
        servicesMethodsManager.getApartmentDetails(context, new ServerResponseInterface() {
            @Override
            public void OnSuccessFromServer(Object ob) {
                GlobalFunctions.hideProgress();
                Log.d(TAG, "Response : " + ob.toString());
                // The result is applied only while the fragment is attached, since the rebuild
                // needs the activity, the views and string resources.
                if (ob instanceof ApartmentListModel && CityHouseTypeFragment.this.isAdded()) {
                    ApartmentListModel m = (ApartmentListModel) ob;
                    setApartmentOptionsListPage(m);
                }

            }

            @Override
            public void OnFailureFromServer(String message) {
                GlobalFunctions.hideProgress();
                globalFunctions.displayMessaage(activity, mainView, message);
                Log.d(TAG, "Failure : " + message);

            }

            @Override
            public void OnError(String message) {
                GlobalFunctions.hideProgress();
                globalFunctions.displayMessaage(activity, mainView, message);
                Log.d(TAG, "Error : " + message);
            }
        }, "AddCarOptionsList");

    }

    /**
     * Keeps the new list and rebuilds the spinner; a null result keeps the old list and leaves the
     * spinner unchanged.
     */
    private void setApartmentOptionsListPage(ApartmentListModel m) {
        if (m != null) {
            apartmentListModel = m;
            setApartmentOptionsList();

        }
    }

    /**
     * Rebuilds the spinner. Index 0 is always the "add new address" entry, followed by the titles
     * whose city name equals the selected city's name, ignoring case. Until the apartment list and
     * a city are there, the spinner stays as it is; the apartment answer rebuilds it. Example:
     * with five apartments, two of them in the selected city, the list has 3 entries.
     */
    private void setApartmentOptionsList() {
        if (apartmentListModel == null || selectedCityModel == null) {
            return;
        }
        // set apartment list data

        apartmentStringList.clear();
        String addNewAddressStr = context.getString(R.string.add_new_address);
        apartmentStringList.add(addNewAddressStr);
        if (apartmentList == null) {
            apartmentList = new ArrayList<>();
        }
        apartmentList.clear();
        // apartmentList is created once and refilled in place from the latest server model.
        apartmentList.addAll(apartmentListModel.getApartmentList());
        if (apartmentList.size() > 0) {
            for (int i = 0; i < apartmentList.size(); i++) {
                // Matches on the city's name, not its id, so apartments whose city name is spelled
                // differently from the city model are left out.
                if (apartmentList.get(i).getCityName().equalsIgnoreCase(selectedCityModel.getName())) {
                    apartmentStringList.add(apartmentList.get(i).getTitle());
                }

            }
        }
        // A new adapter is built on every rebuild, wrapping apartmentStringList itself.
        apartmentListAdapter = new ArrayAdapter<String>(activity, android.R.layout.simple_spinner_dropdown_item, apartmentStringList);
        // Drop down layout style - list view with radio button
        apartmentListAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        // attaching data adapter to spinner

        apartmentName_sp.setAdapter(apartmentListAdapter);
        apartmentName_sp.setTitle(getString(R.string.select_apartment_name));
        apartmentName_sp.setPositiveButton(getString(R.string.ok));

        // Preselects the first real apartment when one exists. Example: ["add new address", "A",
        // "B"] selects "A"; with only the add-new entry index 0 is selected, which the
        // item-selected listener can treat as a request for a location fetch.
        if (apartmentStringList.size() >= 2) {
            apartmentName_sp.setSelection(1);
        } else {
            apartmentName_sp.setSelection(0);
        }


        synchronized (apartmentListAdapter) {
            apartmentListAdapter.notifyDataSetChanged();
        }
        // Brings the location row in line with the new selection right away rather than waiting
        // for the spinner's listener.
        setLocationFieldVisibility();
    }

    /**
     * Shows the location row only when apartment is checked and the spinner shows the
     * add-new-address entry; it assumes the spinner already has an adapter with a selection.
     */
    private void setLocationFieldVisibility() {
        if (apartment_rb.isChecked())
        {
            String selItem=apartmentName_sp.getSelectedItem().toString().trim();
            if (selItem.equalsIgnoreCase(context.getString(R.string.add_new_address))) {
                location_rl.setVisibility(View.VISIBLE);

            } else {

                location_rl.setVisibility(View.GONE);
            }
        }
        else
        {
            location_rl.setVisibility(View.GONE);

        }

    }



    /******************************/

    private void showLoading() {
        // These wrappers do nothing when the progress layout has not been found yet.
        if (progressActivity != null) {
            progressActivity.showLoading();
        }
    }

    private void showContent() {
        if (progressActivity != null) {
            progressActivity.showContent();
        }
    }

    private void showErrorPage() {
        if (progressActivity != null) {
            progressActivity.showError(getResources().getDrawable(R.drawable.ic_error),
                    getString(R.string.noConnection),
                    getString(R.string.noConnectionErrorMessage),
                    getString(R.string.tryAgain),
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                        }
                    });
        }
    }

    private void showEmptyPage() {
        if (progressActivity != null) {
            progressActivity.showEmpty(getResources().getDrawable(R.drawable.ic_error),
                    getString(R.string.emptyList),
                    getString(R.string.emptyListMessage));

        }
    }


    /******************************************************/

    public static void closeAllActivities() {
        // Asks each listed screen's static closeThisActivity to finish it, with MainActivity last.
        ProfileMainActivity.closeThisActivity();
        EditProfileActivity.closeThisActivity();
        AddressActivity.closeThisActivity();
        CityHouseTypeMainActivity.closeThisActivity();
        LoginActivity.closeThisActivity();
        CreatePlanActivity.closeThisActivity();
        MyPlansMainActivity.closeThisActivity();
        OtpActivity.closeThisActivity();
        RegistrationSelectionActivity.closeThisActivity();
        RegisterActivity.closeThisActivity();
        RegistrationSuccessActivity.closeThisActivity();
        ForgotPasswordActivity.closeThisActivity();
        MainActivity.closeThisActivity();
    }



/*************** LOCATION ***********/


    @Override
    public void OnLocationFetch(Location location) {
        // The passed location is not used; setLocation reads the coordinates from locationService
        // instead.
        GlobalFunctions.hideProgress();
        setLocation();

    }

    @Override
    public void OnProviderEnabled(String provider) {

    }

    @Override
    public void OnProviderDisabled(String provider) {
        // Without a provider no fix will come, so the progress is hidden and the service is
        // stopped.
        GlobalFunctions.hideProgress();
        stopLocationService();
    }

    @Override
    public void OnLocationFailure(String message) {
        // A failed fetch ends the same way as a disabled provider.
        GlobalFunctions.hideProgress();
        stopLocationService();
    }


    private void setLocation() {
        // Turns the service's latitude and longitude into an address model, replacing any address
        // picked earlier.
        pickUpAddressModel = GlobalFunctions.getAddressModelFromAddress(GlobalFunctions.getAddressfromLatLng(activity,
                locationService.getLatitude(),
                locationService.getLongitude()));

        String address;
        try {
            // Uses the model's full address when it has one, else a comma-joined text built from
            // its other parts.
            if (pickUpAddressModel.getAddress() != null) {
                address = pickUpAddressModel.getAddress();
            } else {
                address = GlobalFunctions.getAddressTextFromModelExcludingNameAndAddresswithComma(context, pickUpAddressModel);
            }
            address_tv.setText(address);

        } catch (Exception e) {
            GlobalFunctions.displayMessaage(context, mainView, getString(R.string.location_error));
        }
        stopLocationService();

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Hides the progress shown before the map screen was opened, whatever the result.
        GlobalFunctions.hideProgress();
        if (requestCode == 223) {
            GlobalFunctions.hideProgress();
        }

        if (resultCode == Activity.RESULT_OK && requestCode == 231) {
            // The map screen returns the chosen place as a serialized AddressModel under this key;
            // a cancelled pick keeps the earlier address.
            pickUpAddressModel = (AddressModel) intent.getExtras().getSerializable("BundleSearchPlaceOnMapActivityAddressModel");

            address_tv.setText(pickUpAddressModel.getAddress());
        }


    }

    /** Requests the Internet, Network State and Fine/Coarse Location permissions if they are not granted **/
    public static void accessPermissions(Activity activity) {
        // The same request code, 153, is matched in onRequestPermissionsResult.
        int permissionRequestCode = 153;
        int internetPermissionCheck = ContextCompat.checkSelfPermission(activity, Manifest.permission.INTERNET);
        int networkStatePermissionCheck = ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_NETWORK_STATE);
        int coarseLocationPermissionCheck = ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_COARSE_LOCATION);
        int fineLocationPermissionCheck = ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION);
        ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_WIFI_STATE);

        // All four permissions must be granted; the last two terms repeat the location checks
        // through ActivityCompat.
        boolean allGranted = (internetPermissionCheck == PackageManager.PERMISSION_GRANTED) &&
                (networkStatePermissionCheck == PackageManager.PERMISSION_GRANTED) &&
                (coarseLocationPermissionCheck == PackageManager.PERMISSION_GRANTED) &&
                (fineLocationPermissionCheck == PackageManager.PERMISSION_GRANTED) &&
                (ActivityCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED &&
                        ActivityCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED);
        if (!allGranted) {
            // Because && binds tighter than ||, this branch runs when the first three permissions
            // all want a rationale or when coarse location alone does, and in that case nothing is
            // requested.
            if (ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.INTERNET) &&
                    ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.ACCESS_NETWORK_STATE) &&
                    ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.ACCESS_FINE_LOCATION) ||
                    ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.ACCESS_COARSE_LOCATION)) {
                // If permission was denied once.
            } else {
                // Request the permissions
                ActivityCompat.requestPermissions(activity, new String[]{
                        Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE}, permissionRequestCode);
            }
        }
    }

    /**
     * Only the first result is inspected, and both branches are empty, so the outcome does not
     * change anything in this fragment.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case (153): {
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Permission was newly granted
                } else {
                    // Permission was denied.
                }
            }
        }
    }


}
