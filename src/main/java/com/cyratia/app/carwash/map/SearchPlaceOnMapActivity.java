package com.cyratia.app.carwash.map;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cyratia.app.carwash.R;
import com.cyratia.app.carwash.global.GlobalFunctions;
import com.cyratia.app.carwash.global.GlobalVariables;
import com.cyratia.app.carwash.services.model.AddressModel;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Place search: the typed place or address is geocoded and the found addresses are listed.
 * Picking one returns RESULT_OK with its AddressModel under BUNDLE_KEY_SEARCH_PLACE_ON_MAP_ACTIVITY_ADDRESS_MODEL.
 * Back returns RESULT_CANCELED and the caller keeps its previous address.
 */
public class SearchPlaceOnMapActivity extends AppCompatActivity {

    public static final String TAG = "SearchPlaceOnMapActivity";

    //Bundle keys
    public static final String BUNDLE_KEY_SEARCH_PLACE_ON_MAP_ACTIVITY_ADDRESS_MODEL = "BundleSearchPlaceOnMapActivityAddressModel";
    public static final String BUNDLE_KEY_SEARCH_PLACE_ON_MAP_ACTIVITY_LOCATION_TYPE = "BundleSearchPlaceOnMapActivityLocationType";

    /**
     * Most addresses the geocoder is asked for in one search.
     */
    private static final int MAX_RESULTS = 5;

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
    EditText place_etv;
    Button search_btn;
    ProgressBar progressBar;
    TextView empty_tv;
    ListView place_lv;

    AddressModel addressModel = null;
    GlobalVariables.LOCATION_TYPE locationType = null;

    // Found addresses and the text shown for each, index for index
    private List<AddressModel> placeList = new ArrayList<>();
    private List<String> placeStringList = new ArrayList<>();
    private ArrayAdapter<String> placeListAdapter;

    /**
     * @param context      context starting the activity
     * @param addressModel the current address; its text pre-fills the search field (may be null)
     * @param locationType which location is being chosen
     * @return Intent for this activity
     */
    public static Intent newInstance(Context context, AddressModel addressModel, GlobalVariables.LOCATION_TYPE locationType) {
        Intent intent = new Intent(context, SearchPlaceOnMapActivity.class);

        Bundle bundle = new Bundle();
        bundle.putSerializable(BUNDLE_KEY_SEARCH_PLACE_ON_MAP_ACTIVITY_ADDRESS_MODEL, addressModel);
        bundle.putSerializable(BUNDLE_KEY_SEARCH_PLACE_ON_MAP_ACTIVITY_LOCATION_TYPE, locationType);

        intent.putExtras(bundle);
        return intent;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.search_place_on_map_activity);

        activity = this;
        context = this;

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar_title = (TextView) toolbar.findViewById(R.id.toolbar_title);
        setSupportActionBar(toolbar);
        actionBar = getSupportActionBar();
        // The title is shown by toolbar_title, so the action bar's own title is hidden.
        actionBar.setDisplayShowTitleEnabled(false);
        toolbar_title.setText(getString(R.string.search_place_title));

        place_etv = (EditText) findViewById(R.id.search_place_on_map_activity_place_etv);
        search_btn = (Button) findViewById(R.id.search_place_on_map_activity_search_btn);
        progressBar = (ProgressBar) findViewById(R.id.search_place_on_map_activity_progress);
        empty_tv = (TextView) findViewById(R.id.search_place_on_map_activity_empty_tv);
        place_lv = (ListView) findViewById(R.id.search_place_on_map_activity_place_lv);
        mainView = place_lv;

        addressModel = (AddressModel) getIntent().getSerializableExtra(BUNDLE_KEY_SEARCH_PLACE_ON_MAP_ACTIVITY_ADDRESS_MODEL);
        locationType = (GlobalVariables.LOCATION_TYPE) getIntent().getSerializableExtra(BUNDLE_KEY_SEARCH_PLACE_ON_MAP_ACTIVITY_LOCATION_TYPE);

        // The address already chosen is offered as the search text.
        if (addressModel != null && addressModel.getAddress() != null) {
            place_etv.setText(addressModel.getAddress());
        }

        placeListAdapter = new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1, placeStringList);
        place_lv.setAdapter(placeListAdapter);

        search_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String place = place_etv.getText().toString().trim();
                if (place.length() <= 0) {
                    GlobalFunctions.displayMessaage(context, mainView, getString(R.string.search_place_enter_text));
                } else {
                    GlobalFunctions.closeKeyboard(activity);
                    searchPlace(place);
                }
            }
        });

        place_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectPlace(position);
            }
        });
    }

    /**
     * The geocoder may go to the network. From Android 13 it answers through a listener, on a
     * thread of its own; before that its blocking call runs on a new thread. Either way the list is
     * filled on the main thread, and a failed lookup shows a message and leaves the list empty.
     */
    private void searchPlace(final String place) {
        progressBar.setVisibility(View.VISIBLE);
        empty_tv.setVisibility(View.GONE);
        search_btn.setEnabled(false);

        final Geocoder geocoder = new Geocoder(context, Locale.getDefault());

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            geocoder.getFromLocationName(place, MAX_RESULTS, new Geocoder.GeocodeListener() {
                @Override
                public void onGeocode(List<Address> addresses) {
                    showPlaceList(place, addresses, false);
                }

                @Override
                public void onError(String errorMessage) {
                    Log.d(TAG, "Geocoder : " + errorMessage);
                    showPlaceList(place, null, true);
                }
            });
        } else {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    List<Address> addresses = null;
                    boolean failed = false;
                    try {
                        addresses = geocoder.getFromLocationName(place, MAX_RESULTS);
                    } catch (IOException e) {
                        Log.d(TAG, "Geocoder : " + e.getMessage());
                        failed = true;
                    }
                    showPlaceList(place, addresses, failed);
                }
            }).start();
        }
    }

    /**
     * Hands the geocoder's answer to the main thread (directly when already on it).
     */
    private void showPlaceList(final String place, final List<Address> addresses, final boolean error) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                setPlaceList(place, addresses, error);
            }
        });
    }

    /**
     * Each found address is shown by its address lines; one without lines by its city and pin
     * code, and one with neither by the searched text.
     */
    private void setPlaceList(String place, List<Address> addresses, boolean error) {
        progressBar.setVisibility(View.GONE);
        search_btn.setEnabled(true);

        placeList.clear();
        placeStringList.clear();
        if (addresses != null) {
            for (Address address : addresses) {
                AddressModel model = GlobalFunctions.getAddressModelFromAddress(address);
                if (model == null) {
                    continue;
                }
                String text = model.getAddress();
                if (text == null) {
                    text = GlobalFunctions.getAddressTextFromModelExcludingNameAndAddresswithComma(context, model);
                }
                if (text.length() <= 0) {
                    text = place;
                }
                placeList.add(model);
                placeStringList.add(text);
            }
        }
        placeListAdapter.notifyDataSetChanged();

        if (error) {
            GlobalFunctions.displayMessaage(context, mainView, getString(R.string.search_place_error));
        } else if (placeList.size() == 0) {
            empty_tv.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Returns the picked address to the caller, with the text shown in the list as its address.
     */
    private void selectPlace(int position) {
        AddressModel model = placeList.get(position);
        if (model.getAddress() == null) {
            model.setAddress(placeStringList.get(position));
        }

        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putSerializable(BUNDLE_KEY_SEARCH_PLACE_ON_MAP_ACTIVITY_ADDRESS_MODEL, model);
        intent.putExtras(bundle);
        setResult(Activity.RESULT_OK, intent);
        finish();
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
}
