/*
 * Shows the image URLs as swipeable full-screen pages. newInstance stores the list in arguments,
 * and onCreateView copies it, builds a ViewPagerAdapter with the activity's static cache and jumps
 * to imagePosition. That position must be set with setImagePosition before the view is created.
 * The pager sits in a static field so other classes can move it through setViewPagerPosition, and
 * every page change is passed to ThumbnailFragment to keep the thumbnails in step.
 */
package com.cyratia.app.carwash.full_image_view;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cyratia.app.carwash.R;

import java.util.ArrayList;

public class FullImageFragment extends Fragment {
    //******************************Variables*****************************************
    static ViewPager viewPager;

    ViewPagerAdapter adapter;
    ArrayList<String> list = new ArrayList<>();

    /**
     * Stays 0, the first page, unless setImagePosition runs before onCreateView.
     */
    int imagePosition = 0;

    private static final String FULL_IMAGE_FRAGMENT_IMAGE_URLS = "FullImageFrgamentImageURLS";

    /**
     * Method: NewInstance
     *
     * @param imgURLs image URLs to show
     * @return fragment with the URLs in its arguments
     */
    public static FullImageFragment newInstance(ArrayList<String> imgURLs) {

        FullImageFragment fullImageFragment = new FullImageFragment();

        Bundle args = new Bundle();
        args.putStringArrayList(FULL_IMAGE_FRAGMENT_IMAGE_URLS, imgURLs);

        fullImageFragment.setArguments(args);

        return fullImageFragment;
    }

    public int getImagePosition() {
        return imagePosition;
    }

    public void setImagePosition(int imagePosition) {
        this.imagePosition = imagePosition;
    }

    //*************************************onCreateView*******************************************************************************
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        //getting view of layout----------------------------------------------------------
        View rootView = inflater.inflate(R.layout.full_image_layout, container, false);

        //listSetup------------------------------------------------------
        list.clear();
        // Clearing first stops a recreated view from appending the URLs twice; the arguments must
        // come from newInstance.
        list.addAll(getArguments().getStringArrayList(FULL_IMAGE_FRAGMENT_IMAGE_URLS));

        //setting up view pager-----------------------------------------------------------------
        adapter = new ViewPagerAdapter(getChildFragmentManager(), FullImageMainActivity.cache, list);
        viewPager = (ViewPager) rootView.findViewById(R.id.custom_full_image_adapter_ViewPager);
        // The adapter is set before the position so the pager knows its page count when
        // setCurrentItem runs.
        viewPager.setAdapter(adapter);

        //setting up position------------------------------------------------------------------------
        setViewPagerPosition(getImagePosition());

        //setting up listener------------------------------------------------------------------------
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Forwards the new page index so the thumbnail strip follows swipes.
                ThumbnailFragment.imageSet(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        return rootView;
    }

    //************************Methods**********************************************

    public static void setViewPagerPosition(int position) {
        // The null check lets callers ask before any view exists; the true flag makes the jump
        // scroll smoothly.
        if (viewPager != null) {
            viewPager.setCurrentItem(position, true);
        }
    }
}
