/*
 * Checks what the plan screen's Confirm refuses, and a server refusal, with each test logging in
 * and opening the plan screen through OrderSteps. The checks run field by field: an empty car
 * number, then a number of the wrong length, then flat, then parking. No order reaches the server
 * while any of them fails. The second test orders two cars, has one number refused by the server,
 * corrects it and confirms again, after which the plans hold both cars in the order they were
 * added.
 */
package com.cyratia.app.carwash.create_plan;

import static com.cyratia.app.carwash.Steps.click;
import static com.cyratia.app.carwash.Steps.error;
import static com.cyratia.app.carwash.Steps.message;
import static com.cyratia.app.carwash.Steps.press;
import static com.cyratia.app.carwash.Steps.waitForDialog;
import static com.cyratia.app.carwash.Steps.waitForSnackbar;
import static com.cyratia.app.carwash.city_house_type.OrderSteps.fillCar;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.cyratia.app.carwash.AppHost;
import com.cyratia.app.carwash.R;
import com.cyratia.app.carwash.Steps;
import com.cyratia.app.carwash.city_house_type.OrderSteps;
import com.cyratia.app.carwash.view.AlertDialog;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.stream.Collectors;

/** The plan screen's checks before an order goes out, and the server refusing a car number. */
@RunWith(RobolectricTestRunner.class)
public class CreatePlanTest {
    @Rule
    public final AppHost host = new AppHost();

    @Before
    public void logIn() {
        Steps.countRequests();
        Steps.logIn();
    }

    @Test
    public void confirmChecksTheCarNumberFlatAndParkingInTurn() {
        CreatePlanActivity plan = OrderSteps.openPlanScreen(host, false);
        String required = plan.getString(R.string.pleaseFillMandatoryDetails);

        fillCar(plan, "", "", "");
        click(plan, R.id.fragment_create_plan_confirm_tv);
        assertEquals(required, error(plan, R.id.fragment_create_plan_carRegNumber_etv));
        assertNull(error(plan, R.id.fragment_create_plan_flatNumber_etv));

        // Eight characters are refused with a snackbar and no flat error yet; nine, as in
        // KA05MX123, pass on to the flat check.
        fillCar(plan, "KA05MX12", "", "");          // 8 characters
        click(plan, R.id.fragment_create_plan_confirm_tv);
        waitForSnackbar(plan, plan.getString(R.string.vehicle_number_error_message));
        assertNull(error(plan, R.id.fragment_create_plan_flatNumber_etv));

        fillCar(plan, "KA05MX123", "", "");
        click(plan, R.id.fragment_create_plan_confirm_tv);
        assertEquals(required, error(plan, R.id.fragment_create_plan_flatNumber_etv));
        assertNull(error(plan, R.id.fragment_create_plan_parkingNumber_etv));

        fillCar(plan, "KA05MX123", "4B", "");
        click(plan, R.id.fragment_create_plan_confirm_tv);
        assertEquals(required, error(plan, R.id.fragment_create_plan_parkingNumber_etv));
        // Every refusal above stayed on the phone: the server holds no order under the key "1".
        assertTrue("an order went out", host.server.getOrders("1").isEmpty());
    }

    @Test
    public void aRegisteredCarNumberIsRefusedAndNoOrderIsPlaced() {
        // Opened with multiple cars so that a second car can be added.
        CreatePlanActivity plan = OrderSteps.openPlanScreen(host, true);
        fillCar(plan, "KA05MX1234", "4B", "P7");
        OrderSteps.addCar(plan);
        fillCar(plan, "KA01AB1234", "4B", "P8");
        click(plan, R.id.fragment_create_plan_confirm_tv);

        String taken = "The car number KA01AB1234 is already registered.";
        AlertDialog refused = waitForDialog(taken);
        assertEquals(taken, message(refused));
        // The refusal leaves neither an order nor plans on the server, so the first, valid car is
        // not stored alone.
        assertTrue("an order went out", host.server.getOrders("1").isEmpty());
        assertTrue(host.server.getPlans("1").isEmpty());

        // the number corrected and confirmed again
        press(refused, R.id.alert_dialog_positive_button);
        // Only the second car's fields are retyped; the first car's form was kept, and both cars
        // reach the server on the retry.
        fillCar(plan, "KA01AB9999", "4B", "P8");
        click(plan, R.id.fragment_create_plan_confirm_tv);
        waitForDialog("Your order has been placed.");
        assertEquals(Arrays.asList("KA05MX1234", "KA01AB9999"),
                host.server.getPlans("1").stream().map(p -> p.carNo).collect(Collectors.toList()));
    }
}
