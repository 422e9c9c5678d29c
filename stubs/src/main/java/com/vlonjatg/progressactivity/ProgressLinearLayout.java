/*
 * Stand-in for the ProgressActivity library (com.vlonjatg.progressactivity.ProgressLinearLayout),
 * which is not served here: a LinearLayout with loading / content / error / empty states.
 */
package com.vlonjatg.progressactivity;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

/**
 * - A LinearLayout, vertical unless the XML sets android:orientation, whose own children are the
 * content; the other states replace them with a page built in code (see ProgressStates).
 */
public class ProgressLinearLayout extends LinearLayout {

    private final ProgressStates states = new ProgressStates(this) {
        @Override
        ViewGroup.LayoutParams fillParams() {
            return new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
    };

    public ProgressLinearLayout(Context context) {
        super(context);
        setOrientation(VERTICAL);
    }

    public ProgressLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray array = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.orientation});
        if (!array.hasValue(0)) {
            setOrientation(VERTICAL);
        }
        array.recycle();
    }

    /**
     * Hides the children and shows a centred ProgressBar.
     */
    public void showLoading() {
        states.showLoading();
    }

    /**
     * Removes the state page and gives the children back the visibility they had.
     */
    public void showContent() {
        states.showContent();
    }

    /**
     * Hides the children and shows the icon, title, description and a button that calls the
     * listener.
     */
    public void showError(Drawable icon, String title, String description, String buttonText,
                          View.OnClickListener buttonClickListener) {
        states.showError(icon, title, description, buttonText, buttonClickListener);
    }

    /**
     * Hides the children and shows the icon, title and description.
     */
    public void showEmpty(Drawable icon, String title, String description) {
        states.showEmpty(icon, title, description);
    }
}
