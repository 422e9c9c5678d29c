package com.cyratia.app.carwash.services.model;

import android.util.Log;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * Car number check request. car_reg_number holds every car number of the order, joined with
 * commas, e.g. "AB12CD3456,XY98ZZ1234".
 */
public class CarRegisterModel implements Serializable {
    private final String TAG = "CarRegisterModel";

    private final String CAR_REG_NUMBER = "car_reg_number";

    private String carRegNumber = null;

    public void setCarRegNumber(String carRegNumber) {
        this.carRegNumber = carRegNumber;
    }

    /**
     * Every key is optional, and a missing key leaves that field unchanged. Malformed JSON returns
     * false.
     */
    public boolean toObject(String string)
    {
        try {
            JSONObject object = new JSONObject(string);

            if (object.has(CAR_REG_NUMBER))
                this.carRegNumber = object.getString(CAR_REG_NUMBER);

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
            object.put(CAR_REG_NUMBER, this.carRegNumber);

            string = object.toString();

        } catch (Exception e) {
            Log.d(TAG, " To String Exception : " + e);
        }
        return string;
    }
}
