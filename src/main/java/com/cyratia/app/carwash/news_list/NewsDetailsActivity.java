/*
 * Shows one news item that arrives inside the launching Intent. newInstance stores a NewsModel as
 * a Serializable extra; onCreate reads it back and passes it to setThisPage, which fills the
 * image, title and HTML-formatted description. The static fields hold the current instance and
 * several of its views, so the static closeThisActivity can finish the screen without a reference
 * to it. onDestroy clears those fields only while they still point at the instance being
 * destroyed. replaceFragment adds a fragment to the container view and records it on the back
 * stack under its tag.
 */
package com.cyratia.app.carwash.news_list;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyratia.app.carwash.AppController;
import com.cyratia.app.carwash.R;
import com.cyratia.app.carwash.global.GlobalFunctions;
import com.cyratia.app.carwash.global.GlobalVariables;
import com.cyratia.app.carwash.services.model.NewsModel;
import com.squareup.picasso.Picasso;

public class NewsDetailsActivity extends AppCompatActivity {


    //Variables
    public static final String TAG = "NewsDetailsActivity";

    static Activity activity;
    Context context;

    FrameLayout container = null;

    static ImageView back_iv;

    private View mainView;

    static ImageView newsImage_iv;

    TextView newsTitle_tv;

    TextView newsDescription_tv;

    GlobalFunctions globalFunctions = null;
    GlobalVariables globalVariables = null;

    static ImageView toolbar_logo;
    ImageView toolbar_icon;

    TextView toolbar_title;
    static ImageView tool_bar_profile_logo;

    Toolbar toolbar;
    int titleResourseID, mResourceID;
    ActionBar actionBar;
    String mTitle;
    Window mainWindow = null;

    //Objects
    static FragmentManager fragmentManager;
    Menu menu;
    NewsModel model = null;



    /**
     * Key shared by newInstance and onCreate. The extra is written and read under this one
     * constant, so both sides stay in step.
     */
    public static final String BUNDLE_NEWS_DETAILS_ACTIVITY_NEWS_MODEL = "BundleNewsDetailsActivityNewsModel";


    /**
     * The model is put in a Bundle with putSerializable, so NewsModel must be Serializable for the
     * extra to be stored.
     */
    public static Intent newInstance(Context context, NewsModel model) {
        Intent intent = new Intent(context, NewsDetailsActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable(BUNDLE_NEWS_DETAILS_ACTIVITY_NEWS_MODEL, model);
        intent.putExtras(bundle);
        return intent;
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.news_details_activity);

        // Registers this instance so that closeThisActivity and the identity check in onDestroy
        // can find it.
        activity = this;
        context = this;

        mainWindow = this.getWindow();

        fragmentManager = getSupportFragmentManager();
        container = (FrameLayout) findViewById(R.id.news_main_activity_news_container);
        globalFunctions = AppController.getInstance().getGlobalFunctions();

        back_iv = (ImageView) findViewById(R.id.news_details_activity_back_iv);
        newsImage_iv = (ImageView) findViewById(R.id.news_details_activity_newsImage_iv);
        newsTitle_tv = (TextView) findViewById(R.id.news_details_activity_newsTitle_tv);
        newsDescription_tv = (TextView) findViewById(R.id.news_details_activity_newsDescription_tv);

        mainView = newsTitle_tv;


        if (context != null)
            model = (NewsModel) getIntent().getSerializableExtra(BUNDLE_NEWS_DETAILS_ACTIVITY_NEWS_MODEL);

        // When the intent carries no model, the views keep whatever the layout gives them.
        if (model != null)
            setThisPage(model);

        back_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

    }


    /**
     * Each optional field is set only when present. A null image skips the Picasso load, so the
     * layout's image stays; while a load runs, the placeholder is shown. A null description leaves
     * the layout text untouched.
     */
    private void setThisPage(NewsModel model) {

        if (model.getImage() != null)
            Picasso.with(context).load(model.getImage()).placeholder(R.drawable.ic_no_image).into(newsImage_iv);

        newsTitle_tv.setText(model.getTitle());

        if (model.getDescription() != null)
            newsDescription_tv.setText(globalFunctions.getHTMLString(model.getDescription()));

    }


    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onBackPressed() {
        // Finishes whichever instance is registered in the static field, normally this one, before
        // the default back handling runs.
        closeThisActivity();
        super.onBackPressed();
    }



    /**
     * Static, so other screens can close the details page; it does nothing once onDestroy has
     * cleared the field.
     */
    public static void closeThisActivity() {

        if (activity != null)
            activity.finish();

    }


    @Override
    protected void onDestroy() {
        // The static fields let go of this screen, its views and its fragment manager
        if (activity == this) {
            // The identity check matters when a newer details screen has already registered
            // itself. Destroying the older one then leaves the newer one's static references in
            // place.
            activity = null;
            back_iv = null;
            newsImage_iv = null;
            toolbar_logo = null;
            tool_bar_profile_logo = null;
            fragmentManager = null;
        }

        super.onDestroy();
    }


    /**
     * Any fragment already holding the tag is removed in its own transaction first, so a tag maps
     * to one fragment in the container. The new fragment is then added with the tag as its
     * back-stack name. The add uses commitAllowingStateLoss, so it can be committed after the
     * activity state is saved.
     */
    public void replaceFragment(@NonNull Fragment fragment, @NonNull String frName, @NonNull String backstack, int enter, @NonNull int exit) {
        if (fragment != null && fragmentManager != null) {
            Fragment oldFragment = fragmentManager.findFragmentByTag(frName);
            if (oldFragment != null)
                fragmentManager.beginTransaction().remove(oldFragment).commit();

            fragmentManager.beginTransaction().add(container.getId(), fragment, frName)
                    .addToBackStack(frName)
                    .commitAllowingStateLoss();
        }
    }



}
