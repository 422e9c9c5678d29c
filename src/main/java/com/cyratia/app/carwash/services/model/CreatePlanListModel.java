package com.cyratia.app.carwash.services.model;

import android.util.Log;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The cars (plans) of one order, one CreatePlanModel per car, wrapped under "response". A new
 * model holds an empty list, never null.
 */
public class CreatePlanListModel implements Serializable {
    private final String TAG = "CreatePlanListModel";
    private final String RESPONSE = "response";

    List<CreatePlanModel> planList = new ArrayList<>();

    public List<CreatePlanModel> getPlanList() {
        return planList;
    }

    public void setPlanList(List<CreatePlanModel> planList) {
        this.planList = planList;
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

            List<CreatePlanModel> list = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                object = array.getJSONObject(i);

                CreatePlanModel createPlanModel = new CreatePlanModel();
                createPlanModel.toObject(object.toString());

                list.add(createPlanModel);
            }

            this.planList = list;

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

            List<CreatePlanModel> list = this.planList;
            for (int i = 0; i < list.size(); i++) {
                JSONObject createPlanModelObject = new JSONObject(list.get(i).toString());
                array.put(createPlanModelObject);
            }

            object.put(RESPONSE, array);

            string = object.toString();

        } catch (Exception e) {
            Log.d(TAG, " To String Exception : " + e);
        }
        return string;
    }
}
