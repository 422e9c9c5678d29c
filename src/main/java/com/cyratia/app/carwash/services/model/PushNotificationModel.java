package com.cyratia.app.carwash.services.model;

import android.util.Log;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * Push registration request: the device's push token, sent so the server can reach this user.
 */
public class PushNotificationModel implements Serializable {
    private final String TAG = "PushNotificationModel";

    private final String REGISTRATION_ID = "registration_id";

    private String registration_id = null;

    public void setRegistration_id(String registration_id) {
        this.registration_id = registration_id;
    }

    /**
     * Every key is optional, and a missing key leaves that field unchanged. Malformed JSON returns
     * false.
     */
    public boolean toObject(String string)
    {
        try {
            JSONObject object = new JSONObject(string);

            if (object.has(REGISTRATION_ID))
                this.registration_id = object.getString(REGISTRATION_ID);

            return true;

        } catch (Exception e) {
            Log.d(TAG, "Json Exception : " + e);
        }

        return false;
    }

    /**
     * A null field is left out of the output. Returns null if building the JSON fails.
     */
    @Override
    public String toString() {
        String string = null;
        try {
            JSONObject object = new JSONObject();
            object.put(REGISTRATION_ID, this.registration_id);

            string = object.toString();

        } catch (Exception e) {
            Log.d(TAG, " To String Exception : " + e);
        }
        return string;
    }
}
