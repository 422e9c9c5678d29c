package com.cyratia.app.carwash.services.model.payment;

import android.util.Log;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * Result of a payment. It is asked for with id, the transaction number that TransactionModel
 * ("extra") or the registration fee's StatusModel ("extra") gave; the answer's status tells
 * whether that transaction was paid.
 */
public class TransactionDetailsModel implements Serializable {
    private final String TAG = "TransactionDetailsModel";

    private final String ID = "id";
    private final String STATUS = "status";

    private String id = null;
    private boolean status = false;

    public void setId(String id) {
        this.id = id;
    }

    public boolean isStatus() {
        return status;
    }

    /**
     * status is required; it may be a boolean or the text "1"/"0"/"true"/"false", and any other
     * text reads as false. id is optional and a missing id leaves the field unchanged.
     */
    public boolean toObject(String string)
    {
        try {
            JSONObject object = new JSONObject(string);

            Object value = object.get(STATUS);
            if (value instanceof Boolean)
                this.status = (Boolean) value;
            else {
                String text = object.getString(STATUS).trim();
                this.status = text.equals("1") || text.equalsIgnoreCase("true");
            }

            if (object.has(ID))
                this.id = object.getString(ID);

            return true;

        } catch (Exception e) {
            Log.d(TAG, "Json Exception : " + e);
        }

        return false;
    }

    /**
     * status is always written as a boolean, and a null id is left out. Returns null if building
     * the JSON fails.
     */
    @Override
    public String toString() {
        String string = null;
        try {
            JSONObject object = new JSONObject();
            object.put(ID, this.id);
            object.put(STATUS, this.status);

            string = object.toString();

        } catch (Exception e) {
            Log.d(TAG, " To String Exception : " + e);
        }
        return string;
    }
}
