package com.cyratia.app.carwash.services.model;

import android.util.Log;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * One plan (car wash subscription) of the user. status, "1" to "5", decides the row in My Plans:
 * "1" shows the pay button without dates, "2" the dates without pay. order_detail_id names the
 * plan when it is paid.
 */
public class PlanModel implements Serializable {
    private final String TAG = "PlanModel";

    private final String ID = "id";
    private final String ORDER_ID = "order_id";
    private final String ORDER_DETAIL_ID = "order_detail_id";
    private final String PACKAGE_NAME = "package_name";
    private final String CAR_NO = "car_no";
    private final String FROM_DATE = "from_date";
    private final String TO_DATE = "to_date";
    private final String STATUS = "status";

    private String id = null;
    private String orderId = null;
    private String orderDetailId = null;
    private String packageName = null;
    private String carNo = null;
    private String fromDate = null;
    private String toDate = null;
    private String status = null;

    public String getId() {
        return id;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getOrderDetailId() {
        return orderDetailId;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getCarNo() {
        return carNo;
    }

    public String getFromDate() {
        return fromDate;
    }

    public String getToDate() {
        return toDate;
    }

    public String getStatus() {
        return status;
    }

    /**
     * Every key is optional, and a missing key leaves that field unchanged. Numbers arrive as their
     * text form. Malformed JSON returns false.
     */
    public boolean toObject(String string)
    {
        try {
            JSONObject object = new JSONObject(string);

            if (object.has(ID))
                this.id = object.getString(ID);

            if (object.has(ORDER_ID))
                this.orderId = object.getString(ORDER_ID);

            if (object.has(ORDER_DETAIL_ID))
                this.orderDetailId = object.getString(ORDER_DETAIL_ID);

            if (object.has(PACKAGE_NAME))
                this.packageName = object.getString(PACKAGE_NAME);

            if (object.has(CAR_NO))
                this.carNo = object.getString(CAR_NO);

            if (object.has(FROM_DATE))
                this.fromDate = object.getString(FROM_DATE);

            if (object.has(TO_DATE))
                this.toDate = object.getString(TO_DATE);

            if (object.has(STATUS))
                this.status = object.getString(STATUS);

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
            object.put(ID, this.id);
            object.put(ORDER_ID, this.orderId);
            object.put(ORDER_DETAIL_ID, this.orderDetailId);
            object.put(PACKAGE_NAME, this.packageName);
            object.put(CAR_NO, this.carNo);
            object.put(FROM_DATE, this.fromDate);
            object.put(TO_DATE, this.toDate);
            object.put(STATUS, this.status);

            string = object.toString();

        } catch (Exception e) {
            Log.d(TAG, " To String Exception : " + e);
        }
        return string;
    }
}
