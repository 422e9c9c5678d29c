package com.cyratia.app.carwash;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.cyratia.app.carwash.global.GlobalFunctions;
import com.cyratia.app.carwash.services.ServerResponseInterface;
import com.cyratia.app.carwash.services.ServicesMethodsManager;
import com.cyratia.app.carwash.services.model.LoginModel;
import com.cyratia.app.carwash.services.model.OrderSubmitModel;
import com.cyratia.app.carwash.services.model.ProfileModel;
import com.cyratia.app.carwash.services.model.StatusModel;
import com.cyratia.app.carwash.view.AlertDialog;

import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.security.Permission;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * What a user does in the app and what they see, shared by the tests: the demo user's session,
 * fields, clicks, the app's dialogs and snackbars, the server's answers and the System.exit trap.
 */
public final class Steps {
    public static final String PHONE = "9876543210";
    public static final String PASSWORD = "secret123";

    private Steps() {}

    /** The view of an activity, a dialog or a view. */
    public static View find(Object screen, int id) {
        return root(screen).findViewById(id);
    }

    private static View root(Object screen) {
        return screen instanceof Activity ? ((Activity) screen).getWindow().getDecorView()
                : screen instanceof Dialog ? ((Dialog) screen).getWindow().getDecorView() : (View) screen;
    }

    public static void type(Object screen, int id, String text) {
        ((EditText) find(screen, id)).setText(text);
    }

    public static void click(Object screen, int id) {
        find(screen, id).performClick();
    }

    public static String text(Object screen, int id) {
        return ((TextView) find(screen, id)).getText().toString();
    }

    /** The field's error, or null. */
    public static String error(Object screen, int id) {
        CharSequence error = ((EditText) find(screen, id)).getError();
        return error == null ? null : error.toString();
    }

    /** Clicks and waits until the app starts another screen. */
    public static void clickToOpen(Activity activity, int id) {
        click(activity, id);
        Waits.until("a new screen", () -> shadowOf(AppHost.application()).peekNextStartedActivity() != null);
    }

    /** The class the app started last, or the action of an intent that names none. */
    public static String started() {
        Intent intent = shadowOf(AppHost.application()).peekNextStartedActivity();
        return intent == null ? null : intent.getComponent() != null ? intent.getComponent().getClassName() : intent.getAction();
    }

    /**
     * Launches the app, logs in on the login screen and returns the Home screen it opens, once
     * Home's own requests (push token, profile refresh) are answered and handled.
     */
    public static MainActivity logIn(AppHost host, String login, String password) {
        countRequests();
        Activity screen = host.launch();
        type(screen, R.id.login_activity_email_etv, login);
        type(screen, R.id.login_activity_password_etv, password);
        clickToOpen(screen, R.id.login_activity_login_button);
        MainActivity home = host.follow();
        awaitAnswers();
        return home;
    }

    /** Logs the demo user in as LoginActivity does: loginUser, then the profile is stored. */
    public static ProfileModel logIn() {
        LoginModel login = new LoginModel();
        login.setEmail(PHONE);
        login.setPassword(GlobalFunctions.md5(PASSWORD));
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

    public interface Request {
        void send(ServicesMethodsManager manager, ServerResponseInterface callBack);
    }

    /** Sends the request and waits for the answer; a failure or an error fails the test. */
    public static Object call(Request request) {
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

    /** Requests the app has queued and not yet finished handling, on the queue counted. */
    private static final AtomicInteger unanswered = new AtomicInteger();
    private static RequestQueue counted;

    /** From now on (once per app's queue), counts the app's requests that have not been handled. */
    public static void countRequests() {
        RequestQueue queue = AppController.getInstance().getRequestQueue();
        if (queue == counted)
            return;
        counted = queue;
        unanswered.set(0);
        queue.addRequestEventListener((request, event) -> {
            if (event == RequestQueue.RequestEvent.REQUEST_QUEUED) unanswered.incrementAndGet();
            if (event == RequestQueue.RequestEvent.REQUEST_FINISHED) unanswered.decrementAndGet();
        });
    }

    /** Waits until the app has had (and handled) every answer it asked the server for. */
    public static void awaitAnswers() {
        Waits.until("the server's answers", () -> unanswered.get() == 0);
    }

    /** Holds every request the app sends from now on until release() runs; then awaitAnswers. */
    public static Runnable holdRequests() {
        CountDownLatch held = new CountDownLatch(1);
        RequestQueue queue = AppController.getInstance().getRequestQueue();
        RequestQueue.RequestEventListener hold = (request, event) -> {
            if (event == RequestQueue.RequestEvent.REQUEST_NETWORK_DISPATCH_STARTED)
                try { held.await(); } catch (InterruptedException e) { Thread.currentThread().interrupt(); }
        };
        queue.addRequestEventListener(hold);
        return () -> {
            held.countDown();
            queue.removeRequestEventListener(hold);
        };
    }

    /** Waits until one of the app's dialogs shows a message containing this text; returns it. */
    public static AlertDialog waitForDialog(String text) {
        AlertDialog[] found = new AlertDialog[1];
        Waits.until("a dialog saying \"" + text + "\"", () -> {
            for (Dialog dialog : ShadowDialog.getShownDialogs())
                if (dialog instanceof AlertDialog && message(dialog) != null && message(dialog).contains(text))
                    found[0] = (AlertDialog) dialog;
            return found[0] != null;
        });
        return found[0];
    }

    /** The message of the app's dialog, or null when it is closed or has none. */
    public static String message(Dialog dialog) {
        TextView message = dialog != null && dialog.isShowing() ? dialog.findViewById(R.id.alert_dialog_message) : null;
        return message == null ? null : message.getText().toString();
    }

    /** Presses the dialog's button (e.g. R.id.alert_dialog_positive_button) and waits for it to close. */
    public static void press(Dialog dialog, int buttonId) {
        click(dialog, buttonId);
        Waits.until("the dialog to close", () -> !dialog.isShowing());
    }

    /** The texts of the snackbars on the activity's or dialog's window. */
    public static List<String> snackbars(Object screen) {
        List<String> texts = new ArrayList<>();
        collect(root(screen), texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (view.getId() == R.id.snackbar_text)
            texts.add(((TextView) view).getText().toString());
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++)
            collect(((ViewGroup) view).getChildAt(i), texts);
    }

    /** Waits until a snackbar with this text shows on the activity or dialog. */
    public static void waitForSnackbar(Object screen, String text) {
        Waits.until("the snackbar \"" + text + "\"", () -> snackbars(screen).contains(text));
    }

    /** What a pull does: the spinner shows and the layout calls the refresh listener it holds. */
    public static void pull(SwipeRefreshLayout layout) throws Exception {
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        layout.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(layout)).onRefresh();
    }

    /** Fails when a static field of the class still holds the closed screen, one of its views or its window. */
    public static void assertLetGo(Class<?> owner, Activity screen) throws IllegalAccessException {
        for (Field field : owner.getDeclaredFields()) {
            if (!Modifier.isStatic(field.getModifiers()) || field.getType().isPrimitive())
                continue;
            field.setAccessible(true);
            Object value = field.get(null);
            Context context = value instanceof View ? ((View) value).getContext()
                    : value instanceof Window ? ((Window) value).getContext() : value instanceof Context ? (Context) value : null;
            while (context instanceof ContextWrapper && context != screen)
                context = ((ContextWrapper) context).getBaseContext();
            if (context == screen)
                throw new AssertionError(owner.getSimpleName() + "." + field.getName() + " still holds the closed screen");
        }
    }

    /** Thrown instead of ending the JVM when the app restarts itself with System.exit. */
    private static final class Exit extends SecurityException {}

    /** Runs the step; true when it called System.exit, which is trapped so that the test goes on. */
    @SuppressWarnings("removal")
    public static boolean exits(Runnable step) {
        SecurityManager old = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager() {
            @Override public void checkExit(int status) { throw new Exit(); }
            @Override public void checkPermission(Permission perm) {}
            @Override public void checkPermission(Permission perm, Object context) {}
        });
        try {
            step.run();
            return false;
        } catch (RuntimeException e) {
            for (Throwable t = e; t != null; t = t.getCause())
                if (t instanceof Exit) return true;
            throw e;
        } finally {
            System.setSecurityManager(old);
        }
    }
}
