package com.cyratia.app.carwash.services;

import static com.cyratia.app.carwash.Steps.call;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.cyratia.app.carwash.AppHost;
import com.cyratia.app.carwash.Steps;
import com.cyratia.app.carwash.services.model.AddressListModel;
import com.cyratia.app.carwash.services.model.AddressModel;
import com.cyratia.app.carwash.services.model.PlanListModel;
import com.cyratia.app.carwash.services.model.StatusModel;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Requests of ServicesMethodsManager that no screen sends yet: each reaches its service and its caller. */
@RunWith(RobolectricTestRunner.class)
public class ServicesMethodsManagerTest {
    @Rule
    public final AppHost host = new AppHost();

    @Test
    public void guestUserPlansListAndSelectedAddressAnswerTheirCaller() throws Exception {
        assertTrue(((StatusModel) call((m, cb) -> m.getGuestUserCreation(AppHost.application(), cb, "Guest"))).isStatus());

        String userId = Steps.logInReturningUser(host).getId();
        PlanListModel plans = (PlanListModel) call((m, cb) -> m.getMyPlansList(AppHost.application(), 0, 10, cb, "Plans"));
        assertEquals("KA01AB0001", plans.getPlanList().get(0).getCarNo());

        AddressModel address = new AddressModel();
        address.setAddress("4 Lake View");
        call((m, cb) -> m.sendSelectedAddress(AppHost.application(), address, cb, "Address"));
        assertEquals("4 Lake View", host.server.getAddresses(userId).get(0).getString("address"));
        // the session stays
        AddressListModel saved = (AddressListModel) call((m, cb) -> m.getAddress(AppHost.application(), cb, "Addresses"));
        assertEquals(1, saved.getAddressList().size());
    }
}
