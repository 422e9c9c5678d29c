package com.cyratia.app.carwash.services.model;

import android.util.Log;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * A listed apartment complex: its title and the name of its city. id is carried so that an order
 * names the apartment the server listed.
 */
public class ApartmentModel implements Serializable {
    private final String TAG = "ApartmentModel";

    private final String ID = "id";
    private final String TITLE = "title";
    private final String CITY_NAME = "city_name";

    private String id = null;
    private String title = null;
    private String cityName = null;

    public String getTitle() {
        return title;
    }

    public String getCityName() {
        return cityName;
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

            if (object.has(TITLE))
                this.title = object.getString(TITLE);

            if (object.has(CITY_NAME))
                this.cityName = object.getString(CITY_NAME);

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
            object.put(TITLE, this.title);
            object.put(CITY_NAME, this.cityName);

            string = object.toString();

        } catch (Exception e) {
            Log.d(TAG, " To String Exception : " + e);
        }
        return string;
    }
}
