/*
 * A button with no behaviour of its own: each of the three constructors hands its arguments
 * straight to AppCompatButton, so layouts and code create it as that class.
 */
package com.cyratia.app.carwash.view;

import android.content.Context;
import android.support.v7.widget.AppCompatButton;
import android.util.AttributeSet;

/**
 * The app's button, used in layouts like any AppCompatButton.
 */
public class AppButton extends AppCompatButton {

    public AppButton(Context context) {
        super(context);
    }

    public AppButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AppButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
