package com.cyratia.app.carwash.services.model;

import android.util.Log;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Every listed apartment, of all cities, under "apartment_list". It is read from the same
 * city_apartment_list answer as CityApartmentListModel, which holds the cities under "city_list".
 */
public class ApartmentListModel implements Serializable {
    private final String TAG = "ApartmentListModel";
    private final String APARTMENT_LIST = "apartment_list";

    List<ApartmentModel> apartmentList = new ArrayList<>();

    public List<ApartmentModel> getApartmentList() {
        return apartmentList;
    }

    /**
     * Expects an object holding a "apartment_list" array, so a status answer or any other answer
     * returns false. The list is replaced only after every entry is read, so any failure returns
     * false and keeps the old list. The result of each entry's own toObject is ignored, so an
     * entry with missing keys is still added.
     */
    public boolean toObject(String string)
    {
        try {
            JSONObject object = new JSONObject(string);
            JSONArray array = object.getJSONArray(APARTMENT_LIST);

            List<ApartmentModel> list = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                object = array.getJSONObject(i);

                ApartmentModel apartmentModel = new ApartmentModel();
                apartmentModel.toObject(object.toString());

                list.add(apartmentModel);
            }

            this.apartmentList = list;

            return true;

        } catch (Exception e) {
            Log.d(TAG, "Json Exception : " + e);
        }

        return false;
    }

    /**
     * An empty list gives {"apartment_list":[]}. Returns null if building the JSON fails.
     */
    @Override
    public String toString() {
        String string = null;
        try {
            JSONObject object = new JSONObject();

            JSONArray array = new JSONArray();

            List<ApartmentModel> list = this.apartmentList;
            for (int i = 0; i < list.size(); i++) {
                JSONObject apartmentModelObject = new JSONObject(list.get(i).toString());
                array.put(apartmentModelObject);
            }

            object.put(APARTMENT_LIST, array);

            string = object.toString();

        } catch (Exception e) {
            Log.d(TAG, " To String Exception : " + e);
        }
        return string;
    }
}
