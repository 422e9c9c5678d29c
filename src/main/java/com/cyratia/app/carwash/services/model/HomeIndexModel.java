package com.cyratia.app.carwash.services.model;

import android.util.Log;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * Guest user request: the device's unique id and a short description of the device.
 */
public class HomeIndexModel implements Serializable {
    private final String TAG = "HomeIndexModel";

    private final String UID = "uid";
    private final String SYSTEM_INFO = "system_info";

    private String uid = null;
    private String system_info = null;

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setSystem_info(String system_info) {
        this.system_info = system_info;
    }

    /**
     * Every key is optional, and a missing key leaves that field unchanged. Malformed JSON returns
     * false.
     */
    public boolean toObject(String string)
    {
        try {
            JSONObject object = new JSONObject(string);

            if (object.has(UID))
                this.uid = object.getString(UID);

            if (object.has(SYSTEM_INFO))
                this.system_info = object.getString(SYSTEM_INFO);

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
            object.put(UID, this.uid);
            object.put(SYSTEM_INFO, this.system_info);

            string = object.toString();

        } catch (Exception e) {
            Log.d(TAG, " To String Exception : " + e);
        }
        return string;
    }
}
