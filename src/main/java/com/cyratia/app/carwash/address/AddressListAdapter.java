/*
 * Shows each saved address as a row with a radio button, an edit button, a remove button and a
 * loader that takes the remove button's place while a delete is pending. The selection is a single
 * row index held in the adapter: clicking a radio button stores its row and redraws the list so
 * only that row stays checked. Remove and edit each open a confirmation dialog and, on yes, call
 * the delete or edit listener given to the constructor with the row's position and model.
 * updateDelete clears a model's deleting flag so the next redraw shows the remove button again.
 */
package com.cyratia.app.carwash.address;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RadioButton;
import android.widget.TextView;

import com.leo.simplearcloader.SimpleArcLoader;
import com.cyratia.app.carwash.R;
import com.cyratia.app.carwash.services.model.AddressModel;
import com.cyratia.app.carwash.view.AlertDialog;

import java.util.List;

public class AddressListAdapter extends ArrayAdapter<AddressModel> {
    public static final String TAG = "AddressListAdapter";
    private View mainView;
    private final Activity activity;
    private final List<AddressModel> list;
    private final LayoutInflater layoutInflater;
    /**
     * Index into list, not a reference to a model, so it points at a different address whenever
     * rows are removed or reordered; -1 means nothing is selected.
     */
    private int selectedPosition = -1;// no radio buttons selected
    private OnDeleteInvoked listener;
    private OnEditInvoked editListener;

    /**
     * The same list object is passed to the ArrayAdapter superclass and kept in the list field, so
     * changes the caller makes to it show here after notifyDataSetChanged.
     */
    public AddressListAdapter(Activity activity, List<AddressModel> list, OnDeleteInvoked listener, OnEditInvoked editListener) {
        super(activity, R.layout.address_list_row_item, list);
        this.activity = activity;
        layoutInflater = activity.getLayoutInflater();
        this.list = list;
        this.listener = listener;
        this.editListener = editListener;
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    @Override
    public View getView(int position, View mainView, ViewGroup parent) {
        final AddressModel item = list.get(position);
        if (mainView == null) {
            mainView = layoutInflater.inflate(R.layout.address_list_row_item, null);
            final ViewHolder holder = new ViewHolder();
            holder.name_tv = (TextView) mainView.findViewById(R.id.address_list_row_item_name_tv);
            holder.phone_tv = (TextView) mainView.findViewById(R.id.address_list_row_item_phone_tv);
            holder.address_tv = (TextView) mainView.findViewById(R.id.address_list_row_item_address_tv);
            holder.radioButton = (RadioButton) mainView.findViewById(R.id.address_list_row_item_radioButton);
            holder.edit_button = (TextView) mainView.findViewById(R.id.address_list_row_item_edit_button);
            holder.remove_button = (TextView) mainView.findViewById(R.id.address_list_row_item_remove_button);
            holder.remove_loader = (SimpleArcLoader) mainView.findViewById(R.id.remove_loader);
            mainView.setTag(holder);
        }
        this.mainView = mainView;
        final ViewHolder holder = (ViewHolder) mainView.getTag();
        holder.name_tv.setText(item.getName());
        holder.phone_tv.setText(item.getPhone());

        // Builds up to two lines from the three optional parts. For example, address "12 Main St",
        // city "Pune" and pincode "411001" give "12 Main St\nPune-411001". With no city the
        // pincode takes the second line on its own, "12 Main St\n411001". If all three are null
        // the text is set to null.
        String address_string = null;

        if (item.getAddress() != null) {
            address_string = item.getAddress();
        }

        if (item.getCity() != null) {
            if (address_string == null) {
                address_string = item.getCity();
            } else {
                address_string += "\n" + item.getCity();
            }
            // The pincode is joined to the city with a dash on the same line, and only when a city
            // is present.
            if (item.getPincode() != null) {
                address_string += "-" + item.getPincode();
            }
        } else if (item.getPincode() != null) {
            if (address_string == null) {
                address_string = item.getPincode();
            } else {
                address_string += "\n" + item.getPincode();
            }
        }
        holder.address_tv.setText(address_string);
        // Set on every bind because a recycled radio button keeps its previous checked state.
        holder.radioButton.setChecked(position == selectedPosition);
        // The row position rides in the tag so the click listener reads the row the button is
        // currently bound to.
        holder.radioButton.setTag(position);
        holder.radioButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectedPosition = (Integer) view.getTag();
                // Redrawing rebinds every visible row, and that unchecks the previously selected
                // radio button.
                notifyDataSetChanged();
            }
        });

        // Loader visibility follows the model's deleting flag rather than the view, because a
        // recycled row may still be showing another row's loader.
        if (item.isDeleting()) {
            showLoadding(holder.remove_button, holder.remove_loader);
        } else {
            hideLoadding(holder.remove_button, holder.remove_loader);
        }

        holder.remove_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final AlertDialog alertDialog = new AlertDialog(activity);
                alertDialog.setCancelable(false);
                alertDialog.setIcon(R.drawable.app_icon);
                alertDialog.setTitle(activity.getString(R.string.app_name));
                alertDialog.setMessage(activity.getResources().getString(R.string.appAddressListDeleteText));
                alertDialog.setPositiveButton(activity.getString(R.string.yes), new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        alertDialog.dismiss();
                        // Hides the button at once so it cannot be pressed again while the request
                        // runs. On a failed delete the fragment makes it visible again.
                        holder.remove_button.setVisibility(View.GONE);
                        // The list shrinks after a delete, so the selected row index is cleared.
                        selectedPosition = -1;
                        // position and item are the values captured when this row was last bound.
                        listener.OnDeleteInvoked(position, item);
                    }
                });
                alertDialog.setNegativeButton(activity.getString(R.string.cancel), new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        alertDialog.dismiss();
                    }
                });
                alertDialog.show();
            }
        });

        holder.edit_button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                final AlertDialog alertDialog = new AlertDialog(activity);
                alertDialog.setCancelable(false);
                alertDialog.setIcon(R.drawable.app_icon);
                alertDialog.setTitle(activity.getString(R.string.app_name));
                alertDialog.setMessage(activity.getResources().getString(R.string.appAddressListEditText));
                alertDialog.setPositiveButton(activity.getString(R.string.yes), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        alertDialog.dismiss();
                        // Passes true, which the fragment's OnEditInvoked treats as an edit rather
                        // than an add.
                        editListener.OnEditInvoked(position, item, true);
                    }
                });
                alertDialog.setNegativeButton(activity.getString(R.string.cancel), new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        alertDialog.dismiss();
                    }
                });
                alertDialog.show();
            }
        });
        return mainView;
    }

    /**
     * Acts only when the row is not already loading, so repeated binds of the same row do not
     * restart the arc animation.
     */
    private void showLoadding(TextView remove_button, SimpleArcLoader remove_loader) {
        if (!isLoadding(remove_button, remove_loader)) {
            remove_button.setVisibility(View.GONE);
            remove_loader.setVisibility(View.VISIBLE);
            remove_loader.start();
        }
    }

    /**
     * Acts only when the row counts as loading, so rows that are already idle are left as they
     * are.
     */
    private void hideLoadding(TextView remove_button, SimpleArcLoader remove_loader) {
        if (isLoadding(remove_button, remove_loader)) {
            remove_button.setVisibility(View.VISIBLE);
            remove_loader.setVisibility(View.GONE);
            remove_loader.stop();
        }
    }

    /**
     * Any state other than "button visible, loader gone" counts as loading. For example, right
     * after a confirmed delete the button is GONE; if the loader is also GONE this returns true,
     * so hideLoadding will make the button visible again.
     */
    private boolean isLoadding(TextView remove_button, SimpleArcLoader remove_loader) {
        return !(remove_button.getVisibility() == View.VISIBLE && remove_loader.getVisibility() == View.GONE);
    }

    /**
     * Checks bounds and only resets the flag. It does not call notifyDataSetChanged, so the change
     * appears on the next redraw.
     */
    public void updateDelete(int position) {
        if (layoutInflater.getContext() != null && list != null && position < list.size() && position >= 0) {
            list.get(position).setDeleting(false);
        }
    }

    /**
     * View holder for the views we need access to
     */
    static class ViewHolder {
        protected TextView name_tv;
        protected TextView phone_tv;
        protected TextView address_tv;
        protected TextView edit_button;
        protected RadioButton radioButton;
        protected TextView remove_button;
        protected SimpleArcLoader remove_loader;
    }
}
