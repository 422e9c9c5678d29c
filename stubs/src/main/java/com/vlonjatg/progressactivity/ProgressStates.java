/*
 * Stand-in for the ProgressActivity library (com.vlonjatg.progressactivity), which is not served
 * here: the state logic that ProgressLinearLayout and ProgressConstraintLayout share.
 */
package com.vlonjatg.progressactivity;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

/**
 * - Loading / content / error / empty states of a layout. The layout's own children are the
 * content. Leaving the content hides them (their visibility is kept) and adds one state view built
 * in code that fills the layout; showContent removes it and gives the children their visibility
 * back.
 */
abstract class ProgressStates {

    private final ViewGroup layout;
    private final Map<View, Integer> savedVisibility = new HashMap<>();
    private FrameLayout stateView;
    private boolean contentShown = true;

    ProgressStates(ViewGroup layout) {
        this.layout = layout;
    }

    /**
     * Layout params that make the state view fill the layout; each layout type gives its own.
     */
    abstract ViewGroup.LayoutParams fillParams();

    void showContent() {
        if (contentShown) {
            return;
        }
        layout.removeView(stateView);
        stateView = null;
        for (Map.Entry<View, Integer> entry : savedVisibility.entrySet()) {
            entry.getKey().setVisibility(entry.getValue());
        }
        savedVisibility.clear();
        contentShown = true;
    }

    /**
     * A ProgressBar in the centre.
     */
    void showLoading() {
        FrameLayout frame = hideContent();
        ProgressBar progressBar = new ProgressBar(layout.getContext());
        progressBar.setIndeterminate(true);
        frame.addView(progressBar, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    /**
     * Icon, title, description and a button that runs the listener.
     */
    void showError(Drawable icon, String title, String description, String buttonText,
                   View.OnClickListener buttonClickListener) {
        LinearLayout page = showPage(icon, title, description);
        Button button = new Button(layout.getContext());
        button.setText(buttonText);
        button.setOnClickListener(buttonClickListener);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.topMargin = dp(16);
        page.addView(button, params);
    }

    /**
     * Icon, title and description.
     */
    void showEmpty(Drawable icon, String title, String description) {
        showPage(icon, title, description);
    }

    private LinearLayout showPage(Drawable icon, String title, String description) {
        FrameLayout frame = hideContent();
        Context context = layout.getContext();

        LinearLayout page = new LinearLayout(context);
        page.setOrientation(LinearLayout.VERTICAL);
        page.setGravity(Gravity.CENTER_HORIZONTAL);
        page.setPadding(dp(24), dp(24), dp(24), dp(24));

        ImageView iconView = new ImageView(context);
        iconView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        iconView.setImageDrawable(icon);
        page.addView(iconView, new LinearLayout.LayoutParams(dp(96), dp(96)));

        TextView titleView = new TextView(context);
        titleView.setText(title);
        titleView.setGravity(Gravity.CENTER);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        titleView.setTypeface(Typeface.DEFAULT_BOLD);
        LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        titleParams.topMargin = dp(16);
        page.addView(titleView, titleParams);

        TextView descriptionView = new TextView(context);
        descriptionView.setText(description);
        descriptionView.setGravity(Gravity.CENTER);
        descriptionView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        LinearLayout.LayoutParams descriptionParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        descriptionParams.topMargin = dp(8);
        page.addView(descriptionView, descriptionParams);

        frame.addView(page, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        return page;
    }

    /**
     * Coming from the content, hides the children (keeping their visibility) and adds the state
     * view; from another state, just empties the state view. Returns the empty state view.
     */
    private FrameLayout hideContent() {
        if (contentShown) {
            for (int i = 0; i < layout.getChildCount(); i++) {
                View child = layout.getChildAt(i);
                savedVisibility.put(child, child.getVisibility());
                child.setVisibility(View.GONE);
            }
            stateView = new FrameLayout(layout.getContext());
            layout.addView(stateView, fillParams());
            contentShown = false;
        } else {
            stateView.removeAllViews();
        }
        return stateView;
    }

    private int dp(int value) {
        return Math.round(value * layout.getResources().getDisplayMetrics().density);
    }
}
