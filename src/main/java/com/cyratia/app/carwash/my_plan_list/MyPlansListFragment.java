/*
 * Fetches the plan list from the server and shows it in a swipe-to-refresh RecyclerView. onResume,
 * a pull-to-refresh and the error page's retry button each call loadList. loadList shows a
 * blocking progress dialog and asks ServicesMethodsManager.getPlanList for data. On success it
 * hands the PlanListModel to setUpList; on failure or error it only stops the refresh spinner and
 * shows the message. setUpList copies the plans into the fragment's own list, switches the
 * ProgressLinearLayout to its empty or content state, and builds a fresh adapter over that list.
 */
package com.cyratia.app.carwash.my_plan_list;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyratia.app.carwash.R;
import com.cyratia.app.carwash.global.GlobalFunctions;
import com.cyratia.app.carwash.services.ServerResponseInterface;
import com.cyratia.app.carwash.services.ServicesMethodsManager;
import com.cyratia.app.carwash.services.model.PlanListModel;
import com.cyratia.app.carwash.services.model.PlanModel;
import com.vlonjatg.progressactivity.ProgressLinearLayout;
import com.zl.reik.dilatingdotsprogressbar.DilatingDotsProgressBar;

import java.util.ArrayList;
import java.util.List;

public class MyPlansListFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener{

    public static final String TAG = "MyPlansListFragment";
    private View mainView;

    public static Fragment newInstance() {
        return new MyPlansListFragment();
    }

    Context context;
    Activity activity;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        setHasOptionsMenu(false);
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View rootView = inflater.inflate(R.layout.my_plans_list_fragment, container, false);
        activity = getActivity();
        // Both fields come from getActivity here, before onResume runs, so the loadList call in
        // onResume always gets the host activity as its context.
        context = getActivity();

        header_tv = rootView.findViewById(R.id.my_plans_list_fragment_header_tv);

        recyclerView = rootView.findViewById(R.id.my_plans_list_fragment_list_rv);
        linearLayoutManager = new LinearLayoutManager(activity);
        progressActivity = rootView.findViewById(R.id.details_progressActivity);
        progressBar = rootView.findViewById(R.id.my_plans_list_fragment_extraProgressBar);
        swipe_container = rootView.findViewById(R.id.swipe_container);
        back_iv = rootView.findViewById(R.id.my_plans_list_fragment_back_iv);

        // Used only as the anchor view when failure and error messages are shown.
        mainView = header_tv;

        swipe_container.setOnRefreshListener(this);
        swipe_container.setColorSchemeResources(R.color.fab_color_normal, android.R.color.holo_green_dark, android.R.color.holo_orange_dark, android.R.color.holo_blue_dark);
        // SwipeRefreshLayout keeps a single listener, so this replaces the fragment registered
        // just above. Both versions call loadList(context), so a pull behaves the same either way.
        swipe_container.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadList(context);
            }
        });


        back_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Finishes the activity that MyPlansMainActivity stored in its static field; the
                // call does nothing once that field has been cleared in onDestroy.
                MyPlansMainActivity.closeThisActivity();
            }
        });


        return rootView;
    }


    MyPlansListAdapter adapter;
    RecyclerView recyclerView;
    LinearLayoutManager linearLayoutManager;
    FrameLayout container = null;
    DilatingDotsProgressBar progressBar;
    ProgressLinearLayout progressActivity;
    SwipeRefreshLayout swipe_container;
    ImageView back_iv;
    TextView header_tv;


    /**
     * An index equal to this value marks the first page, which setUpList treats as a full reset of
     * the list.
     */
    private static int INDEX_START_COUNT = 0;
    int index = INDEX_START_COUNT;
    int preLast = 0;
    int visibleItemCount = 0;
    int totalItemCount = 0;
    int pastVisiblesItems = 0;


    boolean dataEnd = false;
    boolean dataLoading = false;

    PlanListModel detail = null;
    List<PlanModel> list = new ArrayList<>();
    /**
     * Builds a new adapter over the same list object on each call. setUpList calls this after
     * every response, so each load swaps in a fresh adapter.
     */
    public void initRecyclerView() {

        adapter = new MyPlansListAdapter(context, list);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setAdapter(adapter);
        recyclerView.setHasFixedSize(true);

    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads on every resume, including when the user comes back from the payment screen, so
        // plan status changes show up.
        loadList(context);
    }


    // Helper methods to control progressActivity
    private void showLoading() {
        // The null checks cover calls made before onCreateView has assigned the view fields.
        if(progressActivity!=null){progressActivity.showLoading();}
    }
    private void showContent() {
        if(progressActivity!=null){progressActivity.showContent();}
    }
    private void showErrorPage() {
        if(progressActivity!=null) {
            // The retry button reruns loadList with the fragment's context.
            progressActivity.showError(getResources().getDrawable(R.drawable.ic_error),
                    getString(R.string.noConnection),
                    getString(R.string.noConnectionErrorMessage),
                    getString(R.string.tryAgain),
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            loadList(context);
                        }
                    });
        }
    }
    private void showEmptyPage() {
        if(progressActivity!=null){
            progressActivity.showEmpty(getResources().getDrawable(R.drawable.app_icon),
                    getString(R.string.empty_plans_list_title),
                    getString(R.string.empty_plans_list_description));
        }
    }

    private void showExtraLoading(){
        if(progressBar!=null){
            progressBar.setVisibility(View.VISIBLE);
            progressBar.showNow();
        }
    }
    private void hideExtraLoading(){
        if(progressBar!=null){
            progressBar.setVisibility(View.GONE);
            progressBar.hideNow();
        }
    }

    // Getters and Setters
    public int getIndex() {
        return index;
    }
    public void setIndex(int index) {
        this.index = index;
    }
    public boolean isDataEnd() {
        return dataEnd;
    }
    public void setDataEnd(boolean dataEnd) {
        this.dataEnd = dataEnd;
    }
    public boolean isDataLoading() {
        return dataLoading;
    }
    public void setDataLoading(boolean dataLoading) {
        this.dataLoading = dataLoading;
    }


    // load UI items from response
    private void setUpList(PlanListModel detail) {
        // Clearing first means each response replaces the shown plans whatever the index is.
        // this.detail keeps the first response object, and its plan list is pointed at the shared
        // list, so it reflects the plans most recently loaded.
        list.clear();
        if (detail != null && list != null) {
            if (this.detail == null) {
                this.detail = detail;
            }
            if (getIndex() == INDEX_START_COUNT) {
                list.clear();
            }
            list.addAll(detail.getPlanList());
            this.detail.setPlanList(list);

            if (adapter != null) {
                synchronized (adapter) {
                    adapter.notifyDataSetChanged();
                }
            }

            // A response with zero plans shows the empty_plans_list title and description instead
            // of the list.
            if (list.size() <= 0) {
                showEmptyPage();
            } else {
                showContent();
            }
        }

        // Runs even when detail is null; in that case the cleared list leaves the RecyclerView
        // blank and the progress layout keeps its previous state.
        initRecyclerView();
    }

    /**
     * Puts the paging counters and flags back to their start values before reloading. It is
     * skipped while context is null, which is the case before onCreateView.
     */
    public void refreshList() {
        if(context != null){
            index = INDEX_START_COUNT;
            preLast = 0;
            visibleItemCount = 0;
            totalItemCount = 0;
            pastVisiblesItems = 0;
            dataEnd = false;
            dataLoading = false;
            loadList(context);
        }
    }




    // Connect to API and get details
    private void loadList(Context context) {

        // This dialog is hidden again at the start of each of the three callbacks below.
        GlobalFunctions.showProgress(context, getString(R.string.loading));
        ServicesMethodsManager manager = new ServicesMethodsManager();
        manager.getPlanList(context, new ServerResponseInterface() {
            @Override
            public void OnSuccessFromServer(Object response) {
                GlobalFunctions.hideProgress();//hide loading if server responded
                // The spinner runs only when a pull started the load, so it is stopped only in
                // that case.
                if (swipe_container.isRefreshing()) {
                    swipe_container.setRefreshing(false);
                }
                // The success callback is expected to deliver a PlanListModel for this request.
                PlanListModel detail = (PlanListModel) response;
                setUpList(detail);
            }

            @Override
            public void OnFailureFromServer(String message) {
                GlobalFunctions.hideProgress();

                if (swipe_container.isRefreshing()) {
                    swipe_container.setRefreshing(false);
                }

                // The current list is left as it was; only the message is shown, anchored to the
                // header view.
                GlobalFunctions.displayMessaage(context, mainView, message);
            }

            @Override
            public void OnError(String error) {
                GlobalFunctions.hideProgress();

                if (swipe_container.isRefreshing()) {
                    swipe_container.setRefreshing(false);
                }

                GlobalFunctions.displayMessaage(context, mainView, error);
            }
        }, "LeaderBoardList");
    }



    @Override
    public void onRefresh() {
        loadList(context);
    }
}
