/*
 * Stand-in for the Firebase Instance ID library (com.google.firebase.iid.FirebaseInstanceId), which
 * is not served here: the real token comes from Google's servers, which cannot be had here, so the
 * token is made once on the device and kept.
 */
package com.google.firebase.iid;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.UUID;

/**
 * - getInstance().getToken() gives a random UUID-based token, made on the first call and kept in
 * the app's SharedPreferences, so it stays the same across starts. The application context is
 * taken from the running process (ActivityThread.currentApplication), as getInstance() gets none.
 */
public class FirebaseInstanceId {

    public static final String TAG = "FirebaseInstanceId";

    private static final String PREFERENCES_NAME = "com.google.firebase.iid.FirebaseInstanceId";
    private static final String KEY_TOKEN = "token";

    private static FirebaseInstanceId instance;

    private FirebaseInstanceId() {
    }

    public static synchronized FirebaseInstanceId getInstance() {
        if (instance == null) {
            instance = new FirebaseInstanceId();
        }
        return instance;
    }

    /**
     * The kept token, made and stored on the first call; null if the application context cannot
     * be had.
     */
    public synchronized String getToken() {
        Context context = currentApplication();
        if (context == null) {
            return null;
        }
        SharedPreferences preferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        String token = preferences.getString(KEY_TOKEN, null);
        if (token == null) {
            token = UUID.randomUUID().toString().replace("-", "");
            preferences.edit().putString(KEY_TOKEN, token).commit();
        }
        return token;
    }

    private static Context currentApplication() {
        try {
            return (Context) Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
        } catch (Exception e) {
            Log.d(TAG, "No application context: " + e);
            return null;
        }
    }
}
