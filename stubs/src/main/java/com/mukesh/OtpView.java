/*
 * Stand-in for the OtpView library (com.mukesh.OtpView), which is not served here: an EditText that
 * takes digits only.
 */
package com.mukesh;

import android.content.Context;
import android.support.v7.widget.AppCompatEditText;
import android.text.InputFilter;
import android.text.InputType;
import android.text.method.DigitsKeyListener;
import android.util.AttributeSet;

/**
 * - An EditText for the one-time code: a number keyboard, and a filter (added to those from the
 * XML, such as android:maxLength) that drops anything but 0-9 from typed and set text.
 */
public class OtpView extends AppCompatEditText {

    private static final String DIGITS = "0123456789";

    public OtpView(Context context) {
        super(context);
        init();
    }

    public OtpView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setInputType(InputType.TYPE_CLASS_NUMBER);
        setKeyListener(DigitsKeyListener.getInstance(DIGITS));
        InputFilter[] filters = getFilters();
        InputFilter[] withDigits = new InputFilter[filters.length + 1];
        System.arraycopy(filters, 0, withDigits, 0, filters.length);
        withDigits[filters.length] = DigitsKeyListener.getInstance(DIGITS);
        setFilters(withDigits);
    }
}
