package com.cyratia.app.carwash.services.model;

import android.util.Log;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * A document upload request. No screen fills it yet, so it holds no values: any JSON object
 * is accepted and it is sent as {}.
 */
public class DocumentUploadModel implements Serializable {
    private final String TAG = "DocumentUploadModel";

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
