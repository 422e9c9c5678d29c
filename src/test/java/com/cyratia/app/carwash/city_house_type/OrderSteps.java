package com.cyratia.app.carwash.city_house_type;

import static com.cyratia.app.carwash.Steps.awaitAnswers;
import static com.cyratia.app.carwash.Steps.click;
import static com.cyratia.app.carwash.Steps.text;
import static com.cyratia.app.carwash.Steps.type;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.app.Fragment;

import com.cyratia.app.carwash.AppHost;
import com.cyratia.app.carwash.R;
import com.cyratia.app.carwash.Waits;
import com.cyratia.app.carwash.create_plan.CreatePlanActivity;
import com.cyratia.app.carwash.create_plan.CreatePlanFragment;
import com.cyratia.app.carwash.create_service.CreateServiceActivity;
import com.cyratia.app.carwash.location.LocationServices;
import com.cyratia.app.carwash.services.model.OrderSubmitModel;

import org.robolectric.Robolectric;

/** What a user does on the order screens (city, service, plan). */
public final class OrderSteps {
    private OrderSteps() {}

    /** The city screen as Profile's "add car" opens it. */
    public static CityHouseTypeMainActivity openCityScreen() {
        return Robolectric.buildActivity(CityHouseTypeMainActivity.class,
                CityHouseTypeMainActivity.newInstance(AppHost.application(), new OrderSubmitModel())).setup().get();
    }

    /** From the city screen, with Bengaluru's first apartment chosen, through the service screen. */
    public static CreatePlanActivity openPlanScreen(AppHost host, boolean multipleCars) {
        CityHouseTypeMainActivity city = openCityScreen();
        awaitAnswers();
        click(city, R.id.fragment_city_house_type_next_tv);
        CreateServiceActivity service = host.follow();
        if (multipleCars)
            click(service, R.id.create_service_activity_multipleCar_rb);
        click(service, R.id.create_service_activity_next_btn);
        CreatePlanActivity plan = host.follow();
        awaitPlan(plan);
        return plan;
    }

    /** Waits until the plan screen has its lists and the price of the plan chosen first. */
    public static void awaitPlan(CreatePlanActivity plan) {
        Waits.until("the plan's price", () -> text(plan, R.id.fragment_create_plan_planCost_etv).length() > 0);
        awaitAnswers();
    }

    public static void fillCar(Activity plan, String carNumber, String flat, String parking) {
        type(plan, R.id.fragment_create_plan_carRegNumber_etv, carNumber);
        type(plan, R.id.fragment_create_plan_flatNumber_etv, flat);
        type(plan, R.id.fragment_create_plan_parkingNumber_etv, parking);
    }

    /** Adds another car and waits for its plan fragment and its lists. */
    public static void addCar(CreatePlanActivity plan) {
        Fragment first = plan.getSupportFragmentManager().findFragmentByTag(CreatePlanFragment.TAG);
        click(plan, R.id.fragment_create_plan_add_car_tv);
        Waits.until("the next car's form", () -> plan.getSupportFragmentManager().findFragmentByTag(CreatePlanFragment.TAG) != first);
        awaitPlan(plan);
    }

    /** Runs the location service that the screen started, with this fix on the GPS. */
    public static void runLocationService(double latitude, double longitude) {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        LocationManager manager = (LocationManager) AppHost.application().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        Waits.until("the location service to start", () -> shadowOf(AppHost.application()).peekNextStartedService() != null);
        Robolectric.buildService(LocationServices.class, shadowOf(AppHost.application()).getNextStartedService())
                .create().startCommand(0, 1);
    }
}
