package com.cyratia.app.carwash.services.model;

import android.util.Log;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * The signed-in user as the server sends it, and as it is kept on the device. paid is "1" once
 * the registration fee is paid and "0" before; amount is then the fee to pay. order_count "0"
 * means the user has not ordered yet. Every field is held as a string.
 */
public class ProfileModel implements Serializable {
    private final String TAG = "ProfileModel";

    private final String ID = "id";
    private final String FULLNAME = "fullname";
    private final String EMAIL = "email";
    private final String PHONE = "phone";
    private final String IMAGE = "image";
    private final String AMOUNT = "amount";
    private final String PAID = "paid";
    private final String REFERRAL_CODE = "referral_code";
    private final String ORDER_COUNT = "order_count";
    /**
     * Marks a status answer, which is never a profile.
     */
    private final String STATUS = "status";

    private String id = null;
    private String fullname = null;
    private String email = null;
    private String phone = null;
    private String image = null;
    private String amount = null;
    private String paid = null;
    private String referralCode = null;
    private String orderCount = null;

    public String getId() {
        return id;
    }

    public String getFullname() {
        return fullname;
    }

    public void setFullname(String fullname) {
        this.fullname = fullname;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPhone() {
        return phone;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getAmount() {
        return amount;
    }

    public String getPaid() {
        return paid;
    }

    public String getReferralCode() {
        return referralCode;
    }

    public String getOrderCount() {
        return orderCount;
    }

    public void setOrderCount(String orderCount) {
        this.orderCount = orderCount;
    }

    /**
     * id is required, and an object holding "status" is refused, so a status answer returns false
     * and is left to StatusModel. The other keys are optional and a missing one leaves its field
     * unchanged. Numbers arrive as their text form.
     */
    public boolean toObject(String string)
    {
        try {
            JSONObject object = new JSONObject(string);

            if (object.has(STATUS))
                return false;

            this.id = object.getString(ID);

            if (object.has(FULLNAME))
                this.fullname = object.getString(FULLNAME);

            if (object.has(EMAIL))
                this.email = object.getString(EMAIL);

            if (object.has(PHONE))
                this.phone = object.getString(PHONE);

            if (object.has(IMAGE))
                this.image = object.getString(IMAGE);

            if (object.has(AMOUNT))
                this.amount = object.getString(AMOUNT);

            if (object.has(PAID))
                this.paid = object.getString(PAID);

            if (object.has(REFERRAL_CODE))
                this.referralCode = object.getString(REFERRAL_CODE);

            if (object.has(ORDER_COUNT))
                this.orderCount = object.getString(ORDER_COUNT);

            return true;

        } catch (Exception e) {
            Log.d(TAG, "Json Exception : " + e);
        }

        return false;
    }

    /**
     * A null field is left out, so a model holding only name and email (a profile update) sends
     * only those two keys. Returns null if building the JSON fails.
     */
    @Override
    public String toString() {
        String string = null;
        try {
            JSONObject object = new JSONObject();
            object.put(ID, this.id);
            object.put(FULLNAME, this.fullname);
            object.put(EMAIL, this.email);
            object.put(PHONE, this.phone);
            object.put(IMAGE, this.image);
            object.put(AMOUNT, this.amount);
            object.put(PAID, this.paid);
            object.put(REFERRAL_CODE, this.referralCode);
            object.put(ORDER_COUNT, this.orderCount);

            string = object.toString();

        } catch (Exception e) {
            Log.d(TAG, " To String Exception : " + e);
        }
        return string;
    }
}
