package com.cyratia.app.carwash.city_house_type.city_selection;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyratia.app.carwash.R;
import com.cyratia.app.carwash.services.model.CityModel;

import java.util.List;

/**
 * Row adapter for the horizontal city list. Each row shows the city's name; the row at the
 * selected position is highlighted.
 */
public class CityAdapter extends ArrayAdapter<CityModel> {
    public static final String TAG = "CityAdapter";
    private final Activity activity;
    private final List<CityModel> list;
    private final LayoutInflater layoutInflater;
    /**
     * AdapterView.INVALID_POSITION (-1) means no city is highlighted.
     */
    private int selectedPosition = AdapterView.INVALID_POSITION;

    /**
     * The list is held by reference, so the owner's later changes show after notifyDataSetChanged.
     */
    public CityAdapter(Activity activity, List<CityModel> list) {
        super(activity, R.layout.city_list_item, list);
        this.activity = activity;
        layoutInflater = activity.getLayoutInflater();
        this.list = list;
    }

    /**
     * The new highlight shows after notifyDataSetChanged.
     */
    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }

    @Override
    public View getView(int position, View mainView, ViewGroup parent) {
        final CityModel item = list.get(position);
        if (mainView == null) {
            mainView = layoutInflater.inflate(R.layout.city_list_item, parent, false);
            final ViewHolder holder = new ViewHolder();
            holder.mainLayout = (LinearLayout) mainView.findViewById(R.id.city_list_item_layout);
            holder.name_tv = (TextView) mainView.findViewById(R.id.city_list_item_name_tv);
            mainView.setTag(holder);
        }
        final ViewHolder holder = (ViewHolder) mainView.getTag();
        holder.name_tv.setText(item.getName());

        // Both colours are set on every bind, because a recycled row may still show the highlight.
        if (position == selectedPosition) {
            holder.mainLayout.setBackgroundColor(activity.getResources().getColor(R.color.ColorPrimary));
            holder.name_tv.setTextColor(activity.getResources().getColor(R.color.white));
        } else {
            holder.mainLayout.setBackgroundColor(activity.getResources().getColor(R.color.white));
            holder.name_tv.setTextColor(activity.getResources().getColor(R.color.app_fontColor));
        }
        return mainView;
    }

    /**
     * View holder for the views we need access to
     */
    static class ViewHolder {
        protected LinearLayout mainLayout;
        protected TextView name_tv;
    }
}
