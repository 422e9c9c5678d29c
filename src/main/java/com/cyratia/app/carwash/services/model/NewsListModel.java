package com.cyratia.app.carwash.services.model;

import android.util.Log;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * News items, wrapped under "response".
 */
public class NewsListModel implements Serializable {
    private final String TAG = "NewsListModel";
    private final String RESPONSE = "response";

    List<NewsModel> newsList = new ArrayList<>();

    public List<NewsModel> getNewsList() {
        return newsList;
    }

    public void setNewsList(List<NewsModel> newsList) {
        this.newsList = newsList;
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

            List<NewsModel> list = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                object = array.getJSONObject(i);

                NewsModel newsModel = new NewsModel();
                newsModel.toObject(object.toString());

                list.add(newsModel);
            }

            this.newsList = list;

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

            List<NewsModel> list = this.newsList;
            for (int i = 0; i < list.size(); i++) {
                JSONObject newsModelObject = new JSONObject(list.get(i).toString());
                array.put(newsModelObject);
            }

            object.put(RESPONSE, array);

            string = object.toString();

        } catch (Exception e) {
            Log.d(TAG, " To String Exception : " + e);
        }
        return string;
    }
}
