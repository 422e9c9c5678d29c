/*
 * Robolectric tests of the my-plans list, fed by the stub server held in the AppHost rule and read
 * through the row and assertRow helpers. The first test waits for a returning user's plan, changes
 * that plan on the server and orders a second car, then pulls to refresh. It checks both rows and
 * taps pay on the new one. The second test expects the empty page for the account made by
 * Steps.logIn.
 */
package com.cyratia.app.carwash.my_plan_list;

import static com.cyratia.app.carwash.Steps.click;
import static com.cyratia.app.carwash.Steps.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.cyratia.app.carwash.AppHost;
import com.cyratia.app.carwash.R;
import com.cyratia.app.carwash.Steps;
import com.cyratia.app.carwash.Waits;
import com.cyratia.app.carwash.payment.PaymentDetailsActivity;
import com.cyratia.app.carwash.services.model.PlanModel;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubserver.Plan;

/** My plans (MyPlansMainActivity, MyPlansListFragment). */
@RunWith(RobolectricTestRunner.class)
public class MyPlansTest {
    @Rule
    public final AppHost host = new AppHost();

    @Test
    public void showsTheOrderedPlansAPullReloadsAndPayOpensPaymentForThatPlan() throws Exception {
        String userId = Steps.logInReturningUser(host).getId();
        // Row 0 is polled until it exists, because the list only fills after the server answers.
        RecyclerView list = open().findViewById(R.id.my_plans_list_fragment_list_rv);
        Waits.until("the plan", () -> row(list, 0) != null);
        assertRow(row(list, 0), "KA01AB0001", "1");

        // the plan has started (the server's side would set it) and a second car is ordered
        Plan running = host.server.getPlans(userId).get(0);
        // With status 2 and a from date, the first row must hide its pay button after the reload
        // and show its dates, with this from date in its field.
        running.fromDate = "2026-08-01";
        running.status = "2";
        Steps.order("KA01AB0002");
        SwipeRefreshLayout swipe = list.getRootView().findViewById(R.id.swipe_container);
        Steps.pull(swipe);
        Waits.until("both plans", () -> row(list, 1) != null);
        // The pull must end with the refresh spinner stopped, not just with the new row bound.
        assertFalse(swipe.isRefreshing());
        assertRow(row(list, 0), "KA01AB0001", "2");
        assertEquals("2026-08-01", text(row(list, 0), R.id.row_list_detail_fromDate_tv));
        assertRow(row(list, 1), "KA01AB0002", "1");

        click(row(list, 1), R.id.pay_btn);
        Intent payment = shadowOf(AppHost.application()).getNextStartedActivity();
        assertEquals(PaymentDetailsActivity.class.getName(), payment.getComponent().getClassName());
        // The PlanModel handed to payment must be the tapped row's plan, which is the server's
        // second plan, matched by order detail id.
        assertEquals(host.server.getPlans(userId).get(1).orderDetailId, ((PlanModel) payment
                .getSerializableExtra(PaymentDetailsActivity.BUNDLE_PAYMENT_PLAN_MODEL)).getOrderDetailId());
    }

    @Test
    public void noPlansShowsTheEmptyPage() {
        Steps.logIn();
        MyPlansMainActivity plans = open();

        Waits.until("the empty page", () -> AppHost.visibleTexts(plans).contains("No plans"));
    }

    public static MyPlansMainActivity open() {
        return Robolectric.buildActivity(MyPlansMainActivity.class, MyPlansMainActivity.newInstance(AppHost.application())).setup().get();
    }

    /** The row shown for the adapter position, or null while there is none. */
    public static View row(RecyclerView list, int position) {
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        // findViewHolderForAdapterPosition gives null until that position is laid out, and that
        // null is what the Waits.until calls poll on.
        return holder != null ? holder.itemView : null;
    }

    /** Status "1" shows the pay button and no dates, "2" the dates and no pay button. */
    private static void assertRow(View row, String carNo, String status) {
        assertEquals(carNo, text(row, R.id.row_list_detail_carNo_tv));
        // Any status other than "1" is treated like "2": pay is GONE and both date blocks are
        // VISIBLE.
        int pay = status.equals("1") ? View.VISIBLE : View.GONE, dates = status.equals("1") ? View.GONE : View.VISIBLE;
        assertEquals(pay, row.findViewById(R.id.pay_btn).getVisibility());
        assertEquals(dates, row.findViewById(R.id.row_list_detail_fromDate_ll).getVisibility());
        assertEquals(dates, row.findViewById(R.id.row_list_detail_toDate_ll).getVisibility());
    }
}
