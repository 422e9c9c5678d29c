package com.cyratia.app.carwash.services.model;

import android.util.Log;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The cities the service runs in, under "city_list". It is read from the same city_apartment_list
 * answer as ApartmentListModel, which holds the apartments under "apartment_list". A new model
 * holds an empty list, never null.
 */
public class CityApartmentListModel implements Serializable {
    private final String TAG = "CityApartmentListModel";
    private final String CITY_LIST = "city_list";

    List<CityModel> cityModels = new ArrayList<>();

    public List<CityModel> getCityModels() {
        return cityModels;
    }

    /**
     * Expects an object holding a "city_list" array, so a status answer or any other answer
     * returns false. The list is replaced only after every entry is read, so any failure returns
     * false and keeps the old list. The result of each entry's own toObject is ignored, so an
     * entry with missing keys is still added.
     */
    public boolean toObject(String string)
    {
        try {
            JSONObject object = new JSONObject(string);
            JSONArray array = object.getJSONArray(CITY_LIST);

            List<CityModel> list = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                object = array.getJSONObject(i);

                CityModel cityModel = new CityModel();
                cityModel.toObject(object.toString());

                list.add(cityModel);
            }

            this.cityModels = list;

            return true;

        } catch (Exception e) {
            Log.d(TAG, "Json Exception : " + e);
        }

        return false;
    }

    /**
     * An empty list gives {"city_list":[]}. Returns null if building the JSON fails.
     */
    @Override
    public String toString() {
        String string = null;
        try {
            JSONObject object = new JSONObject();

            JSONArray array = new JSONArray();

            List<CityModel> list = this.cityModels;
            for (int i = 0; i < list.size(); i++) {
                JSONObject cityModelObject = new JSONObject(list.get(i).toString());
                array.put(cityModelObject);
            }

            object.put(CITY_LIST, array);

            string = object.toString();

        } catch (Exception e) {
            Log.d(TAG, " To String Exception : " + e);
        }
        return string;
    }
}
