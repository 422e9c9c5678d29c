package com.cyratia.app.carwash.address;

import static com.cyratia.app.carwash.address.Session.awaitSnackbar;
import static com.cyratia.app.carwash.address.Session.dialog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.cyratia.app.carwash.AppHost;
import com.cyratia.app.carwash.R;
import com.cyratia.app.carwash.Waits;
import com.cyratia.app.carwash.services.ServicesMethodsManager;
import com.cyratia.app.carwash.services.model.AddressModel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Job 13: the user's saved addresses in AddressListFragment (in AddressActivity). */
@RunWith(RobolectricTestRunner.class)
public class AddressListTest {
    private AppHost host;

    @Before
    public void startServer() {
        host = new AppHost();
    }

    @After
    public void stopServer() {
        host.stop();
    }

    /** Saves an address through the app's own add path (user_address). */
    private static void save(String address, String pincode) {
        AddressModel model = new AddressModel();
        model.setAddress(address);
        model.setPincode(pincode);
        Session s = new Session();
        new ServicesMethodsManager().addToAddress(AppHost.application(), model, s, "test");
        s.await();
    }

    /** AddressActivity showing the list, which loads the addresses from the server. */
    private static AddressActivity openList() {
        AddressActivity a = Robolectric.buildActivity(AddressActivity.class,
                AddressActivity.newInstance(AppHost.application(), null, true, "")).setup().get();
        AddressActivity.replaceFragment(AddressListFragment.newInstance(null, true), "AddressListFragment",
                a.getString(R.string.address), 0, 0);
        a.getSupportFragmentManager().executePendingTransactions();
        return a;
    }

    private static View row(ListView list, int position) {
        Waits.until("row " + position, () -> list.getChildAt(position - list.getFirstVisiblePosition()) != null);
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    @Test
    public void listsSelectsAndDeletesSavedAddresses() throws Exception {
        Session.logIn();
        save("12B,Main Rd,600001", "600001");
        save("4 Lake View", "560001");
        AddressActivity a = openList();
        ListView list = a.findViewById(R.id.address_list_fragment_listView);
        Waits.until("the saved addresses", () -> list.getCount() == 2);
        assertEquals("4 Lake View\n560001",
                ((TextView) row(list, 1).findViewById(R.id.address_list_row_item_address_tv)).getText().toString());

        a.findViewById(R.id.address_list_fragment_button).performClick();
        awaitSnackbar(a, a.getString(R.string.pleaseSelectAddress));
        row(list, 0).findViewById(R.id.address_list_row_item_radioButton).performClick();
        a.findViewById(R.id.address_list_fragment_button).performClick();
        dialog(a.getString(R.string.appAddressListDefaultText)).findViewById(R.id.alert_dialog_positive_button).performClick();

        row(list, 1).findViewById(R.id.address_list_row_item_remove_button).performClick();
        dialog(a.getString(R.string.appAddressListDeleteText)).findViewById(R.id.alert_dialog_positive_button).performClick();
        Waits.until("the new list", () -> list.getCount() == 1);
        assertEquals(1, host.server.getAddresses("1").size());
        assertEquals("12B,Main Rd,600001", host.server.getAddresses("1").get(0).getString("address"));
        assertEquals("12B,Main Rd,600001\n600001",
                ((TextView) row(list, 0).findViewById(R.id.address_list_row_item_address_tv)).getText().toString());
    }

    /** A failed load shows the error page; an empty list opens the add form; a refused delete keeps the row. */
    @Test
    public void showsErrorsAndTheAddFormForAnEmptyList() {
        AddressActivity a = openList();
        awaitSnackbar(a, "Please log in again.");
        assertTrue(AppHost.visibleTexts(a).contains(a.getString(R.string.noConnection)));

        Session.logIn();
        AddressActivity empty = openList();
        Waits.until("the add form", () -> empty.getSupportFragmentManager()
                .findFragmentById(R.id.address_container) instanceof AddressAddFragment);

        save("4 Lake View", "560001");
        AddressActivity b = openList();
        ListView list = b.findViewById(R.id.address_list_fragment_listView);
        View remove = row(list, 0).findViewById(R.id.address_list_row_item_remove_button);
        Session out = new Session();
        new ServicesMethodsManager().logout(AppHost.application(), out, "test");
        out.await();
        remove.performClick();
        dialog(b.getString(R.string.appAddressListDeleteText)).findViewById(R.id.alert_dialog_positive_button).performClick();
        assertEquals(View.GONE, remove.getVisibility());
        awaitSnackbar(b, "Please log in again.");
        assertEquals(View.VISIBLE, remove.getVisibility());
        assertEquals(1, list.getCount());
        assertEquals(1, host.server.getAddresses("1").size());
    }
}
