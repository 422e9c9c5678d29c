package com.cyratia.app.carwash.services.model;

import android.util.Log;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * The server's plain answer: {"status":..,"message":..,"extra":..}. The status tells success or
 * failure, message is the text to show and extra carries one value the call hands back (an id, a
 * transaction number, or "1" when a verified number still has to be registered).
 */
public class StatusModel implements Serializable {
    private final String TAG = "StatusModel";

    private final String STATUS = "status";
    private final String MESSAGE = "message";
    private final String EXTRA = "extra";

    private boolean status = false;
    private String message = null;
    private String extra = null;

    public boolean isStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public String getExtra() {
        return extra;
    }

    /**
     * status is required, so any other answer (a profile, a list) returns false. It may be a
     * boolean or the text "1"/"0"/"true"/"false"; any other text reads as false. message and extra
     * are optional and read as text, so a numeric extra arrives as a string.
     */
    public boolean toObject(String string)
    {
        try {
            JSONObject object = new JSONObject(string);

            Object value = object.get(STATUS);
            if (value instanceof Boolean)
                this.status = (Boolean) value;
            else {
                String text = object.getString(STATUS).trim();
                this.status = text.equals("1") || text.equalsIgnoreCase("true");
            }

            if (object.has(MESSAGE))
                this.message = object.getString(MESSAGE);

            if (object.has(EXTRA))
                this.extra = object.getString(EXTRA);

            return true;

        } catch (Exception e) {
            Log.d(TAG, "Json Exception : " + e);
        }

        return false;
    }

    /**
     * status is always written as a boolean. A null message or extra is left out. Returns null if
     * building the JSON fails.
     */
    @Override
    public String toString() {
        String string = null;
        try {
            JSONObject object = new JSONObject();
            object.put(STATUS, this.status);
            object.put(MESSAGE, this.message);
            object.put(EXTRA, this.extra);

            string = object.toString();

        } catch (Exception e) {
            Log.d(TAG, " To String Exception : " + e);
        }
        return string;
    }
}
