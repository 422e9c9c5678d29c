/*
 * Holds one payment mode and maps it to and from a flat JSON object. Parsing requires the id,
 * payment_mode and payment_code keys, while convenience_charge is optional and falls back to 0
 * when it is not a number. The selected flag is neither read nor written by the JSON methods, so
 * it does not survive a round trip through text.
 */
package com.cyratia.app.carwash.services.model.payment;

import android.util.Log;

import java.io.Serializable;

import org.json.JSONObject;

public class PaymentModeModel implements Serializable {
    private final String TAG = "PaymentModeModel";

    private final String ID = "id";
    private final String PAYMENT_NAME = "payment_mode";
    private final String PAYMENT_CODE = "payment_code";
    private final String CONVENIENCE_CHARGE = "convenience_charge";

    String id = null;
    String paymentName = null;
    String paymentCode = null;
    double convenienceCharge = 0;

    boolean selected = false;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getPaymentName() {
        return paymentName;
    }

    public void setPaymentName(String paymentName) {
        this.paymentName = paymentName;
    }

    public String getPaymentCode() {
        return paymentCode;
    }

    public void setPaymentCode(String paymentCode) {
        this.paymentCode = paymentCode;
    }

    public double getConvenienceCharge() {
        return convenienceCharge;
    }

    public void setConvenienceCharge(double convenienceCharge) {
        this.convenienceCharge = convenienceCharge;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public boolean toObject(String string)
    {
        try {
            // Fields are assigned in order, so if payment_code is missing, id and paymentName are
            // already overwritten when getString throws and false is returned.
            JSONObject object = new JSONObject(string);

            this.id = object.getString(ID);
            this.paymentName = object.getString(PAYMENT_NAME);
            this.paymentCode = object.getString(PAYMENT_CODE);

        // When the key is absent the previous value stays, which is 0 on a new instance; a present
        // but non-numeric value resets to 0 without failing the whole parse.
        if(object.has(CONVENIENCE_CHARGE)) {
            try {
                this.convenienceCharge = object.getDouble(CONVENIENCE_CHARGE);
            }catch (Exception e){
                this.convenienceCharge = 0;
            }
        }

            return true;

        } catch (Exception e) {
            Log.d(TAG, "Json Exception : " + e);
        }

        return false;
    }

    @Override
    public String toString() {
        String string = null;
        try {
            JSONObject object = new JSONObject();
            // A null field is left out of the output, because put with a null value removes the
            // key; a NaN or infinite charge makes put throw, so null is returned.
            object.put(ID, this.id);
            object.put(PAYMENT_NAME, this.paymentName);
            object.put(PAYMENT_CODE, this.paymentCode);
            object.put(CONVENIENCE_CHARGE, this.convenienceCharge);

            string = object.toString();

        } catch (Exception e) {
            Log.d(TAG, " To String Exception : " + e);
        }
        return string;
    }
}
