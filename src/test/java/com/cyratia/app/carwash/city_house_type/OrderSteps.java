package com.cyratia.app.carwash.city_house_type;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.cyratia.app.carwash.AppController;
import com.cyratia.app.carwash.AppHost;
import com.cyratia.app.carwash.R;
import com.cyratia.app.carwash.Waits;
import com.cyratia.app.carwash.create_plan.CreatePlanActivity;
import com.cyratia.app.carwash.create_plan.CreatePlanFragment;
import com.cyratia.app.carwash.create_service.CreateServiceActivity;
import com.cyratia.app.carwash.global.GlobalFunctions;
import com.cyratia.app.carwash.location.LocationServices;
import com.cyratia.app.carwash.services.ServerResponseInterface;
import com.cyratia.app.carwash.services.ServicesMethodsManager;
import com.cyratia.app.carwash.services.model.LoginModel;
import com.cyratia.app.carwash.services.model.OrderSubmitModel;
import com.cyratia.app.carwash.services.model.ProfileModel;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.atomic.AtomicInteger;

/** What a user does on the order screens (city, service, plan), and what they see there. */
public final class OrderSteps {
    private static final AtomicInteger unanswered = new AtomicInteger();

    private OrderSteps() {}

    /** From now on, counts the app's server requests that have not been answered yet. */
    public static void countRequests() {
        unanswered.set(0);
        AppController.getInstance().getRequestQueue().addRequestEventListener((request, event) -> {
            if (event == RequestQueue.RequestEvent.REQUEST_QUEUED) unanswered.incrementAndGet();
            if (event == RequestQueue.RequestEvent.REQUEST_FINISHED) unanswered.decrementAndGet();
        });
    }

    /** Waits until the app has had (and handled) every answer it asked the server for. */
    public static void awaitAnswers() {
        Waits.until("the server's answers", () -> unanswered.get() == 0);
    }

    /** Logs the demo user in as the login screen does, and stores the profile it answers. */
    public static void logIn() {
        LoginModel login = new LoginModel();
        login.setEmail("9876543210");
        login.setPassword(GlobalFunctions.md5("secret123"));
        new ServicesMethodsManager().loginUser(AppHost.application(), login, new ServerResponseInterface() {
            public void OnSuccessFromServer(Object ob) { GlobalFunctions.setProfile(AppHost.application(), (ProfileModel) ob); }
            public void OnFailureFromServer(String message) {}
            public void OnError(String message) {}
        }, "test");
        awaitAnswers();
    }

    /** The city screen as Profile's "add car" opens it. */
    public static CityHouseTypeMainActivity openCityScreen() {
        return Robolectric.buildActivity(CityHouseTypeMainActivity.class,
                CityHouseTypeMainActivity.newInstance(AppHost.application(), new OrderSubmitModel())).setup().get();
    }

    /** From the city screen, with Bengaluru's first apartment chosen, through the service screen. */
    public static CreatePlanActivity openPlanScreen(AppHost host, boolean multipleCars) {
        CityHouseTypeMainActivity city = openCityScreen();
        awaitAnswers();
        city.findViewById(R.id.fragment_city_house_type_next_tv).performClick();
        CreateServiceActivity service = host.follow();
        if (multipleCars)
            service.findViewById(R.id.create_service_activity_multipleCar_rb).performClick();
        service.findViewById(R.id.create_service_activity_next_btn).performClick();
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
        plan.findViewById(R.id.fragment_create_plan_add_car_tv).performClick();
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

    public static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    public static void awaitSnackbar(Activity activity, String message) {
        Waits.until("the message \"" + message + "\"", () -> hasSnackbar(activity.getWindow().getDecorView(), message));
    }

    private static boolean hasSnackbar(View view, String message) {
        if (view.getId() == R.id.snackbar_text && message.contentEquals(((TextView) view).getText()))
            return true;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++)
            if (hasSnackbar(((ViewGroup) view).getChildAt(i), message))
                return true;
        return false;
    }

    /** Waits until one of the app's dialogs shows this message, and returns it. */
    public static Dialog awaitDialog(String message) {
        Dialog[] found = new Dialog[1];
        Waits.until("the dialog \"" + message + "\"", () -> {
            for (Dialog d : ShadowDialog.getShownDialogs()) {
                TextView m = d.isShowing() ? d.findViewById(R.id.alert_dialog_message) : null;
                if (m != null && message.contentEquals(m.getText()))
                    found[0] = d;
            }
            return found[0] != null;
        });
        return found[0];
    }
}
