/*
 * Collects a flat number, street name and pin code for a car-wash order, checks them, folds them
 * into an AddressModel and sends the order to the server. onCreateView reads the order, a
 * house-type flag and a flat number from the fragment arguments, then wires the pin-code watcher
 * and the save and previous buttons. Save runs validate_and_send, which picks submitOrderRequest
 * or submitOrder by the flag; both reply through validateRequestData. On a true status a blocking
 * dialog lets the user finish the listed screens and reopen MainActivity. The static activity
 * field is shared with the static closeThisActivity, so closing works only after a view has been
 * created.
 */
package com.cyratia.app.carwash.address;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.TextView;

import com.cyratia.app.carwash.AppController;
import com.cyratia.app.carwash.MainActivity;
import com.cyratia.app.carwash.R;
import com.cyratia.app.carwash.city_house_type.CityHouseTypeMainActivity;
import com.cyratia.app.carwash.create_plan.CreatePlanActivity;
import com.cyratia.app.carwash.create_service.CreateServiceActivity;
import com.cyratia.app.carwash.fcm.analytics.AnalyticsReport;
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
import com.cyratia.app.carwash.services.model.AddressListModel;
import com.cyratia.app.carwash.services.model.AddressModel;
import com.cyratia.app.carwash.services.model.ApartmentListModel;
import com.cyratia.app.carwash.services.model.ApartmentModel;
import com.cyratia.app.carwash.services.model.OrderSubmitModel;
import com.cyratia.app.carwash.services.model.ProfileModel;
import com.cyratia.app.carwash.services.model.StatusModel;
import com.cyratia.app.carwash.view.AlertDialog;
import com.toptoche.searchablespinnerlibrary.SearchableSpinner;

import java.util.ArrayList;
import java.util.List;

public class AddressAddFragment extends Fragment {
	public static final String TAG = "AddressAddFragment";

	Context context;
	EditText apartmentName_et, flatNumber_et, streetName_et, pinCode_et;
	TextInputLayout apartmentName_til;

	TextView save_tv, previous_tv;

	View mainView;
	/**
	 * Static so the static closeThisActivity can reach the host; each onCreateView overwrites it,
	 * so it points at the host of the most recently created view.
	 */
	private static Activity activity;
	GlobalFunctions globalFunctions;
	GlobalVariables globalVariables;
	AnalyticsReport analyticsReport;

	public static final String BUNDLE_KEY_ADDRESS_ADD_FRAGMENT_ORDER_SUBMIT_MODEL ="bundleKeyAddressAddFragmentOrderSubmitModel";
	public static final String BUNDLE_KEY_ADDRESS_ADD_FRAGMENT_FLAT_NUMBER ="bundleKeyAddressAddFragmentFlatNumber";
	public static final String BUNDLE_KEY_ADDRESS_ADD_FRAGMENT_IS_INDEPENDENT_HOUSE ="bundleKeyAddressAddFragmentIsIndependentHouse";

	/**
	 * Written into the stored profile as its order count once an order succeeds.
	 */
	public static final String ORDER_COUNT = "1";
	ProfileModel profile = null;

	/**
	 * The default is replaced in onCreateView by the argument value, which Bundle.getBoolean reads
	 * as false if the key is absent.
	 */
	boolean is_independent_house = true;

	/**
	 * onCreateView reads getArguments() without a null check, so the fragment must be built here;
	 * a plain constructor would make that read throw.
	 */
	public static Fragment newInstance(OrderSubmitModel orderSubmitModel,boolean is_independent_house,String flatNumber){
		Fragment myFragment = new AddressAddFragment();
		Bundle args=new Bundle();
		args.putSerializable(BUNDLE_KEY_ADDRESS_ADD_FRAGMENT_ORDER_SUBMIT_MODEL, orderSubmitModel);
		args.putBoolean(BUNDLE_KEY_ADDRESS_ADD_FRAGMENT_IS_INDEPENDENT_HOUSE, is_independent_house);
		args.putString(BUNDLE_KEY_ADDRESS_ADD_FRAGMENT_FLAT_NUMBER, flatNumber);
		myFragment.setArguments(args);
		return myFragment;
	}


	String flatNumber = "";
	AddressModel addressModel = null;
	OrderSubmitModel orderSubmitModel = null;
	ApartmentListModel apartmentListModel = null;
	ApartmentModel selectedApartment = null;
	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater,
							 @Nullable ViewGroup container,
							 @Nullable Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View view = inflater.inflate(R.layout.address_add_fragment,container, false);

		// Both references come from the same host: context is passed to services and dialogs,
		// while activity serves keyboard closing, finishing and starting MainActivity.
		context = getActivity();
		activity = getActivity();
		apartmentName_et = (EditText) view.findViewById(R.id.add_address_apartmentName_et);
		apartmentName_til = (TextInputLayout) view.findViewById(R.id.add_address_apartmentName_til);
		flatNumber_et = (EditText) view.findViewById(R.id.add_address_flatNumber_et);

		streetName_et	= (EditText) view.findViewById(R.id.add_address_streetName_et);
		pinCode_et	= (EditText) view.findViewById(R.id.add_address_pinCode_et);
		save_tv	= (TextView) view.findViewById(R.id.add_address_save_tv);
		previous_tv = (TextView) view.findViewById(R.id.add_address_previous_tv);

		// Anchor view for every displayMessaage call in this fragment.
		mainView = flatNumber_et;

		globalFunctions = AppController.getInstance().getGlobalFunctions();
		globalVariables = AppController.getInstance().getGlobalVariables();
		profile = globalFunctions.getProfile(context);
		analyticsReport = new AnalyticsReport();

		flatNumber = getArguments().getString(BUNDLE_KEY_ADDRESS_ADD_FRAGMENT_FLAT_NUMBER);
		is_independent_house = getArguments().getBoolean(BUNDLE_KEY_ADDRESS_ADD_FRAGMENT_IS_INDEPENDENT_HOUSE);
		orderSubmitModel = (OrderSubmitModel) getArguments().getSerializable(BUNDLE_KEY_ADDRESS_ADD_FRAGMENT_ORDER_SUBMIT_MODEL);


		// The apartment name field stays hidden for both house types
		if(is_independent_house){
			apartmentName_til.setVisibility(View.GONE);
		}else{
			apartmentName_til.setVisibility(View.GONE);
		}
		// Only afterTextChanged does anything; the keyboard hides once the trimmed pin reaches six
		// characters, matching the minimum that validate_and_send accepts.
		pinCode_et.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

			}

			@Override
			public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

			}

			@Override
			public void afterTextChanged(Editable editable) {
				if(pinCode_et.getText().toString().trim().length()>=6)
					GlobalFunctions.closeKeyboard(activity);
			}
		});


		// Passes the orderSubmitModel field read from the arguments, which may be null.
		save_tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				validate_and_send(context,orderSubmitModel);
			}
		});

		previous_tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				closeThisActivity();
			}
		});
		return view;
	}

	private void setFlatNumberFieldValue(String flatNumber_string){
		flatNumber_et.setText(flatNumber_string);
	}

	/**
	 * Finishes the host only if a view has already set the static activity; otherwise nothing
	 * happens.
	 */
	public static void closeThisActivity(){
		if(activity!=null)
			activity.finish();
	}

	/**
	 * Does nothing when context is null. Fields are checked in a fixed order and only the first
	 * failure is reported, so at most one error shows per tap.
	 */
	protected void validate_and_send(Context context,OrderSubmitModel orderSubmitModel) {
		if(context!=null){

			String apartmentName = null;
			String flatNumber_string = flatNumber_et.getText().toString().trim();
			String streetName_string = streetName_et.getText().toString().trim();
			String pinCode_string = pinCode_et.getText().toString().trim();

			// The apartment name is read only while its layout is visible; apartmentName stays
			// null otherwise, and the short-circuit below keeps isEmpty from running on it.
			if(apartmentName_til.getVisibility() == View.VISIBLE) {
				apartmentName = apartmentName_et.getText().toString().trim();
			}
			// Empty fields get an inline setError, and all but the apartment field also take
			// focus, which needs focusable-in-touch-mode turned on first.
			if(apartmentName_til.getVisibility() == View.VISIBLE && apartmentName.isEmpty()){
				apartmentName_et.setError(getString(R.string.pleaseFillMandatoryDetails));
			}else if(flatNumber_string.isEmpty()){
				flatNumber_et.setError(getString(R.string.pleaseFillMandatoryDetails));
				flatNumber_et.setFocusableInTouchMode(true);
				flatNumber_et.requestFocus();
			}else if(streetName_string.isEmpty()){
				streetName_et.setFocusableInTouchMode(true);
				streetName_et.requestFocus();
				streetName_et.setError(getString(R.string.pleaseFillMandatoryDetails));
			}else if(pinCode_string.isEmpty()){
				pinCode_et.setFocusableInTouchMode(true);
				pinCode_et.requestFocus();
				pinCode_et.setError(getString(R.string.pleaseFillMandatoryDetails));
			}else if(pinCode_string.length()<6){
				pinCode_et.setFocusableInTouchMode(true);
				pinCode_et.requestFocus();
				globalFunctions.displayMessaage(context,mainView, getString(R.string.zipCodeNotValid));
			}else{
				addressModel = new AddressModel();
				String addressStr = "";
				// With the apartment field visible, the pin is left out of the joined string.
				// Otherwise, for example, flat "12", street "Main Rd" and pin "560001" give
				// "12,Main Rd,560001".
				if(apartmentName_til.getVisibility() == View.VISIBLE) {
					addressStr = apartmentName+","
							+flatNumber_string
							+","+streetName_string;
				}else{
					addressStr =  flatNumber_string
							+","+streetName_string
							+","+pinCode_string;
				}
				addressModel.setAddress(addressStr);
				// The pin is stored on its own as well as inside the joined address string.
				addressModel.setPincode(pinCode_string);

				//Adding the address model to order data model
				if(orderSubmitModel == null){
					// Assigns the method parameter, not the field, so a new empty order lives only
					// for this call.
					orderSubmitModel = new OrderSubmitModel();
				}
				// Only the independent-house path attaches the new address model and calls
				// submitOrderRequest; the other path calls submitOrder with the order as it
				// arrived.
				if(is_independent_house) {
					orderSubmitModel.setAddressModel(addressModel);
					submitOrderRequest(context, orderSubmitModel);
				}else{
					submitOrder(context, orderSubmitModel);
				}
			}
		}
	}




	/**
	 * Returns true only when the spinner is VISIBLE; INVISIBLE and GONE both give false.
	 */
	private boolean isFieldVisible(SearchableSpinner spinner){
		boolean visible = false;
		if(spinner.getVisibility() == View.VISIBLE){
			visible = true;
		}
		return visible;
	}



	/**
	 * Matches the title case-insensitively and returns the first hit, so duplicate titles resolve
	 * to the earliest entry; null is returned for any other object type or when nothing matches.
	 */
	private Object getObjectFromSelectedItem(String selectedString,Object object){
		if(object instanceof ApartmentListModel){
			ApartmentListModel apartmentListModel = (ApartmentListModel) object;
			for (ApartmentModel apartmentModel: apartmentListModel.getApartmentList()){
				if(apartmentModel.getTitle().equalsIgnoreCase(selectedString)){
					return apartmentModel;
				}
			}
		}
		return null;
	}


	/**
	 * A successful reply is used only if it is an ApartmentListModel. Failure and error replies
	 * are shown on mainView through the static activity.
	 */
	private void getApartmentOptionsList(final Context context){
		ServerResponseInterface serverResponseInterface =  new ServerResponseInterface() {
			@Override
			public void OnSuccessFromServer(Object responseObject) {
				Log.d(TAG, "Response : " + responseObject.toString());
				if(responseObject instanceof ApartmentListModel){
					ApartmentListModel apartmentListModel = (ApartmentListModel) responseObject;
					setApartmentOptionsListPage(apartmentListModel);
				}
			}

			@Override
			public void OnFailureFromServer(String responseString) {
				globalFunctions.displayMessaage(activity,mainView,responseString);
				Log.d(TAG, "Failure : " + responseString);
			}

			@Override
			public void OnError(String responseString) {
				globalFunctions.displayMessaage(activity,mainView,responseString);
				Log.d(TAG, "Error : " + responseString);
			}
		};
		new ServicesMethodsManager().getApartmentDetails(context, serverResponseInterface, "AddCarOptionsList");
	}




	/**
	 * A null list is ignored, so an earlier list and the adapter stay as they were.
	 */
	private void setApartmentOptionsListPage(ApartmentListModel apartmentListModel){
		if(apartmentListModel!=null) {
			this.apartmentListModel = apartmentListModel;
			setApartmentOptionsList();
		}
	}

	private List<ApartmentModel> apartmentList = null;
	private List<String >apartmentStringList = new ArrayList<>();
	private ArrayAdapter<String> apartmentListAdapter;
	/**
	 * Titles are appended to apartmentStringList without clearing it first, and an apartment is
	 * kept only when its city name equals the order's city name, ignoring case. Nothing is added
	 * while orderSubmitModel is null.
	 */
	private void setApartmentOptionsList(){
		if(apartmentListModel!=null){
			apartmentList = apartmentListModel.getApartmentList();
			for(int itrInt=0;itrInt<apartmentList.size();itrInt++){
				// Only list apartments in the city of the current order
				if(orderSubmitModel!=null) {
					if(apartmentList.get(itrInt).getCityName().equalsIgnoreCase(orderSubmitModel.getCityModel().getName())) {
						apartmentStringList.add(apartmentList.get(itrInt).getTitle());
					}
				}
			}
			// The adapter is created once around apartmentStringList, so later appends reach it
			// through notifyDataSetChanged, not a new adapter.
			if(apartmentListAdapter == null) {
				apartmentListAdapter = new ArrayAdapter<>(activity, android.R.layout.simple_spinner_dropdown_item, apartmentStringList);
				apartmentListAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			}
			synchronized(apartmentListAdapter){
				apartmentListAdapter.notifyDataSetChanged();
			}
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// For request code 223 only the shared progress indicator is hidden; the result code and
		// data are not read.
		if (requestCode == 223) {
			GlobalFunctions.hideProgress();
		}
	}

	/**
	 * Swaps the host's content for the address list, passing the same house-type flag on.
	 */
	private void invokeAddressListFragment(AddressListModel addressListModel){
		AddressActivity.replaceFragment(AddressListFragment.newInstance(addressListModel, is_independent_house), "AddressListFragment", getString(R.string.address),0,0);
	}

	@Override
	public void onResume() {
		// The host menu is hidden before the superclass resume runs.
		AddressActivity.setOptionsMenuVisiblity(false);
		super.onResume();
	}

	/**
	 * Every reply ends on the address list: a real AddressListModel when returned, otherwise an
	 * empty one after the message is shown.
	 */
	private void addAddress(final Context context, AddressModel addressModel){
		ServerResponseInterface serverResponseInterface =  new ServerResponseInterface() {
			@Override
			public void OnSuccessFromServer(Object responseObject) {
				// Callbacks can arrive after the fragment is detached; the isAdded check avoids
				// getString and fragment swaps on a detached fragment.
				if(isAdded()) {
					Log.d(TAG, "Response : " + responseObject.toString());
					if (responseObject instanceof AddressListModel) {
						AddressListModel addressListModel = (AddressListModel) responseObject;
						invokeAddressListFragment(addressListModel);
					} else if (responseObject instanceof StatusModel) {
						StatusModel statusModel = (StatusModel) responseObject;
						globalFunctions.displayMessaage(context, mainView, statusModel.getMessage());
						AddressListModel addressListModel= new AddressListModel();
						invokeAddressListFragment(addressListModel);
					}
				}
			}

			@Override
			public void OnFailureFromServer(String responseString) {
				if(isAdded()) {
					globalFunctions.displayMessaage(context, mainView, responseString);
					AddressListModel addressListModel= new AddressListModel();
					invokeAddressListFragment(addressListModel);
					Log.d(TAG, "Failure : " + responseString);
				}
			}

			@Override
			public void OnError(String responseString) {
				if(isAdded()) {
					globalFunctions.displayMessaage(context, mainView, responseString);
					AddressListModel addressListModel= new AddressListModel();
					invokeAddressListFragment(addressListModel);
					Log.d(TAG, "Error : " + responseString);
				}
			}
		};
		new ServicesMethodsManager().addToAddress(context, addressModel, serverResponseInterface, "Address-Add");
	}



	/**
	 * Shows the shared progress indicator, and each of the three callbacks hides it first before
	 * reporting.
	 */
	private void submitOrder(final Context context, OrderSubmitModel orderSubmitModel){
		GlobalFunctions.showProgress(context,getString(R.string.saving));
		ServerResponseInterface serverResponseInterface =  new ServerResponseInterface() {
			@Override
			public void OnSuccessFromServer(Object responseObject) {
				GlobalFunctions.hideProgress();
				Log.d(TAG, "Response : " + responseObject.toString());
				validateRequestData(responseObject);
			}

			@Override
			public void OnFailureFromServer(String responseString) {
				GlobalFunctions.hideProgress();
				globalFunctions.displayMessaage(context,mainView, responseString);
				Log.d(TAG, "Failure : " + responseString);
			}

			@Override
			public void OnError(String responseString) {
				GlobalFunctions.hideProgress();
				globalFunctions.displayMessaage(context,mainView, responseString);
				Log.d(TAG, "Error : " + responseString);
			}
		};
		new ServicesMethodsManager().submitOrder(context, orderSubmitModel, serverResponseInterface, "AddressAddFragment");
	}

	/**
	 * Same flow as submitOrder but calls submitOrderRequest; both send their reply to
	 * validateRequestData.
	 */
	private void submitOrderRequest(final Context context, OrderSubmitModel orderSubmitModel){
		GlobalFunctions.showProgress(context,getString(R.string.saving));
		ServerResponseInterface serverResponseInterface =  new ServerResponseInterface() {
			@Override
			public void OnSuccessFromServer(Object responseObject) {
				GlobalFunctions.hideProgress();
				Log.d(TAG, "Response : " + responseObject.toString());
				validateRequestData(responseObject);
			}

			@Override
			public void OnFailureFromServer(String responseString) {
				GlobalFunctions.hideProgress();
				globalFunctions.displayMessaage(context,mainView, responseString);
				Log.d(TAG, "Failure : " + responseString);
			}

			@Override
			public void OnError(String responseString) {
				GlobalFunctions.hideProgress();
				globalFunctions.displayMessaage(context,mainView, responseString);
				Log.d(TAG, "Error : " + responseString);
			}
		};
		new ServicesMethodsManager().submitOrderRequest(context, orderSubmitModel, serverResponseInterface, "AddressAddFragment");
	}

	/**
	 * Only a StatusModel reply is handled; any other reply type changes nothing on screen.
	 */
	private void validateRequestData(Object responseObject){
		if(responseObject instanceof StatusModel) {
			StatusModel statusModel = (StatusModel) responseObject;
			// A true status opens the success dialog; a false status shows the server message in
			// an error dialog.
			if(statusModel.isStatus()){
				if(statusModel.isStatus()){
					showAlertDialog(statusModel);
				}else{
					globalFunctions.displayErrorDialog(activity,statusModel.getMessage());
				}
			}else{
				globalFunctions.displayErrorDialog(activity,statusModel.getMessage());
			}
		}
	}

	/**
	 * The success dialog is the only route from a completed order back to MainActivity.
	 */
	private void showAlertDialog(StatusModel statusModel){
		final AlertDialog alertDialog = new AlertDialog(activity);
		// Not cancelable, so back and outside taps leave it open and only OK moves on.
		alertDialog.setCancelable(false);
		alertDialog.setIcon(R.drawable.app_icon);
		alertDialog.setTitle(getString(R.string.app_name));
		alertDialog.setMessage(statusModel.getMessage());
		alertDialog.setPositiveButton(getString(R.string.ok), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The listed screens are told to finish before the profile update and before
				// MainActivity is reopened.
				alertDialog.dismiss();
				closeAllActivities();
				// With no stored profile the order count is skipped, but navigation still goes
				// ahead.
				if(profile != null){
					profile.setOrderCount(ORDER_COUNT);
					globalFunctions.setProfile(context, profile);
				}
				// The running MainActivity is closed first and then a new one is started, so the
				// main screen is shown fresh.
				MainActivity.closeThisActivity();
				Intent toMainScreen = new Intent(activity,MainActivity.class);
				startActivity(toMainScreen);
			}
		});
		alertDialog.show();
	}

	/**
	 * Calls each listed screen's static closeThisActivity in turn. Static, so it needs no fragment
	 * instance.
	 */
	public static void closeAllActivities(){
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
