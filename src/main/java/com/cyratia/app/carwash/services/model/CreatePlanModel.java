package com.cyratia.app.carwash.services.model;

import android.util.Log;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * One car of an order: the chosen plan type, car type and car colour (each a KeyValueModel, sent
 * as a nested object), the car's registration number, the flat and parking numbers and the time
 * slot.
 */
public class CreatePlanModel implements Serializable {
    private final String TAG = "CreatePlanModel";

    private final String PLAN_TYPE = "plan_type";
    private final String CAR_TYPE = "car_type";
    private final String CAR_COLOR = "car_color";
    private final String CAR_REG_NUMBER = "car_reg_number";
    private final String FLAT_NUMBER = "flat_number";
    private final String PARKING_NUMBER = "parking_number";
    private final String SLOT = "slot";

    private KeyValueModel planType = null;
    private KeyValueModel carType = null;
    private KeyValueModel carColor = null;
    private String carRegNumber = null;
    private String flatNumber = null;
    private String parkingNumber = null;
    private String slot = null;

    public void setPlanType(KeyValueModel planType) {
        this.planType = planType;
    }

    public void setCarType(KeyValueModel carType) {
        this.carType = carType;
    }

    public void setCarColor(KeyValueModel carColor) {
        this.carColor = carColor;
    }

    public String getCarRegNumber() {
        return carRegNumber;
    }

    public void setCarRegNumber(String carRegNumber) {
        this.carRegNumber = carRegNumber;
    }

    public void setFlatNumber(String flatNumber) {
        this.flatNumber = flatNumber;
    }

    public void setParkingNumber(String parkingNumber) {
        this.parkingNumber = parkingNumber;
    }

    public void setSlot(String slot) {
        this.slot = slot;
    }

    /**
     * Every key is optional, and a missing key leaves that field unchanged. plan_type, car_type and
     * car_color must be objects when present; anything else returns false, and fields read before
     * it stay set.
     */
    public boolean toObject(String string)
    {
        try {
            JSONObject object = new JSONObject(string);

            if (object.has(PLAN_TYPE)) {
                KeyValueModel keyValueModel = new KeyValueModel();
                keyValueModel.toObject(object.getJSONObject(PLAN_TYPE).toString());
                this.planType = keyValueModel;
            }

            if (object.has(CAR_TYPE)) {
                KeyValueModel keyValueModel = new KeyValueModel();
                keyValueModel.toObject(object.getJSONObject(CAR_TYPE).toString());
                this.carType = keyValueModel;
            }

            if (object.has(CAR_COLOR)) {
                KeyValueModel keyValueModel = new KeyValueModel();
                keyValueModel.toObject(object.getJSONObject(CAR_COLOR).toString());
                this.carColor = keyValueModel;
            }

            if (object.has(CAR_REG_NUMBER))
                this.carRegNumber = object.getString(CAR_REG_NUMBER);

            if (object.has(FLAT_NUMBER))
                this.flatNumber = object.getString(FLAT_NUMBER);

            if (object.has(PARKING_NUMBER))
                this.parkingNumber = object.getString(PARKING_NUMBER);

            if (object.has(SLOT))
                this.slot = object.getString(SLOT);

            return true;

        } catch (Exception e) {
            Log.d(TAG, "Json Exception : " + e);
        }

        return false;
    }

    /**
     * A null field, nested ones included, is left out of the output. Returns null if building the
     * JSON fails.
     */
    @Override
    public String toString() {
        String string = null;
        try {
            JSONObject object = new JSONObject();
            if (this.planType != null)
                object.put(PLAN_TYPE, new JSONObject(this.planType.toString()));
            if (this.carType != null)
                object.put(CAR_TYPE, new JSONObject(this.carType.toString()));
            if (this.carColor != null)
                object.put(CAR_COLOR, new JSONObject(this.carColor.toString()));
            object.put(CAR_REG_NUMBER, this.carRegNumber);
            object.put(FLAT_NUMBER, this.flatNumber);
            object.put(PARKING_NUMBER, this.parkingNumber);
            object.put(SLOT, this.slot);

            string = object.toString();

        } catch (Exception e) {
            Log.d(TAG, " To String Exception : " + e);
        }
        return string;
    }
}
