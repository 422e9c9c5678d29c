package com.cyratia.app.carwash.services.model;

import android.util.Log;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * One news item: title, picture URL and an HTML description.
 */
public class NewsModel implements Serializable {
    private final String TAG = "NewsModel";

    private final String TITLE = "title";
    private final String IMAGE = "image";
    private final String DESCRIPTION = "description";

    private String title = null;
    private String image = null;
    private String description = null;

    public String getTitle() {
        return title;
    }

    public String getImage() {
        return image;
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

            if (object.has(TITLE))
                this.title = object.getString(TITLE);

            if (object.has(IMAGE))
                this.image = object.getString(IMAGE);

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
            object.put(TITLE, this.title);
            object.put(IMAGE, this.image);
            object.put(DESCRIPTION, this.description);

            string = object.toString();

        } catch (Exception e) {
            Log.d(TAG, " To String Exception : " + e);
        }
        return string;
    }
}
