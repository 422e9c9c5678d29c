package com.cyratia.app.carwash.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.cyratia.app.carwash.services.model.AddressListModel;
import com.cyratia.app.carwash.services.model.NewsListModel;
import com.cyratia.app.carwash.services.model.OrderSubmitModel;
import com.cyratia.app.carwash.services.model.ProfileModel;
import com.cyratia.app.carwash.services.model.StatusModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The rules that ServicesMethodsManager.parseResponse rests on: it tries StatusModel first, so
 * a status answer must parse as nothing else, and other answers must not pass as a status.
 */
@RunWith(RobolectricTestRunner.class)
public class ModelRulesTest {
    private static final String STATUS = "{\"status\":false,\"message\":\"Wrong password\",\"extra\":\"\"}";
    private static final String PROFILE = "{\"id\":\"7\",\"fullname\":\"Asha\",\"paid\":\"0\",\"amount\":\"499\"}";
    private static final String NEWS = "{\"response\":[{\"title\":\"Open\",\"image\":\"a.png\",\"description\":\"<b>Hi</b>\"}]}";

    @Test
    public void eachAnswerParsesOnlyAsItsOwnModel() {
        StatusModel status = new StatusModel();
        assertTrue(status.toObject(STATUS));
        assertFalse(status.isStatus());
        assertEquals("Wrong password", status.getMessage());
        assertFalse(new ProfileModel().toObject(STATUS));
        assertFalse(new NewsListModel().toObject(STATUS));
        assertFalse(new AddressListModel().toObject(STATUS));

        ProfileModel profile = new ProfileModel();
        assertTrue(profile.toObject(PROFILE));
        assertEquals("0", profile.getPaid());
        assertFalse(new StatusModel().toObject(PROFILE));

        NewsListModel news = new NewsListModel();
        assertTrue(news.toObject(NEWS));
        assertEquals("Open", news.getNewsList().get(0).getTitle());
        assertFalse(new StatusModel().toObject(NEWS));
        assertFalse(new ProfileModel().toObject(NEWS));
    }

    @Test
    public void orderSurvivesItsJsonRoundTrip() {
        OrderSubmitModel order = new OrderSubmitModel();
        assertTrue(order.toObject("{\"city\":{\"id\":\"2\",\"name\":\"Pune\"},"
                + "\"service\":{\"id\":\"2\",\"name\":\"Multiple cars\"},"
                + "\"apartment\":{\"id\":\"5\",\"title\":\"Palm Court\",\"city_name\":\"Pune\"},"
                + "\"plan_list\":{\"response\":[{\"plan_type\":{\"id\":\"1\",\"name\":\"Weekly\"},"
                + "\"car_reg_number\":\"MH12AB1234\",\"flat_number\":\"4B\",\"parking_number\":\"P7\"}]}}"));

        OrderSubmitModel copy = new OrderSubmitModel();
        assertTrue(copy.toObject(order.toString()));

        assertEquals(order.toString(), copy.toString());
        assertEquals("Pune", copy.getCityModel().getName());
        assertEquals("Multiple cars", copy.getServiceModel().getName());
        assertEquals("MH12AB1234", copy.getCreatePlanList().getPlanList().get(0).getCarRegNumber());
    }
}
