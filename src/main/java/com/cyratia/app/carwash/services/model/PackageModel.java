package com.cyratia.app.carwash.services.model;

import android.util.Log;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * The package that a plan type and car type come to: its price, as text, and an HTML description.
 */
public class PackageModel implements Serializable {
    private final String TAG = "PackageModel";

    private final String PRICE = "price";
    private final String DESCRIPTION = "description";

    private String price = null;
    private String description = null;

    public String getPrice() {
        return price;
    }

    public String getDescription() {
        return description;
    }

    /**
     * Every key is optional, and a missing key leaves that field unchanged. Numbers arrive as their
     * text form. Malformed JSON returns false.
     */
    public boolean toObject(String string)
    {
        try {
            JSONObject object = new JSONObject(string);

            if (object.has(PRICE))
                this.price = object.getString(PRICE);

            if (object.has(DESCRIPTION))
                this.description = object.getString(DESCRIPTION);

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
            object.put(PRICE, this.price);
            object.put(DESCRIPTION, this.description);

            string = object.toString();

        } catch (Exception e) {
            Log.d(TAG, " To String Exception : " + e);
        }
        return string;
    }
}
