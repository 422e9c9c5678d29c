/*
 * Holds one transaction as strings and maps it to and from a flat JSON object. Every key is
 * optional when parsing: an absent key leaves its field as it was, so reusing an instance merges
 * new data over old. Some fields sit under keys that differ from their names, as noted on the key
 * constants, and toString writes back the same keys that toObject reads. Numeric JSON values are
 * kept as their text, e.g. a total_price of 120 is stored as "120".
 */
package com.cyratia.app.carwash.services.model.payment;

import android.util.Log;

import java.io.Serializable;

import org.json.JSONObject;

public class TransactionModel implements Serializable {
    private final String TAG = "TransactionModel";

    private final String ID = "id";
    private final String ORDER = "orders";
    private final String TIMESTAMP = "transaction_date_time";
    /**
     * transactionNumber is carried under the "extra" key in both directions.
     */
    private final String TRANS_NUMBER = "extra";
    private final String STATUS = "status";
    /**
     * grandTotal is carried under the "message" key in both directions.
     */
    private final String GRAND_TOTAL = "message";
    private final String DELIVERY_COST = "delivery_cost";
    private final String TOTAL_PRICE = "total_price";

    /**
     * Same key text as STATUS; both parsing and writing use this constant for statusMessage.
     */
    private final String STATUS_MESSAGE = "status";
    private final String BANK_NAME = "bank_name";
    private final String PAYMENT_TYPE = "payment_type";
    private final String CARD_NAME = "card_name";
    private final String PAYMENT_MODE = "payment_mode";

    /**
     * All fields start null; toString omits any that are still null, since JSONObject.put with a
     * null value removes the key.
     */
    private String id = null;
    private String transactionNumber = null;
    private String statusMessage = null;
    private String bankName = null;
    private String grandTotal = null;
    private String deliveryCost = null;
    private String totalPrice = null;
    private String paymentType = null;
    private String orders = null;
    private String cardName = null;
    private String timeStamp = null;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTransactionNumber() {
        return transactionNumber;
    }

    public void setTransactionNumber(String transactionNumber) {
        this.transactionNumber = transactionNumber;
    }

    public String getGrandTotal() {
        return grandTotal;
    }

    public void setGrandTotal(String grandTotal) {
        this.grandTotal = grandTotal;
    }

    public String getDeliveryCost() {
        return deliveryCost;
    }

    public void setDeliveryCost(String deliveryCost) {
        this.deliveryCost = deliveryCost;
    }

    public String getTotalPrice() {
        return totalPrice;
    }

    public void setTotalPrice(String totalPrice) {
        this.totalPrice = totalPrice;
    }

    public String getStatusMessage() {
        return statusMessage;
    }

    public void setStatusMessage(String statusMessage) {
        this.statusMessage = statusMessage;
    }

    public String getBankName() {
        return bankName;
    }

    public void setBankName(String bankName) {
        this.bankName = bankName;
    }

    public String getPaymentType() {
        return paymentType;
    }

    public void setPaymentType(String paymentType) {
        this.paymentType = paymentType;
    }

    public String getCardName() {
        return cardName;
    }

    public void setCardName(String cardName) {
        this.cardName = cardName;
    }

    public String getOrders() {
        return orders;
    }

    public void setOrders(String orders) {
        this.orders = orders;
    }

    public String getTimeStamp() {
        return timeStamp;
    }

    public void setTimeStamp(String timeStamp) {
        this.timeStamp = timeStamp;
    }

    public boolean toObject(String string)
    {
        try {
            // Input that is not a JSON object throws here, returning false with no field changed.
            JSONObject object = new JSONObject(string);

            if (object.has(ID))
                this.id = object.getString(ID);

            if (object.has(TRANS_NUMBER))
                this.transactionNumber = object.getString(TRANS_NUMBER);

            if (object.has(STATUS_MESSAGE))
                this.statusMessage = object.getString(STATUS_MESSAGE);

            if (object.has(BANK_NAME))
                this.bankName = object.getString(BANK_NAME);

            if (object.has(PAYMENT_TYPE))
                this.paymentType = object.getString(PAYMENT_TYPE);

            if (object.has(CARD_NAME))
                this.cardName = object.getString(CARD_NAME);

            if (object.has(TIMESTAMP))
                this.timeStamp = object.getString(TIMESTAMP);

            if (object.has(GRAND_TOTAL))
                this.grandTotal = object.getString(GRAND_TOTAL);

            // total_price and delivery_cost are stored as given, with no check that they hold
            // numbers.
            if (object.has(TOTAL_PRICE))
                this.totalPrice = object.getString(TOTAL_PRICE);

            // orders is kept as text even when the JSON holds an array or object, since getString
            // turns a non-string value into its JSON text.
            if (object.has(ORDER))
                this.orders = object.getString(ORDER);

            if (object.has(DELIVERY_COST))
                this.deliveryCost = object.getString(DELIVERY_COST);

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
            object.put(ID, this.id);
            object.put(TRANS_NUMBER, this.transactionNumber);
            object.put(STATUS_MESSAGE, this.statusMessage);
            object.put(BANK_NAME, this.bankName);
            object.put(PAYMENT_TYPE, this.paymentType);
            object.put(CARD_NAME, this.cardName);
            object.put(GRAND_TOTAL, this.grandTotal);
            object.put(TOTAL_PRICE, this.totalPrice);
            object.put(DELIVERY_COST, this.deliveryCost);
            object.put(TIMESTAMP, this.timeStamp);
            object.put(ORDER, this.orders);

            // Returns null only if building the object throws; an instance with every field null
            // yields {}.
            string = object.toString();

        } catch (Exception e) {
            Log.d(TAG, " To String Exception : " + e);
        }
        return string;
    }
}
