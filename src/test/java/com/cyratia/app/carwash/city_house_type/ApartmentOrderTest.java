/*
 * Follows an apartment order from the city screen through the service and plan screens to a new
 * Home. It also checks what Next refuses and that leaving the screen early does not crash.
 * ListGeocoder stands in for Android's Geocoder for the whole class, so every address look-up
 * returns what the test last put in its static list. The main test chooses a city and an address,
 * orders two cars and reads the order and plans back from the server. The other tests cancel, hold
 * or cut off server requests to reach the states Next must refuse.
 */
package com.cyratia.app.carwash.city_house_type;

import static com.cyratia.app.carwash.Steps.PHONE;
import static com.cyratia.app.carwash.Steps.awaitAnswers;
import static com.cyratia.app.carwash.Steps.click;
import static com.cyratia.app.carwash.Steps.message;
import static com.cyratia.app.carwash.Steps.press;
import static com.cyratia.app.carwash.Steps.text;
import static com.cyratia.app.carwash.Steps.waitForDialog;
import static com.cyratia.app.carwash.Steps.waitForSnackbar;
import static com.cyratia.app.carwash.city_house_type.OrderSteps.fillCar;
import static com.cyratia.app.carwash.city_house_type.OrderSteps.runLocationService;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;

import com.android.volley.RequestQueue;
import com.cyratia.app.carwash.AppController;
import com.cyratia.app.carwash.AppHost;
import com.cyratia.app.carwash.MainActivity;
import com.cyratia.app.carwash.R;
import com.cyratia.app.carwash.Steps;
import com.cyratia.app.carwash.Waits;
import com.cyratia.app.carwash.create_plan.CreatePlanActivity;
import com.cyratia.app.carwash.create_service.CreateServiceActivity;
import com.cyratia.app.carwash.global.GlobalFunctions;
import com.cyratia.app.carwash.map.SearchPlaceOnMapActivity;
import com.cyratia.app.carwash.services.model.OrderSubmitModel;
import com.cyratia.app.carwash.my_plan_list.MyPlansMainActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.lucasr.twowayview.TwoWayView;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

/** Ordering a wash for an apartment, from the city screen to a fresh Home. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ListGeocoder.class)
public class ApartmentOrderTest {
    @Rule
    public final AppHost host = new AppHost();

    /**
     * ADDRESSES is static and outlives a test, so it is emptied before each one; a test that never
     * calls answer therefore geocodes to nothing.
     */
    @Before
    public void countRequests() {
        ListGeocoder.ADDRESSES.clear();
        Steps.countRequests();
    }

    @Test
    public void ordersWashesForAnApartmentAndReturnsHome() throws Exception {
        host.server.findUser(PHONE).paid = "1";
        Steps.logIn();
        // The launched Home is kept so that its finishing can be checked once the order is placed.
        MainActivity home = (MainActivity) host.launch();
        CityHouseTypeMainActivity city = host.follow();     // order count "0": Home opens the order

        TwoWayView cities = city.findViewById(R.id.fragment_city_house_type_city_twv);
        Spinner apartments = city.findViewById(R.id.fragment_city_house_type_apartmentName_sp);
        // The city count is checked only after Steps.awaitAnswers has returned.
        awaitAnswers();
        assertEquals(3, cities.getCount());
        // Choosing the second city loads its apartments: four spinner entries, where position 0 is
        // the add-new-address entry used below and position 1 the first listed apartment.
        cities.performItemClick(cities.getChildAt(1), 1, 1);
        awaitAnswers();
        assertEquals(4, apartments.getCount());
        assertEquals("Marina Heights", apartments.getItemAtPosition(1));
        // Only the chosen city row is drawn in ColorPrimary; background reads that colour from the
        // row's ColorDrawable.
        int highlight = city.getResources().getColor(R.color.ColorPrimary);
        assertEquals(highlight, background(cities.getChildAt(1)));
        assertNotEquals(highlight, background(cities.getChildAt(0)));

        // "add new address": the location service's fix, geocoded into the address
        ListGeocoder.answer("7 Marina Rd", "Chennai", "600001");
        // Choosing position 0 starts the location service; the fix handed to it is geocoded
        // through ListGeocoder into the address line.
        apartments.setSelection(0);
        runLocationService(13.05, 80.28);
        assertEquals("7 Marina Rd", text(city, R.id.fragment_city_house_type_address_tv));

        // the location row: a place found on the search screen replaces it
        click(city, R.id.fragment_city_house_type_location_rl);
        // The location row started the search screen; that same intent builds it here and is given
        // back to the city screen together with the result.
        Intent search = shadowOf(AppHost.application()).getNextStartedActivity();
        SearchPlaceOnMapActivity map = Robolectric.buildActivity(SearchPlaceOnMapActivity.class, search).setup().get();
        // The geocoder's answer is replaced before the search, so the place list holds the second
        // address.
        ListGeocoder.answer("12 Beach Rd", "Chennai", "600002");
        click(map, R.id.search_place_on_map_activity_search_btn);
        ListView places = map.findViewById(R.id.search_place_on_map_activity_place_lv);
        Waits.until("the found place", () -> places.getCount() == 1);
        places.performItemClick(null, 0, 0);
        // Robolectric does not pass a result between the two screens by itself; receiveResult
        // hands the city screen the code and data the map screen set when the place was picked.
        shadowOf(city).receiveResult(search, shadowOf(map).getResultCode(), shadowOf(map).getResultIntent());
        assertEquals("12 Beach Rd", text(city, R.id.fragment_city_house_type_address_tv));

        click(city, R.id.fragment_city_house_type_next_tv);
        CreateServiceActivity service = host.follow();
        // The multiple-car option is chosen before a second car is added on the plan screen.
        click(service, R.id.create_service_activity_multipleCar_rb);
        click(service, R.id.create_service_activity_next_btn);
        CreatePlanActivity plan = host.follow();

        // the price and description of the chosen plan and car type
        OrderSteps.awaitPlan(plan);
        // The default car type costs 299; choosing position 1, a sedan, changes the price to 349
        // once its answer arrives.
        assertEquals("299", text(plan, R.id.fragment_create_plan_planCost_etv));
        ((Spinner) plan.findViewById(R.id.fragment_create_plan_carType_sp)).setSelection(1);
        Waits.until("the sedan's price", () -> text(plan, R.id.fragment_create_plan_planCost_etv).equals("349"));
        awaitAnswers();
        // The price icon opens a details dialog whose text starts with the plan and car-type name.
        click(plan, R.id.fragment_create_plan_planCost_iv);
        String details = text(ShadowDialog.getLatestDialog(), R.id.details);
        assertTrue(details, details.startsWith("Weekly Sedan") && details.contains("Exterior wash once a week"));
        click(ShadowDialog.getLatestDialog(), R.id.details_close);

        // a second car in a new fragment, then confirm
        fillCar(plan, "TN01AB1234", "4B", "P7");
        // addCar puts a new plan fragment in place, so the car-number field read next belongs to
        // the new, empty form.
        OrderSteps.addCar(plan);
        assertEquals("", text(plan, R.id.fragment_create_plan_carRegNumber_etv));
        fillCar(plan, "TN01AB5678", "4B", "P8");
        click(plan, R.id.fragment_create_plan_confirm_tv);
        String placed = "Your order has been placed. Please pay for each plan from My Plans.";
        Dialog ok = waitForDialog(placed);
        assertEquals(placed, message(ok));

        JSONObject order = host.server.getOrders("1").get(0);
        assertEquals("Chennai", order.getJSONObject("city").getString("name"));
        assertEquals("12 Beach Rd", order.getJSONObject("address").getString("address"));
        // Plans come back in the order the cars were added, each as car number plus package name;
        // the second car kept the default car type, so its plan is the Hatchback one.
        assertEquals(Arrays.asList("TN01AB1234 Weekly Sedan", "TN01AB5678 Weekly Hatchback"), plans());

        press(ok, R.id.alert_dialog_positive_button);
        // All four screens, Home included, finish, and a fresh MainActivity opens whose stored
        // profile now has an order count of "1".
        Waits.until("the order screens to close", () -> city.isFinishing() && service.isFinishing() && plan.isFinishing() && home.isFinishing());
        MainActivity fresh = host.follow();
        assertEquals("1", GlobalFunctions.getProfile(fresh).getOrderCount());

        // My Plans is built from the new Home and must list both car numbers among its visible
        // texts.
        MyPlansMainActivity myPlans = Robolectric.buildActivity(MyPlansMainActivity.class, MyPlansMainActivity.newInstance(fresh)).setup().get();
        Waits.until("My plans to list both cars", () -> AppHost.visibleTexts(myPlans).containsAll(Arrays.asList("TN01AB1234", "TN01AB5678")));
    }

    @Test
    public void nextNamesWhatIsMissing() {
        Steps.logIn();

        // the apartments have not come yet
        RequestQueue.RequestEventListener holdApartments = (request, event) -> {
            if (event == RequestQueue.RequestEvent.REQUEST_QUEUED && !request.getUrl().contains("?"))
                request.cancel();
        };
        AppController.getInstance().getRequestQueue().addRequestEventListener(holdApartments);
        CityHouseTypeMainActivity city = OrderSteps.openCityScreen();
        awaitAnswers();
        // a city or the apartment type chosen meanwhile waits for the list
        TwoWayView cities = city.findViewById(R.id.fragment_city_house_type_city_twv);
        cities.performItemClick(cities.getChildAt(1), 1, 1);
        click(city, R.id.fragment_city_house_type_independentHouse_rb);
        click(city, R.id.fragment_city_house_type_apartment_rb);
        // With no apartment list, Next names the apartment details as missing.
        click(city, R.id.fragment_city_house_type_next_tv);
        waitForSnackbar(city, city.getString(R.string.pleaseFillApartmentDetails));
        // The listener is removed before the next city screen, which needs its apartments.
        AppController.getInstance().getRequestQueue().removeRequestEventListener(holdApartments);

        // "add new address" with a fix the geocoder finds nothing at
        city = OrderSteps.openCityScreen();
        awaitAnswers();
        ((Spinner) city.findViewById(R.id.fragment_city_house_type_apartmentName_sp)).setSelection(0);
        // A fix at 0,0 with the geocoder list left empty finds no address, so the screen shows the
        // location error and Next asks for a location.
        runLocationService(0, 0);
        waitForSnackbar(city, city.getString(R.string.location_error));
        click(city, R.id.fragment_city_house_type_next_tv);
        waitForSnackbar(city, city.getString(R.string.enter_location));

        // no city: the city list could not be loaded
        host.server.stop();
        CityHouseTypeMainActivity offline = OrderSteps.openCityScreen();
        waitForSnackbar(offline, offline.getString(R.string.noConnectionErrorMessage));
        click(offline, R.id.fragment_city_house_type_next_tv);
        waitForSnackbar(offline, offline.getString(R.string.city_selection_error));
        assertNull("Next opened a screen", shadowOf(AppHost.application()).getNextStartedActivity());
    }

    @Test
    public void backBeforeTheListsAnswerIsNoCrash() {
        Steps.logIn();
        // Requests are held so the lists are still pending when the screen is left; release lets
        // them answer only after the activity is destroyed.
        Runnable release = Steps.holdRequests();
        ActivityController<CityHouseTypeMainActivity> city = Robolectric.buildActivity(CityHouseTypeMainActivity.class,
                CityHouseTypeMainActivity.newInstance(AppHost.application(), new OrderSubmitModel())).setup();
        city.get().onBackPressed();
        city.pause().stop().destroy();
        release.run();
        // The late answers reach a destroyed screen; the test passes as long as nothing throws.
        awaitAnswers();
        assertTrue(city.get().isDestroyed());
    }

    /**
     * Reads the row layout's background colour; a background that is not a ColorDrawable fails the
     * cast.
     */
    private static int background(View row) {
        return ((ColorDrawable) row.findViewById(R.id.city_list_item_layout).getBackground()).getColor();
    }

    /**
     * Joins car number and package name with a space: "TN01AB1234" and "Weekly Sedan" give
     * "TN01AB1234 Weekly Sedan".
     */
    private List<String> plans() {
        return host.server.getPlans("1").stream().map(p -> p.carNo + " " + p.packageName).collect(Collectors.toList());
    }
}
