/*
 * Shows one image URL as a zoomable full-screen page. getInstance puts the URL and cache into
 * arguments, onCreate reads them back, and onCreateView finds the image view and spinner.
 * onViewCreated then either shows the cached bitmap at once or starts an ImageDownloader with this
 * fragment as its callback. onSuccess prefers the bitmap held in the cache under the URL and tells
 * ThumbnailFragment to refresh, while tapping the image toggles the thumbnail strip in the
 * activity.
 */
package com.cyratia.app.carwash.full_image_view;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.davemorrissey.labs.subscaleview.ImageSource;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.cyratia.app.carwash.R;

public class ViewPagerFragmentItems extends Fragment implements ImageLoaderInterface {

    //**************************************Variables*************************************************************

    private LruBitmapCache cache;
    private Bitmap bitmap;

    private String url;

    //************************************KEYS*******************************************************************
    private static final String
            VIEW_PAGER_FRAGMENT_ITEM_IMAGE_CACHE = "ViewpagerFragmentItemCACHE",
            VIEW_PAGER_FRAGMENT_ITEM_IMAGE_URL = "ViewpagerFragmentItemImageURL";

    protected SubsamplingScaleImageView imageView;
    protected ProgressBar progressBar;

    //*********************************NEW INSTANCE****************************************************************************
    public static ViewPagerFragmentItems getInstance(String url, LruBitmapCache cache) {

        ViewPagerFragmentItems viewPagerFragmentItems = new ViewPagerFragmentItems();

        Bundle args = new Bundle();
        args.putString(VIEW_PAGER_FRAGMENT_ITEM_IMAGE_URL, url);
        // The cache travels as a Serializable argument so onCreate can read it back.
        args.putSerializable(VIEW_PAGER_FRAGMENT_ITEM_IMAGE_CACHE, cache);


        viewPagerFragmentItems.setArguments(args);

        return viewPagerFragmentItems;
    }

    //********************************************onCreate*****************************************************************************************

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        url = getArguments().getString(VIEW_PAGER_FRAGMENT_ITEM_IMAGE_URL);

        // May be null, since the activity nulls its static cache in onDestroy; later steps check
        // for that.
        cache = (LruBitmapCache) getArguments().getSerializable(VIEW_PAGER_FRAGMENT_ITEM_IMAGE_CACHE);
    }

    //*******************************************onCreateView**************************************************************************************
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        //getting view of layout-------------------------------------------------------------
        View rootView = inflater.inflate(R.layout.view_pager_items, container, false);

        //getting reference---------------------------------------------------------------
        imageView = (SubsamplingScaleImageView) rootView.findViewById(R.id.view_pager_items_imageView);
        progressBar = (ProgressBar) rootView.findViewById(R.id.view_pager_items_progress);

        return rootView;

    }

    //**********************************************OnViewCreated*************************************************************************
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // This local shadows the field; with no cache every page goes to the downloader.
        Bitmap bitmap = (cache != null) ? cache.getBitmap(url) : null;

        if (bitmap == null) {
            progressBar.setVisibility(View.VISIBLE);
            // The spinner stays up until setImageView hides it after the download reports back.
            new ImageDownloader(getActivity(), url, cache, this).execute();
        } else {
            // Recycling clears any earlier image before the new source is set.
            imageView.recycle();
            imageView.setImage(ImageSource.bitmap(bitmap));
            progressBar.setVisibility(View.GONE);
        }

        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the page shows or hides the activity's thumbnail strip.
                FullImageMainActivity.toggleThumbnailVisibility();
            }
        });
    }

    //***************************METHODS**************************************
    private void setImageView(Bitmap bitmap) {
        // A null bitmap still clears the view and hides the spinner; the view checks cover a
        // callback that arrives before onCreateView has set them.
        if (bitmap != null) {
            if (imageView != null && progressBar != null) {
                imageView.recycle();
                imageView.setImage(ImageSource.bitmap(bitmap));
                progressBar.setVisibility(View.GONE);
            }
        } else {
            if (imageView != null && progressBar != null) {
                imageView.recycle();
                progressBar.setVisibility(View.GONE);
            }
        }
    }

    //**********************************************LIFECYCLE*******************************************************************
    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    //*****************************IMAGE LISTENER METHODS*****************************************
    @Override
    public void onSuccess(LruBitmapCache cache, String url, Bitmap bitmap) {
        // Reads the bitmap back from the cache by URL instead of using the passed one; if it was
        // already evicted, that lookup is null and the page is just cleared.
        if (cache != null) {
            setImageView(cache.getBitmap(url));
            // Thumbnails refresh only in this branch, where a cache exists to hold the new bitmap.
            ThumbnailFragment.imageSet();
        } else {
            setImageView(bitmap);
        }
    }

    /**
     * Does nothing, so the spinner stays visible after a failed download.
     */
    @Override
    public void onError() {

    }
}
