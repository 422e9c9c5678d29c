package com.cyratia.app.carwash.services.model;

import android.util.Log;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * One choice of a list: an id the server knows and the name shown to the user (plan type, car
 * type, car colour, house type, service).
 */
public class KeyValueModel implements Serializable {
    private final String TAG = "KeyValueModel";

    private final String ID = "id";
    private final String NAME = "name";

    private String id = null;
    private String name = null;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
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
