package com.cyratia.app.carwash.services.model;

import android.util.Log;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * Paging request: index is the offset of the first row wanted and count the number of rows.
 */
public class PostModel implements Serializable {
    private final String TAG = "PostModel";

    private final String INDEX = "index";
    private final String COUNT = "count";

    private int index = 0;
    private int count = 0;

    public void setIndex(int index) {
        this.index = index;
    }

    public void setCount(int count) {
        this.count = count;
    }

    /**
     * Both keys are optional, and a missing key leaves that field unchanged. A value that is not a
     * number returns false, and fields read before it stay set.
     */
    public boolean toObject(String string)
    {
        try {
            JSONObject object = new JSONObject(string);

            if (object.has(INDEX))
                this.index = object.getInt(INDEX);

            if (object.has(COUNT))
                this.count = object.getInt(COUNT);

            return true;

        } catch (Exception e) {
            Log.d(TAG, "Json Exception : " + e);
        }

        return false;
    }

    /**
     * Both values are always written, as 0 when never set. Returns null if building the JSON fails.
     */
    @Override
    public String toString() {
        String string = null;
        try {
            JSONObject object = new JSONObject();
            object.put(INDEX, this.index);
            object.put(COUNT, this.count);

            string = object.toString();

        } catch (Exception e) {
            Log.d(TAG, " To String Exception : " + e);
        }
        return string;
    }
}
