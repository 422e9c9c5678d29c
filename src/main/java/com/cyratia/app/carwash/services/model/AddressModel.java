package com.cyratia.app.carwash.services.model;

import android.util.Log;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * A postal address of the user: name and phone of the contact, the address text, city and pin
 * code. id is carried so that a saved address can be named again (delete). deleting is never
 * serialized; it only marks a row whose delete request is running.
 */
public class AddressModel implements Serializable {
    private final String TAG = "AddressModel";

    private final String ID = "id";
    private final String NAME = "name";
    private final String PHONE = "phone";
    private final String ADDRESS = "address";
    private final String CITY = "city";
    private final String PINCODE = "pincode";

    private String id = null;
    private String name = null;
    private String phone = null;
    private String address = null;
    private String city = null;
    private String pincode = null;

    private boolean deleting = false;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getPincode() {
        return pincode;
    }

    public void setPincode(String pincode) {
        this.pincode = pincode;
    }

    public boolean isDeleting() {
        return deleting;
    }

    public void setDeleting(boolean deleting) {
        this.deleting = deleting;
    }

    /**
     * address is required, so a status answer or a list returns false. The other keys are
     * optional, and a missing key leaves that field unchanged. Numbers arrive as their text form.
     */
    public boolean toObject(String string)
    {
        try {
            JSONObject object = new JSONObject(string);

            this.address = object.getString(ADDRESS);

            if (object.has(ID))
                this.id = object.getString(ID);

            if (object.has(NAME))
                this.name = object.getString(NAME);

            if (object.has(PHONE))
                this.phone = object.getString(PHONE);

            if (object.has(CITY))
                this.city = object.getString(CITY);

            if (object.has(PINCODE))
                this.pincode = object.getString(PINCODE);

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
            object.put(ID, this.id);
            object.put(NAME, this.name);
            object.put(PHONE, this.phone);
            object.put(ADDRESS, this.address);
            object.put(CITY, this.city);
            object.put(PINCODE, this.pincode);

            string = object.toString();

        } catch (Exception e) {
            Log.d(TAG, " To String Exception : " + e);
        }
        return string;
    }
}
