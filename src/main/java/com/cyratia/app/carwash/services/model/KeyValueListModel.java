package com.cyratia.app.carwash.services.model;

import android.util.Log;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A list of choices (id and name), wrapped under "response".
 */
public class KeyValueListModel implements Serializable {
    private final String TAG = "KeyValueListModel";
    private final String RESPONSE = "response";

    List<KeyValueModel> keyValueList = new ArrayList<>();

    public List<KeyValueModel> getKeyValueList() {
        return keyValueList;
    }

    /**
     * The names in list order, in a new list on every call.
     */
    public List<String> getNames() {
        List<String> names = new ArrayList<>();
        for (KeyValueModel keyValueModel : keyValueList)
            names.add(keyValueModel.getName());
        return names;
    }

    /**
     * Expects an object holding a "response" array, so a status answer or any other answer returns
     * false. The list is replaced only after every entry is read, so any failure returns false and
     * keeps the old list. The result of each entry's own toObject is ignored, so an entry with
     * missing keys is still added.
     */
    public boolean toObject(String string)
    {
        try {
            JSONObject object = new JSONObject(string);
            JSONArray array = object.getJSONArray(RESPONSE);

            List<KeyValueModel> list = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                object = array.getJSONObject(i);

                KeyValueModel keyValueModel = new KeyValueModel();
                keyValueModel.toObject(object.toString());

                list.add(keyValueModel);
            }

            this.keyValueList = list;

            return true;

        } catch (Exception e) {
            Log.d(TAG, "Json Exception : " + e);
        }

        return false;
    }

    /**
     * An empty list gives {"response":[]}. Returns null if building the JSON fails.
     */
    @Override
    public String toString() {
        String string = null;
        try {
            JSONObject object = new JSONObject();

            JSONArray array = new JSONArray();

            List<KeyValueModel> list = this.keyValueList;
            for (int i = 0; i < list.size(); i++) {
                JSONObject keyValueModelObject = new JSONObject(list.get(i).toString());
                array.put(keyValueModelObject);
            }

            object.put(RESPONSE, array);

            string = object.toString();

        } catch (Exception e) {
            Log.d(TAG, " To String Exception : " + e);
        }
        return string;
    }
}
