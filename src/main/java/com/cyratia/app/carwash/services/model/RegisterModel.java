package com.cyratia.app.carwash.services.model;

import android.util.Log;

import com.cyratia.app.carwash.global.GlobalVariables;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * Registration data. The same model first asks for an OTP (phone and provider only), travels
 * through OtpActivity and is then completed in RegisterActivity. password is the md5 of the
 * password. provider is written as the enum's name, e.g. "ADMIN" for a phone number verified by
 * OTP.
 */
public class RegisterModel implements Serializable {
    private final String TAG = "RegisterModel";

    private final String FULL_NAME = "full_name";
    private final String EMAIL = "email";
    private final String PHONE = "phone";
    private final String PASSWORD = "password";
    private final String REFERRED_FROM = "referred_from";
    private final String PROVIDER = "provider";

    private String fullName = null;
    private String email = null;
    private String phone = null;
    private String password = null;
    private String referredFrom = null;
    private GlobalVariables.PROVIDERS provider = null;

    public void setFullName(String fullName) {
        this.fullName = fullName;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setReferredFrom(String referredFrom) {
        this.referredFrom = referredFrom;
    }

    public GlobalVariables.PROVIDERS getProvider() {
        return provider;
    }

    public void setProvider(GlobalVariables.PROVIDERS provider) {
        this.provider = provider;
    }

    /**
     * Every key is optional, and a missing key leaves that field unchanged. A provider name that
     * is not one of the enum's names returns false; fields read before it stay set.
     */
    public boolean toObject(String string)
    {
        try {
            JSONObject object = new JSONObject(string);

            if (object.has(FULL_NAME))
                this.fullName = object.getString(FULL_NAME);

            if (object.has(EMAIL))
                this.email = object.getString(EMAIL);

            if (object.has(PHONE))
                this.phone = object.getString(PHONE);

            if (object.has(PASSWORD))
                this.password = object.getString(PASSWORD);

            if (object.has(REFERRED_FROM))
                this.referredFrom = object.getString(REFERRED_FROM);

            if (object.has(PROVIDER))
                this.provider = GlobalVariables.PROVIDERS.valueOf(object.getString(PROVIDER));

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
            object.put(FULL_NAME, this.fullName);
            object.put(EMAIL, this.email);
            object.put(PHONE, this.phone);
            object.put(PASSWORD, this.password);
            object.put(REFERRED_FROM, this.referredFrom);
            if (this.provider != null)
                object.put(PROVIDER, this.provider.name());

            string = object.toString();

        } catch (Exception e) {
            Log.d(TAG, " To String Exception : " + e);
        }
        return string;
    }
}
