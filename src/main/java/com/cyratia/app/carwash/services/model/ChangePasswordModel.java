package com.cyratia.app.carwash.services.model;

import android.util.Log;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * Change password request. All three values are already the md5 of what the user typed; the
 * server checks current_password against the stored one.
 */
public class ChangePasswordModel implements Serializable {
    private final String TAG = "ChangePasswordModel";

    private final String CURRENT_PASSWORD = "current_password";
    private final String NEW_PASSWORD = "new_password";
    private final String CONFIRM_PASSWORD = "confirm_password";

    private String currentPassword = null;
    private String newPassword = null;
    private String confirmPassword = null;

    public void setCurrentPassword(String currentPassword) {
        this.currentPassword = currentPassword;
    }

    public void setNewPassword(String newPassword) {
        this.newPassword = newPassword;
    }

    public void setConfirmPassword(String confirmPassword) {
        this.confirmPassword = confirmPassword;
    }

    /**
     * Every key is optional, and a missing key leaves that field unchanged. Malformed JSON returns
     * false.
     */
    public boolean toObject(String string)
    {
        try {
            JSONObject object = new JSONObject(string);

            if (object.has(CURRENT_PASSWORD))
                this.currentPassword = object.getString(CURRENT_PASSWORD);

            if (object.has(NEW_PASSWORD))
                this.newPassword = object.getString(NEW_PASSWORD);

            if (object.has(CONFIRM_PASSWORD))
                this.confirmPassword = object.getString(CONFIRM_PASSWORD);

            return true;

        } catch (Exception e) {
            Log.d(TAG, "Json Exception : " + e);
        }

        return false;
    }

    /**
     * A null field is left out of the output. Returns null if building the JSON fails.
     */
    @Override
    public String toString() {
        String string = null;
        try {
            JSONObject object = new JSONObject();
            object.put(CURRENT_PASSWORD, this.currentPassword);
            object.put(NEW_PASSWORD, this.newPassword);
            object.put(CONFIRM_PASSWORD, this.confirmPassword);

            string = object.toString();

        } catch (Exception e) {
            Log.d(TAG, " To String Exception : " + e);
        }
        return string;
    }
}
