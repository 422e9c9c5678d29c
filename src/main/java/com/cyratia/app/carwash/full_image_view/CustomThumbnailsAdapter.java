/*
 * Feeds a list of image URL strings into thumbnail rows, each an image inside a layout whose
 * background marks the chosen row. getView reuses inflated rows through a tag-held holder and
 * first shows a cached bitmap or else a placeholder. It then asks Picasso to load the URL into the
 * same ImageView. The chosen position lives in one static field shared by every instance and is
 * set from outside through setSelected, while onSuccess redraws the list.
 */
package com.cyratia.app.carwash.full_image_view;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.cyratia.app.carwash.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class CustomThumbnailsAdapter extends ArrayAdapter<String> implements ImageLoaderInterface {

    //------------------------Variables-----------------------------------------------
    Activity context;
    LruBitmapCache cache;
    ArrayList<String> imgID;
    Integer placeholder = null;

    static class ViewHolder {
        protected ImageView imageView;
        protected LinearLayout mainLayout;
    }

    /**
     * -1 highlights no row, since positions start at 0.
     */
    static int selected = -1;

    //-------------------Constructor----------------------------------------
    public CustomThumbnailsAdapter(Activity context, LruBitmapCache cache, ArrayList<String> imgID, Integer placeholder) {
        super(context, R.layout.custom_thumbnails_item, imgID);
        this.context = context;
        this.cache = cache;
        this.imgID = imgID;
        this.placeholder = placeholder;
    }

    //------------------GetView------------------------------------------
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder viewHolder = null;
        Bitmap bitmap = null;

        if (convertView == null) {
            LayoutInflater inflater = context.getLayoutInflater();
            convertView = inflater.inflate(R.layout.custom_thumbnails_item, null);

            //creating view holder
            viewHolder = new ViewHolder();

            viewHolder.mainLayout = (LinearLayout) convertView.findViewById(R.id.custom_thumbnails_item_layout);
            viewHolder.imageView = (ImageView) convertView.findViewById(R.id.custom_thumbnails_item_imageview);

            // The holder rides on the row's tag, so recycled rows skip the findViewById lookups.
            convertView.setTag(viewHolder);

        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        String imageUrl = imgID.get(position);

        if (cache != null) {
            bitmap = cache.getBitmap(imageUrl);
        }

        if (bitmap == null) {
            // A null placeholder falls back to the app icon.
            if (placeholder != null) {
                viewHolder.imageView.setImageResource(placeholder);
            } else {
                viewHolder.imageView.setImageResource(R.drawable.app_icon);
            }
        } else {
            viewHolder.imageView.setImageBitmap(bitmap);
        }

        if (selected == position) {
            viewHolder.mainLayout.setBackgroundColor(getContext().getResources().getColor(R.color.ColorPrimary));

        } else {
            viewHolder.mainLayout.setBackgroundColor(getContext().getResources().getColor(R.color.white));
        }

        // Runs after the cache or placeholder step, so that image shows until Picasso replaces it;
        // a null URL keeps it.
        if (imageUrl != null) {
            Picasso.with(context).load(imageUrl).fit().centerCrop().into(viewHolder.imageView);
        }
        return convertView;
    }

    //SETTER--------------------------------------------------------------------------------------------------------------------
    public static void setSelected(int position) {
        selected = position;
    }

    public static int getSelected() {
        return selected;
    }

    @Override
    public void onSuccess(LruBitmapCache cache, String url, Bitmap bitmap) {

        // Only a non-null cache triggers a redraw, which re-runs getView for visible rows and
        // picks up newly cached bitmaps.
        if (cache != null) {
            notifyDataSetChanged();
        }
    }

    /**
     * Failures leave the placeholder in place.
     */
    @Override
    public void onError() {

    }
}
