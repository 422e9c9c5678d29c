/*
 * Drives PaymentDetailsActivity against the test server that the AppHost rule holds, once for the
 * registration fee and once for a plan's payment. Each gateway case waits until the screen has
 * started WebViewActivity for a result with request code 225. It then checks the order id, amount
 * and merchant_param1 extras and builds WebViewActivity from that same intent. That activity's
 * result code and result intent are fed back to the payment screen, which answers with a cancelled
 * dialog. The helpers only peek at the last started activity, so a test that needs the gateway
 * gone must take it off the list itself.
 */
package com.cyratia.app.carwash.payment;

import static com.cyratia.app.carwash.Steps.click;
import static com.cyratia.app.carwash.Steps.message;
import static com.cyratia.app.carwash.Steps.press;
import static com.cyratia.app.carwash.Steps.waitForDialog;
import static com.cyratia.app.carwash.Steps.waitForSnackbar;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowDialog.getLatestDialog;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import com.avenues.lib.activity.WebViewActivity;
import com.cyratia.app.carwash.AppHost;
import com.cyratia.app.carwash.R;
import com.cyratia.app.carwash.Steps;
import com.cyratia.app.carwash.Waits;
import com.cyratia.app.carwash.global.GlobalFunctions;
import com.cyratia.app.carwash.my_plan_list.MyPlansTest;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import stubserver.Plan;

/** PaymentDetailsActivity for the registration fee and for a plan, and the gateway stand-in. */
@RunWith(RobolectricTestRunner.class)
public class PaymentTest {
    @Rule
    public final AppHost host = new AppHost();

    /**
     * Home's dialog on launch leads to the fee payment, and the logged-in user's id is expected
     * back as merchant_param1.
     */
    @Test
    public void registrationFeeFromHomeGoesToTheGatewayWhichLeavesTheUserUnpaid() {
        String userId = Steps.logIn().getId();
        host.launch();
        press(getLatestDialog(), R.id.alert_dialog_positive_button);
        PaymentDetailsActivity payment = host.follow();

        Intent gateway = gatewayOpenedBy(payment);
        // matches needs the whole id to fit, so it must be "CW" and exactly 13 digits with nothing
        // after them.
        assertTrue(gateway.getStringExtra("order_id").matches("CW\\d{13}"));
        assertEquals("499", gateway.getStringExtra("amount"));
        assertEquals(userId, gateway.getStringExtra("merchant_param1"));
        answerFromGateway(payment, gateway);
        // The answer was a cancellation, so paid stays "0" both in the server's record and in the
        // profile the app keeps.
        assertEquals("0", host.server.findUser(Steps.PHONE).paid);
        assertEquals("0", GlobalFunctions.getProfile(payment).getPaid());
    }

    @Test
    public void aScreenRecreatedWhileTheGatewayIsOpenConfirmsThePayment() {
        Steps.logIn();
        ActivityController<PaymentDetailsActivity> screen = Robolectric.buildActivity(PaymentDetailsActivity.class,
                PaymentDetailsActivity.newInstance(AppHost.application(), null, true)).setup();
        // Waits for the gateway and then takes it off the started list, so that after recreate a
        // fresh peek sees only what the new screen starts.
        gatewayOpenedBy(screen.get());
        shadowOf(screen.get()).getNextStartedActivityForResult();

        // Destroys and rebuilds the activity, so the gateway's result has to be handled by an
        // instance that never started the gateway.
        screen.recreate();
        PaymentDetailsActivity payment = screen.get();
        // The server has to say paid before the result arrives, because the confirmation comes
        // from what the screen reads back from the server.
        host.server.findUser(Steps.PHONE).paid = "1";   // the fee paid at the gateway
        shadowOf(payment).callOnActivityResult(225, Activity.RESULT_OK, new Intent());
        waitForDialog(payment.getString(R.string.tansaction_successful_message));
        // The rebuilt screen must not open the gateway again; null here means nothing pointing at
        // WebViewActivity was started after the recreate.
        assertNull("a second payment was started", gateway(payment));
    }

    @Test
    public void aPlansPaymentGoesToTheGatewayWhichLeavesThePlanUnpaid() {
        // The first plan the server holds for the returning user; its orderDetailId is expected
        // back as merchant_param1.
        Plan plan = host.server.getPlans(Steps.logInReturningUser(host).getId()).get(0);
        PaymentDetailsActivity payment = payFirstPlan(() -> {});

        Intent gateway = gatewayOpenedBy(payment);
        assertTrue(gateway.getStringExtra("order_id").matches("CW\\d{13}"));
        assertEquals("299", gateway.getStringExtra("amount"));
        assertEquals(plan.orderDetailId, gateway.getStringExtra("merchant_param1"));
        answerFromGateway(payment, gateway);
        assertEquals("1", plan.status);
    }

    @Test
    public void aPlanPaidMeanwhileIsRefusedWithTheServersMessage() {
        Plan plan = host.server.getPlans(Steps.logInReturningUser(host).getId()).get(0);
        // Marks the plan paid after the list shows it but before the tap, so only the server's
        // check at pay time can catch it.
        PaymentDetailsActivity payment = payFirstPlan(() -> plan.status = "2");

        waitForSnackbar(payment, "This plan is already paid.");
        // With the plan refused, the screen must not have opened the gateway.
        assertNull(gateway(payment));
    }

    /** Opens My plans, lets the server change meanwhile, and taps the first plan's pay button. */
    private PaymentDetailsActivity payFirstPlan(Runnable meanwhile) {
        RecyclerView list = MyPlansTest.open().findViewById(R.id.my_plans_list_fragment_list_rv);
        // The row has to appear first, so that the list was built from the server's state before
        // meanwhile changes it.
        Waits.until("the plan", () -> MyPlansTest.row(list, 0) != null);
        meanwhile.run();
        click(MyPlansTest.row(list, 0), R.id.pay_btn);
        return host.follow();
    }

    /** The gateway's intent, once the transaction number has come from the server. */
    private static Intent gatewayOpenedBy(PaymentDetailsActivity payment) {
        Waits.until("the payment gateway", () -> gateway(payment) != null);
        // Asserting the request code here means every caller gets a gateway opened under 225, the
        // code its result is later routed by.
        assertEquals(225, gateway(payment).requestCode);
        return gateway(payment).intent;
    }

    /** The activity started last, if it is the payment gateway. */
    private static ShadowActivity.IntentForResult gateway(PaymentDetailsActivity payment) {
        ShadowActivity.IntentForResult started = shadowOf(payment).peekNextStartedActivityForResult();
        // Only an intent with an explicit WebViewActivity component counts, and peeking leaves it
        // in place, so repeated calls keep returning the same entry.
        return started != null && started.intent.getComponent() != null
                && WebViewActivity.class.getName().equals(started.intent.getComponent().getClassName()) ? started : null;
    }

    /** Runs the gateway stand-in and hands its answer back; the app says cancelled, OK closes it. */
    private static void answerFromGateway(PaymentDetailsActivity payment, Intent gateway) {
        Activity page = Robolectric.buildActivity(WebViewActivity.class, gateway).setup().get();
        // WebViewActivity finishes during setup, so its result code and intent are already set
        // when they are read below.
        assertTrue(page.isFinishing());
        // receiveResult matches the intent to the request it was started with, so the screen's
        // onActivityResult sees code 225.
        shadowOf(payment).receiveResult(gateway, shadowOf(page).getResultCode(), shadowOf(page).getResultIntent());
        assertEquals("Your payment was cancelled.", message(getLatestDialog()));
        press(getLatestDialog(), R.id.alert_dialog_positive_button);
        // Pressing OK on the cancelled dialog closes the payment screen.
        assertTrue(payment.isFinishing());
    }
}
