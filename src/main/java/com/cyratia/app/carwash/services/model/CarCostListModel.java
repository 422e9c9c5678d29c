package com.cyratia.app.carwash.services.model;

import android.util.Log;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The packages for one plan type and car type, wrapped under "response". The server lists the
 * one package that fits; getPackageName gives it.
 */
public class CarCostListModel implements Serializable {
    private final String TAG = "CarCostListModel";
    private final String RESPONSE = "response";

    List<PackageModel> packageList = new ArrayList<>();

    /**
     * The first package of the list, or null when the list is empty.
     */
    public PackageModel getPackageName() {
        if (packageList.size() > 0)
            return packageList.get(0);
        return null;
    }

    /**
     * Expects an object holding a "response" array, so a status answer or any other answer returns
     * false. The list is replaced only after every entry is read, so any failure returns false and
     * keeps the old list. The result of each entry's own toObject is ignored.
     */
    public boolean toObject(String string)
    {
        try {
            JSONObject object = new JSONObject(string);
            JSONArray array = object.getJSONArray(RESPONSE);

            List<PackageModel> list = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                object = array.getJSONObject(i);

                PackageModel packageModel = new PackageModel();
                packageModel.toObject(object.toString());

                list.add(packageModel);
            }

            this.packageList = list;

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

            List<PackageModel> list = this.packageList;
            for (int i = 0; i < list.size(); i++) {
                JSONObject packageObject = new JSONObject(list.get(i).toString());
                array.put(packageObject);
            }

            object.put(RESPONSE, array);

            string = object.toString();

        } catch (Exception e) {
            Log.d(TAG, " To String Exception : " + e);
        }
        return string;
    }
}
