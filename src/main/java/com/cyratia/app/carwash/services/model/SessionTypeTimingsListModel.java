package com.cyratia.app.carwash.services.model;

import android.util.Log;

import java.io.Serializable;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The session types and their timings, wrapped under "response". No screen reads the entries yet,
 * so they are kept as the JSON text of the array.
 */
public class SessionTypeTimingsListModel implements Serializable {
    private final String TAG = "SessionTypeTimingsListModel";
    private final String RESPONSE = "response";

    private String response = "[]";

    /**
     * Expects an object holding a "response" array, so a status answer or any other answer returns
     * false and keeps the old entries.
     */
    public boolean toObject(String string)
    {
        try {
            JSONObject object = new JSONObject(string);
            JSONArray array = object.getJSONArray(RESPONSE);

            this.response = array.toString();

            return true;

        } catch (Exception e) {
            Log.d(TAG, "Json Exception : " + e);
        }

        return false;
    }

    /**
     * No entries give {"response":[]}. Returns null if building the JSON fails.
     */
    @Override
    public String toString() {
        String string = null;
        try {
            JSONObject object = new JSONObject();
            object.put(RESPONSE, new JSONArray(this.response));

            string = object.toString();

        } catch (Exception e) {
            Log.d(TAG, " To String Exception : " + e);
        }
        return string;
    }
}
