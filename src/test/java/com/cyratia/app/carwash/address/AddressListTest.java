/*
 * Tests the saved-address screen against the stub server, which the AppHost rule runs for each
 * test. Addresses are stored through the app's own service call before the screen opens, and the
 * server's stored list is read back to confirm deletes. Screens are built directly with
 * Robolectric instead of being followed from the app, and the list fragment is put in place by
 * hand. Rows, dialogs and snackbars appear only as the main looper runs, so every check goes
 * through Waits or the Steps helpers that wait.
 */
package com.cyratia.app.carwash.address;

import static com.cyratia.app.carwash.Steps.call;
import static com.cyratia.app.carwash.Steps.click;
import static com.cyratia.app.carwash.Steps.message;
import static com.cyratia.app.carwash.Steps.press;
import static com.cyratia.app.carwash.Steps.text;
import static com.cyratia.app.carwash.Steps.waitForDialog;
import static com.cyratia.app.carwash.Steps.waitForSnackbar;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.ListView;

import com.cyratia.app.carwash.AppHost;
import com.cyratia.app.carwash.R;
import com.cyratia.app.carwash.Steps;
import com.cyratia.app.carwash.Waits;
import com.cyratia.app.carwash.services.model.AddressModel;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The user's saved addresses in AddressListFragment (in AddressActivity). */
@RunWith(RobolectricTestRunner.class)
public class AddressListTest {
    @Rule
    public final AppHost host = new AppHost();

    /** Saves an address through the app's own add path (user_address). */
    private static void save(String address, String pincode) {
        AddressModel model = new AddressModel();
        model.setAddress(address);
        model.setPincode(pincode);
        // Steps.call waits for the answer, so the address is on the server before the next step.
        call((m, cb) -> m.addToAddress(AppHost.application(), model, cb, "test"));
    }

    /** AddressActivity showing the list, which loads the addresses from the server. */
    private static AddressActivity openList() {
        return listScreen().get();
    }

    /** The same, with the controller that can close it. */
    private static ActivityController<AddressActivity> listScreen() {
        ActivityController<AddressActivity> screen = Robolectric.buildActivity(AddressActivity.class,
                AddressActivity.newInstance(AppHost.application(), null, true, "")).setup();
        AddressActivity a = screen.get();
        // The fragment is placed through AddressActivity's static method after setup.
        // executePendingTransactions commits it at once, so callers can look up its ListView right
        // away.
        AddressActivity.replaceFragment(AddressListFragment.newInstance(null, true), "AddressListFragment",
                a.getString(R.string.address), 0, 0);
        a.getSupportFragmentManager().executePendingTransactions();
        return screen;
    }

    private static View row(ListView list, int position) {
        // A ListView has children only for visible rows, indexed from the first visible one: with
        // first visible 0, row 1 is child 1. The wait also covers the adapter filling after the
        // server answers.
        Waits.until("row " + position, () -> list.getChildAt(position - list.getFirstVisiblePosition()) != null);
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    /** The app's dialog asking exactly this. */
    private static Dialog asking(String question) {
        Dialog dialog = waitForDialog(question);
        // waitForDialog matches any message that contains the text, so this checks that the
        // message is exactly the question.
        assertEquals(question, message(dialog));
        return dialog;
    }

    @Test
    public void listsSelectsAndDeletesSavedAddresses() throws Exception {
        Steps.logIn();
        save("12B,Main Rd,600001", "600001");
        save("4 Lake View", "560001");
        AddressActivity a = openList();
        ListView list = a.findViewById(R.id.address_list_fragment_listView);
        // The count is polled because the list loads from the server after the screen opens.
        Waits.until("the saved addresses", () -> list.getCount() == 2);
        // A row shows the address and its pincode on two lines.
        assertEquals("4 Lake View\n560001", text(row(list, 1), R.id.address_list_row_item_address_tv));

        click(row(list, 1), R.id.address_list_row_item_radioButton);
        click(a, R.id.address_list_fragment_button);
        // Proceed with a row selected asks the default-address question; press waits for the
        // dialog to close.
        press(asking(a.getString(R.string.appAddressListDefaultText)), R.id.alert_dialog_positive_button);

        // deleting a row clears the selection, so Proceed asks for one again
        click(row(list, 0), R.id.address_list_row_item_remove_button);
        press(asking(a.getString(R.string.appAddressListDeleteText)), R.id.alert_dialog_positive_button);
        Waits.until("the new list", () -> list.getCount() == 1);
        // The server's own list for user "1" confirms that the delete reached it and removed the
        // other address.
        assertEquals(1, host.server.getAddresses("1").size());
        assertEquals("4 Lake View", host.server.getAddresses("1").get(0).getString("address"));
        assertEquals("4 Lake View\n560001", text(row(list, 0), R.id.address_list_row_item_address_tv));
        click(a, R.id.address_list_fragment_button);
        waitForSnackbar(a, a.getString(R.string.pleaseSelectAddress));
    }

    /** Back pops a fragment added on top; a closed screen leaves nothing of itself in static fields. */
    @Test
    public void backReturnsToTheListAndAClosedScreenIsLetGo() throws Exception {
        Steps.logIn();
        save("4 Lake View", "560001");
        // The controller is kept so the screen can be destroyed at the end.
        ActivityController<AddressActivity> screen = listScreen();
        AddressActivity a = screen.get();
        ListView list = a.findViewById(R.id.address_list_fragment_listView);
        // Waiting for the first row makes sure the list has loaded before a fragment goes on top
        // of it.
        row(list, 0);

        AddressActivity.addFragment(AddressAddFragment.newInstance(null, true, ""), "AddressAddFragment", "", 0, 0);
        a.getSupportFragmentManager().executePendingTransactions();
        a.onBackPressed();
        a.getSupportFragmentManager().executePendingTransactions();
        // isFinishing stays false, so back was handled by the fragment manager and did not end the
        // activity.
        assertFalse(a.isFinishing());
        assertTrue(a.getSupportFragmentManager().findFragmentById(R.id.address_container) instanceof AddressListFragment);

        // The screen is destroyed first. assertLetGo then follows each static field's view, window
        // or context through its base contexts and fails if it reaches this activity.
        screen.pause().stop().destroy();
        for (Class<?> owner : new Class<?>[]{AddressActivity.class, AddressListFragment.class, AddressListAdapter.class})
            Steps.assertLetGo(owner, a);
    }

    /** A failed load shows the error page; an empty list opens the add form; a refused delete keeps the row. */
    @Test
    public void showsErrorsAndTheAddFormForAnEmptyList() {
        AddressActivity a = openList();
        // With nobody logged in, the server refuses the load. The snackbar and the no-connection
        // page are what a user sees.
        waitForSnackbar(a, "Please log in again.");
        assertTrue(AppHost.visibleTexts(a).contains(a.getString(R.string.noConnection)));

        Steps.logIn();
        AddressActivity empty = openList();
        // Logged in but with no addresses, the list hands over to the add form, so the wait checks
        // which fragment is in the container.
        Waits.until("the add form", () -> empty.getSupportFragmentManager()
                .findFragmentById(R.id.address_container) instanceof AddressAddFragment);

        save("4 Lake View", "560001");
        AddressActivity b = openList();
        ListView list = b.findViewById(R.id.address_list_fragment_listView);
        View remove = row(list, 0).findViewById(R.id.address_list_row_item_remove_button);
        // Logging out on the server after the row is shown makes the delete request come back
        // refused.
        call((m, cb) -> m.logout(AppHost.application(), cb, "test"));
        remove.performClick();
        // click is used instead of press because it does not wait for the dialog to close, so the
        // button's hidden state can be caught right away.
        click(asking(b.getString(R.string.appAddressListDeleteText)), R.id.alert_dialog_positive_button);
        assertEquals(View.GONE, remove.getVisibility());
        waitForSnackbar(b, "Please log in again.");
        // The remove button is hidden while the delete is under way and shown again once the
        // refusal is handled.
        assertEquals(View.VISIBLE, remove.getVisibility());
        assertEquals(1, list.getCount());
        // Neither the list nor the server lost the address.
        assertEquals(1, host.server.getAddresses("1").size());
    }
}
