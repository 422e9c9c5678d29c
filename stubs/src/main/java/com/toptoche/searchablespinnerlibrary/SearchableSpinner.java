/*
 * Stand-in for the SearchableSpinner library (com.toptoche.searchablespinnerlibrary), which is not
 * served here: a plain Spinner that opens its list as a dialog titled with setTitle's text.
 */
package com.toptoche.searchablespinnerlibrary;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Spinner;

/**
 * - A Spinner in dialog mode. The title is shown as the prompt (the dialog's title); the positive
 * button's text is kept. Selection and adapters work as in any Spinner.
 */
public class SearchableSpinner extends Spinner {

    private String positiveButtonText;

    public SearchableSpinner(Context context) {
        super(context, MODE_DIALOG);
    }

    public SearchableSpinner(Context context, AttributeSet attrs) {
        super(context, attrs, android.R.attr.spinnerStyle, MODE_DIALOG);
    }

    /**
     * Shows the title as the prompt (the title of the list dialog).
     */
    public void setTitle(String title) {
        setPrompt(title);
    }

    /**
     * Keeps the text of the dialog's positive button.
     */
    public void setPositiveButton(String positiveButtonText) {
        this.positiveButtonText = positiveButtonText;
    }
}
