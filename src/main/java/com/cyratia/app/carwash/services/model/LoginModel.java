package com.cyratia.app.carwash.services.model;

import android.util.Log;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * Login and forgot-password request. email holds what the user typed, a phone number or an email
 * address; password is already the md5 of the password. uuid, system_info and device_type describe
 * the device and are filled in by ServicesMethodsManager.loginUser.
 */
public class LoginModel implements Serializable {
    private final String TAG = "LoginModel";

    private final String EMAIL = "email";
    private final String PASSWORD = "password";
    private final String USER_TYPE = "user_type";
    private final String UUID = "uuid";
    private final String SYSTEM_INFO = "system_info";
    private final String DEVICE_TYPE = "device_type";

    private String email = null;
    private String password = null;
    private String userType = null;
    private String uuid = null;
    private String systemInfo = null;
    private String deviceType = null;

    public void setEmail(String email) {
        this.email = email;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getUserType() {
        return userType;
    }

    public void setUserType(String userType) {
        this.userType = userType;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public void setSystemInfo(String systemInfo) {
        this.systemInfo = systemInfo;
    }

    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }

    /**
     * Every key is optional, and a missing key leaves that field unchanged. Malformed JSON returns
     * false.
     */
    public boolean toObject(String string)
    {
        try {
            JSONObject object = new JSONObject(string);

            if (object.has(EMAIL))
                this.email = object.getString(EMAIL);

            if (object.has(PASSWORD))
                this.password = object.getString(PASSWORD);

            if (object.has(USER_TYPE))
                this.userType = object.getString(USER_TYPE);

            if (object.has(UUID))
                this.uuid = object.getString(UUID);

            if (object.has(SYSTEM_INFO))
                this.systemInfo = object.getString(SYSTEM_INFO);

            if (object.has(DEVICE_TYPE))
                this.deviceType = object.getString(DEVICE_TYPE);

            return true;

        } catch (Exception e) {
            Log.d(TAG, "Json Exception : " + e);
        }

        return false;
    }

    /**
     * A null field is left out, so a forgot-password request carries only email and user_type.
     * Returns null if building the JSON fails.
     */
    @Override
    public String toString() {
        String string = null;
        try {
            JSONObject object = new JSONObject();
            object.put(EMAIL, this.email);
            object.put(PASSWORD, this.password);
            object.put(USER_TYPE, this.userType);
            object.put(UUID, this.uuid);
            object.put(SYSTEM_INFO, this.systemInfo);
            object.put(DEVICE_TYPE, this.deviceType);

            string = object.toString();

        } catch (Exception e) {
            Log.d(TAG, " To String Exception : " + e);
        }
        return string;
    }
}
