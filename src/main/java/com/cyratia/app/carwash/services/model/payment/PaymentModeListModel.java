/*
 * Converts a list of payment modes to and from JSON, either wrapped as {"response":[...]} or as a
 * bare array. Each element is handed to PaymentModeModel, which owns the per-field mapping, so the
 * code here only walks arrays. Both parsers build a fresh list and assign it only after the loop
 * ends, so a thrown exception leaves the held list unchanged and returns false. Serializing turns
 * each element into JSON text and parses that text back into a JSONObject before putting it in the
 * array.
 */
package com.cyratia.app.carwash.services.model.payment;

import android.util.Log;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class PaymentModeListModel implements Serializable {
    private final String TAG = "PaymentModeListModel";
    private final String RESPONSE = "response";

    /**
     * Starts empty rather than null, so toString on a new instance yields {"response":[]}.
     */
    List<PaymentModeModel> paymentModeList = new ArrayList<>();

    public List<PaymentModeModel> getPaymentModeList() {
        return paymentModeList;
    }

    public void setPaymentModeList(List<PaymentModeModel> paymentModeList) {
        this.paymentModeList = paymentModeList;
    }

    /**
     * Expects an object whose "response" key holds an array; a missing key or a non-object element
     * throws and returns false. An element whose own toObject returns false is still added,
     * keeping whatever fields were set before its failure.
     */
    public boolean toObject(String string)
    {
        try {
            JSONObject object = new JSONObject(string);
            JSONArray array = object.getJSONArray(RESPONSE);

            List<PaymentModeModel> paymentModes = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                object = array.getJSONObject(i);

                PaymentModeModel paymentModeModel = new PaymentModeModel();
                paymentModeModel.toObject(object.toString());

                paymentModes.add(paymentModeModel);
            }

            this.paymentModeList = paymentModes;

            return true;

        } catch (Exception e) {
            Log.d(TAG, "Json Exception : " + e);
        }

        return false;
    }

    /**
     * Same walk as the String form, for callers that already hold the bare array rather than the
     * wrapping object.
     */
    public boolean toObject(JSONArray array)
    {
        try {
            JSONObject object;
            List<PaymentModeModel> paymentModes = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                object = array.getJSONObject(i);

                PaymentModeModel paymentModeModel = new PaymentModeModel();
                paymentModeModel.toObject(object.toString());

                paymentModes.add(paymentModeModel);
            }

            this.paymentModeList = paymentModes;

            return true;

        } catch (Exception e) {
            Log.d(TAG, "Json Exception : " + e);
        }

        return false;
    }

    @Override
    public String toString() {
        String string = null;
        try {
            JSONObject object = new JSONObject();

            JSONArray array = new JSONArray();

            List<PaymentModeModel> paymentModes = this.paymentModeList;
            for (int i = 0; i < paymentModes.size(); i++) {
                JSONObject paymentModeObject = new JSONObject(paymentModes.get(i).toString());
                array.put(paymentModeObject);
            }

            object.put(RESPONSE, array);

            string = object.toString();

        } catch (Exception e) {
            Log.d(TAG, " To String Exception : " + e);
        }
        return string;
    }

    /**
     * With isArray true the output is just the array, e.g. [{...}]; with false it matches
     * toString(). Any exception yields null, not partial text.
     */
    public String toString(boolean isArray) {
        String string = null;
        try {
            JSONObject object = new JSONObject();

            JSONArray array = new JSONArray();

            List<PaymentModeModel> paymentModes = this.paymentModeList;
            for (int i = 0; i < paymentModes.size(); i++) {
                JSONObject paymentModeObject = new JSONObject(paymentModes.get(i).toString());
                array.put(paymentModeObject);
            }

            if (!isArray) {
                object.put(RESPONSE, array);
                string = object.toString();
            }else
                string = array.toString();


        } catch (Exception e) {
            Log.d(TAG, " To String Exception : " + e);
        }
        return string;
    }
}
