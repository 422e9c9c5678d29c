/*
 * Drives an independent-house booking end to end under Robolectric against the server held by the
 * AppHost rule, then checks the address form's refusals. The first test logs in a paid user and
 * lets Home open the city screen. It presses Next once on the apartment path, then picks the
 * second city and the independent-house option, fills the address and saves. It then reads the
 * stored booking back from the server and follows the success dialog back to Home. The second test
 * builds the address screen on its own with nobody logged in, so its last refusal comes from the
 * server.
 */
package com.cyratia.app.carwash.address;

import static com.cyratia.app.carwash.Steps.PHONE;
import static com.cyratia.app.carwash.Steps.click;
import static com.cyratia.app.carwash.Steps.message;
import static com.cyratia.app.carwash.Steps.press;
import static com.cyratia.app.carwash.Steps.type;
import static com.cyratia.app.carwash.Steps.waitForDialog;
import static com.cyratia.app.carwash.Steps.waitForSnackbar;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.widget.EditText;
import android.widget.Spinner;

import com.cyratia.app.carwash.AppHost;
import com.cyratia.app.carwash.MainActivity;
import com.cyratia.app.carwash.R;
import com.cyratia.app.carwash.Steps;
import com.cyratia.app.carwash.Waits;
import com.cyratia.app.carwash.city_house_type.CityHouseTypeMainActivity;
import com.cyratia.app.carwash.create_service.CreateServiceActivity;
import com.cyratia.app.carwash.global.GlobalFunctions;
import com.cyratia.app.carwash.home.HomeFragment;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.lucasr.twowayview.TwoWayView;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** An order for an independent house, from the city screen through AddressAddFragment. */
@RunWith(RobolectricTestRunner.class)
public class IndependentHouseOrderTest {
    /**
     * JUnit makes a new test instance, and so a new AppHost, for each test method; the tests seed
     * and read the server through its server field.
     */
    @Rule
    public final AppHost host = new AppHost();

    @Test
    public void ordersForAnIndependentHouseAndReturnsHome() throws Exception {
        // The user record is changed before Steps.logIn and the launch, so it is already in place
        // when the app first asks the server about this user.
        host.server.findUser(PHONE).paid = "1";
        Steps.logIn();
        host.launch();                  // Home: an order count of "0" opens the city screen
        CityHouseTypeMainActivity city = host.follow();
        TwoWayView cities = city.findViewById(R.id.fragment_city_house_type_city_twv);
        Spinner apartments = city.findViewById(R.id.fragment_city_house_type_apartmentName_sp);
        // The city list and the apartment spinner fill from separate server answers, so Next is
        // pressed only once both are there: three cities and an adapter on the spinner.
        Waits.until("cities and apartments", () -> cities.getCount() == 3 && apartments.getAdapter() != null);
        // Next with a listed apartment, then back on this screen
        click(city, R.id.fragment_city_house_type_next_tv);
        // Robolectric's getNextStartedActivity removes the intent it returns, so this
        // service-screen start is no longer pending when the address screen is followed below.
        assertEquals(CreateServiceActivity.class.getName(), shadowOf(AppHost.application()).getNextStartedActivity().getComponent().getClassName());
        // Position 1 is the second city, which the stored booking later names as Chennai.
        cities.performItemClick(null, 1, 1);
        click(city, R.id.fragment_city_house_type_independentHouse_rb);
        // With the independent-house option chosen, Next starts AddressActivity instead of the
        // service screen.
        click(city, R.id.fragment_city_house_type_next_tv);

        AddressActivity address = host.follow();
        type(address, R.id.add_address_flatNumber_et, "12B");
        type(address, R.id.add_address_streetName_et, "Main Rd");
        type(address, R.id.add_address_pinCode_et, "600001");
        click(address, R.id.add_address_save_tv);
        // The success dialog is matched on its whole message, not only a part of it.
        String done = "Your booking request has been received. We will contact you soon.";
        Dialog success = waitForDialog(done);
        assertEquals(done, message(success));

        // Bookings are read back from the server under the key "1", which is the same key the
        // second test checks stays empty.
        JSONObject booking = host.server.getBookings("1").get(0);
        // The stored address joins flat, street and pin code with bare commas: "12B", "Main Rd"
        // and "600001" give "12B,Main Rd,600001".
        assertEquals("12B,Main Rd,600001", booking.getJSONObject("address").getString("address"));
        assertEquals("600001", booking.getJSONObject("address").getString("pincode"));
        assertEquals("2", booking.getJSONObject("residence").getString("id"));
        assertEquals("Chennai", booking.getJSONObject("city").getString("name"));
        // isNull passes for an absent key as well as for a JSON null, so this shows only that no
        // apartment was sent.
        assertTrue(booking.isNull("apartment"));

        press(success, R.id.alert_dialog_positive_button);
        // The positive button finishes both order screens, and the stored profile's order count
        // goes from "0" to "1".
        assertTrue(address.isFinishing() && city.isFinishing());
        assertEquals("1", GlobalFunctions.getProfile(address).getOrderCount());
        MainActivity home = host.follow();
        assertTrue(home.getSupportFragmentManager().findFragmentById(R.id.container) instanceof HomeFragment);
        // With the count now "1", Home must not start the city screen again;
        // peekNextStartedActivity looks without removing the intent, and String.valueOf turns a
        // null into "null", which passes.
        assertFalse(String.valueOf(shadowOf(AppHost.application()).peekNextStartedActivity())
                .contains(CityHouseTypeMainActivity.class.getSimpleName()));
    }

    /** The fields are checked in screen order; a short pin code gets a message; nothing is sent. */
    @Test
    public void refusesIncompleteAddressesAndShowsServerErrors() {
        // No login comes before this screen, which is why the final, complete save is refused by
        // the server.
        AddressActivity a = Robolectric.buildActivity(AddressActivity.class,
                AddressActivity.newInstance(AppHost.application(), null, true, "")).setup().get();
        EditText flat = a.findViewById(R.id.add_address_flatNumber_et);
        EditText street = a.findViewById(R.id.add_address_streetName_et);
        EditText pin = a.findViewById(R.id.add_address_pinCode_et);
        String mandatory = a.getString(R.string.pleaseFillMandatoryDetails);

        // The check stops at the first empty field: the flat field gets the error while the street
        // field, checked after it, keeps none.
        click(a, R.id.add_address_save_tv);
        assertEquals(mandatory, String.valueOf(flat.getError()));
        assertNull(street.getError());

        flat.setText("12B");
        click(a, R.id.add_address_save_tv);
        assertEquals(mandatory, String.valueOf(street.getError()));
        assertNull(pin.getError());

        street.setText("Main Rd");
        click(a, R.id.add_address_save_tv);
        assertEquals(mandatory, String.valueOf(pin.getError()));

        // Five digits is too short for a pin code; the refusal is a snackbar rather than a field
        // error, and focus moves to the pin field.
        pin.setText("60001");
        click(a, R.id.add_address_save_tv);
        waitForSnackbar(a, a.getString(R.string.zipCodeNotValid));
        assertTrue(pin.hasFocus());

        // nobody is logged in: the server refuses and its message is shown, nothing is stored
        pin.setText("600001");
        click(a, R.id.add_address_save_tv);
        waitForSnackbar(a, "Please log in again.");
        // The refused save leaves no booking under the key "1".
        assertTrue(host.server.getBookings("1").isEmpty());
    }
}
