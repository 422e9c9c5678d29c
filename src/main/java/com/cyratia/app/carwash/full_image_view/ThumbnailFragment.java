package com.cyratia.app.carwash.full_image_view;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.cyratia.app.carwash.R;

import org.lucasr.twowayview.TwoWayView;

import java.util.ArrayList;

/**
 * The thumbnail strip under the image pager. A tap on a thumbnail moves the pager; the pager calls
 * imageSet(position) back, so the highlighted thumbnail follows the page shown.
 */
public class ThumbnailFragment extends Fragment {
    //******************************Variables*****************************************
    /**
     * Static so the static imageSet methods can reach the strip from the pager and its pages.
     * Cleared in onDestroyView.
     */
    static TwoWayView thumbnails;
    static CustomThumbnailsAdapter adapter;

    ArrayList<String> list = new ArrayList<>();

    int imagePosition = 0;

    private static final String THUMBNAIL_FRAGMENT_IMAGE_URLS = "ThumbnailFragmentImageURLS";
    private static final String THUMBNAIL_FRAGMENT_PLACEHOLDER = "ThumbnailFragmentPlaceholder";

    /**
     * Method: NewInstance
     *
     * @param imgURLs     image URLs to show
     * @param placeholder drawable shown until a thumbnail is loaded
     * @return fragment with the URLs and placeholder in its arguments
     */
    public static ThumbnailFragment newInstance(ArrayList<String> imgURLs, int placeholder) {

        ThumbnailFragment thumbnailFragment = new ThumbnailFragment();

        Bundle args = new Bundle();
        args.putStringArrayList(THUMBNAIL_FRAGMENT_IMAGE_URLS, imgURLs);
        args.putInt(THUMBNAIL_FRAGMENT_PLACEHOLDER, placeholder);

        thumbnailFragment.setArguments(args);

        return thumbnailFragment;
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
        View rootView = inflater.inflate(R.layout.thumbnail_fragment, container, false);

        //listSetup------------------------------------------------------
        list.clear();
        list.addAll(getArguments().getStringArrayList(THUMBNAIL_FRAGMENT_IMAGE_URLS));
        int placeholder = getArguments().getInt(THUMBNAIL_FRAGMENT_PLACEHOLDER);

        //setting up thumbnail strip-------------------------------------------------------
        adapter = new CustomThumbnailsAdapter(getActivity(), FullImageMainActivity.cache, list, placeholder);
        thumbnails = (TwoWayView) rootView.findViewById(R.id.thumbnail_fragment_twv);
        thumbnails.setAdapter(adapter);

        //setting up position------------------------------------------------------------------------
        CustomThumbnailsAdapter.setSelected(getImagePosition());
        thumbnails.setSelection(getImagePosition());

        //setting up listener------------------------------------------------------------------------
        thumbnails.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The pager's page change calls imageSet(position), which moves the highlight.
                FullImageFragment.setViewPagerPosition(position);
            }
        });

        return rootView;
    }

    @Override
    public void onDestroyView() {
        thumbnails = null;
        adapter = null;
        super.onDestroyView();
    }

    //************************Methods**********************************************

    /**
     * Highlights the thumbnail at position and scrolls the strip to it.
     */
    public static void imageSet(int position) {
        CustomThumbnailsAdapter.setSelected(position);
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        if (thumbnails != null) {
            thumbnails.smoothScrollToPosition(position);
        }
    }

    /**
     * Redraws the thumbnails, so those whose image has just landed in the cache show it.
     */
    public static void imageSet() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }
}
