package com.cyratia.app.carwash;

import android.app.Dialog;
import android.support.v4.widget.SwipeRefreshLayout;
import android.widget.TextView;

import com.cyratia.app.carwash.global.GlobalFunctions;
import com.cyratia.app.carwash.services.ServerResponseInterface;
import com.cyratia.app.carwash.services.ServicesMethodsManager;
import com.cyratia.app.carwash.services.model.LoginModel;
import com.cyratia.app.carwash.services.model.OrderSubmitModel;
import com.cyratia.app.carwash.services.model.ProfileModel;
import com.cyratia.app.carwash.services.model.StatusModel;

import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.security.Permission;

/**
 * Steps shared by the home, news, plans and payment tests: the demo user's session and an order
 * made through the app's ServicesMethodsManager, a pull, the app's dialogs, and a trap for
 * System.exit.
 */
public final class DemoSession {
    public static final String PHONE = "9876543210";

    /** Logs the demo user in as LoginActivity does: loginUser, then the profile is stored. */
    public static ProfileModel logIn() {
        LoginModel login = new LoginModel();
        login.setEmail(PHONE);
        login.setPassword(GlobalFunctions.md5("secret123"));
        ProfileModel profile = (ProfileModel) call((m, cb) -> m.loginUser(AppHost.application(), login, cb, "Login"));
        GlobalFunctions.setProfile(AppHost.application(), profile);
        return profile;
    }

    /** A user marked paid by the test, who has ordered a plan for car KA01AB0001, logged in. */
    public static ProfileModel logInReturningUser(AppHost host) {
        host.server.findUser(PHONE).paid = "1";
        logIn();
        order("KA01AB0001");
        return logIn();
    }

    /** Orders a weekly hatchback plan for the car through submit_order, as CreatePlanFragment does. */
    public static void order(String car) {
        OrderSubmitModel order = new OrderSubmitModel();
        order.toObject("{\"plan_list\":{\"response\":[{\"car_reg_number\":\"" + car
                + "\",\"plan_type\":{\"id\":\"1\"},\"car_type\":{\"id\":\"1\"}}]}}");
        if (!((StatusModel) call((m, cb) -> m.submitOrder(AppHost.application(), order, cb, "Order"))).isStatus())
            throw new AssertionError("the order was refused");
    }

    /** What a pull does: the spinner shows and the layout calls the refresh listener it holds. */
    public static void pull(SwipeRefreshLayout layout) throws Exception {
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        layout.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(layout)).onRefresh();
    }

    /** The message of the app's dialog shown last, or null when it is closed. */
    public static String dialogMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing()
                ? ((TextView) dialog.findViewById(R.id.alert_dialog_message)).getText().toString() : null;
    }

    public static void clickDialog(boolean positive) {
        ShadowDialog.getLatestDialog().findViewById(positive
                ? R.id.alert_dialog_positive_button : R.id.alert_dialog_negative_button).performClick();
    }

    /** Runs the action; true when it called System.exit, which is trapped so that the test goes on. */
    public static boolean exits(Runnable action) {
        SecurityManager old = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkExit(int status) {
                throw new ExitTrapped();
            }

            @Override
            public void checkPermission(Permission perm) {}

            @Override
            public void checkPermission(Permission perm, Object context) {}
        });
        try {
            action.run();
            return false;
        } catch (RuntimeException e) {
            for (Throwable t = e; t != null; t = t.getCause())
                if (t instanceof ExitTrapped)
                    return true;
            throw e;
        } finally {
            System.setSecurityManager(old);
        }
    }

    private static final class ExitTrapped extends SecurityException {}

    private interface Request {
        void send(ServicesMethodsManager manager, ServerResponseInterface callBack);
    }

    /** Sends the request and waits for the answer; a failure or an error fails the test. */
    private static Object call(Request request) {
        final Object[] answer = new Object[1];
        request.send(new ServicesMethodsManager(), new ServerResponseInterface() {
            @Override
            public void OnSuccessFromServer(Object response) {
                answer[0] = response;
            }

            @Override
            public void OnFailureFromServer(String message) {
                answer[0] = new AssertionError(message);
            }

            @Override
            public void OnError(String error) {
                answer[0] = new AssertionError(error);
            }
        });
        Waits.until("the server's answer", () -> answer[0] != null);
        if (answer[0] instanceof AssertionError)
            throw (AssertionError) answer[0];
        return answer[0];
    }
}
