/*
 * Stand-in for the ProgressActivity library (com.vlonjatg.progressactivity.ProgressConstraintLayout),
 * which is not served here: a ConstraintLayout with loading / content / error / empty states.
 */
package com.vlonjatg.progressactivity;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.constraint.ConstraintLayout;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * - A ConstraintLayout whose own children are the content; the other states replace them with a
 * page built in code (see ProgressStates), constrained to all four sides of the layout.
 */
public class ProgressConstraintLayout extends ConstraintLayout {

    private final ProgressStates states = new ProgressStates(this) {
        @Override
        ViewGroup.LayoutParams fillParams() {
            ConstraintLayout.LayoutParams params = new ConstraintLayout.LayoutParams(
                    ConstraintLayout.LayoutParams.MATCH_CONSTRAINT, ConstraintLayout.LayoutParams.MATCH_CONSTRAINT);
            params.leftToLeft = ConstraintLayout.LayoutParams.PARENT_ID;
            params.rightToRight = ConstraintLayout.LayoutParams.PARENT_ID;
            params.topToTop = ConstraintLayout.LayoutParams.PARENT_ID;
            params.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID;
            params.validate();
            return params;
        }
    };

    public ProgressConstraintLayout(Context context) {
        super(context);
    }

    public ProgressConstraintLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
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
