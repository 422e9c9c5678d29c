package com.cyratia.app.carwash.services.model.registration;

import android.util.Log;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * OTP check request: the phone number the code was sent to and the code the user typed.
 */
public class OtpModel implements Serializable {
    private final String TAG = "OtpModel";

    private final String PHONE = "phone";
    private final String OTP = "otp";

    private String phone = null;
    private String otp = null;

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setOtp(String otp) {
        this.otp = otp;
    }

    /**
     * Both keys are optional, and a missing key leaves that field unchanged. Malformed JSON
     * returns false.
     */
    public boolean toObject(String string)
    {
        try {
            JSONObject object = new JSONObject(string);

            if (object.has(PHONE))
                this.phone = object.getString(PHONE);

            if (object.has(OTP))
                this.otp = object.getString(OTP);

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
            object.put(PHONE, this.phone);
            object.put(OTP, this.otp);

            string = object.toString();

        } catch (Exception e) {
            Log.d(TAG, " To String Exception : " + e);
        }
        return string;
    }
}
