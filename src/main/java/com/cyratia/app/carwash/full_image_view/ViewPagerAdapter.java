/*
 * Builds one page fragment per URL, each handed the same cache; FragmentStatePagerAdapter keeps
 * only nearby pages alive and saves the state of the rest.
 */
package com.cyratia.app.carwash.full_image_view;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import java.util.List;

public class ViewPagerAdapter extends FragmentStatePagerAdapter {

    //******************************Variables******************************************************
    LruBitmapCache cache;

    /**
     * Held by reference, so getCount follows the caller's list.
     */
    private List<String> images;

    //****************************CONSTRUCTOR*****************************************************

    public ViewPagerAdapter(FragmentManager fm, LruBitmapCache lruCache, List<String> images) {
        super(fm);

        this.cache = lruCache;

        this.images = images;

    }

    //********************************METHODS*****************************************************
    @Override
    public Fragment getItem(int position) {
        // A fresh page fragment for each call, carrying this position's URL.
        return ViewPagerFragmentItems.getInstance(images.get(position), cache);
    }

    @Override
    public int getCount() {
        return images.size();
    }
}
