package com.cyratia.app.carwash;

import android.app.Application;
import android.text.TextUtils;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.cyratia.app.carwash.global.GlobalFunctions;
import com.cyratia.app.carwash.global.GlobalVariables;

/**
 * The Application: holds the shared GlobalFunctions and GlobalVariables and the Volley request
 * queue that every server request goes through.
 */
public class AppController extends Application {

    public static final String TAG = "AppController";

    /**
     * Set in onCreate, so it is the running application from then on.
     */
    private static AppController mInstance;

    private RequestQueue mRequestQueue;
    private GlobalFunctions globalFunctions;
    private GlobalVariables globalVariables;

    @Override
    public void onCreate() {
        super.onCreate();
        mInstance = this;
        globalFunctions = new GlobalFunctions(this);
        globalVariables = new GlobalVariables();
    }

    public static synchronized AppController getInstance() {
        return mInstance;
    }

    public GlobalFunctions getGlobalFunctions() {
        return globalFunctions;
    }

    public GlobalVariables getGlobalVariables() {
        return globalVariables;
    }

    /**
     * The app's request queue, made and started on first use.
     */
    public RequestQueue getRequestQueue() {
        if (mRequestQueue == null) {
            mRequestQueue = Volley.newRequestQueue(getApplicationContext());
        }
        return mRequestQueue;
    }

    /**
     * Queues the request under the tag, or under TAG when the tag is empty.
     */
    public <T> void addToRequestQueue(Request<T> request, String tag) {
        request.setTag(TextUtils.isEmpty(tag) ? TAG : tag);
        getRequestQueue().add(request);
    }
}
