package com.cyratia.app.carwash.services.model;

import android.util.Log;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * The choices offered when a car is added: plan types, car types and car colours. Each is a
 * KeyValueListModel in its own form, e.g. {"plan_type":{"response":[{"id":..,"name":..}]},..}.
 */
public class AddCarOptionsListModel implements Serializable {
    private final String TAG = "AddCarOptionsListModel";

    private final String PLAN_TYPE = "plan_type";
    private final String CAR_TYPE = "car_type";
    private final String CAR_COLOUR = "car_colour";

    private KeyValueListModel planTypeList = new KeyValueListModel();
    private KeyValueListModel carTypeList = new KeyValueListModel();
    private KeyValueListModel carColourList = new KeyValueListModel();

    public KeyValueListModel getPlanTypeList() {
        return planTypeList;
    }

    public KeyValueListModel getCarTypeList() {
        return carTypeList;
    }

    public KeyValueListModel getCarColourList() {
        return carColourList;
    }

    /**
     * All three lists are required, each an object holding its "response" array, so a status
     * answer returns false. The lists are replaced only when all three are read; otherwise the
     * call returns false and keeps the old ones.
     */
    public boolean toObject(String string)
    {
        try {
            JSONObject object = new JSONObject(string);

            KeyValueListModel planTypes = new KeyValueListModel();
            KeyValueListModel carTypes = new KeyValueListModel();
            KeyValueListModel carColours = new KeyValueListModel();

            if (planTypes.toObject(object.getJSONObject(PLAN_TYPE).toString())
                    && carTypes.toObject(object.getJSONObject(CAR_TYPE).toString())
                    && carColours.toObject(object.getJSONObject(CAR_COLOUR).toString())) {
                this.planTypeList = planTypes;
                this.carTypeList = carTypes;
                this.carColourList = carColours;

                return true;
            }

        } catch (Exception e) {
            Log.d(TAG, "Json Exception : " + e);
        }

        return false;
    }

    /**
     * Empty lists give {"plan_type":{"response":[]},..}. Returns null if building the JSON fails.
     */
    @Override
    public String toString() {
        String string = null;
        try {
            JSONObject object = new JSONObject();
            object.put(PLAN_TYPE, new JSONObject(this.planTypeList.toString()));
            object.put(CAR_TYPE, new JSONObject(this.carTypeList.toString()));
            object.put(CAR_COLOUR, new JSONObject(this.carColourList.toString()));

            string = object.toString();

        } catch (Exception e) {
            Log.d(TAG, " To String Exception : " + e);
        }
        return string;
    }
}
