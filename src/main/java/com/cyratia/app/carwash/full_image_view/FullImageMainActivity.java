package com.cyratia.app.carwash.full_image_view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.cyratia.app.carwash.R;
import com.cyratia.app.carwash.global.GlobalFunctions;

import java.util.ArrayList;

/**
 * Hosts the full-screen pager and the thumbnail strip. Both fragments get the same URL list and
 * start position from the intent.
 */
public class FullImageMainActivity extends AppCompatActivity {

    //----------------Variables--------------------------
    public static final String FULL_IMAGE_ACTIVITY_TITLE = "FullImageActivityTitle";
    public static final String FULL_IMAGE_ACTIVITY_ARRAY_URL = "FullImageActivityArrayURL";
    public static final String FULL_IMAGE_ACTIVITY_SELECTED_IMAGE = "FullImageActivitySelectedImage";

    /**
     * Created when the class loads and shared with the pager pages. onDestroy sets it to null and
     * the next onCreate makes a new one; readers still handle null.
     */
    public static LruBitmapCache cache = new LruBitmapCache();

    /**
     * Static so the static visibility methods can reach the strip from page fragments.
     */
    private static FrameLayout thumbnailContainer;

    private ArrayList<String> list = new ArrayList<>();

    int position = 0; // position of selected image
    String title = null; // title of activity

    TextView toolbar_title;

    static Window window;

    /**
     * Static so closeThisActivity can finish the screen without holding a reference.
     */
    static Activity activity;

    /**
     * Static Method : to create Intent for activity
     *
     * @param context       context starting the activity
     * @param title         : title to show on toolbar
     * @param list          : list of image
     * @param selectedImage : position of the image shown first
     * @return intent for this activity
     */
    public static Intent newInstatnce(Context context, String title, ArrayList<String> list, int selectedImage) {

        Intent intent = null;

        intent = new Intent(context, FullImageMainActivity.class);

        //INSER TITLE IN INTENT---------------------------------------------------------------------------------------------------
        intent.putExtra(FULL_IMAGE_ACTIVITY_TITLE, title);

        //INSERTING IMAGE URLs IN INTENT----------------------------------------------------------------
        intent.putStringArrayListExtra(FULL_IMAGE_ACTIVITY_ARRAY_URL, list);

        //INSERTING Selected IMAGE POSITION IN INTENT----------------------------------------------------------------
        intent.putExtra(FULL_IMAGE_ACTIVITY_SELECTED_IMAGE, selectedImage);

        return intent;
    }
    //*****************************************onCreate**********************************************************************

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.image_main_activity);

        activity = this;
        if (cache == null)
            cache = new LruBitmapCache();

        //***************************************setting up full screen***************************************************************************
        window = getWindow();

        //getting reference-----------------------------------------------------------------
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        toolbar_title = (TextView) toolbar.findViewById(R.id.toolbar_title);

        // On KitKat only the translucent flag is available. Lollipop and later clear it and get
        // a transparent status bar colour below instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            GlobalFunctions.setTranslucentStatusFlag(window, true);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {

            getWindow().getDecorView().setSystemUiVisibility(
                    // Set the content to appear under the system bars so that the
                    // content doesn't resize when the system bars hide and show.
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            // Lay the content out behind the status bar
                            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            GlobalFunctions.setTranslucentStatusFlag(window, false);
            window.setStatusBarColor(Color.TRANSPARENT);
        }

        thumbnailContainer = (FrameLayout) findViewById(R.id.thumbnail_container);


        //******************************SIZE-POSITION**********************************************
        list.clear();
        // The intent must carry the URL list, because addAll of null throws.
        list.addAll(getIntent().getStringArrayListExtra(FULL_IMAGE_ACTIVITY_ARRAY_URL));
        title = getIntent().getExtras().getString(FULL_IMAGE_ACTIVITY_TITLE);
        // getInt falls back to 0 when the extra is missing, so the first image is shown.
        position = getIntent().getExtras().getInt(FULL_IMAGE_ACTIVITY_SELECTED_IMAGE);


        //setting up title in activity--------------------------------------------------------------------------------------------------
        setTitle(title);

        //setting up fragment------------------------------------
        FullImageFragment fullImageFragment = FullImageFragment.newInstance(list);
        // Set before the commit so onCreateView reads the right start page.
        fullImageFragment.setImagePosition(position);

        getSupportFragmentManager().beginTransaction().replace(R.id.image_container, fullImageFragment).commit();

        ThumbnailFragment thumbnailFragment = ThumbnailFragment.newInstance(list, R.drawable.app_icon);
        thumbnailFragment.setImagePosition(position);

        getSupportFragmentManager().beginTransaction().replace(R.id.thumbnail_container, thumbnailFragment).commit();
    }

    //SETTER----------------------------------------------------

    private void setTitle(String title) {

        // A null title falls back to the gallery string.
        if (toolbar_title != null)
            toolbar_title.setText(title == null ? getString(R.string.gallery) : title);
    }

    //********************************GETTER&SETTER**************************************************************************************************************************************

    public static void setThumbnailVisibility(final int visibility) {

        if (thumbnailContainer != null) {

            int startPosition;
            float alpha;

            // Showing: the strip is made visible first, then slides to offset 0 and fades in.
            // Hiding: it slides down by its own height and fades out over 300 ms.
            startPosition = thumbnailContainer.getHeight();

            if (visibility == thumbnailContainer.VISIBLE) {
                startPosition = 0;
                alpha = 1.0f;

                thumbnailContainer.setVisibility(visibility);
            } else {
                startPosition = thumbnailContainer.getHeight();
                alpha = 0.0f;
            }

            thumbnailContainer.animate().translationY(startPosition).alpha(alpha).setDuration(300).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    // The final visibility is applied only when the animation ends, so a hiding
                    // strip stays drawn while it moves.
                    thumbnailContainer.setVisibility(visibility);
                }
            });
        }
    }

    public static void toggleThumbnailVisibility() {

        if (thumbnailContainer != null) {

            // Any state other than VISIBLE, including INVISIBLE, counts as hidden and is shown.
            if (thumbnailContainer.getVisibility() == View.VISIBLE) {

                setThumbnailVisibility(View.GONE);

            } else
                setThumbnailVisibility(View.VISIBLE);
        }
    }

    //****************************************LIFECYCLE**********************************************************************************************

    @Override
    protected void onDestroy() {

        cache = null;
        // The static fields let go of this screen, so the static methods no longer act on it
        if (activity == this) {
            activity = null;
            window = null;
            thumbnailContainer = null;
        }

        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Finishes the activity, and the default back handling then runs as well.
        closeThisActivity();
        super.onBackPressed();
    }

    public static void closeThisActivity() {
        if (activity != null)
            activity.finish();
    }
}
