package com.cyratia.app.carwash.navigation;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyratia.app.carwash.AppController;
import com.cyratia.app.carwash.R;
import com.cyratia.app.carwash.global.GlobalFunctions;
import com.cyratia.app.carwash.global.GlobalVariables;

import java.util.List;

/**
 * Drawer list adapter: each row shows the title and icon of one NavigationListItem from the list
 * given to the constructor.
 */
public class NavigationListAdapter extends ArrayAdapter<NavigationListItem> {

    GlobalFunctions globalFunctions = AppController.getInstance().getGlobalFunctions();
    GlobalVariables globalVariables = AppController.getInstance().getGlobalVariables();
    private final LayoutInflater layoutInflater;
    private final List<NavigationListItem> list;

    public NavigationListAdapter(LayoutInflater layoutInflater, List<NavigationListItem> list) {
        super(layoutInflater.getContext(), R.layout.navigation_item_row, list);
        this.layoutInflater = layoutInflater;
        this.list = list;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {

        if (view == null)

        {

            // Rows are inflated once and then reused; the ViewHolder stored as the tag spares
            // findViewById on every rebind.
            view = this.layoutInflater.inflate(R.layout.navigation_item_row, null);
            final ViewHolder viewHolder = new NavigationListAdapter.ViewHolder();
            viewHolder.text = (TextView) view.findViewById(R.id.navigation_rowText);
            viewHolder.imageView = (ImageView) view.findViewById(R.id.navigation_rowIcon);
            view.setTag(viewHolder);
        }

        final ViewHolder holder = (NavigationListAdapter.ViewHolder) view.getTag();

        holder.text.setText(list.get(position).getTitle());
        holder.imageView.setImageResource(list.get(position).getImageID());

        // Share and rate entries never show the selected colour. The selected position is one
        // higher than the row index, and the type constants are compared with that position. For
        // example, row 3 is highlighted when the selected position is 4, unless a share or rate
        // constant equals 4. Every other row gets the plain colour, so a reused view loses the
        // colour it last had.
        if (GlobalFunctions.getNavigationSelectedPosition() == position + 1
                && !((position+1 == GlobalVariables.TYPE_SHARE || position+1 == GlobalVariables.TYPE_RATE || position+1 == GlobalVariables.TYPE_VENDOR_SHARE || position+1 == GlobalVariables.TYPE_VENDOR_RATE) ))
            holder.text.setTextColor(this.getContext().getResources().getColor(R.color.navigation_selected_color));
        else
            holder.text.setTextColor(this.getContext().getResources().getColor(R.color.app_fontColor));

        return view;
    }


     /**
      * Holds the row's views so that reused rows skip the lookups.
      */
     static class ViewHolder {
        protected TextView text;
        protected ImageView imageView;
    }
}
