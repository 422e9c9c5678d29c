/*
 * Shows the user's saved addresses in a list. The list comes from the fragment arguments, or is
 * fetched from the server when none were passed, and a progress layout switches between loading,
 * content and error states. The fragment is the adapter's delete and edit listener: a confirmed
 * delete goes to the server, and the reply either slides the row out and refills the list from the
 * returned model, or brings the remove button back. The list field is the same object the adapter
 * draws, so every refill clears and fills it in place and then notifies the adapter. An empty list
 * replaces this screen with the add-address screen, and back press sends the selected address to
 * the server and closes the activity.
 */
package com.cyratia.app.carwash.address;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.cyratia.app.carwash.R;
import com.cyratia.app.carwash.global.GlobalFunctions;
import com.cyratia.app.carwash.services.ServerResponseInterface;
import com.cyratia.app.carwash.services.ServicesMethodsManager;
import com.cyratia.app.carwash.services.model.AddressListModel;
import com.cyratia.app.carwash.services.model.AddressModel;
import com.cyratia.app.carwash.view.AlertDialog;
import com.vlonjatg.progressactivity.ProgressLinearLayout;

import java.util.ArrayList;
import java.util.List;

public class AddressListFragment extends Fragment implements OnEditInvoked, OnDeleteInvoked {

    public static final String TAG = "AddressListFragment";
    public static final String BUNDLE_KEY_ADDRESS_LIST_FRAGMENT_ADDRESS_LIST_MODEL = "BundleKeyAddressListFragmentAddressListModel";
    public static final String BUNDLE_KEY_ADDRESS_LIST_FRAGMENT_IS_PROCEED_BUTTON = "BundleKeyAddressListFragmentIsProceedButton";

    Activity activity;

    Context context = null;

    ProgressLinearLayout progressLinearLayout;
    AddressListAdapter adapter;
    ListView listView;
    Button proceedButton = null;
    View mainView;

    AddressListModel details = null;
    /**
     * Overwritten from the arguments in onCreateView, and passed on to the add-address screen when
     * the list is empty.
     */
    boolean proceedButtonAvailable = true;
    /**
     * Shared with the adapter, so it must be changed in place and never reassigned; a new list
     * object would not reach the adapter.
     */
    List<AddressModel> list = new ArrayList<>();

    /**
     * models may be null, which makes onCreateView fetch the list from the server instead.
     */
    public static Fragment newInstance(AddressListModel models, boolean isProceedButton) {
        Fragment fragment = new AddressListFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable(BUNDLE_KEY_ADDRESS_LIST_FRAGMENT_ADDRESS_LIST_MODEL, models);
        bundle.putBoolean(BUNDLE_KEY_ADDRESS_LIST_FRAGMENT_IS_PROCEED_BUTTON, isProceedButton);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View rootView = inflater.inflate(R.layout.address_list_fragment, container, false);
        context = getActivity();
        activity = getActivity();
        progressLinearLayout = (ProgressLinearLayout) rootView.findViewById(R.id.details_progressActivity);
        proceedButton = (Button) rootView.findViewById(R.id.address_list_fragment_button);
        listView = (ListView) rootView.findViewById(R.id.address_list_fragment_listView);
        // The fragment is passed as both the delete listener and the edit listener.
        adapter = new AddressListAdapter(activity, list,this,this);
        listView.setAdapter(adapter);
        // The list view is the anchor view for the messages shown through displayMessaage.
        mainView = listView;
        // getArguments() is used without a null check, so the fragment must be created through
        // newInstance.
        details = (AddressListModel) getArguments().getSerializable(BUNDLE_KEY_ADDRESS_LIST_FRAGMENT_ADDRESS_LIST_MODEL);
        proceedButtonAvailable = getArguments().getBoolean(BUNDLE_KEY_ADDRESS_LIST_FRAGMENT_IS_PROCEED_BUTTON);

        if(proceedButtonAvailable){
            proceedButton.setVisibility(View.VISIBLE);
        }else{
            proceedButton.setVisibility(View.GONE);
        }

        if (details != null) {
            setUpList(details);
        } else {
            loadList(context);
        }

        proceedButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A value of -1 means no radio button is checked, so a prompt asking the user to
                // pick an address is shown instead of the dialog.
                if (adapter.getSelectedPosition() >= 0) {
                    final AddressModel item = list.get(adapter.getSelectedPosition());
                    final AlertDialog alertDialog = new AlertDialog(activity);
                    alertDialog.setCancelable(false);
                    alertDialog.setIcon(R.drawable.app_icon);
                    alertDialog.setTitle(activity.getString(R.string.app_name));
                    alertDialog.setMessage(activity.getResources().getString(R.string.appAddressListDefaultText));
                    alertDialog.setPositiveButton(activity.getString(R.string.yes), new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            alertDialog.dismiss();
                        }
                    });
                    alertDialog.setNegativeButton(activity.getString(R.string.cancel), new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            alertDialog.dismiss();
                        }
                    });
                    alertDialog.show();
                } else {
                    GlobalFunctions.displayMessaage(context, mainView, getString(R.string.pleaseSelectAddress));
                }
            }
        });
        return rootView;
    }

    /**
     * position is an adapter index, while getChildAt takes an index among the visible rows. For
     * example, position 7 with the first visible row at 5 gives child 2. If the row is off screen,
     * itemView is null and only the data path below runs. A failed delete makes the button visible
     * again and clears the model's deleting flag; a successful delete removes the row.
     */
    public void updateDeleteIcons(int position, AddressListModel response, boolean deleted) {
        if (context != null && list != null && position < list.size() && position >= 0) {
            int firstListItemPosition = listView.getFirstVisiblePosition();
            View itemView = listView.getChildAt(position - firstListItemPosition);
            if (itemView != null) {
                TextView remove_button = (TextView) itemView.findViewById(R.id.address_list_row_item_remove_button);
                if (!deleted) {
                    remove_button.setVisibility(View.VISIBLE);
                }
            }
            if (deleted) {
                removeItem(position, response);
            } else {
                adapter.updateDelete(position);
            }
        }
    }

    /**
     * The row slides out over 500 ms, and the list is rebuilt from the server's reply only when
     * the animation ends. A row that is not on screen has no child view, so the list is rebuilt
     * immediately.
     */
    public void removeItem(int position,final AddressListModel response) {
        int listPosition = position - listView.getFirstVisiblePosition();
        if(listView.getChildAt(listPosition)!= null){
            Animation animation = AnimationUtils.loadAnimation(context, R.anim.slide_out_right);
            animation.setDuration(500);
            listView.getChildAt(listPosition).startAnimation(animation);
            final int index = listPosition;
            animation.setAnimationListener(new Animation.AnimationListener(){
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    Log.d(TAG, "Index : " + index);
                    list.clear();
                    setUpList(response);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
        }else {
            list.clear();
            setUpList(response);
        }
    }

    @Override
    public void onResume() {
        AddressActivity.setOptionsMenuVisiblity(true);
        super.onResume();
    }

    /**
     * Does nothing when the model is null or the fragment is detached. Otherwise it records the
     * model as details, which addAddress uses to restore the list on failure, and then refills the
     * shared list in place.
     */
    private void setUpList(AddressListModel details) {
        if (details != null && list != null && AddressListFragment.this.isAdded()) {
            this.details = details;
            list.clear();
            list.addAll(this.details.getAddressList());
            if(adapter != null) {
                synchronized (adapter) {
                    adapter.notifyDataSetChanged();
                }
            }
            // An empty result hands over to the add-address screen and keeps the same
            // proceed-button setting.
            if (list.size() > 0) {
                showContent();
            } else {
                AddressActivity.replaceFragment(AddressAddFragment.newInstance(null, proceedButtonAvailable, ""), "AddressAddFragment", getString(R.string.add_address), 0, 0);
            }
        }
    }

    /**
     * The server's success reply is cast to AddressListModel and treated as the remaining
     * addresses. Every callback is ignored once the fragment is detached, because it may arrive
     * after the view is gone.
     */
    private void deleteItem(Context context, final int position, AddressModel model) {
        ServicesMethodsManager servicesMethodsManager = new ServicesMethodsManager();
        servicesMethodsManager.deleteAddress(context, model, new ServerResponseInterface() {
            @Override
            public void OnSuccessFromServer(Object response) {
                if (AddressListFragment.this.isAdded()) {
                    Log.d(TAG, "Response : " + response.toString());
                    AddressListModel res_model = (AddressListModel) response;
                    updateDeleteIcons(position, res_model, true);
                }
            }

            @Override
            public void OnFailureFromServer(String response) {
                if (AddressListFragment.this.isAdded()) {
                    GlobalFunctions.displayMessaage(context, mainView, response);
                    // Because deleted is false, updateDeleteIcons restores the remove button and
                    // clears the deleting flag without reading the model.
                    updateDeleteIcons(position, new AddressListModel(), false);
                    Log.d(TAG, "Failure : " + response);
                }
            }

            @Override
            public void OnError(String errorMsg) {
                if (AddressListFragment.this.isAdded()) {
                    GlobalFunctions.displayMessaage(context, mainView, errorMsg);
                    updateDeleteIcons(position, new AddressListModel(), false);
                    Log.d(TAG, "Error : " + errorMsg);
                }
            }
        }, "Address-Delete");
    }

    /**
     * Shows the loading state first. A success switches to the content state and fills the list; a
     * failure or error shows the error page and a message.
     */
    private void loadList(Context ctx) {
        showLoading();
        ServicesMethodsManager servicesMethodsManager = new ServicesMethodsManager();
        servicesMethodsManager.getAddress(ctx, new ServerResponseInterface() {
            @Override
            public void OnSuccessFromServer(Object response) {
                if (AddressListFragment.this.isAdded()) {
                    showContent();
                    Log.d(TAG, "Response : " + response.toString());
                    AddressListModel listModel = (AddressListModel) response;
                    setUpList(listModel);
                }
            }

            @Override
            public void OnFailureFromServer(String response) {
                if (AddressListFragment.this.isAdded()) {
                    showErrorPage();
                    GlobalFunctions.displayMessaage(ctx, mainView, response);
                    Log.d(TAG, "Failure : " + response);
                }
            }

            @Override
            public void OnError(String errorMsg) {
                if (AddressListFragment.this.isAdded()) {
                    showErrorPage();
                    GlobalFunctions.displayMessaage(ctx, mainView, errorMsg);
                    Log.d(TAG, "Error : " + errorMsg);
                }
            }
        }, "AddressList");
    }

    /**
     * Callbacks act only while attached. On success the returned list replaces the shown one. On
     * failure or error the shown list stays.
     */
    private void addAddress(Context ctx, AddressModel addressModel) {
        ServicesMethodsManager servicesMethodsManager = new ServicesMethodsManager();
        servicesMethodsManager.addToAddress(ctx, addressModel, new ServerResponseInterface() {
            @Override
            public void OnSuccessFromServer(Object response) {
                if (AddressListFragment.this.isAdded()) {
                    Log.d(TAG, "Response : " + response.toString());
                    AddressListModel listModel = (AddressListModel) response;
                    setUpList(listModel);
                }
            }

            @Override
            public void OnFailureFromServer(String response) {
                if (AddressListFragment.this.isAdded()) {
                    GlobalFunctions.displayMessaage(ctx, mainView, response);
                    // Refills the list from the last model setUpList accepted, so the adapter
                    // redraws the rows it already had.
                    setUpList(details);
                    Log.d(TAG, "Failure : " + response);
                }
            }

            @Override
            public void OnError(String errorMsg) {
                if (AddressListFragment.this.isAdded()) {
                    GlobalFunctions.displayMessaage(ctx, mainView, errorMsg);
                    setUpList(details);
                    Log.d(TAG, "Error : " + errorMsg);
                }
            }
        }, "Address-Add");
    }

    private void showLoading() {
        if (progressLinearLayout != null) {
            progressLinearLayout.showLoading();
        }
    }

    private void showContent() {
        if (progressLinearLayout != null) {
            progressLinearLayout.showContent();
        }
    }

    private void showErrorPage() {
        if (progressLinearLayout != null) {
            progressLinearLayout.showError(getResources().getDrawable(R.drawable.app_icon), getString(R.string.noConnection),
                    getString(R.string.noConnectionErrorMessage), getString(R.string.tryAgain), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                        }
                    });
        }
    }

    private void showEmptyPage() {
        if (progressLinearLayout != null) {
            progressLinearLayout.showEmpty(getResources().getDrawable(R.drawable.app_icon), getString(R.string.emptyList), getString(R.string.emptyListMessage));
        }
    }

    /**
     * Starts the add request for the selected address and closes the activity without waiting for
     * the reply. The fragment's callbacks then do nothing once it is detached. It always returns
     * true.
     */
    public boolean onBackPressed() {
        if (adapter.getSelectedPosition() >= 0) {
            AddressModel item = list.get(adapter.getSelectedPosition());
            addAddress(context, item);
        }
        AddressActivity.closeThisActivity();
        return true;
    }

    @Override
    public void OnDeleteInvoked(int position, AddressModel model) {
        deleteItem(context, position, model);
    }

    @Override
    public void OnEditInvoked(int position, AddressModel model, boolean isEdit) {
        if (isEdit) {
            updateIntent(model);
        } else {
            addAddress(context, model);
        }
    }

    private void updateIntent(AddressModel model) {

    }
}
