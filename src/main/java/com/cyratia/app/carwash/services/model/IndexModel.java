package com.cyratia.app.carwash.services.model;

import android.util.Log;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * The app's start-up index. No screen reads a value from it yet, so it holds none: any JSON
 * object is accepted.
 */
public class IndexModel implements Serializable {
    private final String TAG = "IndexModel";

    /**
     * Returns true for any JSON object and false for anything else.
     */
    public boolean toObject(String string)
    {
        try {
            new JSONObject(string);

            return true;

        } catch (Exception e) {
            Log.d(TAG, "Json Exception : " + e);
        }

        return false;
    }

    /**
     * Always {}.
     */
    @Override
    public String toString() {
        return new JSONObject().toString();
    }
}
