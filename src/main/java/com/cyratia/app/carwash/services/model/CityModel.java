package com.cyratia.app.carwash.services.model;

import android.util.Log;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * A city the service runs in. Apartments name their city by this name.
 */
public class CityModel implements Serializable {
    private final String TAG = "CityModel";

    private final String ID = "id";
    private final String NAME = "name";

    private String id = null;
    private String name = null;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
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

            if (object.has(NAME))
                this.name = object.getString(NAME);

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
            object.put(NAME, this.name);

            string = object.toString();

        } catch (Exception e) {
            Log.d(TAG, " To String Exception : " + e);
        }
        return string;
    }
}
