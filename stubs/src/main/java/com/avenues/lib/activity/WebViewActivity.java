/*
 * Stand-in for the CCAvenue payment gateway library (com.avenues.lib.activity.WebViewActivity),
 * which is not served here: billing is not rebuilt, so the gateway always answers unpaid.
 */
package com.avenues.lib.activity;

import android.app.Activity;
import android.os.Bundle;

/**
 * - The payment page. Whatever order, amount or merchant the intent names, it takes no payment and
 * finishes at once with RESULT_CANCELED, which the caller treats as a cancelled transaction. It
 * never answers RESULT_OK.
 */
public class WebViewActivity extends Activity {

    public static final String TAG = "WebViewActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_CANCELED);
        finish();
    }
}
